/*
 * Fetches a single client's or interpreter's data from the server through Retrofit and exposes
 * each result as LiveData. setTokenWithContext must be called first, since the token goes into the
 * Bearer header and the context is used for the error toasts. Each fetch returns the same LiveData
 * object every time and fills it when the asynchronous call answers; an empty body or a failed
 * call shows a toast and leaves the previous value in place.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.model.ClientData;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyDreamDescriptionViewModel extends AndroidViewModel {

    NetworkUtils networkUtils;
    Context context;
    /**
     * Sent as "Bearer " followed by the token; it stays null until setTokenWithContext runs.
     */
    String token;

    /**
     * One holder per result type, created once in the constructor, so observers from an earlier
     * call also receive the results of later calls.
     */
    MutableLiveData<ClientData> clientDataMutableLiveData;
    MutableLiveData<InterpreterData> interpreterDataMutableLiveData;

    public MyDreamDescriptionViewModel(Application application) {
        super(application);
        networkUtils =  NetworkUtils.getsInstance();
        clientDataMutableLiveData = new MutableLiveData<>();
        interpreterDataMutableLiveData = new MutableLiveData<>();
    }

    public void setTokenWithContext(String token,Context context) {
        this.context = context;
        this.token = token;
    }

    public LiveData<ClientData> getUserDataFromServer(String id) {

        // The returned LiveData has no new value yet when this method returns; observers get it
        // once onResponse sets it.
        networkUtils.getNetworkRequests().getSingleUserData("Bearer "+token,id).enqueue(new Callback<ClientData>() {
            @Override
            public void onResponse(Call<ClientData> call, Response<ClientData> response) {
                // Retrofit gives a null body for unsuccessful HTTP statuses, so those are reported
                // with the same toast as network failures.
                if(response.body()!=null)
                    clientDataMutableLiveData.setValue(response.body());
                else
                    Toast.makeText(context,
                        "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً"
                        ,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ClientData> call, Throwable t) {
                Toast.makeText(context,
                        "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً"
                        ,Toast.LENGTH_SHORT).show();
            }
        });

        return clientDataMutableLiveData;
    }

    public LiveData<InterpreterData> getInterpreterDataFromServer(String interpreterFireBaseId) {

        // Same flow as getUserDataFromServer, keyed by the interpreter's id and filling the
        // interpreter holder.
        networkUtils.getNetworkRequests().getSingleInterpreterData("Bearer "+token,interpreterFireBaseId)
                .enqueue(new Callback<InterpreterData>() {
            @Override
            public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {
                if(response.body()!=null)
                    interpreterDataMutableLiveData.setValue(response.body());
                else
                    Toast.makeText(context,
                            "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً"
                            ,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<InterpreterData> call, Throwable t) {
                Toast.makeText(context,
                        "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً"
                        ,Toast.LENGTH_SHORT).show();
            }
        });

        return interpreterDataMutableLiveData;
    }
}
