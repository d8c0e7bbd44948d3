/*
 * Shows a chosen interpreter's profile and dreams to a regular user. All inputs come from the
 * launching Intent. getData reads the id, done count, name, job and an optional picture id, shows
 * them at once, and passes the id to AllInterpreterViewModel. The view model's LiveData result
 * fills AllInterpreterDreamsRecycle. Tapping a dream opens MyDreamDescription with that dream's
 * fields. The bottom bar leads to the user's main, profile and send-dream screens.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.AllInterpreterDreamsRecycle;
import com.dravito.fsrhilmkapp.viewmodel.AllInterpreterViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class InterpreterDoneDreamsForUsers extends AppCompatActivity {
    BottomNavigationView interpreterdonedreamsbottomNav;
    RecyclerView interpreter_all_done_dreams_recycle;
    AllInterpreterDreamsRecycle allDreamsRecycle;
    AllInterpreterViewModel interpreterViewModel;
    ProgressBar mainProgress;
    CircleImageView profile_image;
    /**
     * Set from the Intent extra in getData; it is null if the launcher did not supply one.
     */
    private String mInterpreterId;
    TextView numberOnDoneDreams,job,name,interpreter_no_dreams_text_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interpreter_done_dreams_for_users);
        Toolbar toolbar = findViewById(R.id.interpreter_details_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        numberOnDoneDreams = findViewById(R.id.done_number_text_view);
        name  = findViewById(R.id.done_dreams_interpreter_all_name);
        job = findViewById(R.id.done_dreams_interpreter_all_job);
        interpreter_no_dreams_text_view = findViewById(R.id.interpreter_no_dreams_text_view);
        // Created directly rather than through a ViewModelProvider, so a recreated activity gets a
        // new instance and sends a new request.
        interpreterViewModel = new AllInterpreterViewModel();
        mainProgress = findViewById(R.id.interpreter_dreams_progressbar);
        profile_image = findViewById(R.id.profile_image);
        interpreterdonedreamsbottomNav = findViewById(R.id.interpreterdonedreamsbottomNav);
        interpreter_all_done_dreams_recycle = findViewById(R.id.all_dreams_for_user_fragment);
        allDreamsRecycle = new AllInterpreterDreamsRecycle();
        interpreter_all_done_dreams_recycle.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached while empty; getDreamsFromServer fills it later.
        interpreter_all_done_dreams_recycle.setAdapter(allDreamsRecycle);
        setInterpreterDoneDreamsBottomNav();
        // Fills the header and starts the dream request. The click listener below can be
        // registered afterwards because taps can only come once rows exist.
        getData();
        allDreamsRecycle.setOnInterpretersDreamsOnClickListener(new AllInterpreterDreamsRecycle.OnInterpretersDreamsOnClickListener() {
            @Override
            public void onDreamClickListener(int currentPosition, List<Value> currentDreams) {
                Intent intent = new Intent(InterpreterDoneDreamsForUsers.this,MyDreamDescription.class);
                intent.putExtra("FromInterpreterDoneUsersUserDream",currentDreams.get(currentPosition).getDescription());
                intent.putExtra("FromInterpreterDoneUsersInterpreterDesc",currentDreams.get(currentPosition).getExplanation());
                intent.putExtra("FromInterpreterDoneUsersDate",currentDreams.get(currentPosition).getExplanationDate());
                intent.putExtra("FromInterpreterDoneUsersViews",currentDreams.get(currentPosition).getNumberOfViews());
                // Concatenating with an empty string turns the numeric id into a String extra.
                intent.putExtra("FromInterpreterDoneUsersDreamId",currentDreams.get(currentPosition).getId()+"");
                intent.putExtra("FromInterpreterDoneUsersInterpreterId",currentDreams.get(currentPosition).getInterpretatorId());
                intent.putExtra("FromInterpreterDoneUsersDreamOwner",currentDreams.get(currentPosition).getCreator());
                intent.putExtra("FromInterpreterDoneUsersInterpreterFireBaseID",currentDreams.get(currentPosition).getInterpreterFireBaseId());
                intent.putExtra("FromInterpreterDoneUsersClientFireBaseID",currentDreams.get(currentPosition).getCreatorFireBaseId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.error_item){
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(),reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    public void setInterpreterDoneDreamsBottomNav(){
        interpreterdonedreamsbottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Ids outside these three cases start nothing but still return true, so the item
                // is still shown as selected.
                switch (item.getItemId()){
                    case R.id.user_main_menu :
                        startActivity(new Intent(InterpreterDoneDreamsForUsers.this, MainActivity.class));
                        break;
                    case R.id.user_profile_menu:
                        startActivity(new Intent(InterpreterDoneDreamsForUsers.this, UserProfile.class));
                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(InterpreterDoneDreamsForUsers.this, SendYourDream.class));
                        break;
                }
                return true;
            }
        });
    }

    void getData(){
        Intent intent = getIntent();
        if (intent!=null){
            // Each missing extra comes back as null, and setText with null leaves that TextView
            // empty.
            mInterpreterId = intent.getStringExtra("InterpreterIdFromAllInterpreters");
            String mInterpreterNumberOfDoneDreams = intent.getStringExtra("InterpreterNumberOfDoneDreamsFromAllInterpreters");
            String mInterpreterName = intent.getStringExtra("InterpreterNameFromAllInterpreters");
            String mInterpreterJobDescription = intent.getStringExtra("InterpreterJobDescriptionFromAllInterpreters");
            numberOnDoneDreams.setText(mInterpreterNumberOfDoneDreams);
            name.setText(mInterpreterName);
            job.setText(mInterpreterJobDescription);
            String pictureId = intent.getStringExtra("pictureId");
            // Without a picture id, the image view keeps whatever the layout gives it.
            if (pictureId != null){
                // The picture is fetched by id, with the stored token sent as a bearer
                // Authorization header.
                GlideUrl url = new GlideUrl(NetworkUtils.baseUrl() + "api/Core/Download?id=" + pictureId
                        , new LazyHeaders.Builder()
                        .addHeader("Authorization", "Bearer " + getSharedPreferences("userData", MODE_PRIVATE).getString("token", null))
                        .build());
                // With disk caching off, Glide fetches the picture over the network again on each
                // load.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this)
                        .load(url)
                        .thumbnail(0.5f)
                        .apply(requestOptions)
                        .into(profile_image);
            }
            // The request is sent only from inside this branch, using the id read above.
            getDreamsFromServer(mInterpreterId);
        }
    }
    void getDreamsFromServer(String interpreterId){
        // Each emission from the view model's LiveData replaces the adapter's data; observing with
        // this activity stops updates after it is destroyed.
        interpreterViewModel.getInterpreterDreamsFiltered(interpreterId).observe(this, new Observer<PublicDreamsResponse>() {
            @Override
            public void onChanged(PublicDreamsResponse publicDreamsResponse) {
                // Shown and hidden within the same callback, so the bar does not stay visible
                // while the request is running.
                mainProgress.setVisibility(View.VISIBLE);
                // An empty result shows the no-dreams message and leaves the adapter unchanged.
                if (publicDreamsResponse.getValue().size() > 0){
                    allDreamsRecycle.setUserDreamsData(publicDreamsResponse.getValue());
                    allDreamsRecycle.notifyDataSetChanged();
                }else {
                    interpreter_no_dreams_text_view.setVisibility(View.VISIBLE);
                }
                mainProgress.setVisibility(View.GONE);
            }
        });
    }
}
