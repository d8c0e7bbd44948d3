/*
 * Sends three kinds of request through the shared NetworkUtils instance: a filtered list of one
 * creator's dreams, a token-based user lookup, and a like. Results come back through LiveData, and
 * any failure is reported as a Toast. Every callback uses the context field for its Toasts, so
 * setContext must be called before any response arrives. The dream query is a map of OData-style
 * query options, with a filter on creator and status and a sort on creation date.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.Value;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps dream list and user-id requests; results arrive on the main thread through LiveData: a new
 * one for each dream list request, and a field reused for every user-id request.
 */
public class MyDreamsViewModel extends AndroidViewModel {
    /**
     * Null until setContext is called. It is used only to show Toasts inside the network
     * callbacks.
     */
    Context context;
    NetworkUtils networkUtils = NetworkUtils.getsInstance();
    /**
     * Created once and returned by every getUserIdFromServer call. Observers of an earlier call
     * therefore also receive later results, and a newly attached observer is given the last stored
     * value at once.
     */
    MutableLiveData<TempResponseData> userIdLiveData = new MutableLiveData<>();

    public MyDreamsViewModel(Application application) {
        super(application);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LiveData<PublicDreamsResponse> getUserDreamsFiltered(String status, String name) {
        final MutableLiveData<PublicDreamsResponse> userDreamsLiveData = new MutableLiveData<>();
        Map<String, String> statusMap = new HashMap<>();
        // Both values are escaped before being placed inside the quotes. For example, name
        // "O'Neil" and status "New" give "Creator eq 'O''Neil' and Status eq 'New'". A null value
        // stays null, so it is concatenated as the text null.
        statusMap.put("$filter", "Creator eq '" + escapeLiteral(name) + "' and Status eq '" + escapeLiteral(status) + "'");
        // Newest dreams come first in the returned list.
        statusMap.put("$orderby", "CreationDate desc");
        networkUtils.getNetworkRequests().getFilteredDream(statusMap).enqueue(new Callback<PublicDreamsResponse>() {
            @Override
            public void onResponse(Call<PublicDreamsResponse> call, Response<PublicDreamsResponse> response) {
                // A null body (non-2xx status or empty payload) sets no value and only shows a
                // Toast.
                if (response.body() != null) {
                    userDreamsLiveData.setValue(response.body());
                } else {
                    Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PublicDreamsResponse> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                t.getMessage();
            }
        });
        // A new LiveData for each call, so each tab's observer gets only its own result.
        return userDreamsLiveData;
    }

    // Doubles single quotes so a value cannot close the quoted filter literal
    private static String escapeLiteral(String value) {
        // Each single quote becomes two, so "a'b" becomes "a''b". A null input is returned
        // unchanged, not as an empty string.
        return value == null ? null : value.replace("'", "''");
    }

    public MutableLiveData<TempResponseData> getUserIdFromServer(String token) {
        // The token is sent with the "Bearer " prefix already added, so callers pass the bare
        // token.
        networkUtils.getNetworkRequests().login("Bearer " + token).enqueue(new Callback<TempResponseData>() {
            @Override
            public void onResponse(Call<TempResponseData> call, Response<TempResponseData> response) {
                if (response.body() != null) {
                    userIdLiveData.setValue(response.body());
                } else
                    Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<TempResponseData> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
        // The reply arrives later, so the caller gets the shared field back before any new value
        // is set.
        return userIdLiveData;
    }

    /**
     * Nothing is returned, and the outcome is visible only as a Toast.
     */
    public void sendLikeToServer(String dreamId, String userId) {
        networkUtils.getNetworkRequests().sendLike(dreamId, userId).enqueue(new Callback<Value>() {
            @Override
            public void onResponse(Call<Value> call, Response<Value> response) {
                if (response.body() != null) {
                    // A body whose status is null shows no Toast at all, neither success nor
                    // error.
                    if (response.body().getStatus() != null) {
                        Toast.makeText(context, "تم إرسال إعجابك بالرؤية", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Value> call, Throwable t) {
                Toast.makeText(context, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
