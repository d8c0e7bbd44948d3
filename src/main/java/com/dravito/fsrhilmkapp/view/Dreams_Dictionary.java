/*
 * Shows a searchable, paged list of dreams, fetched with status "Done" through
 * MainActivityNotRegistedViewModel and displayed by an AllDreamsRecycle adapter. onCreate prepares
 * the view model before getDreamsDictionaryRecyclerView, which asks for the first 10 entries.
 * Later pages are requested when the adapter reports a threshold below the numberOfDoneDreams
 * extra plus a page. Each fetch result replaces dictionaryData; the dream click listener reads
 * the list the adapter shows to build the extras for MyDreamDescription. Search text filters the
 * adapter, a like (refused for a guest) is sent to the server and bumps the shown count, and share
 * opens a dialog with the dream's link.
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.DreamsObserver;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.viewmodel.AllDreamsRecycle;
import com.dravito.fsrhilmkapp.viewmodel.MainActivityNotRegistedViewModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Dreams_Dictionary extends AppCompatActivity {
    AllDreamsRecycle allDreamsRecycle;
    SearchView dictionary_search_view;
    ProgressBar dictionary_progressBar;
    MainActivityNotRegistedViewModel mainActivityNotRegistedViewModel;
    TextView dictionary_no_result_text_view;
    RecyclerView mDictionaryRecycle;
    String numberOfDreams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dreams_dictionary);
        Toolbar toolbar=findViewById(R.id.dictinary_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dictionary_search_view = findViewById(R.id.dictionary_search_view);
        dictionary_progressBar = findViewById(R.id.dictionary_progressBar);

        mainActivityNotRegistedViewModel = ViewModelProviders.of(this).get(MainActivityNotRegistedViewModel.class);
        // This runs before getDreamsDictionaryRecyclerView, which already calls into this view
        // model for the first page.
        mainActivityNotRegistedViewModel.setContext(this);

        dictionary_no_result_text_view = findViewById(R.id.dictionary_no_result_text_view);
        getDreamsDictionaryRecyclerView();

        // Both submitting and every text change filter the adapter. Returning false leaves the
        // SearchView's default handling in place.
        dictionary_search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                allDreamsRecycle .getDreamsFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                allDreamsRecycle .getDreamsFilter().filter(newText);
                return false;
            }
        });
        // Read after the first fetch has started; it is only used later, when the adapter requests
        // more pages.
        if (getIntent() != null)
            numberOfDreams=getIntent().getStringExtra("numberOfDoneDreams");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItmeId=item.getItemId();
        if(menuItmeId==R.id.error_item) {
            ReportBottomSheet sheet = new ReportBottomSheet();
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the dictionary RecyclerView with a linear layout, loads the first
     * dreams and registers the paging, dream click, like and share listeners.
     */

    void getDreamsDictionaryRecyclerView() {
        mDictionaryRecycle = findViewById(R.id.dictinaryRecyclerView);
        allDreamsRecycle = new AllDreamsRecycle();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mDictionaryRecycle.setLayoutManager(layoutManager);
        mDictionaryRecycle.setAdapter(allDreamsRecycle);
        allDreamsRecycle.setOnLoadingRequestListener(new AllDreamsRecycle.OnLoadingRequestListener() {
            @Override
            public void onLoadRequest(int threshold) {
                try {
                    // The threshold is the shown count plus a page. Example: if the extra is
                    // "25", thresholds 20 and 30 fetch, while 35 fetches nothing. A null or
                    // non-numeric extra makes parseInt throw, the catch swallows it, and no
                    // further pages load.
                    if (threshold < Integer.parseInt(numberOfDreams) + 10) {
                        getDreams(threshold);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        // The first request uses a threshold of 10.
        getDreams(10);

        allDreamsRecycle.setOnDreamClickedListener(new AllDreamsRecycle.OnDreamClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> dreamsList) {
                Intent intent = new Intent(Dreams_Dictionary.this, MyDreamDescription.class);
                // The extras come from dreamsList, the list shown (filtered while searching).
                intent.putExtra("FromMainNotUserDream", dreamsList.get(position).getDescription());
                intent.putExtra("FromMainNotInterpreterDesc", dreamsList.get(position).getExplanation());
                intent.putExtra("FromMainNotDate", dreamsList.get(position).getExplanationDate());
                intent.putExtra("FromMainNotViews", dreamsList.get(position).getNumberOfViews());
                // Appending "" turns the id into a String extra.
                intent.putExtra("FromMainNotDreamId", (dreamsList.get(position).getId()) + "");
                intent.putExtra("FromMainNotInterpreterId", dreamsList.get(position).getInterpretatorId());
                intent.putExtra("FromMainNotDreamOwner", dreamsList.get(position).getCreator());

                intent.putExtra("FromMainNotInterpreterFireBaseId", dreamsList.get(position).getInterpreterFireBaseId());
                intent.putExtra("FromMainNotClientFireBaseId", dreamsList.get(position).getCreatorFireBaseId());
                startActivity(intent);
            }
        });

        allDreamsRecycle.setOnLikedDreamNotClickedListener(new AllDreamsRecycle.OnLikedNotMainDreamClickedListener() {
            @Override
            public void onDreamClicked(View view, int position, List<Value> dreamsList) {

                SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
                // A guest has no saved token: the like is refused, as on the guest home.
                if (sharedPreferences.getString("token", null) == null) {
                    Toast.makeText(Dreams_Dictionary.this,
                            "عليك التسجيل أولاً لتسجيل قبل تسجيل إعجابك برؤية ما", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved token gets a "Bearer " prefix.
                String token = "Bearer " + sharedPreferences.getString("token", null);
                // The clicked view is passed on, and sendLike treats it as the TextView that shows
                // the like count.
                sendLike(token, dreamsList.get(position).getId() + "", view);
            }
        });
        allDreamsRecycle.setOnShareClickedListener(new AllDreamsRecycle.OnShareClickedListener() {
            @Override
            public void onClick(int position, List<Value> dreamList) {

                // The share link is the R.string.link resource followed by the dream id.
                getDreamLink(getResources().getString(R.string.link) + dreamList.get(position).getId());
            }
        });
    }

    /**
     * Shows a dialog with the link in an EditText. Tapping the field opens the link with
     * ACTION_VIEW, and if no app can handle it the exception is caught and printed.
     */
    private void getDreamLink(String linkUrl) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.share_item);

        final EditText linkEditText = dialog.findViewById(R.id.link_url);
        linkEditText.setText(linkUrl);
        linkEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(linkUrl));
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
     * The view model returns a java.util.Observable, and this observer receives the fetch result
     * whenever it is notified.
     */
    void getDreams(int threshold) {
                dictionary_progressBar.setVisibility(View.VISIBLE);
                mainActivityNotRegistedViewModel.getDreams(threshold, "Done")
                        .addObserver(new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                // The notifying Observable is cast to DreamsObserver to read the
                                // response; the arg parameter is not used.
                                DreamsObserver dreamsObserver = ((DreamsObserver) o);
                                dictionaryData = dreamsObserver.getAllPublicDreamsResponse().getValue();
                                // An empty result shows the observer's message and the no-result
                                // text and leaves the adapter unchanged. A non-empty result
                                // replaces the adapter data and hides the no-result text.
                                if (dictionaryData.size() == 0) {
                                    Toast.makeText(Dreams_Dictionary.this,
                                            dreamsObserver.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                    dictionary_no_result_text_view.setVisibility(View.VISIBLE);
                                } else {
                                    allDreamsRecycle.setData(dictionaryData);
                                    allDreamsRecycle.notifyDataSetChanged();
                                    dictionary_no_result_text_view.setVisibility(View.GONE);
                                }
                                dictionary_progressBar.setVisibility(View.GONE);
                            }
                        });
            }

    /**
     * Holds the list from the most recent fetch and is null until the first update arrives.
     */
    private List<Value> dictionaryData;


    /**
     * Sends the like through the view model, then raises the shown count straight away without
     * waiting for a reply. For example, "4" becomes "5". Text that is not a number makes parseInt
     * throw.
     */
    public void sendLike(String token, String dreamID, View view) {
        mainActivityNotRegistedViewModel.sendLikeToServer(token, dreamID);
        TextView textView = (TextView) view;
        int i = Integer.parseInt(textView.getText().toString());
        textView.setText((i + 1) + "");
    }

}
