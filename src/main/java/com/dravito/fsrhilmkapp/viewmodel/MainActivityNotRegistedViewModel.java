/*
 * Fetches statistics, dream lists and one user's filtered dreams from a remote service, and sends
 * likes, all through the Retrofit service that the NetworkUtils singleton supplies. Each fetch
 * queues an asynchronous call and returns a holder object right away. The two observers and the
 * LiveData are created once in the constructor and reused, so every later response is written into
 * the same instance. A non-null body goes into that holder; a null body or a failure shows a Toast
 * or, for dreams, sets a message on the observer. Toasts read the context field, so setContext or
 * setContextAndToken must run before any response that shows one arrives.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.model.AllStaticsData;
import com.dravito.fsrhilmkapp.model.AllStaticsObserver;
import com.dravito.fsrhilmkapp.model.DreamsObserver;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.Value;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityNotRegistedViewModel extends AndroidViewModel {
    private String token;
    private NetworkUtils networkUtils;
    /**
     * The constructor does not set this; it stays null until one of the setters runs, and every
     * Toast in the callbacks reads it only when the response arrives.
     */
    Context context;
    private AllStaticsObserver allStaticsObserver;
    private DreamsObserver dreamsObserver;
    /**
     * One instance for the life of the view model. getUserDreamsFiltered returns it on every call
     * and each response replaces its value, so observers see only the result of the latest
     * request.
     */
    private MutableLiveData<PublicDreamsResponse> userDreamsLiveData;

    public MainActivityNotRegistedViewModel(@NonNull Application application) {
        super(application);
        // getNetworkRequests() on this shared instance provides the Retrofit service behind every
        // request below.
        networkUtils = NetworkUtils.getsInstance();
        allStaticsObserver = new AllStaticsObserver();
        dreamsObserver = new DreamsObserver();
        userDreamsLiveData = new MutableLiveData<>();
    }
    public void setContextAndToken(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    public AllStaticsObserver getAllStaticData() {
        // enqueue returns at once, so the observer returned below is still unfilled on return and
        // is filled only when onResponse runs. Retrofit on Android delivers these callbacks on the
        // main thread, which lets them call Toast directly.
        networkUtils.getNetworkRequests().getAllStatics().enqueue(new Callback<AllStaticsData>() {
            @Override
            public void onResponse(Call<AllStaticsData> call, Response<AllStaticsData> response) {
                // Retrofit leaves the body null for HTTP error codes, so a server error shows the
                // same toast as a network failure.
                if (response.body() != null){
                    allStaticsObserver.setAllStaticsData(response.body());
                }else {
                    Toast.makeText(context , "حدث خطأ أثناء الإتصال بالخادم" , Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onFailure(Call<AllStaticsData> call, Throwable t) {
                Toast.makeText(context , "حدث خطأ أثناء الإتصال بالخادم" , Toast.LENGTH_SHORT).show();
            }
        });
        return allStaticsObserver;
    }
    /**
     * Builds OData-style query options. For getDreams(10, "A") the service receives $filter=Status
     * eq 'A', $top=10 and $orderby=CreationDate desc, which asks for the ten newest dreams with
     * that status.
     */
    public DreamsObserver getDreams(int top, String status) {
        Map<String, String> options = new HashMap<>();
        options.put("$filter", "Status eq '"+status+"'");
        options.put("$top", String.valueOf(top));
        options.put("$orderby", "CreationDate desc");

        networkUtils.getNetworkRequests().getDreams(options)
                .enqueue(new Callback<PublicDreamsResponse>() {
                    @Override
                    public void onResponse(Call<PublicDreamsResponse> call, Response<PublicDreamsResponse> response) {
                        if (response.body() != null) {

                            dreamsObserver.setAllPublicDreamsResponse(response.body());
                        } else {

                            // Dream errors do not toast; the message goes to the observer, and the
                            // screen that observes it decides how to show it.
                            dreamsObserver.setMessage("حدث خطأ أثناء الإتصال بالخادم");
                        }
                    }

                    @Override
                    public void onFailure(Call<PublicDreamsResponse> call, Throwable t) {
                        dreamsObserver.setMessage("حدث خطأ أثناء الإتصال بالخادم");
                    }
                });
        return dreamsObserver;
    }
    /**
     * Returns nothing, so the only feedback to the user is one of the toasts below.
     */
    public void sendLikeToServer(String id , String loggedInUserId) {
        networkUtils.getNetworkRequests().sendLike(id , loggedInUserId).enqueue(new Callback<Value>() {
            @Override
            public void onResponse(Call<Value> call, Response<Value> response) {
                if (response.body() != null){
                    // A body whose status is null shows no toast at all, neither the success one
                    // nor the error one.
                    if (response.body().getStatus() != null){
                        Toast.makeText(context, "تم إرسال إعجابك بالرؤية", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Value> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * For ("B", "u1") the filter becomes Creator eq 'u1' and Status eq 'B', sorted newest first.
     * There is no $top, so every match is requested.
     */
    public MutableLiveData<PublicDreamsResponse> getUserDreamsFiltered(String statusFilter , String creator) {
        Map<String, String> options = new HashMap<>();
        options.put("$filter", "Creator eq '"+creator+"' and Status eq '"+statusFilter+"'");
        options.put("$orderby", "CreationDate desc");
        networkUtils.getNetworkRequests().getFilteredDream(options).enqueue(new Callback<PublicDreamsResponse>() {
            @Override
            public void onResponse(Call<PublicDreamsResponse> call, Response<PublicDreamsResponse> response) {
                if (response.body() != null) {
                    // setValue must run on the main thread; that holds because Retrofit delivers
                    // the callback there.
                    userDreamsLiveData.setValue(response.body());
                } else {
                    Toast.makeText(context , "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً" , Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<PublicDreamsResponse> call, Throwable t) {
                Toast.makeText(context , "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً" , Toast.LENGTH_SHORT).show();
                t.getMessage();
            }
        });
        return userDreamsLiveData;
    }
}
