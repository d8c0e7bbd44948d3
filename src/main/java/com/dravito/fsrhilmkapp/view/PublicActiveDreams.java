/*
 * Shows a paged list of public dreams with the "Active" status, refreshable by swipe, with a
 * bottom bar leading to other screens. onCreate binds the views, takes the total count of active
 * dreams from the launching intent and asks the view model for the first 10 dreams. Further pages
 * are requested when the adapter reports the list end, until the loaded count reaches that total.
 * Each request registers an observer that fills the adapter, keeps the returned list in
 * publicActiveDreamsData and hides the progress indicators. Adapter callbacks open a dream's
 * details, send a like (refused without a saved token), or show a share dialog holding the
 * dream's link.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.DreamsObserver;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.AllDreamsRecycle;
import com.dravito.fsrhilmkapp.viewmodel.MainActivityNotRegistedViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PublicActiveDreams extends AppCompatActivity {
    //all class variables
    RecyclerView activeDreamsRecycle;
    AllDreamsRecycle allDreamsRecycle;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView activeDreamsNoResult;
    ProgressBar activeDreamsProgress;
    BottomNavigationView activeDreamsBottomNavigtion ;
    MainActivityNotRegistedViewModel mainActivityNotRegistedViewModel;
    /**
     * Total number of active dreams, read from the intent extra "numberOfActiveDreams"; it stays 0
     * when the extra is absent, and 0 turns off loading of further pages.
     */
    long mActiveDreams ;
    /**
     * Last non-empty list returned by the server; it stays null until the first dream arrives, and
     * swipe refresh then just requests the first 10 again.
     */
    List<Value> publicActiveDreamsData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_active_dreams);

        //we set the tool bar
        Toolbar toolbar = findViewById(R.id.users_details_toolbar);
        setSupportActionBar(toolbar);

        //we add back to the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       //we initialize our views
        activeDreamsRecycle = findViewById(R.id.InterpreterAllActiveDreams);
        activeDreamsBottomNavigtion = findViewById(R.id.public_active_dream_bottom_nav);
        swipeRefreshLayout = findViewById(R.id.allactiveDreamsSwipe);
        activeDreamsNoResult = findViewById(R.id.interpreter_own_dreams_no_result);
        activeDreamsProgress = findViewById(R.id.users_active_dreams_progress) ;

        //we create our view model
        mainActivityNotRegistedViewModel = ViewModelProviders.of(PublicActiveDreams.this).get(MainActivityNotRegistedViewModel.class);
        mainActivityNotRegistedViewModel.setContext(this);

        activeDreamsBottomNavigtion.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.user_main_menu:
                        startActivity(new Intent(PublicActiveDreams.this,MainActivity.class));
                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(PublicActiveDreams.this,SendYourDream.class));
                        break;

                    case R.id.user_profile_menu:
                        startActivity(new Intent(PublicActiveDreams.this,UserProfile.class));
                        break;
                }
                // Returning true for every id lets the tapped item show as selected; each case
                // starts a new screen without finishing this one.
                return true;
            }
        });


      //we initialize our adapter
        allDreamsRecycle = new AllDreamsRecycle();

        //we get the number of the active dreams
        if (getIntent()!=null){
            mActiveDreams = getIntent().getLongExtra("numberOfActiveDreams",0);
        }

        //we get all public active dreams for not registed users
        getDreams(10);

        activeDreamsRecycle.setLayoutManager(new LinearLayoutManager(this));
        activeDreamsRecycle.setAdapter(allDreamsRecycle);

        allDreamsRecycle.setOnLoadingRequestListener(new AllDreamsRecycle.OnLoadingRequestListener() {
            @Override
            public void onLoadRequest(final int itemCount) {
                //when the user reach the list ends
                try {
                    // itemCount is the shown count plus a page: with a total of 25, getDreams(20)
                    // and getDreams(30) run; once 25 items are shown the check fails and loading
                    // stops.
                    if (mActiveDreams != 0 && itemCount < mActiveDreams + 10) {
                        getDreams(itemCount);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list from the last response and requests the first 10 again.
                if (publicActiveDreamsData != null){
                    publicActiveDreamsData.clear();
                        getDreams(10);
                    allDreamsRecycle.notifyDataSetChanged();
                } else {
                    // nothing shown yet, or an empty result marked the last page: page again
                    allDreamsRecycle.setIsLastPage(false);
                    getDreams(10);
                }

            }
        });

        allDreamsRecycle.setOnDreamClickedListener(new AllDreamsRecycle.OnDreamClickedListener() {
            @Override
            public void onDreamClicked(View v, int position, List<Value> values) {
                //when the user clicks on a single dream we will open a new activity
                //we will send the dream data
                Intent myDreamDiscriptionIntent = new Intent(PublicActiveDreams.this, MyDreamDescription.class);

                // Each field of the tapped dream goes into its own extra under a "FromMainNot"
                // key, and the details screen is opened with them.
                myDreamDiscriptionIntent.putExtra("FromMainNotUserDream",values.get(position).getDescription());
                myDreamDiscriptionIntent.putExtra("FromMainNotDate",values.get(position).getCreationDate());
                myDreamDiscriptionIntent.putExtra("FromMainNotViews",values.get(position).getNumberOfViews());
                // The id is turned into a String with "" + so the extra holds text rather than a
                // number.
                myDreamDiscriptionIntent.putExtra("FromMainNotDreamId",""+values.get(position).getId());
                myDreamDiscriptionIntent.putExtra("FromMainNotInterpreterId",values.get(position).getInterpretatorId());
                myDreamDiscriptionIntent.putExtra("FromMainNotInterpreterFireBaseId",values.get(position).getInterpreterFireBaseId());
                myDreamDiscriptionIntent.putExtra("FromMainNotDreamOwner",values.get(position).getCreator());
                myDreamDiscriptionIntent.putExtra("FromMainNotClientFireBaseId",values.get(position).getCreatorFireBaseId());

                startActivity(myDreamDiscriptionIntent);
            }
        });

        allDreamsRecycle.setOnLikedDreamNotClickedListener(new AllDreamsRecycle.OnLikedNotMainDreamClickedListener() {
            @Override
            public void onDreamClicked(View v, int position, List<Value> values) {
                //we first get the token
                SharedPreferences userData = PublicActiveDreams.this.getSharedPreferences("userData", MODE_PRIVATE);
                // Reads the saved token from the "userData" preferences and prefixes "Bearer " to
                // form the value passed to sendLike.
                String preToken = userData.getString("token", null);
                // a guest has no token: the like is refused, as on the guest home
                if (preToken == null) {
                    Toast.makeText(PublicActiveDreams.this,
                            "عليك التسجيل أولاً لتسجيل قبل تسجيل إعجابك برؤية ما",Toast.LENGTH_SHORT).show();
                    return;
                }
                String postToken = "Bearer "+preToken;
                sendLike(postToken,""+values.get(position).getId(),v);
            }
        });

        allDreamsRecycle.setOnShareClickedListener(new AllDreamsRecycle.OnShareClickedListener() {
            @Override
            public void onClick(int position,List<Value> values) {
                //we will reate the dream link seen as the fact that the dreams id , we are using it
                //as a route to the dream and as dream id
                String dreamId = "" + values.get(position).getId();
                // The dream id serves as the last part of the link, appended to the base link
                // string resource.
                String dreamLink = getResources().getString(R.string.link) + dreamId;
                getDreamLink(dreamLink);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both this screen and PublicDoneDreams inflate error_menu; its error_item opens the
        // report sheet handled below.
        getMenuInflater().inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //we creat an event listner when the user clicks to declare an error
        //we will show a buttom sheet to get the data
        int menuItemIndex = item.getItemId();
        if (menuItemIndex == R.id.error_item){
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(),reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog whose text field shows the dream link, and tapping the field tries to open
     * the link in an app that can view it.
     */
    private void getDreamLink(final String dreamLink) {
        final Dialog shareDialog = new Dialog(this);
        shareDialog.setContentView(R.layout.share_item);

        //we get the text fields
        EditText url = shareDialog.findViewById(R.id.link_url);

        //we set the link
        url.setText(dreamLink);

        //we create a listening event upon opening the link
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //this view will trigger the users system default browser to open the link
                Intent dreamLinkBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dreamLink));
                // startActivity throws when no installed app can handle the link; the exception is
                // only printed, so the tap does nothing.
                try {
                    startActivity(dreamLinkBrowserIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        //finally we show the dialog
        shareDialog.show();
    }

    /**
     * Sends the like through the view model, then raises the count shown on the tapped view by one
     * without waiting for the server. The view must be a TextView whose text is a plain integer,
     * e.g. "7" becomes "8"; other text makes Integer.parseInt throw.
     */
    public void sendLike(String userToken,String dreamId,View v){
        //all likes will be transmetted to the server without any confirmation from the server . we will assume that all likes doesnt failed to send
        mainActivityNotRegistedViewModel.sendLikeToServer(userToken,dreamId);
        //we increment the likes by 1
        TextView dreamLike = (TextView)v;
        int numberOfLikes = Integer.parseInt(dreamLike.getText().toString());
        dreamLike.setText(""+(numberOfLikes+1));
    }

    /**
     * Shows the progress bar and asks the view model for noOfitems dreams with the "Active"
     * status, adding a new observer on each call.
     */
    void getDreams(int noOfitems) {
        //at first we show the progress
        activeDreamsProgress.setVisibility(View.VISIBLE);

        //we get the response
        mainActivityNotRegistedViewModel.getDreams(noOfitems, "Active").addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
               // The observable passed to update is cast to DreamsObserver, which holds both the
               // dream list and a message.
               DreamsObserver otherdreamsResponse = (DreamsObserver) o;
                // An empty result shows the server message as a toast, and the no-result text when
                // no dream is shown, and marks the last page so the adapter asks for no further
                // pages. A non-empty one hides the no-result text again.
                if (otherdreamsResponse.getAllPublicDreamsResponse().getValue().size() == 0) {
                    //as the number of item return for this request is 0 so we will tell the user there is en error
                    //we will tell the user theres is no result
                    Toast.makeText(PublicActiveDreams.this,otherdreamsResponse.getMessage(),Toast.LENGTH_SHORT).show();
                    if (publicActiveDreamsData == null || publicActiveDreamsData.isEmpty())
                        activeDreamsNoResult.setVisibility(View.VISIBLE);
                    allDreamsRecycle.setIsLastPage(true);
                    activeDreamsProgress.setVisibility(View.GONE);
                } else {
                    //as the request returned some dats we will set them to our adapter
                    allDreamsRecycle.setData(otherdreamsResponse.getAllPublicDreamsResponse().getValue());
                    // Keeps the same list given to the adapter so a later swipe refresh can clear
                    // it.
                    publicActiveDreamsData = otherdreamsResponse.getAllPublicDreamsResponse().getValue();
                    allDreamsRecycle.notifyDataSetChanged();
                    activeDreamsNoResult.setVisibility(View.GONE);
                    //and tel the recycle view that its finished the loading proccess
                    //and we will stop the progress
                    allDreamsRecycle.setIsLoading(false);
                    activeDreamsProgress.setVisibility(View.GONE);
                }
                //and we will finally set the progress bar as not appearing to the uses
                swipeRefreshLayout.setRefreshing(false);
                // Both branches end here: the swipe spinner stops and the progress bar is hidden
                // whatever the response held.
                activeDreamsProgress.setVisibility(View.GONE);
            }
        });
    }


}
