/*
 * Shows a tabbed screen for a completed dream: a ViewPager holds a dream description fragment and
 * a chat fragment, and a TabLayout is linked to the pager to switch between them. The toolbar
 * offers back navigation and an error menu that opens a report bottom sheet.
 */
package com.dravito.fsrhilmkapp.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.ChatFragment;
import com.dravito.fsrhilmkapp.viewmodel.MyDreamDescriptionFragment;
import com.google.android.material.tabs.TabLayout;

public class PublicDoneDreams extends AppCompatActivity {
    //all class data fields
    ViewPager doneDreamPager;
    /**
     * Tab bar that is linked to doneDreamPager at the end of onCreate.
     */
    TabLayout doneDreamTabs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_done_dreams);
        //we initialize our view pager
        doneDreamPager = findViewById(R.id.discation_pager_done_dreams);
        doneDreamTabs = findViewById(R.id.InterpreterOrderTabDoneDreams);

        //we add the tool bar to our
        Toolbar toolbar = findViewById(R.id.public_done_dream_toolbar);
        setSupportActionBar(toolbar);

        //we add the back to the tool bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //we initialize our fragments we are going to use
        MyDreamDescriptionFragment myDreamDescriptionFragment = new MyDreamDescriptionFragment();
        // Both fragments are created without arguments, so nothing from the launching intent is
        // passed to them here.
        ChatFragment chatFragment = new ChatFragment();

        //we initialize our view pager adapter
        ConcatWithInterpreterPager interpretationViewPager = new ConcatWithInterpreterPager(getSupportFragmentManager());
        // Fragments are added in tab order: the description page comes first and the discussion
        // page second, each with its Arabic tab title.
        interpretationViewPager.addFragment(myDreamDescriptionFragment,"بيانات الطلب");
        interpretationViewPager.addFragment(chatFragment,"المناقشة والتعليقات");
        // The adapter must be set before setupWithViewPager below, because the tab layout builds
        // its tabs from the pager's adapter.
        doneDreamPager.setAdapter(interpretationViewPager);

        //finally we set the view pager to work with our tab layout
        doneDreamTabs.setupWithViewPager(doneDreamPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same error_menu as in PublicActiveDreams, so both screens offer the same report
        // item.
        getMenuInflater().inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //we creat an event listner when the user clicks to declare an error
        //we will show a buttom sheet to get the data
        int menuItemIndex = item.getItemId();
        // Only error_item is handled here; every other item, including the back arrow, goes to the
        // superclass.
        if (menuItemIndex == R.id.error_item){
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(),reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }
}
