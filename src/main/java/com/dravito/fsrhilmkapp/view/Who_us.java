/*
 * Shows the about-us screen with a bottom navigation bar that opens the main, profile and
 * dream-sending screens, plus a handler that opens Contact_us.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dravito.fsrhilmkapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Who_us extends AppCompatActivity {
    BottomNavigationView bottomNavigationView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_us);


        bottomNavigationView = findViewById(R.id.Who_us_bottom_nav) ;
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Each handled item starts its screen on top of this one without finishing
                        // it, and returns true so the item shows as selected.
                        switch (item.getItemId()) {

                            case R.id.user_main_menu:

                                startActivity(new Intent(Who_us.this, MainActivity.class));

                                return true;


                            case R.id.user_profile_menu:
                                startActivity(new Intent(Who_us.this, UserProfile.class));

                                return true;


                            case R.id.user_send_your_dream_menu:
                                startActivity(new Intent(Who_us.this, SendYourDream.class));


                                return true;
                        }

                        // Item ids that are not listed still count as selected but open nothing.
                        return true;
                    }
                }
        );
    }

    /**
     * The View parameter gives the signature a layout onClick handler needs; the view itself is
     * unused.
     */
    public void goToContactUs(View view) {
        startActivity(new Intent(Who_us.this, Contact_us.class));
    }
}
