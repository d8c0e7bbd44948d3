/*
 * Sends client registrations, interpreter registrations and password-grant token requests, and
 * reports each result through a LiveData field. This is a plain class built with a Context, not an
 * AndroidViewModel, and the context is used for every error Toast. Each field is created once in
 * the constructor and returned on every call, so repeated calls share one LiveData and its
 * observers see each later result. For the two registration calls, the raw body is parsed as JSON
 * and its Succeeded flag is published.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.model.ClientData;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.TempResponseDataObserver;
import com.dravito.fsrhilmkapp.model.TokenData;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationViewModel {
    TempResponseDataObserver tempResponseData;
    /**
     * Also returned by getToken, so every token request reports into this single instance.
     */
    MutableLiveData<TokenData> tokenDataMutableLiveData;
    /**
     * userLiveData is returned by loadUserData and interpreterLiveData by loadInterpreterData,
     * each reused across calls.
     */
    MutableLiveData<Boolean> userLiveData, interpreterLiveData;
    private NetworkUtils networkUtils;
    private Context context;

    public RegistrationViewModel(Context context) {
        this.context = context;
        networkUtils = NetworkUtils.getsInstance();
        tempResponseData = new TempResponseDataObserver();
        tokenDataMutableLiveData = new MutableLiveData<>();
        userLiveData = new MutableLiveData<>();
        interpreterLiveData = new MutableLiveData<>();
    }

    public LiveData<Boolean> loadUserData(ClientData data) {
        networkUtils.getNetworkRequests().sendUserData(data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body (a non-2xx status or an empty payload) is reported to the user as
                // the name or phone number already being registered.
                if (response.body() == null) {
                    Toast.makeText(context, "هذا الاسم او رقم الجوال مسجل به مسبقاً بواسطة شخص اخر", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // string() reads and consumes the OkHttp body, so it can be called only
                        // once per response.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getBoolean throws JSONException if Succeeded is missing; the observer
                        // is then not updated and the error is shown instead.
                        boolean status = jsonObject.getBoolean("Succeeded");
                        // A false value is also published, so observers must check the value
                        // itself, not just that a value arrived.
                        userLiveData.setValue(status);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
            }
        });
        return userLiveData;
    }

    public LiveData<Boolean> loadInterpreterData(InterpreterData interpreterData) {
        // Handled exactly like loadUserData, except that the result goes to interpreterLiveData.
        networkUtils.getNetworkRequests().sendInterpreterData(interpreterData).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    Toast.makeText(context, "هذا الاسم او رقم الجوال مسجل به مسبقاً بواسطة شخص اخر", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The body is read only once here as well, since string() consumes it.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        boolean status = jsonObject.getBoolean("Succeeded");
                        interpreterLiveData.setValue(status);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
            }
        });
        return interpreterLiveData;
    }

    public MutableLiveData<TokenData> getToken(Map<String, String> map) {
        // The literal "password" is passed ahead of the username and password taken from the map.
        // A missing key gives null for that argument.
        networkUtils.getNetworkRequests().getToken("password", map.get("username"), map.get("password")).enqueue(new Callback<TokenData>() {
            @Override
            public void onResponse(Call<TokenData> call, Response<TokenData> response) {
                if (response.body() != null) {
                    // A null body sets nothing, so observers keep the last token they received.
                    tokenDataMutableLiveData.setValue(response.body());
                } else
                    Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<TokenData> call, Throwable t) {
                Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
            }
        });
        return tokenDataMutableLiveData;
    }
}
