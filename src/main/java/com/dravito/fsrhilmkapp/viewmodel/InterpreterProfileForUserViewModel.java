/*
 * Runs the network calls behind a user's view of an interpreter: ordering a dream from the
 * interpreter, loading the interpreter's plans, sending a new dream, and the payment steps of
 * listing payment methods, paying by card and executing a payment. Each public method enqueues one
 * asynchronous Retrofit call and at once returns a LiveData field owned by this ViewModel, which
 * the callback later fills with a successful body. Repeated calls of a method return the same
 * field, so every request feeds one stream and an observer sees the latest result. setContext must
 * be called before any failure path runs, because the toasts use that context.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Card;
import com.dravito.fsrhilmkapp.model.CardResponse;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.ExcutePayment;
import com.dravito.fsrhilmkapp.model.ExcutePaymentResponse;
import com.dravito.fsrhilmkapp.model.InitiateData;
import com.dravito.fsrhilmkapp.model.InitiatePayment;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.PaymentMainUrl;
import com.dravito.fsrhilmkapp.model.PlansData;
import com.dravito.fsrhilmkapp.model.Value;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//ViewModel for an interpreter's profile as seen by a user
public class InterpreterProfileForUserViewModel extends AndroidViewModel {
    /**
     * Used only for failure toasts; it stays null until setContext is called.
     */
    private Context context;
    /**
     * Client for the app's own API; the payment methods use PaymentMainUrl's client instead.
     */
    private NetworkUtils networkUtils = NetworkUtils.getsInstance();
    private MutableLiveData<Value> mutableLiveData = new MutableLiveData<>();
    private MutableLiveData<String>watingTime=new MutableLiveData<>();
    private MutableLiveData<List<PlansData>>paths=new MutableLiveData<>();
    private MutableLiveData<ExcutePaymentResponse>excutePaymentResponse=new MutableLiveData<>();
    private MutableLiveData<CardResponse>cardResponseMutableLiveData=new MutableLiveData<>();
    private MutableLiveData<InitiatePayment>initiatePaymentMutableLiveData=new MutableLiveData<>();
    /**
     * Holds DreamResponseData, the response type declared in SendDreamViewModel, for
     * sendUserDream.
     */
    private MutableLiveData<SendDreamViewModel.DreamResponseData> dreamResponseDataLiveData = new MutableLiveData<>();

    public InterpreterProfileForUserViewModel(@NonNull Application application) {
        super(application);

    }

    public void setContext(Context context) {
        this.context = context;
    }

    //To order dream to the interpreter
    public MutableLiveData<Value> patchData(final String token, String dreamId, PatchData patchData) {
        // The token gets a Bearer prefix here and in sendUserDream, while the payment calls pass
        // their token unchanged.
        networkUtils.getNetworkRequests().patchDreamWithInterpreter("Bearer "+token, dreamId,patchData).enqueue(new Callback<Value>() {
            @Override
            public void onResponse(Call<Value> call, Response<Value> response) {
                // An unsuccessful response gives the observers null, which they report as a
                // failed request.
                if (response.isSuccessful()) {
                    // setValue can be used here because Retrofit on Android delivers callbacks on
                    // the main thread.
                    mutableLiveData.setValue(response.body());
                } else
                    mutableLiveData.setValue(null);
            }

            @Override
            public void onFailure(Call<Value> call, Throwable t) {
                // A transport failure only shows a toast and leaves the LiveData unchanged, so
                // observers receive nothing rather than null.
                Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        });
        return mutableLiveData;
    }



    //get plans time and its price
    public MutableLiveData<List<PlansData>>getPlansPaths(final String interpreterId){
        // The plans endpoint is given as a relative path with the id in the query, e.g. an id of
        // 42 gives api/Account/GetInterpretatorPlansAndTimes?id=42; an unsuccessful response or a
        // null body shows the request-failed toast.
        networkUtils.getNetworkRequests().getPlansData("api/Account/GetInterpretatorPlansAndTimes?id="+interpreterId).enqueue(new Callback<List<PlansData>>() {
            @Override
            public void onResponse(Call<List<PlansData>> call, Response<List<PlansData>> response) {
                if(response.isSuccessful() && response.body() != null){
                    paths.setValue(response.body());
                }
                else
                    Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<List<PlansData>> call, Throwable t) {
                Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        });
        return paths;
    }

    //excute payment and return its status
    public MutableLiveData<ExcutePaymentResponse> getExcutePaymentResponseStatus(final String token, ExcutePayment excutePayment){
        final PaymentMainUrl paymentMainUrl=PaymentMainUrl.getsInstance();
        // Only a successful response with a body is published; an unsuccessful one neither sets a
        // value nor shows a toast, so observers keep the previous result.
        paymentMainUrl.getNetworkRequests().excutePayment(token,excutePayment).enqueue(new Callback<ExcutePaymentResponse>() {
            @Override
            public void onResponse(Call<ExcutePaymentResponse> call, Response<ExcutePaymentResponse> response) {
                if(response.isSuccessful()&&response.body()!=null){
                    excutePaymentResponse.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ExcutePaymentResponse> call, Throwable t) {
                Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        });
        return excutePaymentResponse;
    }

    //Pays directly with the card and returns the CardResponse
    public MutableLiveData<CardResponse> getPaymentResponse(final String apiKey, final String paimentMethodId, final String token,Card card) {
        final PaymentMainUrl paymentMainUrl = PaymentMainUrl.getsInstance();
        // The payment method id and the token form the path, e.g. method 2 and token abc give
        // /v2/DirectPayment/2/abc, while apiKey is passed separately with the card body.
        paymentMainUrl.getNetworkRequests().paidDirectPayment("/v2/DirectPayment/"+paimentMethodId+"/"+token, apiKey, card).enqueue(new Callback<CardResponse>() {
            @Override
            public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                // A response that is unsuccessful or has no body shows the payment-failed toast,
                // as does a transport failure, instead of the generic request-failed one.
                if (response.isSuccessful() && response.body() != null) {
                    cardResponseMutableLiveData.setValue(response.body());
                }
                else
                    Toast.makeText(context, R.string.payment_fail, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<CardResponse> call, Throwable t) {
                Toast.makeText(context, R.string.payment_fail, Toast.LENGTH_SHORT).show();
            }
        });
        return cardResponseMutableLiveData;
    }


    //get supported payment
    public MutableLiveData<InitiatePayment>getPaymentMethods(String token,InitiateData initiateData){
        final PaymentMainUrl paymentMainUrl=PaymentMainUrl.getsInstance();
        paymentMainUrl.getNetworkRequests().initiatePayment(token,initiateData).enqueue(new Callback<InitiatePayment>() {
            @Override
            public void onResponse(Call<InitiatePayment> call, Response<InitiatePayment> response) {
                // Publishes the InitiatePayment body listing the supported methods; as with the
                // execute call, an unsuccessful response is dropped without a toast and only a
                // transport failure shows one.
                if (response.isSuccessful()&&response.body()!=null){
                    initiatePaymentMutableLiveData.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<InitiatePayment> call, Throwable t) {
                Toast.makeText(context, R.string.payment_fail, Toast.LENGTH_SHORT).show();
            }
        });
        return initiatePaymentMutableLiveData;
    }

    //Send dream by user
    public LiveData<SendDreamViewModel.DreamResponseData>sendUserDream(String token,DreamDesc dreamDesc){
        // Returned as read-only LiveData, unlike the other methods, which hand out the
        // MutableLiveData itself; the body is published only when the response succeeds and is
        // non-null.
        networkUtils.getNetworkRequests().addNewDream("Bearer "+token,dreamDesc).enqueue(new Callback<SendDreamViewModel.DreamResponseData>() {

            @Override
            public void onResponse(Call<SendDreamViewModel.DreamResponseData> call, Response<SendDreamViewModel.DreamResponseData> response) {
                if (response.isSuccessful()&&response.body()!=null){
                dreamResponseDataLiveData.setValue(response.body());}
                else Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<SendDreamViewModel.DreamResponseData> call, Throwable t) {
                Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();

            }
        });
        return dreamResponseDataLiveData;
    }
}
