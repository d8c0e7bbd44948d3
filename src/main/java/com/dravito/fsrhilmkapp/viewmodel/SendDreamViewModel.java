/*
 * Submits a new dream with a bearer token and returns a LiveData that receives the created dream
 * record. On a failed call, a non-2xx status or an empty body, it shows the request_fail Toast and
 * sets no value. The Toasts use the context from setContext, so that must be called before a reply
 * arrives.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendDreamViewModel extends AndroidViewModel {
    /**
     * Null until setContext is called. It is used only for the Toasts in the callbacks.
     */
    Context context;
    private NetworkUtils networkUtils;

    public SendDreamViewModel(Application application) {
        super(application);
        networkUtils = NetworkUtils.getsInstance();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The returned LiveData gets a value only for a 2xx response that has a body.
     */
    public LiveData<DreamResponseData> sendUserDream(String token, DreamDesc desc) {
        final MutableLiveData<DreamResponseData> dreamResponseDataLiveData = new MutableLiveData<>();
        // The token is sent with the "Bearer " prefix added here, so callers pass the bare token.
        networkUtils.getNetworkRequests().addNewDream("Bearer " + token, desc).enqueue(new Callback<DreamResponseData>() {
            @Override
            public void onResponse(Call<DreamResponseData> call, Response<DreamResponseData> response) {
                // A non-2xx response shows the same failure Toast as an empty body.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        dreamResponseDataLiveData.setValue(response.body());
                    } else {
                        Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DreamResponseData> call, Throwable t) {
                Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        });
        // A new instance for each send, so a new observer is not handed the last send's dream.
        return dreamResponseDataLiveData;
    }

    public class DreamResponseData {
        @Expose
        @SerializedName("Description")
        private String description;
        @Expose
        @SerializedName("interpretatorId")
        private String interpretatorId;
        /**
         * Stays 0 when the reply has no id key.
         */
        @Expose
        @SerializedName("id")
        private long id;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getInterpretatorId() {
            return interpretatorId;
        }

        public void setInterpretatorId(String interpretatorId) {
            this.interpretatorId = interpretatorId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
