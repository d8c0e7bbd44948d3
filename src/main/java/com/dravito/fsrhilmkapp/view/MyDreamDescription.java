/*
 * Shows one dream request under an interpreter header (name, job, round picture) with two pager
 * tabs: a request-details fragment and a chat fragment. onCreate checks the launching intent for
 * four sets of extras in a fixed order, and the first match decides how the fields are filled and
 * when the tabs are added. Interpreter data comes either straight from the extras or from the view
 * model's server LiveData. Owner data comes from the "userData" shared preferences or, on the
 * notification path, from the server. The activity's fields are shared state: the intent readers
 * fill them, and the observers and fragment builders read them later.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ClientData;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.ChatFragment;
import com.dravito.fsrhilmkapp.viewmodel.MyDreamDescriptionFragment;
import com.dravito.fsrhilmkapp.viewmodel.MyDreamDescriptionViewModel;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class MyDreamDescription extends AppCompatActivity {
    /**
     * Dream owner's name, age and gender, as text; read from "userData" preferences or set from
     * the server's ClientData in getUserData.
     */
    private String mUserName, mUserAge, mUserGendar, currentUserFireBaseId;

    /**
     * Adapter that collects the tabs; every path adds the details fragment first and the chat
     * fragment second.
     */
    ConcatWithInterpreterPager concatWithInterpreterPager;

    TextView dream_dicritpion_toolbar_text_view;
    TextView mJob;
    CircleImageView profileImage;
    TextView mInterpreterName;
    TabLayout dreamTabs;
    ViewPager concatPager;
    /**
     * Values copied from intent extras by the readers below and later packed into the fragments'
     * argument maps.
     */
    private String mInterpreterDesc;
    private String dreamDesc;
    private String mDreamDate;
    private String mViewsCount;
    private String mUserFireBaseId;
    private String mInterpreterFireBaseId;
    private String pictureId;
    private String mDreamNumber;
    /**
     * Server lookup keys; only setDreamDataFromMainNot and setDreamDataFromInterpretersDoneDreams
     * set them.
     */
    private String mInterpreterId;
    private String mDreamOwnerId;

    MyDreamDescriptionViewModel dreamDescriptionViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dream_description);
        concatWithInterpreterPager = new ConcatWithInterpreterPager(getSupportFragmentManager());

        // ViewModelProviders.of(this) scopes the view model to this activity, so it lives across
        // configuration changes.
        dreamDescriptionViewModel = ViewModelProviders.of(this).get(MyDreamDescriptionViewModel.class);
        SharedPreferences userDataSharedPre = getSharedPreferences("userData", Context.MODE_PRIVATE);
        String token = userDataSharedPre.getString("token", null);
        // The token is null when preferences hold none; it is handed over before any server
        // request below is made.
        dreamDescriptionViewModel.setTokenWithContext(token, this);

        // The header views are bound before the branch because setDreamData writes into them
        // straight away.
        mJob = findViewById(R.id.donedreamactivityjob);
        mInterpreterName = findViewById(R.id.donedreamactivityname);
        dream_dicritpion_toolbar_text_view = findViewById(R.id.dream_dicritpion_toolbar_text_view);
        profileImage = findViewById(R.id.profile_image);

        SharedPreferences sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        currentUserFireBaseId = sharedPreferences.getString("FireBaseId", null);

        Toolbar toolbar = findViewById(R.id.user_send_dream_page_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dreamTabs = findViewById(R.id.InterpreterOrderTab);
        concatPager = findViewById(R.id.discation_pager);

        SharedPreferences userData = getSharedPreferences("userData", Context.MODE_PRIVATE);

        // The branches are tried in order and only the first matching source runs, so an intent
        // carrying several extra sets follows the earliest one.
        if (setDreamData()) {
            MyDreamDescriptionFragment dreamDescriptionFragment = MyDreamDescriptionFragment.newInstance(userData.getString("name", null), userData.getString("gender", null), userData.getString("age", null), mDreamNumber, dreamDesc, currentUserFireBaseId, mInterpreterFireBaseId, pictureId);
            ChatFragment chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("interpreterFireBaseId", mInterpreterFireBaseId);
            bundle.putString("fireBaseId", currentUserFireBaseId);
            bundle.putString("dreamId", mDreamNumber);
            chatFragment.setArguments(bundle);

            concatWithInterpreterPager.addFragment(dreamDescriptionFragment, "بيانات الطلب");
            concatWithInterpreterPager.addFragment(chatFragment, "المناقشة والتعليقات");

        } else if (setDreamDataFromMainNot()) {

            // Both requests are asynchronous: the interpreter observer fills the header, and the
            // tabs appear only once non-null owner data arrives.
            getInterpreterData(mInterpreterId);
            getUserData(mDreamOwnerId);
            dream_dicritpion_toolbar_text_view.setText("الأحلام المفسرة");
        } else if (setDreamDataFromInterpretersDoneDreams()) {
            dream_dicritpion_toolbar_text_view.setText("أحلامي");
        } else {
            // Fallback runs for any other intent; with none of its extras present it works with
            // nulls and requests interpreter data for a null id.
            setDreamDataFromMyDreams();
        }

        // The adapter is set after the branch: the synchronous paths have already added their
        // fragments, while the server path relies on notifyDataSetChanged when its data comes.
        concatPager.setAdapter(concatWithInterpreterPager);
        dreamTabs.setupWithViewPager(concatPager);

    }

    /**
     * Returns true and fills the header and fields when "doneDreamInterpreter" is present; no
     * server request is made on this path, and the picture id comes from the extras.
     */
    boolean setDreamData() {
        if (getIntent().getStringExtra("doneDreamInterpreter") != null) {
            mInterpreterName.setText(getIntent().getStringExtra("doneDreamInterpreter"));
            mJob.setText(getIntent().getStringExtra("doneDreamJob"));
            mDreamNumber = getIntent().getStringExtra("doneDreamId");
            dreamDesc = getIntent().getStringExtra("doneDreamDesc");
            mInterpreterFireBaseId = getIntent().getStringExtra("interpreterFireBaseId");
            pictureId = getIntent().getStringExtra("pictureId");
            setProfileImage(pictureId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inflates the menu holding the report item handled below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The report item opens a ReportBottomSheet; the super result is returned in every case, so
     * this method never claims the item as handled itself.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.error_item) {
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Only copies the "FromMainNot" extras into fields and reports whether they were there; the
     * caller starts the server requests that build the UI.
     */
    private boolean setDreamDataFromMainNot() {
        Intent intent = getIntent();
        if (intent.getStringExtra("FromMainNotUserDream") != null) {
            dreamDesc = intent.getStringExtra("FromMainNotUserDream");
            mInterpreterDesc = intent.getStringExtra("FromMainNotInterpreterDesc");
            mDreamDate = intent.getStringExtra("FromMainNotDate");
            mViewsCount = intent.getStringExtra("FromMainNotViews");
            mDreamNumber = intent.getStringExtra("FromMainNotDreamId");
            mInterpreterId = intent.getStringExtra("FromMainNotInterpreterId");
            mDreamOwnerId = intent.getStringExtra("FromMainNotDreamOwner");
            mInterpreterFireBaseId = intent.getStringExtra("FromMainNotInterpreterFireBaseId");
            mUserFireBaseId = intent.getStringExtra("FromMainNotClientFireBaseId");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the "FromMyDreams" extras into locals rather than fields. The header comes from the
     * server, but owner details come from preferences because the current user's own data is used
     * here.
     */
    private void setDreamDataFromMyDreams() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String userDreamDescription = intent.getStringExtra("FromMyDreamsUserDream");
            String interpreterDesc = intent.getStringExtra("FromMyDreamsInterpreterDesc");
            String dreamDate = intent.getStringExtra("FromMyDreamsDate");
            String viewCount = intent.getStringExtra("FromMyDreamsViews");
            String dreamId = intent.getStringExtra("FromMyDreamsDreamId");
            String interpreterId = intent.getStringExtra("FromMyDreamsInterpreterId");
            String interpreterFireBaseId = intent.getStringExtra("FromMyDreamsInterpreterFireBaseId");
            String clientId = intent.getStringExtra("FromMyDreamsClientId");
            String clientFireBaseId = intent.getStringExtra("FromMyDreamsClientFireBaseId");

            // Only the header and the pictureId field are updated by this request; the tabs below
            // are built right away, without waiting for it.
            getInterpreterData(interpreterId);
            SharedPreferences userDataSharedPre = getSharedPreferences("userData", Context.MODE_PRIVATE);
            mUserName = userDataSharedPre.getString("name", null);
            mUserAge = userDataSharedPre.getString("age", null);
            mUserGendar = userDataSharedPre.getString("gender", null);

            MyDreamDescriptionFragment dreamDescriptionFragment;
            // Keys mirror those of the other two map-building paths, except that ClientId and
            // ClientfireBaseId are put only here.
            Map<String, String> mDreamDesc = new HashMap<>();
            mDreamDesc.put("dreamDesc", userDreamDescription);
            mDreamDesc.put("mViewsCount", viewCount);
            mDreamDesc.put("mDreamNumber", dreamId);
            mDreamDesc.put("mUserName", mUserName);
            mDreamDesc.put("mUserGendar", mUserGendar);
            mDreamDesc.put("mUserAge", mUserAge);
            mDreamDesc.put("mInterpreterDesc", interpreterDesc);
            mDreamDesc.put("mDreamDate", dreamDate);
            mDreamDesc.put("interpreterFireBaseId", interpreterFireBaseId);
            mDreamDesc.put("currentUserFireBaseId", currentUserFireBaseId);
            mDreamDesc.put("pictureId", pictureId);
            mDreamDesc.put("ClientId", clientId);
            mDreamDesc.put("ClientfireBaseId", clientFireBaseId);

            // A dream without an interpretation yet opens the fragment in its non-interpreted mode
            if (interpreterDesc == null) {
                dreamDescriptionFragment = MyDreamDescriptionFragment.newInstance(mDreamDesc, false);
            } else {
                dreamDescriptionFragment = MyDreamDescriptionFragment.newInstance(mDreamDesc, true);
            }


            concatWithInterpreterPager.addFragment(dreamDescriptionFragment, "بيانات الطلب");

            ChatFragment chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("interpreterFireBaseId", interpreterFireBaseId);
            bundle.putString("fireBaseId", currentUserFireBaseId);
            bundle.putString("dreamId", dreamId);
            chatFragment.setArguments(bundle);

            concatWithInterpreterPager.addFragment(chatFragment, "المناقشة والتعليقات");
            // When called from onCreate this runs before the adapter is attached to the pager.
            concatWithInterpreterPager.notifyDataSetChanged();

        }
    }

    /**
     * Asks the view model for the owner's data and, for each non-null ClientData delivered while
     * the activity is alive, builds both tabs from it plus the fields set by
     * setDreamDataFromMainNot; a null result adds nothing.
     */
    private void getUserData(String mDreamOwnerId) {
        dreamDescriptionViewModel.getUserDataFromServer(mDreamOwnerId).observe(this, new Observer<ClientData>() {
            @Override
            public void onChanged(ClientData user) {
                if (user != null) {

                    mUserName = user.getName();
                    // String.valueOf turns the age into text for the string-only map, e.g. 27
                    // becomes "27".
                    mUserAge = String.valueOf(user.getAge());
                    mUserGendar = user.getSex();
                    Map<String, String> mDreamDesc = new HashMap<>();
                    mDreamDesc.put("dreamDesc", dreamDesc);
                    mDreamDesc.put("mInterpreterDesc", mInterpreterDesc);
                    mDreamDesc.put("mViewsCount", mViewsCount);
                    mDreamDesc.put("mDreamDate", mDreamDate);
                    mDreamDesc.put("mDreamNumber", mDreamNumber);
                    mDreamDesc.put("mUserName", mUserName);
                    mDreamDesc.put("mUserGendar", mUserGendar);
                    mDreamDesc.put("mUserAge", mUserAge);
                    mDreamDesc.put("interpreterFireBaseId", mInterpreterFireBaseId);
                    mDreamDesc.put("userFireBaseId", mUserFireBaseId);
                    mDreamDesc.put("currentUserFireBaseId", currentUserFireBaseId);
                    mDreamDesc.put("pictureId", pictureId);

                    // Uses the single-argument newInstance, unlike the other map paths, which pass
                    // an explicit flag.
                    MyDreamDescriptionFragment dreamDescriptionFragment = MyDreamDescriptionFragment.newInstance(mDreamDesc);
                    concatWithInterpreterPager.addFragment(dreamDescriptionFragment, "بيانات الطلب");

                    ChatFragment chatFragment = new ChatFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("interpreterFireBaseId", mInterpreterFireBaseId);
                    // This chat bundle also carries the owner's id under "userFireBaseId", which
                    // the setDreamData and fallback paths do not put.
                    bundle.putString("userFireBaseId", mUserFireBaseId);
                    bundle.putString("fireBaseId", currentUserFireBaseId);
                    bundle.putString("dreamId", mDreamNumber);
                    chatFragment.setArguments(bundle);

                    concatWithInterpreterPager.addFragment(chatFragment, "المناقشة والتعليقات");
                    concatWithInterpreterPager.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fills the header from the server's InterpreterData whenever the LiveData delivers a value
     * while the activity is alive.
     */
    private void getInterpreterData(String interpreterId) {
        dreamDescriptionViewModel.getInterpreterDataFromServer(interpreterId).observe(this, new Observer<InterpreterData>() {
            @Override
            public void onChanged(InterpreterData interpreter) {
                mInterpreterName.setText(interpreter.getName());
                mJob.setText(interpreter.getJobDescription());
                // Overwrites the pictureId field; fragments built before this keep whatever value
                // they were given.
                pictureId = interpreter.getPictureId();
                setProfileImage(pictureId);
            }
        });
    }

    /**
     * Same extra layout as the notification path but with "FromInterpreterDoneUsers" keys; owner
     * details come from preferences, so both tabs are built at once and the details fragment
     * always gets true.
     */
    private boolean setDreamDataFromInterpretersDoneDreams() {
        if (getIntent().getStringExtra("FromInterpreterDoneUsersUserDream") != null) {
            Intent intent = getIntent();
            dreamDesc = intent.getStringExtra("FromInterpreterDoneUsersUserDream");
            mInterpreterDesc = intent.getStringExtra("FromInterpreterDoneUsersInterpreterDesc");
            mDreamDate = intent.getStringExtra("FromInterpreterDoneUsersDate");
            mViewsCount = intent.getStringExtra("FromInterpreterDoneUsersViews");
            mDreamNumber = intent.getStringExtra("FromInterpreterDoneUsersDreamId");
            mInterpreterId = intent.getStringExtra("FromInterpreterDoneUsersInterpreterId");
            mDreamOwnerId = intent.getStringExtra("FromInterpreterDoneUsersDreamOwner");
            mInterpreterFireBaseId = intent.getStringExtra("FromInterpreterDoneUsersInterpreterFireBaseID");
            mUserFireBaseId = intent.getStringExtra("FromInterpreterDoneUsersClientFireBaseID");
            dream_dicritpion_toolbar_text_view.setText("أحلامي");

            getInterpreterData(mInterpreterId);
            SharedPreferences userDataSharedPre = getSharedPreferences("userData", Context.MODE_PRIVATE);
            mUserName = userDataSharedPre.getString("name", null);
            mUserAge = userDataSharedPre.getString("age", null);
            mUserGendar = userDataSharedPre.getString("gender", null);
            Map<String, String> mDreamDesc = new HashMap<>();

            mDreamDesc.put("dreamDesc", dreamDesc);
            mDreamDesc.put("mViewsCount", mViewsCount);
            mDreamDesc.put("mDreamNumber", mDreamNumber);
            mDreamDesc.put("mUserName", mUserName);
            mDreamDesc.put("mUserGendar", mUserGendar);
            mDreamDesc.put("mUserAge", mUserAge);
            mDreamDesc.put("interpreterFireBaseId", mInterpreterFireBaseId);
            mDreamDesc.put("userFireBaseId", mUserFireBaseId);
            mDreamDesc.put("currentUserFireBaseId", currentUserFireBaseId);
            mDreamDesc.put("pictureId", pictureId);
            mDreamDesc.put("mInterpreterDesc", mInterpreterDesc);
            mDreamDesc.put("mDreamDate", mDreamDate);

            MyDreamDescriptionFragment dreamDescriptionFragment = MyDreamDescriptionFragment.newInstance(mDreamDesc, true);
            concatWithInterpreterPager.addFragment(dreamDescriptionFragment, "بيانات الطلب");

            ChatFragment chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("interpreterFireBaseId", mInterpreterFireBaseId);
            bundle.putString("userFireBaseId", mUserFireBaseId);
            bundle.putString("dreamId", mDreamNumber);
            // No "fireBaseId" entry is put here, unlike the chat bundles on the other paths.
            chatFragment.setArguments(bundle);

            concatWithInterpreterPager.addFragment(chatFragment, "المناقشة والتعليقات");
            concatWithInterpreterPager.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null id skips the load and leaves the view unchanged; Glide.with(this) ties the request to
     * this activity's lifecycle.
     */
    private void setProfileImage(String pictureId) {
        if (pictureId != null) {
            Glide.with(this)
                    .load(NetworkUtils.baseUrl() + "api/Core/Download?id=" + pictureId)
                    .into(profileImage);
        }
    }
}
