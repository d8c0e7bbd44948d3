/*
 * Wraps three Retrofit calls: fetching the user's data with a bearer token, getting a token
 * through a password grant, and reading an interpreter's status. Each call is enqueued
 * asynchronously and returns right away with a holder that the callback fills later, so callers
 * must observe the holder rather than read it at once. The no-argument constructor leaves context
 * and tokenObserver unset, so getUserToken and the failure toasts need the Context constructor.
 * Holders are created once per instance, so repeated calls return and update the same objects.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.TempResponseDataObserver;
import com.dravito.fsrhilmkapp.model.TokenData;
import com.dravito.fsrhilmkapp.model.TokenObserver;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewModel {
    Context context;
    private TokenObserver tokenObserver;
    private NetworkUtils networkUtils;
    private TempResponseDataObserver tempResponseData;
    /**
     * Repeated getInterpreterStatus calls all post to this one LiveData, so observers see only the
     * latest reply to arrive.
     */
    private MutableLiveData<Boolean> interpreterStatusData;

    public LoginViewModel() {
        networkUtils = NetworkUtils.getsInstance();
        tempResponseData = new TempResponseDataObserver();
        interpreterStatusData = new MutableLiveData<>();
    }

    public LoginViewModel(Context mContext) {
        networkUtils = NetworkUtils.getsInstance();
        tempResponseData = new TempResponseDataObserver();
        context = mContext;
        tokenObserver = new TokenObserver();
        interpreterStatusData = new MutableLiveData<>();
    }

    /**
     * The raw token gets the "Bearer " prefix here, so callers pass it without one.
     */
    public TempResponseDataObserver sendLoginRequest(String token){

        networkUtils.getNetworkRequests().login("Bearer "+ token).
                enqueue(new Callback<TempResponseData>() {
            @Override
            public void onResponse(Call<TempResponseData> call, Response<TempResponseData> response) {
                // The body is stored even when null, for example on a non-2xx response, which
                // then gets the error message. The message is set first, since storing the data
                // notifies the observers.
                tempResponseData.setMessage(response.body() != null ? "تم جلب بيانات المستخدم"
                        : "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ");
                tempResponseData.setTempResponseData(response.body());

            }

            @Override
            public void onFailure(Call<TempResponseData> call, Throwable t) {
                        // On a failure only the message changes, and the stored data is left as it
                        // was.
                        tempResponseData.setMessage("حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ");
            }
        });
        return tempResponseData;
    }

    public TokenObserver getUserToken(Map<String, String> params) {
        // The dialog cannot be cancelled by the user, and both callbacks dismiss it, so it stays
        // up until the request ends either way.
        Dialog alertDialog = new Dialog(context);
        alertDialog.setContentView(R.layout.login_dialog);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // This uses the password grant type; a key missing from params is passed as null.
        networkUtils.getNetworkRequests()
                .getToken("password", params.get("username"), params.get("password"))
                .enqueue(new Callback<TokenData>() {
                    @Override
                    public void onResponse(Call<TokenData> call, Response<TokenData> response) {
                        // A null body, for example a non-2xx reply to bad credentials, shows a
                        // toast and leaves tokenObserver untouched, so its observers are not
                        // updated.
                        if (response.body() == null) {
                            Toast.makeText(context, "خطأ في اسم المستخدم أو كلمة المرور", Toast.LENGTH_LONG).show();
                        }
                        else {
                            tokenObserver.setTokenData(response.body());
                        }
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<TokenData> call, Throwable t) {
                        Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();
                    }
                });

        return tokenObserver;
    }

    /**
     * Retrofit on Android runs callbacks on the main thread, which is why setValue can be used
     * instead of postValue.
     */
    public MutableLiveData<Boolean> getInterpreterStatus(String token, String interpreterId) {
        networkUtils.getNetworkRequests().getInterpreterStatus("Bearer " + token, interpreterId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The status is derived only from the body's length: more than 300
                            // bytes gives true and anything else gives false. The body is read,
                            // since a compressed or chunked reply declares no length.
                            try {
                                if (response.body().bytes().length > 300)
                                    interpreterStatusData.setValue(true);

                                else
                                    interpreterStatusData.setValue(false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a failure no value is set, so observers keep whatever status they
                        // last received.
                        Toast.makeText(context, "حدث خطأ أثناء الإتصال بالسيرفر , تفقد من جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                    }
                });
        return interpreterStatusData;
    }
}
