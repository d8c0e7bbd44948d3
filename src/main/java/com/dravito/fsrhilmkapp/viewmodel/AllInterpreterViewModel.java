package com.dravito.fsrhilmkapp.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one interpreter's answered dreams for InterpreterDoneDreamsForUsers. A plain class
 * without a context, so a failed request shows nothing and the LiveData keeps its old value.
 */
public class AllInterpreterViewModel {
    private NetworkUtils networkUtils = NetworkUtils.getsInstance();
    private MutableLiveData<PublicDreamsResponse> interpreterDreamsLiveData = new MutableLiveData<>();

    /**
     * For an id of 42 this asks for interpretatorId eq '42' and Status eq 'Done', newest first.
     */
    public LiveData<PublicDreamsResponse> getInterpreterDreamsFiltered(String interpreterId) {
        Map<String, String> filterAndSortOptions = new HashMap<>();
        filterAndSortOptions.put("$filter", "interpretatorId eq '" + interpreterId + "'" + " and Status eq 'Done'");
        filterAndSortOptions.put("$orderby", "CreationDate desc");
        networkUtils.getNetworkRequests().getFilteredDream(filterAndSortOptions).enqueue(new Callback<PublicDreamsResponse>() {
            @Override
            public void onResponse(Call<PublicDreamsResponse> call, Response<PublicDreamsResponse> response) {
                if (response.body() != null) {
                    interpreterDreamsLiveData.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<PublicDreamsResponse> call, Throwable t) {
                // no context for a toast; the screen keeps its progress bar and empty list
            }
        });
        // Returned before the response arrives; callers observe it to get the list.
        return interpreterDreamsLiveData;
    }
}
