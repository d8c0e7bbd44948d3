/*
 * Main screen for a signed-in interpreter: it lists the active dream requests assigned to them,
 * filters the ones that have chat messages, shows app-wide statistics and handles logout. On
 * start, getToken sends the stored credentials. Its reply feeds getInterpreterDataFromServer,
 * which posts the profile to userIdLiveData. The observer on userIdLiveData sets interpreterId and
 * calls getData, which loads the dreams into the shared adapter and into the dreams field. The
 * tabs, swipe refresh and logout all read that dreams list, interpreterId and the "userData"
 * preferences.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.AllStaticsData;
import com.dravito.fsrhilmkapp.model.AllStaticsObserver;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.TokenData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.InterpreterOrderDreamsRecycle;
import com.dravito.fsrhilmkapp.viewmodel.MainActivityNotRegistedViewModel;
import com.dravito.fsrhilmkapp.viewmodel.RegistrationViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterpreterMainWindow extends AppCompatActivity {

    RegistrationViewModel registrationViewModel;
    /**
     * Receives the profile reply from getInterpreterDataFromServer; the observer registered in
     * onCreate turns each value into a dream reload.
     */
    MutableLiveData<TempResponseData> userIdLiveData;
    NetworkUtils networkUtils;
    MainActivityNotRegistedViewModel mainActivityNotRegistedViewModel;
    TabItem mDreamsRequests,mChatRequests;
    TabLayout mOrderTab;
    RecyclerView recyclerView;
    /**
     * Null until the profile reply arrives; swipe refresh and logOut pass whatever value it holds
     * at that moment.
     */
    private String interpreterId;
    private InterpreterOrderDreamsRecycle interpreterOrderDreamsRecycle;
    /**
     * Starts empty and is replaced by the server list in getData; the chat tab iterates over it,
     * and swipe refresh clears it.
     */
    List<Value>dreams;
    /**
     * A single LiveData that every getUserDreamsFiltered call fills and returns, so all callers
     * observe the same object.
     */
    MutableLiveData<PublicDreamsResponse> interpreterDreams;
    TextView interpreterName;
    BottomNavigationView interpreterBottomNav;
    ProgressBar startProgress;
    TextView noResult;
    TextView clientsTextView;
    TextView doneDreamsTextView;
    TextView underProcessDreamsTextView;
    /**
     * Holds the stored token until getToken's observer overwrites it with the fresh one.
     */
    String token;
    /**
     * Rebuilt as a new list each time the second tab is selected, then handed to the adapter.
     */
    ArrayList<Value>chatList;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpreter_main_window);
        // These LiveData objects must exist before the observers further down attach to them and
        // before any network reply can set a value.
        interpreterDreams = new MutableLiveData<>();
        userIdLiveData = new MutableLiveData<>();
        networkUtils = NetworkUtils.getsInstance();
        dreams = new ArrayList<>();
        registrationViewModel = new RegistrationViewModel(this);
        // Obtained through ViewModelProviders, so the same ViewModel instance survives
        // configuration changes of this activity.
        mainActivityNotRegistedViewModel = ViewModelProviders.of(this).get(MainActivityNotRegistedViewModel.class);
        mainActivityNotRegistedViewModel.setContext(this);
        mDreamsRequests = findViewById(R.id.newOrderDreams);
        mChatRequests = findViewById(R.id.newChatDreamsOrder);
        clientsTextView = findViewById(R.id.clients_text_view);
        doneDreamsTextView = findViewById(R.id.interpreter_done_dreams);
        underProcessDreamsTextView = findViewById(R.id.number_of_dreams_underprosses);
        mOrderTab = findViewById(R.id.InterpreterOrderTab);
        interpreterBottomNav = findViewById(R.id.interpreterBottomNav);
        interpreterName = findViewById(R.id.interpreter_profile_name);
        setSupportActionBar(findViewById(R.id.interpreter_main_window_toolbar));
        // requireNonNull cannot fail here, because the line above has just installed the toolbar
        // as the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        interpreterOrderDreamsRecycle = new InterpreterOrderDreamsRecycle();
        // Order mode true is the one tab 0 restores; tab 1 switches the adapter to false with the
        // chat subset.
        interpreterOrderDreamsRecycle.setOrder(true);

        recyclerView = findViewById(R.id.InterpreterDreamsOnMain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Asks for a new token with the stored username and password. The reply is written to
        // preferences and to the token field, and the profile is then asked with it.
        getToken();
        // Reads whatever token preferences hold at this moment; getToken's observer later writes
        // both this field and the preference when its reply comes.
        token = getSharedPreferences("userData",MODE_PRIVATE).getString("token",null);
        // Falls back to a fixed default word when no name is stored.
        interpreterName.append(getSharedPreferences("userData",MODE_PRIVATE).getString("name","بك"));

        Toolbar toolbar = findViewById(R.id.interpreter_main_window_toolbar);
        setSupportActionBar(toolbar);
        // The first child view of the toolbar acts as the logout button; which view that is
        // depends on the layout at runtime.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        getAllStaticData();
        interpreterBottomNavBehavir();
        recyclerView.setAdapter(interpreterOrderDreamsRecycle);
        mOrderTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 restores the full order list without a new request, since the adapter
                // still holds the dreams set by getData.
                if(tab.getPosition() == 0){
                    interpreterOrderDreamsRecycle.setOrder(true);
                    interpreterOrderDreamsRecycle.notifyDataSetChanged();
                }else if (tab.getPosition() == 1){

                    // keep only the dreams that already have messages between the interpreter and the dream's creator
                    String interpreterFireBase = getSharedPreferences("userData",MODE_PRIVATE).getString("FireBaseId",null);
                    // One Firebase listener is added per dream under Chats/<dreamId>.
                    // addValueEventListener stays attached, so onDataChange runs again on every
                    // later change under that node.
                    chatList = new ArrayList<>();
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                    for (int p = 0 ; p < dreams.size() ; p++){
                        final int finalP = p;
                        databaseReference.child("Chats").child(String.valueOf(dreams.get(p).getId())).
                                addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Scans the messages of one dream and adds the dream once,
                                        // at the first message sent in either direction between
                                        // the interpreter and the dream's creator.
                                        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                                            Message message = messageSnapshot.getValue(Message.class);
                                            try {
                                                String sender = message.getSender();
                                                if ((sender.equals(interpreterFireBase) &&
                                                        message.getReceiver().equals(dreams.get(finalP).getCreatorFireBaseId()))
                                                        || (sender.equals(dreams.get(finalP).getCreatorFireBaseId()) &&
                                                        message.getReceiver().equals(interpreterFireBase))){
                                                    chatList.add(dreams.get(finalP));
                                                    break;
                                                }
                                            }catch (NullPointerException e){
                                                e.getMessage();
                                            }
                                        }
                                        // The adapter switches to chat mode only when the listener
                                        // of the last index reports. For example, with 3 dreams
                                        // this happens when finalP is 2. With an empty dreams list
                                        // no listener is added and the adapter stays as it was.
                                        if (finalP + 1  == dreams.size()){
                                            interpreterOrderDreamsRecycle.setOrder(false);
                                            interpreterOrderDreamsRecycle.setChatDreamsList(chatList);
                                            interpreterOrderDreamsRecycle.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        startProgress = findViewById(R.id.start_progress);
        noResult = findViewById(R.id.no_interpreter_requsets_result);
        swipeRefreshLayout = findViewById(R.id.interpreter_swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // dreams is set in onCreate and replaced only by a server list, so the check
                // passes. Clearing and notifying empties the screen before getData reloads with
                // the current interpreterId.
                if (dreams != null){
                    dreams.clear();
                    interpreterOrderDreamsRecycle.notifyDataSetChanged();
                    getData(interpreterId);
                }
            }
        });
        // The profile is asked with the fresh token once getToken's reply arrives, since the one
        // stored by an earlier session may be missing or expired.
        userIdLiveData.observe(this, new Observer<TempResponseData>() {
            @Override
            public void onChanged(TempResponseData tempResponseData) {
                // interpreterId is set before loading so that a later refresh and logOut use the
                // same id.
                interpreterId = tempResponseData.getId();
                getData(interpreterId);
            }
        });

        interpreterOrderDreamsRecycle.setOnDreamClickedListener(new InterpreterOrderDreamsRecycle.OnDreamClickedListener() {
            @Override
            public void onDreamClicked(int clickedDreamId,List<Value> clickedDreamData,boolean fromNewOrders) {
                // clickedDreamId is used as an index into clickedDreamData. Both branches pass the
                // same extras under the same keys, and the dream id goes as a String. New orders
                // open InterpreterRequests, while chat entries open InterpreterChat.
                if (fromNewOrders){
                    Intent intent = new Intent(InterpreterMainWindow.this, InterpreterRequests.class);
                    intent.putExtra("FromInterpreterMainUserDream",clickedDreamData.get(clickedDreamId).getDescription());
                    intent.putExtra("FromInterpreterMainDreamId",""+clickedDreamData.get(clickedDreamId).getId());
                    intent.putExtra("FromInterpreterMainDreamOwner",clickedDreamData.get(clickedDreamId).getCreator());
                    intent.putExtra("FromInterpreterMainCreationDate",clickedDreamData.get(clickedDreamId).getCreationDate());
                    intent.putExtra("FromInterpreterMainClientFireBaseId",clickedDreamData.get(clickedDreamId).getCreatorFireBaseId());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(InterpreterMainWindow.this, InterpreterChat.class);
                    intent.putExtra("FromInterpreterMainClientFireBaseId",clickedDreamData.get(clickedDreamId).getCreatorFireBaseId());
                    intent.putExtra("FromInterpreterMainUserDream",clickedDreamData.get(clickedDreamId).getDescription());
                    intent.putExtra("FromInterpreterMainDreamId",""+clickedDreamData.get(clickedDreamId).getId());
                    intent.putExtra("FromInterpreterMainDreamOwner",clickedDreamData.get(clickedDreamId).getCreator());
                    intent.putExtra("FromInterpreterMainCreationDate",clickedDreamData.get(clickedDreamId).getCreationDate());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up button opens the login screen without changing the server status or clearing
        // preferences, unlike logOut.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, login.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true marks the tapped item as selected for every item, including the main one that
     * only shows a toast.
     */
    void interpreterBottomNavBehavir(){
        interpreterBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.interpreter_profile){
                    startActivity(new Intent(InterpreterMainWindow.this,Interpreter_profile_Edit.class));
                }else if (item.getItemId() == R.id.interpreter_main){
                    Toast.makeText(InterpreterMainWindow.this,"انت بالفعل في القائمة الرئيسية" ,Toast.LENGTH_SHORT).show();
                }
                else if (item.getItemId() == R.id.interpreter_dreams_menu) {
                    startActivity(new Intent(InterpreterMainWindow.this,InterpreterDoneDreams.class));
                }
                return true;
            }
        });
    }

    /**
     * Missing stored credentials are put into the body as null. A null TokenData is ignored
     * without a message, so the profile request and the dream list follow only a non-null reply.
     */
    void getToken(){
        String password = getSharedPreferences("userData",MODE_PRIVATE).getString("password",null);
        Map<String,String>requestBody = new HashMap<>();
        requestBody.put("username",getSharedPreferences("userData",MODE_PRIVATE).getString("username",null));
        requestBody.put("password",password);
        registrationViewModel.getToken(requestBody).observe(this, new Observer<TokenData>() {
            @Override
            public void onChanged(TokenData tokenData) {
                if (tokenData != null) {
                    getSharedPreferences("userData",MODE_PRIVATE).edit().putString("token",tokenData.getAccessToken()).apply();
                    token = tokenData.getAccessToken();
                    getInterpreterDataFromServer(token);
                }

            }
        });

    }

    /**
     * Sends the id held at click time, which is still null if the profile reply has not arrived
     * yet.
     */
    private void logOut(){
        InterpreterData interpreterData = new InterpreterData();
        interpreterData.setStatus("notActive");
        changeStatus(interpreterId,interpreterData);
    }


    // show the app-wide statistics on the main window
    private void getAllStaticData(){
        // Uses the java.util Observable pattern: the notifying object is cast to
        // AllStaticsObserver to read the data. Each notification appends a new line to the three
        // views, so a count of 120 clients adds "\n120" under the existing label.
        mainActivityNotRegistedViewModel.getAllStaticData().addObserver(new java.util.Observer() {
            @Override
            public void update(Observable o, Object arg) {
                AllStaticsObserver allStaticsObserver = (AllStaticsObserver) o;
                if (allStaticsObserver != null){
                    AllStaticsData allStaticsData = allStaticsObserver.getAllStaticsData();
                    clientsTextView.append("\n"+allStaticsData.getAllClients());
                    doneDreamsTextView.append("\n"+allStaticsData.getAllDoneDreams());
                    underProcessDreamsTextView.append("\n"+ allStaticsData.getAllDreams());
                } else {
                    Toast.makeText(InterpreterMainWindow.this,
                            "حدث خطأ أثناء إحضار الإحصائيات من الخادم",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The filter for interpreterId 42 reads "interpretatorId eq '42' and Status eq 'Active'",
     * newest first. The shared LiveData is returned before the reply arrives. The progress bar
     * shown here is hidden by the error branches or by getData's observer.
     */
    public  LiveData<PublicDreamsResponse> getUserDreamsFiltered(String interpreterId){

        Map<String,String> queries = new HashMap<>();
        queries.put("$filter","interpretatorId eq '"+interpreterId+"'"+" and Status eq '"+"Active"+"'");
        queries.put("$orderby","CreationDate desc");
        startProgress.setVisibility(View.VISIBLE);
        networkUtils.getNetworkRequests().getFilteredDream(queries).enqueue(new Callback<PublicDreamsResponse>() {
            @Override
            public void onResponse(Call<PublicDreamsResponse> call, Response<PublicDreamsResponse> response) {
                // Only a non-null body is posted. Any other reply leaves the LiveData unchanged,
                // so observers see no new value.
                if (response.body() != null) {
                    interpreterDreams.setValue(response.body());
                } else {
                    startProgress.setVisibility(View.GONE);
                    Toast.makeText(InterpreterMainWindow.this,
                            "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PublicDreamsResponse> call, Throwable t) {
                startProgress.setVisibility(View.GONE);
                Toast.makeText(InterpreterMainWindow.this,
                        "حصل خطأ أثناء الإتصال بالخادم , تأكد من جودة الإنترنت لديك ثم حاول مجدداً",Toast.LENGTH_SHORT).show();
                t.getMessage();
            }
        });
        return interpreterDreams;
    }


    /**
     * Sends the token with a "Bearer " prefix. A non-null body triggers the onCreate observer and
     * stores the id under "Id". The returned LiveData is the shared field, and getToken does not
     * use it.
     */
    private MutableLiveData<TempResponseData> getInterpreterDataFromServer(String token){
        networkUtils.getNetworkRequests().login("Bearer "+token).enqueue(new Callback<TempResponseData>() {
            @Override
            public void onResponse(Call<TempResponseData> call, Response<TempResponseData> response) {
                if (response.body() != null){
                    userIdLiveData.setValue(response.body());
                    getSharedPreferences("userData",MODE_PRIVATE).edit().putString("Id",response.body().getId()).apply();
                }else {
                    Toast.makeText(InterpreterMainWindow.this, "حصل خطأ أثناء الإتصال بالخادم" +
                            " , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TempResponseData> call, Throwable t) {
                Toast.makeText(InterpreterMainWindow.this, "حصل خطأ أثناء الإتصال بالخادم" +
                        " , تفقد جودة الإنترنت لديك ثم حاول مجدداً",Toast.LENGTH_SHORT).show();
            }
        });
        return userIdLiveData;
    }

    /**
     * Observes the shared LiveData tied to this activity's lifecycle, so updates arrive only while
     * the activity is started.
     */
    public void getData(String interpreterId) {
        LiveData<PublicDreamsResponse>forInterpreterDreams = getUserDreamsFiltered(interpreterId);
        forInterpreterDreams.observe(InterpreterMainWindow.this, new Observer<PublicDreamsResponse>() {
            @Override
            public void onChanged(PublicDreamsResponse publicDreamsResponse) {
                startProgress.setVisibility(View.VISIBLE);
                // An empty list shows the no-result text and leaves the adapter and dreams
                // untouched. A non-empty list replaces both.
                if (publicDreamsResponse.getValue().size() != 0) {
                    interpreterOrderDreamsRecycle.setDreamsData(publicDreamsResponse.getValue());
                    dreams = publicDreamsResponse.getValue();
                    interpreterOrderDreamsRecycle.notifyDataSetChanged();
                    startProgress.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                }else {
                    noResult.setVisibility(View.VISIBLE);
                    startProgress.setVisibility(View.GONE);
                }
                // Stops the swipe spinner in both branches, whether the refresh or the first load
                // triggered the request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // change the status of the interpreter
    private void changeStatus(String interpreterId, InterpreterData interpreterData){
        // The non-cancelable dialog keeps the user from acting while the status update is in
        // flight; each callback branch dismisses it.
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.login_dialog);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The token is read from preferences here, not from the field, so it is the one getToken
        // last stored.
        String token = "Bearer "+getSharedPreferences("userData",MODE_PRIVATE).getString("token",null);
        NetworkUtils.getsInstance().getNetworkRequests().updateProfile(token,interpreterId,interpreterData).enqueue(new Callback<InterpreterData>() {
            @Override
            public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {
                // An unsuccessful response or an empty body leaves the user signed in, with the
                // error message.
                if (response.isSuccessful() && response.body() != null){
                    Toast.makeText(InterpreterMainWindow.this,"تم تسجيل الخروج",Toast.LENGTH_SHORT).show();
                    // Clearing the task removes this screen from the back stack, so Back cannot
                    // return to it after logout.
                    startActivity(new Intent(InterpreterMainWindow.this,login.class).
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    // Wipes every stored value, including the credentials that getToken would read
                    // on the next start.
                    getSharedPreferences("userData",MODE_PRIVATE).edit().clear().apply();
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                    Toast.makeText(InterpreterMainWindow.this,"حدث خطأ أثناء بالخادم , حاول مرة أخرى " , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InterpreterData> call, Throwable t) {
                // A network failure keeps the stored data and the current screen, so the user can
                // try logging out again.
                alertDialog.dismiss();
                Toast.makeText(InterpreterMainWindow.this,"حدث خطأ أثناء بالخادم ,تفقد جودة الإنترنت لديك ثم حاول مرة أخرى " , Toast.LENGTH_SHORT).show();
            }
        });
    }
}
