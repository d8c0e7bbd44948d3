/*
 * Lists the finished dreams of the signed-in interpreter. It makes two asynchronous requests in a
 * row: getRecycle reads the saved token, getInterpreterDataFromServer sends it on the login call,
 * and each time that result arrives getData asks getUserDreamsFiltered for dreams with that
 * interpreter id and status Done. Both network results are posted into MutableLiveData fields that
 * onCreate creates before any request starts. Tapping a row opens InterpreterRequests with the
 * dream's fields as extras. The bottom bar switches between interpreter screens, and the toolbar
 * menu opens a report sheet.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.InterpreterOwnDoneDreams;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterpreterDoneDreams extends AppCompatActivity {
    RecyclerView mInterpreterDoneDreamsRecycle;
    InterpreterOwnDoneDreams dreamsRecycle;
    BottomNavigationView interpreter_dreams_bottomNav;
    NetworkUtils networkUtils;
    /**
     * Receives the login response; getInterpreterDataFromServer returns this same instance, and
     * its id becomes the interpreter id for the dream query.
     */
    MutableLiveData<TempResponseData> userIdLiveData;
    TextView noResult;
    /**
     * Receives the filtered dream list; getUserDreamsFiltered returns this same instance on every
     * call, so a repeated call adds another observer to one shared source.
     */
    MutableLiveData<PublicDreamsResponse> interpreterDoneDreams;
    ProgressBar startProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interpreter_dreams);
        Toolbar toolbar = findViewById(R.id.interpreter_details_toolbar);
        setSupportActionBar(toolbar);
        // Not null here because the toolbar was installed as the action bar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        networkUtils = NetworkUtils.getsInstance();
        // Both LiveData holders must exist before getRecycle runs, since the callbacks it starts
        // post into them.
        interpreterDoneDreams = new MutableLiveData<>();
        userIdLiveData = new MutableLiveData<>();
        interpreter_dreams_bottomNav = findViewById(R.id.interpreter_dreams_bottomNav);
        mInterpreterDoneDreamsRecycle = findViewById(R.id.InterpreterAllDoneDreams);
        noResult = findViewById(R.id.interpreter_own_dreams_no_result);
        startProgress = findViewById(R.id.interpreter_own_dreams_progress);
        // Runs after every view lookup because it binds the recycler and, later, toggles the
        // progress bar and empty-state text.
        getRecycle();

        // Returning true for every item lets the bar mark the tapped item as selected, even when
        // it is the current screen.
        interpreter_dreams_bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.interpreter_profile) {
                    Intent goToUserProfileIntent = new Intent(InterpreterDoneDreams.this, Interpreter_profile_Edit.class);
                    startActivity(goToUserProfileIntent);
                } else if (item.getItemId() == R.id.interpreter_main) {
                    Intent goToUsersMenuIntent = new Intent(InterpreterDoneDreams.this, InterpreterMainWindow.class);
                    startActivity(goToUsersMenuIntent);
                } else if (item.getItemId() == R.id.interpreter_dreams_menu) {
                    // The dreams item is this screen, so it only shows a toast instead of starting
                    // another copy.
                    Toast.makeText(InterpreterDoneDreams.this, "انت بالفعل في قائمة الأحلام", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the report item is handled here; every item still goes on to the superclass.
        if (item.getItemId() == R.id.error_item) {
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the list and starts the request chain: token, then login response, then the filtered
     * dreams.
     */
    private void getRecycle() {
        dreamsRecycle = new InterpreterOwnDoneDreams();
        mInterpreterDoneDreamsRecycle.setLayoutManager(new LinearLayoutManager(this));
        dreamsRecycle.setOnDreamClickedListener(new InterpreterOwnDoneDreams.OnDreamClickedListener() {
            @Override
            public void onDreamClicked(int currentPosition, List<Value> currentDreams) {
                Intent intent = new Intent(InterpreterDoneDreams.this, InterpreterRequests.class);
                intent.putExtra("FromInterpreterMainUserDream", currentDreams.get(currentPosition).getDescription());
                // Concatenating with an empty string turns the id into a String extra.
                intent.putExtra("FromInterpreterMainDreamId", currentDreams.get(currentPosition).getId() + "");
                intent.putExtra("FromInterpreterMainDreamOwner", currentDreams.get(currentPosition).getCreator());
                // The extra whose key names a creation date carries the explanation date.
                intent.putExtra("FromInterpreterMainCreationDate", currentDreams.get(currentPosition).getExplanationDate());
                intent.putExtra("FromInterpreterMainExplanation", currentDreams.get(currentPosition).getExplanation());
                intent.putExtra("FromInterpreterMainClientFireBaseId", currentDreams.get(currentPosition).getCreatorFireBaseId());
                startActivity(intent);
            }
        });

        SharedPreferences preferences = getSharedPreferences("userData", MODE_PRIVATE);
        // Returns null when no token is stored under this key.
        String userToken = preferences.getString("token", null);
        // Every login result triggers getData, so each emission sends a new dream query for that
        // id.
        getInterpreterDataFromServer(userToken).observe(this, new Observer<TempResponseData>() {
            @Override
            public void onChanged(TempResponseData responseData) {
                String id = responseData.getId();
                getData(id);
            }
        });
        // The adapter starts empty; rows appear only when getData's observer passes a non-empty
        // list to it.
        mInterpreterDoneDreamsRecycle.setAdapter(dreamsRecycle);
    }

    public LiveData<PublicDreamsResponse> getUserDreamsFiltered(String interpreterId) {
        // OData query: this interpreter's finished dreams, newest first
        Map<String, String> filterAndSortOptions = new HashMap<>();
        // For an id of 42 this builds the OData filter interpretatorId eq '42' and Status eq
        // 'Done'.
        filterAndSortOptions.put("$filter", "interpretatorId eq '" + interpreterId + "'" + " and Status eq 'Done'");
        filterAndSortOptions.put("$orderby", "CreationDate desc");
        // enqueue runs the request in the background, and on Android Retrofit calls back on the
        // main thread, where setValue is allowed.
        Call<PublicDreamsResponse> call = networkUtils.getNetworkRequests().getFilteredDream(filterAndSortOptions);
        call.enqueue(new Callback<PublicDreamsResponse>() {
            @Override
            public void onResponse(Call<PublicDreamsResponse> call, Response<PublicDreamsResponse> response) {
                // Retrofit gives a null body for non-success responses, so server errors and
                // failed requests both show the same error toast.
                if (response.body() != null) {
                    interpreterDoneDreams.setValue(response.body());
                } else
                    Toast.makeText(InterpreterDoneDreams.this, "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<PublicDreamsResponse> call, Throwable t) {
                Toast.makeText(InterpreterDoneDreams.this, "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
        // Returned before the response arrives; callers must observe it to get the list.
        return interpreterDoneDreams;
    }

    private MutableLiveData<TempResponseData> getInterpreterDataFromServer(String userToken) {
        // The login endpoint is used only to get the interpreter's record for the stored bearer
        // token.
        Call<TempResponseData> call = networkUtils.getNetworkRequests().login("Bearer " + userToken);
        call.enqueue(new Callback<TempResponseData>() {
            @Override
            public void onResponse(Call<TempResponseData> call, Response<TempResponseData> response) {
                if (response.body() != null) {
                    userIdLiveData.setValue(response.body());
                } else
                    Toast.makeText(InterpreterDoneDreams.this, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<TempResponseData> call, Throwable t) {
                Toast.makeText(InterpreterDoneDreams.this, "حصل خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
            }
        });
        return userIdLiveData;
    }

    public void getData(String interpreterId) {
        // The progress bar stays visible until the first list arrives; if a request fails, it
        // stays visible.
        startProgress.setVisibility(View.VISIBLE);
        getUserDreamsFiltered(interpreterId).observe(this, new Observer<PublicDreamsResponse>() {
            @Override
            public void onChanged(PublicDreamsResponse publicDreamsResponse) {
                // An empty result shows the no-result text and leaves any rows already shown in
                // the adapter unchanged.
                if (publicDreamsResponse.getValue().size() != 0) {
                    dreamsRecycle.setDreamsData(publicDreamsResponse.getValue());
                    dreamsRecycle.notifyDataSetChanged();
                    startProgress.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                } else {
                    noResult.setVisibility(View.VISIBLE);
                    startProgress.setVisibility(View.GONE);
                }
            }
        });
    }

}
