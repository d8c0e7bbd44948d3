/*
 * Shows an unregistered visitor the public statistics and a paged, swipe-refreshable list of
 * dreams with the status "Done", and sends them on to registration, login, the interpreter list,
 * the dictionary or a dream's detail screen. onCreate reads the saved token, hands it to
 * MainActivityNotRegistedViewModel, and only then starts the statistics request and the list
 * setup, since both go through that view model. Results come back through java.util.Observer
 * callbacks. Those callbacks fill the views and update two fields that the paging, refresh and
 * dictionary code also read: numberOfDoneDreams and mData.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.AllStaticsData;
import com.dravito.fsrhilmkapp.model.AllStaticsObserver;
import com.dravito.fsrhilmkapp.model.DreamsObserver;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.AllDreamsRecycle;
import com.dravito.fsrhilmkapp.viewmodel.MainActivityNotRegistedViewModel;
import com.dravito.fsrhilmkapp.viewmodel.MyDreamDescriptionViewModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MainActivityNotRegisted extends AppCompatActivity {
    /**
     * The first three labels get their numbers appended on a new line under their existing text.
     * mNoResult is shown only when a page comes back empty.
     */
    TextView clients,underProcessDreams,doneDreams, mNoResult;
    ProgressBar progress,bottomProgress;
    SwipeRefreshLayout swipeRefreshLayout;
    MainActivityNotRegistedViewModel mainActivityNotRegistedViewModel;
    RecyclerView dreamsRecyclerView;
    AllDreamsRecycle allDreamsRecycle;
    MyDreamDescriptionViewModel dreamDescriptionViewModel;
    long numberOfDoneDreams;
    /**
     * Holds the list from the latest getDreams response. The refresh listener clears this same
     * list in place before asking for the first page again.
     */
    List<Value> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_not_regist);

        clients = findViewById(R.id.clients_text_view);
        underProcessDreams = findViewById(R.id.number_of_dreams_underprosses);
        doneDreams = findViewById(R.id.interpreter_done_dreams);
        progress = findViewById(R.id.not_registed_progress);
        mNoResult = findViewById(R.id.not_registed_text_view);
        bottomProgress = findViewById(R.id.not_registed_bottom_progress);
        swipeRefreshLayout = findViewById(R.id.non_main_activity_swipe);
        dreamDescriptionViewModel = ViewModelProviders.of(this).get(MyDreamDescriptionViewModel.class);
        // getString returns null when no token was saved, and that null is what setContextAndToken
        // receives.
        SharedPreferences sharedPreferences = getSharedPreferences("userData",Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token",null);
        mainActivityNotRegistedViewModel = ViewModelProviders.of(this).get(MainActivityNotRegistedViewModel.class);
        // Must run before getAllStaticData and setRecycleView, because both send requests through
        // this view model.
        mainActivityNotRegistedViewModel.setContextAndToken(this,token);
        getAllStaticData();
        setRecycleView();
    }

    public void regist(View view) {
        startActivity(new Intent(this,Registration.class));
        // The toast appears together with the move to the Registration screen, telling the user
        // why they were sent there.
        Toast.makeText(this, "عليك التسجيل أولاً قبل إرسال أي حلم ", Toast.LENGTH_LONG).show();
    }

    public void goToInterpreterPage(View view) {
        Intent intent = new Intent(this,All_InterpreterActivity.class);
        // The extra uses the same string "DontShow" as both its key and its value.
        intent.putExtra("DontShow","DontShow");
        startActivity(intent);
    }

    public void goToDreams_dictionary(View view) {
        // The count is sent as a String through + "". If the statistics have not arrived yet, this
        // sends "0".
        startActivity(new Intent(this,Dreams_Dictionary.class).putExtra("numberOfDoneDreams", numberOfDoneDreams + ""));
    }
    private void getAllStaticData(){

        // update runs each time the returned Observable notifies. Because the labels use append,
        // every notification adds one more line of numbers rather than replacing the old ones.
        mainActivityNotRegistedViewModel.getAllStaticData().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                AllStaticsObserver allStaticsObserver  = (AllStaticsObserver) observable;
                if(allStaticsObserver != null) {
                    AllStaticsData allStaticsData = allStaticsObserver.getAllStaticsData();
                    clients.append("\n" +allStaticsData.getAllClients());
                    // numberOfDoneDreams caps paging in onLoadRequest. Until this response arrives it stays 0,
                    // so loading stops once the last position reaches 10. For example, with 25
                    // done dreams, positions below 35 still load.
                    numberOfDoneDreams = allStaticsData.getAllDoneDreams();
                    doneDreams.append("\n"+allStaticsData.getAllDoneDreams());
                    underProcessDreams.append("\n"+allStaticsData.getAllActiveDreams());
                }else
                    Toast.makeText(MainActivityNotRegisted.this, "حدث خطأ أثناء إحضار الإحصائيات من الخادم", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Sets up the refresh listener, the adapter, the paging listener and the click handlers, and
     * sends the first page request, so it must run after the views and the view model are ready.
     */
    void setRecycleView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the first response mData is null, and a swipe then only requests the
                // first page again. The refresh spinner stops after a later getDreams response.
                if(mData != null){
                    mData.clear();
                    allDreamsRecycle.notifyDataSetChanged();
                    // Restarts from the same size as the first load in setRecycleView, paging again.
                    allDreamsRecycle.setIsLastPage(false);
                    getDreams(10);
                } else
                    getDreams(10);
            }
        });
        dreamsRecyclerView = findViewById(R.id.non_regist_recycler_view);
        allDreamsRecycle = new AllDreamsRecycle();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        dreamsRecyclerView.setLayoutManager(manager);
        dreamsRecyclerView.setAdapter(allDreamsRecycle);
        // The adapter calls this with its last item position. That position becomes the
        // currentSize of the next request. For example, if position 20 arrives while
        // numberOfDoneDreams is 25, then 20 < 35 and getDreams(20) runs.
        allDreamsRecycle.setOnLoadingRequestListener(new AllDreamsRecycle.OnLoadingRequestListener() {
            @Override
            public void onLoadRequest(int lastItemPosition) {
                // keep paging until the count of done dreams (plus one page) is reached
                if (lastItemPosition < 10 + numberOfDoneDreams)
                    getDreams(lastItemPosition);
                else
                    allDreamsRecycle.setIsLastPage(true);
            }
        });
        // The paging listener is installed before this first request. A size of 10 keeps the
        // bottom progress bar hidden.
        getDreams(10);
        allDreamsRecycle.setOnDreamClickedListener(new AllDreamsRecycle.OnDreamClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> data) {
                Intent intent = new Intent(MainActivityNotRegisted.this,
                        MyDreamDescription.class);
                // Each field of the clicked Value goes into its own extra. The id is turned into a
                // String through "" + before it is stored.
                intent.putExtra("FromMainNotUserDream",data.get(position).getDescription());
                intent.putExtra("FromMainNotInterpreterDesc",data.get(position).getExplanation());
                intent.putExtra("FromMainNotDate",data.get(position).getExplanationDate());
                intent.putExtra("FromMainNotViews",data.get(position).getNumberOfViews());
                intent.putExtra("FromMainNotDreamId","" + data.get(position).getId());
                intent.putExtra("FromMainNotInterpreterId",data.get(position).getInterpretatorId());
                intent.putExtra("FromMainNotDreamOwner",data.get(position).getCreator());
                intent.putExtra("FromMainNotInterpreterFireBaseId",data.get(position).getInterpreterFireBaseId());
                intent.putExtra("FromMainNotClientFireBaseId",data.get(position).getCreatorFireBaseId());
                startActivity(intent);
            }
        });

        // Liking needs an account, so for this screen the handler only shows a toast.
        allDreamsRecycle.setOnLikedDreamNotClickedListener(new AllDreamsRecycle.OnLikedNotMainDreamClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> data) {
                Toast.makeText(MainActivityNotRegisted.this,
                        "عليك التسجيل أولاً لتسجيل قبل تسجيل إعجابك برؤية ما",Toast.LENGTH_SHORT).show();
            }
        });

        allDreamsRecycle.setOnShareClickedListener(new AllDreamsRecycle.OnShareClickedListener() {
            @Override
            public void onClick(int position, List<Value> data) {
                // The link is the R.string.link resource followed directly by the dream id. For
                // example, id 42 gives that string with "42" added at the end.
                getDreamLink(getResources().getString(R.string.link) + data.get(position).getId());
            }
        });
    }

    /**
     * Shows the link in an editable field inside a dialog. Tapping the field opens the URI with
     * ACTION_VIEW. Any exception from startActivity, such as having no app that can handle the
     * URI, is caught and printed, so the activity does not crash.
     */
    private void getDreamLink(final String uri) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.share_item);
        EditText editText = dialog.findViewById(R.id.link_url);
        editText.setText(uri);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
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
     * currentSize is both the size sent to the server and the switch for the bottom bar. The first
     * page (10) shows only the top progress bar, while a paging call such as 20 shows both bars.
     */
    void getDreams(int currentSize) {
        progress.setVisibility(View.VISIBLE);
        if (currentSize > 10)
            bottomProgress.setVisibility(View.VISIBLE);
        // Every call sends the fixed status "Done" together with the size and adds a new Observer
        // to the Observable that the view model returns.
        mainActivityNotRegistedViewModel.getDreams(currentSize,"Done").addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                DreamsObserver allDreamsObserver = (DreamsObserver) observable;
                // mData is replaced by the value list from the response, and its size decides
                // which branch runs.
                mData = allDreamsObserver.getAllPublicDreamsResponse().getValue();
                // An empty page shows the server message and the no-result label, which a page
                // with dreams hides again. It still hides both progress bars and resets the loading
                // and refresh state below, so paging and swipe can run again.
                if(mData.size() != 0) {
                    allDreamsRecycle.setData(mData);
                    allDreamsRecycle.notifyDataSetChanged();
                    mNoResult.setVisibility(View.GONE);
                    bottomProgress.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }else {
                    Toast.makeText(MainActivityNotRegisted.this, allDreamsObserver.getMessage(), Toast.LENGTH_SHORT).show();
                    mNoResult.setVisibility(View.VISIBLE);
                    bottomProgress.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }
                // Clearing the loading flag lets the adapter ask for the next page.
                // setRefreshing(false) stops the swipe spinner, whether or not a refresh started
                // this request.
                allDreamsRecycle.setIsLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    public void goToLoginFromMainNot(View view) {
        // Opens the login screen. Unlike regist, no toast is shown.
        startActivity(new Intent(MainActivityNotRegisted.this,login.class));
    }
}
