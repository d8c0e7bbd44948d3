/*
 * Main screen for a signed-in user. It builds the views, reads the saved name and token from the
 * "userData" preferences, and hands the token to a lifecycle-scoped view model. It then starts
 * three independent loads: site statistics, a paged list of "Done" dreams, and the user's info,
 * which in turn fetches the user's active dreams to drive the badge and a local notification.
 * Results arrive through java.util.Observer callbacks on objects the view models return, plus one
 * LiveData observer tied to this activity. The fields num and numberOfActiveDreams are filled by
 * the statistics callback and read later by paging and navigation.
 */
package com.dravito.fsrhilmkapp.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.AllStaticsData;
import com.dravito.fsrhilmkapp.model.AllStaticsObserver;
import com.dravito.fsrhilmkapp.model.DreamsObserver;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.TempResponseDataObserver;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.AllDreamsRecycle;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;
import com.dravito.fsrhilmkapp.viewmodel.MainActivityNotRegistedViewModel;
import com.dravito.fsrhilmkapp.viewmodel.RegistrationViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.nikartm.support.ImageBadgeView;

public class MainActivity extends AppCompatActivity

{
    TextView mainActivityClients, user_name_main_activity, mainActivitydoneDreams, mainActivityunderProcessDreams;
    ProgressBar mainActivityprogress, mainActivitybottomProgress;
    /**
     * Holds only the most recent page returned in getDreams and stays null until the first page
     * arrives, which is why the refresh listener checks it before clearing.
     */
    List<Value> mainActivityData;
    BottomNavigationView MainActivityBottomNav;
    RecyclerView dreamsRecyclerView;
    AllDreamsRecycle allDreamsRecycle;
    TextView mainActivityNoResult;
    ImageBadgeView imageBadgeView;
    RegistrationViewModel registrationViewModel;
    /**
     * Done-dream count from the statistics response. Until that arrives it is 0, so paging fetches
     * only positions below 10 and marks any later request as the last page.
     */
    long num;
    /**
     * Stays 0 until statistics arrive; getAllActiveDreams forwards whatever value it holds at
     * click time.
     */
    long numberOfActiveDreams;
    LoginViewModel loginViewModel;
    /**
     * Number of active dreams that dropped out since the last stored maximum, as computed in
     * getNotificationCount. It keeps its previous value when the count does not fall, and it is
     * the fallback when no "realValue" is stored.
     */
    int dreamsCount;
    SwipeRefreshLayout swipeRefreshLayout;
    MainActivityNotRegistedViewModel mainActivityNotRegistedViewModel;
    /**
     * Starts false and is read in getNotificationCount before the stored "max" is examined.
     */
    boolean mFirstTimeFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_accessed);
        MainActivityBottomNav = findViewById(R.id.bottomNavigationView);
        mainActivityClients = findViewById(R.id.main_activity_clients);
        mainActivitydoneDreams = findViewById(R.id.main_activity_done_dreams);
        mainActivityunderProcessDreams = findViewById(R.id.main_activity_number_of_dreams_underprosses);
        user_name_main_activity = findViewById(R.id.user_name_main_activity);
        mainActivitybottomProgress = findViewById(R.id.mainActivitybottomProgress);
        mainActivityprogress = findViewById(R.id.mainActivityprogress);
        mainActivityNoResult = findViewById(R.id.main_no_result);
        imageBadgeView = findViewById(R.id.notification_main_activity);
        swipeRefreshLayout = findViewById(R.id.main_activity_swipe);
        loginViewModel = new LoginViewModel();
        registrationViewModel = new RegistrationViewModel(this);
        // Appends rather than sets, so the layout's own text stays as a prefix; the default is
        // used when no name was saved.
        user_name_main_activity.append(" " + getSharedPreferences("userData", Context.MODE_PRIVATE).getString("name", " بك"));
        // May be null if no token was ever stored; it is passed on unchanged to the view model and
        // to getUserInfo.
        String tokenValue = getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null);
        // ViewModelProviders returns the same instance across configuration changes, so context
        // and token are set again on every creation.
        mainActivityNotRegistedViewModel = ViewModelProviders.of(this).get(MainActivityNotRegistedViewModel.class);
        mainActivityNotRegistedViewModel.setContextAndToken(this, tokenValue);
        Toolbar toolbar = findViewById(R.id.interpreter_main_window_toolbar);
        setSupportActionBar(toolbar);
        // Takes the toolbar's first child by position and makes a tap on it log out; this depends
        // on the order in which the toolbar lays out its children.
        View view = toolbar.getChildAt(0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        MainActivityBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every branch returns true, so each tapped item is shown as selected, including
                // the ones that open another screen.
                switch (item.getItemId()) {
                    case R.id.user_send_your_dream_menu:

                        startActivity(new Intent(MainActivity.this, SendYourDream.class));
                        break;
                    case R.id.user_main_menu:
                        Toast.makeText(MainActivity.this, "أنت في القائمة الرئيسية !", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.user_profile_menu:

                        startActivity(new Intent(MainActivity.this, UserProfile.class));
                        break;
                }
                return true;
            }
        });


        // Each load finishes on its own callback, in no guaranteed order. getRegistRecyclerView
        // creates the adapter before requesting its first page, so page callbacks always find it.
        getAllStaticData();
        getRegistRecyclerView();
        getUserInfo(tokenValue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the menu whose error_item opens the report sheet in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.error_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.error_item) {
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    public void goToNotificationPage(View view) {

        // Sends the count as a string, preferring the stored "realValue" and falling back to the
        // current dreamsCount. For example, if nothing was stored and dreamsCount is 0, the extra
        // is "0".
        startActivity(new Intent(MainActivity.this, Notification.class).putExtra("messageValue", "" + getSharedPreferences("notificationCount", Context.MODE_PRIVATE).getInt("realValue", dreamsCount)));
    }

    //go to all interpreters
    public void goToInterpreterPageFromMainAccess(View view) {
        startActivity(new Intent(MainActivity.this, All_InterpreterActivity.class).putExtra("FromMainActivity","FromMainActivity"));


    }

    //go to sending page to define your dream
    public void sendYourDream(View view) {
        startActivity(new Intent(MainActivity.this, SendYourDream.class));

    }

    //go to how us page
    public void goToHowUsPage(View view) {
        startActivity(new Intent(MainActivity.this, Who_us.class));
    }

    //go to dreams dictionary page and getting a value of all done dreams
    public void goToAllPublicDreams(View view) {
        // Passes the done-dreams count from the statistics as text; Dreams_Dictionary parses it.
        startActivity(new Intent(MainActivity.this, Dreams_Dictionary.class)
                .putExtra("numberOfDoneDreams", num + ""));
    }

    private void logOut() {
        Toast.makeText(this, "تم تسجيل الخروج", Toast.LENGTH_SHORT).show();
        // The flags start a fresh task so Back cannot return here; the stored token in "userData"
        // is left untouched by this method.
        startActivity(new Intent(MainActivity.this, login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void goToAllOwnDreams(View view) {
        startActivity(new Intent(this, MyDreams.class));
    }

    //get All Dreams In Recyclerview
    void getRegistRecyclerView() {
        // Pull-to-refresh empties the list once a first page has arrived and tells the adapter; it
        // reloads with the same position, 10, used for the initial load, paging again from there.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mainActivityData != null) {
                    mainActivityData.clear();
                    allDreamsRecycle.notifyDataSetChanged();
                    allDreamsRecycle.setIsLastPage(false);
                    getDreams(10);

                } else
                    getDreams(10);
            }
        });
        //call recyclerView that created in main layout
        dreamsRecyclerView = findViewById(R.id.MainActivityRecyclerView);
        allDreamsRecycle = new AllDreamsRecycle();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dreamsRecyclerView.setLayoutManager(layoutManager);
        dreamsRecyclerView.setAdapter(allDreamsRecycle);
        allDreamsRecycle.setOnLoadingRequestListener(new AllDreamsRecycle.OnLoadingRequestListener() {
            @Override
            public void onLoadRequest(int position) {

                try {
                    // Example: with num = 25, positions up to 34 are fetched and position 35 or
                    // higher only sets the last-page flag.
                    if (position < num + 10) {
                        getDreams(position);
                    } else {
                        allDreamsRecycle.setIsLastPage(true);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });
        // Initial request for the "Done" list; the same call serves paging with larger positions.
        getDreams(10);
        allDreamsRecycle.setOnDreamClickedListener(new AllDreamsRecycle.OnDreamClickedListener() {
            @Override
            public void onDreamClicked(View itemClickedView, int position, List<Value> data) {
                // Copies the clicked dream's fields into extras for the description screen. The
                // dream id is turned into a string, and the other values go in with whatever types
                // their getters return.
                Intent intent = new Intent(MainActivity.this, MyDreamDescription.class);
                intent.putExtra("FromMainNotUserDream", data.get(position).getDescription());
                intent.putExtra("FromMainNotInterpreterDesc", data.get(position).getExplanation());
                intent.putExtra("FromMainNotDate", data.get(position).getExplanationDate());
                intent.putExtra("FromMainNotViews", data.get(position).getNumberOfViews());
                intent.putExtra("FromMainNotDreamId", data.get(position).getId() + "");
                intent.putExtra("FromMainNotInterpreterId", data.get(position).getInterpretatorId());
                intent.putExtra("FromMainNotDreamOwner", data.get(position).getCreator());
                intent.putExtra("FromMainNotInterpreterFireBaseId",data.get(position).getInterpreterFireBaseId());
                intent.putExtra("FromMainNotClientFireBaseId",data.get(position).getCreatorFireBaseId());

                startActivity(intent);

            }

        });
        allDreamsRecycle.setOnLikedDreamNotClickedListener(new AllDreamsRecycle.OnLikedNotMainDreamClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> dreamsData) {
                // Reads the token again on every click, so a token stored after onCreate is still
                // used. sendLike receives it with the "Bearer " prefix.
                String tokenValue = getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null);
                sendLike("Bearer " + tokenValue, dreamsData.get(position).getId() + "", view);

            }
        });

        allDreamsRecycle.setOnShareClickedListener(new AllDreamsRecycle.OnShareClickedListener() {
            @Override
            public void onClick(int position, List<Value> dreamsData) {
                // The shared link is the string resource followed directly by the dream id, with
                // no separator added here.
                String dreamLink = getResources().getString(R.string.link) + dreamsData.get(position).getId();
                getDreamLink(dreamLink);
            }
        });
    }


    /**
     * Shows the link in an editable field inside a dialog. Tapping the field opens it with
     * ACTION_VIEW, and any failure to start an activity is printed and ignored.
     */
    private void getDreamLink(String uri) {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.share_item);
        EditText link = dialog.findViewById(R.id.link_url);

        link.setText(uri);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    startActivity(openIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    //getDreams into Observable and reCyclerViews

    void getDreams(int position) {
        // Each call adds a new observer to whatever object the view model returns for this
        // position and status. Each callback replaces the adapter's data with that page's list
        // rather than appending to it.
        mainActivityNotRegistedViewModel.getDreams(position, "Done").addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The progress bar is shown at the start of the callback and hidden in both
                // branches, so it is visible only while the callback runs.
                mainActivityprogress.setVisibility(View.VISIBLE);
                DreamsObserver dreamsObserver = (DreamsObserver) o;
                mainActivityData = dreamsObserver.getAllPublicDreamsResponse().getValue();

                // A non-empty page updates the adapter, clears its loading flag and hides the
                // no-result view. An empty page shows the server message, shows the no-result view
                // and marks the last page, which stops further load requests.
                if (mainActivityData.size() > 0) {
                    allDreamsRecycle.setData(dreamsObserver.getAllPublicDreamsResponse().getValue());
                    allDreamsRecycle.notifyDataSetChanged();
                    allDreamsRecycle.setIsLoading(false);
                    mainActivityprogress.setVisibility(View.GONE);
                    mainActivityNoResult.setVisibility(View.GONE);
                } else {
                    Toast.makeText(MainActivity.this, dreamsObserver.getMessage(), Toast.LENGTH_SHORT).show();
                    mainActivityNoResult.setVisibility(View.VISIBLE);
                    allDreamsRecycle.setIsLastPage(true);
                    mainActivityprogress.setVisibility(View.GONE);
                }
                // Ends the refresh spinner whichever branch ran.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void getAllStaticData() {
        mainActivityNotRegistedViewModel.getAllStaticData().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                AllStaticsObserver allStaticsObserver = (AllStaticsObserver) o;
                // Checks the cast observable for null; a null shows the error toast and leaves the
                // counters unchanged.
                if (allStaticsObserver != null) {
                    AllStaticsData data = allStaticsObserver.getAllStaticsData();

                    // Values are appended, so every callback adds another line under the existing
                    // text instead of replacing it.
                    mainActivityClients.append("\n" + data.getAllClients());
                    // Feeds the paging limit in getRegistRecyclerView.
                    num = data.getAllDoneDreams();
                    mainActivitydoneDreams.append("\n" + data.getAllDoneDreams());
                    mainActivityunderProcessDreams.append("\n" + data.getAllDreams());
                    numberOfActiveDreams = data.getAllActiveDreams();
                } else {
                    Toast.makeText(MainActivity.this, "حدث خطأ أثناء إحضار الإحصائيات من الخادم", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    public void sendLike(String token, String dreamId, View view) {

        // The like request goes out and the counter is raised at once without waiting for the
        // server. The view must be a TextView holding an integer, or parseInt throws; for example,
        // "7" becomes "8".
        mainActivityNotRegistedViewModel.sendLikeToServer(token, dreamId);
        TextView textView = (TextView) view;
        int number = Integer.parseInt(textView.getText().toString());
        number = number + 1;
        textView.setText(number + "");

    }

    //getUserInfo method has been created to get User Id
    private void getUserInfo(String token) {

        // Uses the stored token to fetch user data. On a non-null response, the id is saved under
        // "Id" and used to count the user's active dreams.
        loginViewModel.sendLoginRequest(token).addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                TempResponseDataObserver tempResponseDataObserver = (TempResponseDataObserver) o;
                TempResponseData responseData = tempResponseDataObserver.getTempResponseData();
                if (responseData != null) {

                    getNotificationCount(responseData.getId());
                    getSharedPreferences("userData", MODE_PRIVATE).edit().putString("Id", responseData.getId()).apply();
                }

            }

        });
    }

    private void getNotificationCount(String Id) {
        // The LiveData observer is bound to this activity's lifecycle, so it receives updates only
        // while the activity is active and is removed when it is destroyed.
        mainActivityNotRegistedViewModel.getUserDreamsFiltered("Active", Id)
                .observe(MainActivity.this, new androidx.lifecycle.Observer<PublicDreamsResponse>() {
                    @Override
                    public void onChanged(PublicDreamsResponse publicDreamsResponse) {
                        if (publicDreamsResponse != null) {


                            // Number of this user's dreams currently in the "Active" state.
                            int size = publicDreamsResponse.getValue().size();
                            if (mFirstTimeFlag) {
                                getSharedPreferences("notificationCount", Context.MODE_PRIVATE).edit().putInt("max", size).apply();
                                mFirstTimeFlag = true;
                            }
                            // "max" holds the last count seen and is 0 when never stored. A higher
                            // count only raises it; a lower count means dreams left the active
                            // state.
                            int dreamsNumber = getSharedPreferences("notificationCount", Context.MODE_PRIVATE).getInt("max", 0);
                            if (dreamsNumber < size) {
                                getSharedPreferences("notificationCount", Context.MODE_PRIVATE).edit().remove("max").putInt("max", size).apply();
                            } else if (dreamsNumber > size) {
                                // Example: stored max 5 and size 3 give dreamsCount 2. Then "max"
                                // becomes 3, "realValue" becomes 2 and a notification is raised.
                                // Equal counts change nothing.
                                dreamsCount = dreamsNumber - size;

                                getSharedPreferences("notificationCount", Context.MODE_PRIVATE).edit().remove("max").putInt("max", size).apply();
                                getSharedPreferences("notificationCount", Context.MODE_PRIVATE).edit().putInt("realValue", dreamsCount).apply();

                                if (dreamsCount > 0) {
                                    createChannel();
                                }

                            }
                            // Runs on every non-null response, so the badge repeats the last
                            // computed dreamsCount when the count rose or stayed the same.
                            imageBadgeView.setBadgeValue(dreamsCount);
                        }
                    }
                });
    }

    public void setDailyNotificaion() {
        Intent intent = new Intent(this, MyDreams.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras. Tapping opens MyDreams, and CLEAR_TOP drops activities above an
        // existing instance of it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id must match the one registered in createChannel for the notification to
        // show on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notificationKey");
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle("تم تفسير حلمك بنجاح")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText("قام أحد المفسرين بتفسير حلمك , قم بالإطلاع عليه لمعرفة رد المفسر")
                .setColor(getResources().getColor(R.color.mainColor))
                .setAutoCancel(true);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManagerCompat.notify(0, builder.build());


    }

    void createChannel() {
        // Notification channels exist only from API 26. Registering the same id again does not
        // create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "أحلامك قيد التفسير الأن !";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("notificationKey", name, importance
            );
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

        }
        // Posted after channel registration so that on newer versions the channel already exists
        // when the notification is built.
        setDailyNotificaion();
    }

    public void getAllActiveDreams(View view) {
        // Sends the value as a long extra, which is 0 if statistics have not arrived yet.
        startActivity(new Intent(MainActivity.this,PublicActiveDreams.class).putExtra("numberOfActiveDreams", numberOfActiveDreams));
    }
}
