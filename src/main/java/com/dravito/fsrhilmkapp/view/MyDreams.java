/*
 * Shows the signed-in user's own dreams in one list with two tabs, active and done. onCreate reads
 * the stored token and asks the view model for the user's id. When the id arrives it loads the
 * active tab. The tab buttons later reload through the same getUserDataFromServer path, which
 * refills the one shared UserDreamsRecycle adapter and updates the count chips. Row callbacks from
 * the adapter open a dream's detail or plan screen, send a like, or show a share link. The bottom
 * bar and the toolbar menu lead to other screens or to the report sheet.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.MyDreamsViewModel;
import com.dravito.fsrhilmkapp.viewmodel.UserDreamsRecycle;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class MyDreams extends AppCompatActivity {

    Button doneButton;
    Button notDoneButton;
    TextView notDoneChip;
    TextView doneChip;
    BottomNavigationView bottomNavigationView;
    ProgressBar user_dreams_recycle_progressbar;
    TextView noResultText;
    RecyclerView user_dreams_recycle;

    /**
     * Single adapter for both tabs; each load replaces its data and tab type instead of creating a
     * new adapter.
     */
    UserDreamsRecycle userDreamsRecycle;
    MyDreamsViewModel userDreamsViewModel;
    /**
     * Server id of the user, set only when the getUserIdFromServer reply arrives; until then it is
     * null, and a tab button pressed earlier passes null to the dreams query.
     */
    String id;
    /** The tab asked for last, the one the list shows. */
    String requestedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dreams);
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        // Null when no token is stored; it goes as is to the id request and, with "Bearer " in
        // front, to likes.
        String authorization = sharedPreferences.getString("token", null);
        Toolbar bar = findViewById(R.id.user_dreams_toolbar);
        setSupportActionBar(bar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        doneButton = findViewById(R.id.done_dreams_button);
        notDoneButton = findViewById(R.id.under_work_dreams_button);
        notDoneChip = findViewById(R.id.not_done_chip_number);
        doneChip = findViewById(R.id.done_number);
        bottomNavigationView = findViewById(R.id.myDreamsButtomNav);
        user_dreams_recycle_progressbar = findViewById(R.id.user_dreams_recycle_progressbar);
        noResultText = findViewById(R.id.user_dreams_recycle_text_view);
        user_dreams_recycle = findViewById(R.id.user_dreams_recycle);
        userDreamsRecycle = new UserDreamsRecycle();
        userDreamsRecycle.setContext(this);
        user_dreams_recycle.setLayoutManager(new LinearLayoutManager(this));

        // ViewModelProviders scopes the view model to this activity, so the same instance is kept
        // across configuration changes.
        userDreamsViewModel = ViewModelProviders.of(MyDreams.this).get(MyDreamsViewModel.class);
        userDreamsViewModel.setContext(this);
        user_dreams_recycle.setAdapter(userDreamsRecycle);

        // The first list load waits for this reply; "Active" serves both as the server status
        // filter and as the tab tag.
        userDreamsViewModel.getUserIdFromServer(authorization).observe(this, new Observer<TempResponseData>() {
            @Override
            public void onChanged(TempResponseData tempResponseData) {
                id = tempResponseData.getId();
                getUserDataFromServer("Active", id, "Active");
            }
        });


        //listener for the btn in the recycle ViewHolder
        userDreamsRecycle.setOnImprovePlanClickedListener(new UserDreamsRecycle.OnImprovePlanClickedListener() {
            @Override
            public void onImprovePlanClicked(List<Value> values, int position) {
                Intent intent = new Intent(MyDreams.this, Improve_Plans.class);
                // The numeric id is turned into a String by appending "", so Improve_Plans must
                // read it as a string extra.
                intent.putExtra("DreamId", values.get(position).getId() + "");
                intent.putExtra("interpreterId", values.get(position).getInterpretatorId());
                startActivity(intent);
            }
        });

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Ids not listed do nothing, but returning true still marks the tapped item as
                // selected.
                switch (item.getItemId()) {
                    case R.id.user_main_menu:
                        startActivity(new Intent(MyDreams.this, MainActivity.class));
                        break;
                    case R.id.user_profile_menu:
                        startActivity(new Intent(MyDreams.this, UserProfile.class));
                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(MyDreams.this, SendYourDream.class));
                        break;
                }
                return true;
            }
        });

        userDreamsRecycle.setOnDreamClickedListener(new UserDreamsRecycle.OnOwnDreamsClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> values) {
                // Copies the tapped dream's text, interpretation, date, view count, owner and the
                // interpreter ids into extras that share the FromMyDreams prefix.
                Intent intent = new Intent(MyDreams.this, MyDreamDescription.class);

                intent.putExtra("FromMyDreamsUserDream", values.get(position).getDescription());
                intent.putExtra("FromMyDreamsInterpreterDesc", values.get(position).getExplanation());
                intent.putExtra("FromMyDreamsDate", values.get(position).getExplanationDate());
                intent.putExtra("FromMyDreamsViews", values.get(position).getNumberOfViews());
                intent.putExtra("FromMyDreamsDreamId", values.get(position).getId() + "");
                intent.putExtra("FromMyDreamsInterpreterId", values.get(position).getInterpretatorId());
                intent.putExtra("FromMyDreamsDreamOwner", values.get(position).getCreator());
                intent.putExtra("FromMyDreamsInterpreterFireBaseId", values.get(position).getInterpreterFireBaseId());

                startActivity(intent);
            }
        });

        userDreamsRecycle.setOnLikedDreamClickedListener(new UserDreamsRecycle.OnLikedDreamClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> values) {
                String dreamId = values.get(position).getId() + "";
                // view is the like counter the adapter handed over; sendLike raises its number
                // locally after sending the request.
                sendLike("Bearer " + authorization, dreamId, view);
            }
        });

        userDreamsRecycle.setOnShareClickedListener(new UserDreamsRecycle.OnShareClickedListener() {
            @Override
            public void onClick(int position, List<Value> values) {
                String dreamId = values.get(position).getId() + "";
                // The link is the string resource with the id appended, so dream 42 gives the
                // resource text followed by "42".
                String dreamUrl = getResources().getString(R.string.link) + dreamId;
                getDreamLink(dreamUrl);
            }
        });

        // Clears the stored notification count every time this screen is created.
        SharedPreferences removeNotificationCount = getSharedPreferences("notificationCount", MODE_PRIVATE);
        removeNotificationCount.edit().remove("realValue").apply();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.error_item:
                ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
                reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handler for the active tab. The chosen button gets a mainColor background with white text,
     * and the other button gets the reverse. The (View) signature is the form Android uses for
     * layout onClick handlers.
     */
    public void addData(View view) {

        notDoneButton.setBackgroundColor(getResources().getColor(R.color.mainColor));
        notDoneButton.setTextColor(getResources().getColor(R.color.white));
        doneButton.setBackgroundColor(getResources().getColor(R.color.white));
        doneButton.setTextColor(getResources().getColor(R.color.mainColor));
        getUserDataFromServer("Active", id, "Active");
        user_dreams_recycle.setAdapter(userDreamsRecycle);

    }

    /**
     * Handler for the done tab. The server filter is "Done", but the tab tag is lowercase "done".
     * That tag is what setTabType receives and what requestedTab is compared against.
     */
    public void addDoneDreamsData(View view) {

        doneButton.setBackgroundColor(getResources().getColor(R.color.mainColor));
        doneButton.setTextColor(getResources().getColor(R.color.white));
        notDoneButton.setBackgroundColor(getResources().getColor(R.color.white));
        notDoneButton.setTextColor(getResources().getColor(R.color.mainColor));
        getUserDataFromServer("Done", id, "done");
        user_dreams_recycle.setAdapter(userDreamsRecycle);
        // Opening the done tab also clears the stored notification count.
        SharedPreferences removeNotificationCount = getSharedPreferences("notificationCount", MODE_PRIVATE);
        removeNotificationCount.edit().remove("realValue").apply();


    }

    /**
     * Shows the link in an EditText inside a dialog. Tapping the field asks the system to open the
     * link. If no app can handle it, the exception is caught and printed and the dialog stays
     * open.
     */
    private void getDreamLink(final String dreamLink) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.share_item);
        EditText linkShow = dialog.findViewById(R.id.link_url);
        linkShow.setText(dreamLink);

        linkShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dreamLink));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();

    }

    /**
     * Loads one tab. It shows the progress bar and then registers an observer, tied to this
     * activity's lifecycle, on what the view model returns for the status and user. Each call adds
     * another observer.
     */
    private void getUserDataFromServer(String dreamStatus, String userId, final String checkTabs) {
        // Recorded before the reply arrives so the empty branch can tell whether its tab is still
        // the one on screen.
        requestedTab = checkTabs;
        user_dreams_recycle_progressbar.setVisibility(View.VISIBLE);
        userDreamsViewModel.getUserDreamsFiltered(dreamStatus, userId).observe(this, new Observer<PublicDreamsResponse>() {
            @Override
            public void onChanged(PublicDreamsResponse publicDreamsResponse) {
                if (publicDreamsResponse.getValue().size() > 0) {
                    user_dreams_recycle_progressbar.setVisibility(View.VISIBLE);
                    userDreamsRecycle.setUserDreamsData(publicDreamsResponse.getValue());
                    userDreamsRecycle.setTabType(checkTabs);
                    userDreamsRecycle.notifyDataSetChanged();
                    noResultText.setVisibility(View.GONE);
                    // The first dream's status decides which chip gets the count. For example,
                    // three dreams whose first one is "Done" set doneChip to "3". Any other status
                    // leaves both chips unchanged.
                    if (publicDreamsResponse.getValue().get(0).getStatus().equalsIgnoreCase("Done")) {
                        doneChip.setText(publicDreamsResponse.getValue().size() + "");
                    } else if (publicDreamsResponse.getValue().get(0).getStatus().equalsIgnoreCase("Active")) {
                        notDoneChip.setText(publicDreamsResponse.getValue().size() + "");
                    }
                    user_dreams_recycle_progressbar.setVisibility(View.GONE);

                } else {
                    // An empty reply leaves both chips at their previous counts.
                    user_dreams_recycle_progressbar.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                    // the previous tab's dreams go too, unless this reply is for a tab left since
                    if (checkTabs.equals(requestedTab))
                        userDreamsRecycle.setUserDreamsData(publicDreamsResponse.getValue());
                    userDreamsRecycle.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Sends the like through the view model without waiting for the reply, then adds one to the
     * counter's text, so "12" becomes "13". The view must be a TextView holding an integer;
     * otherwise the cast or Integer.parseInt throws.
     */
    public void sendLike(String authorization, String dreamId, View view) {

        userDreamsViewModel.sendLikeToServer(authorization, dreamId);
        TextView numberOfLikes;
        numberOfLikes = (TextView) view;
        int likes = Integer.parseInt(numberOfLikes.getText().toString()) + 1;
        numberOfLikes.setText(likes + "");
    }
}
