/*
 * Shows interpreters in three swipeable tabs, each an AllActiveInterpreterFragment that gets a
 * kind ("active", "notActive" or "all"), the saved token, and a flag and dream text taken from the
 * launching intent. onCreate sets things up in order: toolbar, bottom navigation, then the pager.
 * The adapter is filled through addFragment before it is attached to the ViewPager, and the
 * TabLayout is linked last so it can read the page titles from the adapter. The options menu opens
 * a report bottom sheet, and the bottom navigation starts the main, send-dream or profile screens.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.AllActiveInterpreterFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

public class All_InterpreterActivity extends AppCompatActivity {
    private BottomNavigationView allInterpreterNav;
    private TabLayout interpreterPagerTap;
    private ViewPager interpreterPagerView;
    private ConcatWithInterpreterPager interpreterPagerAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Taken from the first intent extra that is present, checked in this order: DontShow, then
     * dreamId (only when dreamDesc is present), then FromMainActivity. It stays null when none of
     * these is present.
     */
    private String flag;
    /**
     * Set only in the dreamDesc branch, so it stays null when the intent carries DontShow or
     * FromMainActivity instead.
     */
    private String dream;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all__interpreter);
        Toolbar toolbar=findViewById(R.id.allInterpreterToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences=getSharedPreferences("InterpreterID",MODE_PRIVATE);

        allInterpreterNav=findViewById(R.id.all_interpreter_Nav);
        allInterpreterNabBehavior();
        interpreterPagerTap=findViewById(R.id.interpreterTabLayout);
        interpreterPagerView=findViewById(R.id.all_interpreter_pager);
        interpreterPagerAdapter=new ConcatWithInterpreterPager(getSupportFragmentManager());

        // This local reads the "userData" store, which is separate from the field opened above.
        // The token is null when none is saved and is passed unchanged to every fragment.
        SharedPreferences sharedPreferences=getSharedPreferences("userData",MODE_PRIVATE);
        final String token=sharedPreferences.getString("token",null);
        Intent fromMain=getIntent();
        if(fromMain!=null){
            // Checks run in priority order. For example, an intent with both DontShow and
            // dreamDesc sets flag to the DontShow value and leaves dream null.
            if(fromMain.getStringExtra("DontShow")!=null)
                flag=fromMain.getStringExtra("DontShow");
            else if(fromMain.getStringExtra("dreamDesc")!=null) {
                // The branch is chosen by dreamDesc, but flag reads dreamId, so flag is null if
                // that extra is absent.
                flag = fromMain.getStringExtra("dreamId");
                dream = fromMain.getStringExtra("dreamDesc");
            }else if(fromMain.getStringExtra("FromMainActivity")!=null)
                flag=fromMain.getStringExtra("FromMainActivity");
        }
        // All three fragments receive the same token, flag and dream; only the first argument, the
        // list kind, differs.
        AllActiveInterpreterFragment fragmentActive= AllActiveInterpreterFragment.newInstance("active",token,flag,dream);
        AllActiveInterpreterFragment fragmentNotActive= AllActiveInterpreterFragment.newInstance("notActive",token,flag,dream);
        AllActiveInterpreterFragment fragmentAll= AllActiveInterpreterFragment.newInstance("all",token,flag,dream);
        // Tabs appear in insertion order, and each title is paired by index with the fragment
        // added in the same call.
        interpreterPagerAdapter.addFragment(fragmentActive,"المتصلون");
        interpreterPagerAdapter.addFragment(fragmentNotActive,"غير المتصلون");
        interpreterPagerAdapter.addFragment(fragmentAll,"جميع المفسرين");
        // The adapter is attached only after it has been filled, because getCount reports the list
        // size.
        interpreterPagerView.setAdapter(interpreterPagerAdapter);
        // Builds one tab per adapter page, labelled through getPageTitle.
        interpreterPagerTap.setupWithViewPager(interpreterPagerView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItmeId=item.getItemId();
        // Only error_item opens the sheet; every item, including the Up button enabled in
        // onCreate, is still passed to super.
        if(menuItmeId==R.id.error_item) {
            ReportBottomSheet sheet = new ReportBottomSheet();
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * implementation of all_interpreter activity Navigation
     */
    void allInterpreterNabBehavior(){
        // Each handled item starts a new activity on top of this one, and ids not in the switch do
        // nothing. Returning true for every item marks the tapped item as selected.
        allInterpreterNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int id=menuItem.getItemId();
                switch (id) {
                    case R.id.user_main_menu:
                        startActivity(new Intent(All_InterpreterActivity.this, MainActivity.class));
                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(All_InterpreterActivity.this, SendYourDream.class));
                        break;
                    case R.id.user_profile_menu:
                        startActivity(new Intent(All_InterpreterActivity.this, UserProfile.class));
                        break;
                }
                return true;
            }
        });
    }
}
