package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.model.ContactUsBody;
import com.dravito.fsrhilmkapp.model.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a contact-us message with the user's Bearer token and exposes the stored message the
 * server sends back.
 */
public class ContactUsViewModel extends AndroidViewModel {
    private Context context;
    private NetworkUtils networkUtils = NetworkUtils.getsInstance();
    private MutableLiveData<ContactUsBody> contactUsLiveData = new MutableLiveData<>();

    public ContactUsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Must be called before sendMessage, since the failure toasts use this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public LiveData<ContactUsBody> sendMessage(String token, ContactUsBody body) {
        networkUtils.getNetworkRequests().sendMessage("Bearer " + token, body).enqueue(new Callback<ContactUsBody>() {
            @Override
            public void onResponse(Call<ContactUsBody> call, Response<ContactUsBody> response) {
                // A non-2xx reply or an empty body both give a null body here.
                if (response.body() != null) {
                    contactUsLiveData.setValue(response.body());
                } else {
                    Toast.makeText(context, "حصل خطأ أثناء إرسال الرسالة , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ContactUsBody> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء إرسال الرسالة , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
        // Returns the same LiveData on every call; the reply arrives later on the main thread.
        return contactUsLiveData;
    }
}
