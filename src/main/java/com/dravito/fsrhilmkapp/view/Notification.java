/*
 * Shows a count of new dreams on a chip. The count comes from the messageValue extra of the
 * starting intent, or is 0 when that extra is absent. The two tap handlers read that chip's number
 * back: zero shows a toast, and any other number opens MyDreams. A bottom bar links to the main,
 * profile and send-dream screens, and the toolbar menu opens the report sheet.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.MyDreamsViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;

public class Notification extends AppCompatActivity {
    BottomNavigationView bottomNavigationView;
    Chip messages;
    Chip dreams;
    String token;
    MyDreamsViewModel userDreamsViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notfication);
        bottomNavigationView = findViewById(R.id.notficiton_bottom_nav);
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        // Read from the same "userData" preferences file and key that MyDreams uses.
        token = sharedPreferences.getString("token", null);
        messages = findViewById(R.id.chip9);
        dreams = findViewById(R.id.chip8);
        // ViewModelProviders scopes this MyDreamsViewModel to this activity, so it is separate
        // from the one MyDreams holds.
        userDreamsViewModel = ViewModelProviders.of(this).get(MyDreamsViewModel.class);
        userDreamsViewModel.setContext(this);
        Toolbar bar = findViewById(R.id.notification_toolbar);
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Only the three listed ids start a screen; returning true marks any tapped item
                // as selected.
                switch (item.getItemId()) {
                    case R.id.user_main_menu:
                        startActivity(new Intent(Notification.this, MainActivity.class));
                        break;
                    case R.id.user_profile_menu:
                        startActivity(new Intent(Notification.this, UserProfile.class));
                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(Notification.this, SendYourDream.class));
                        break;
                }
                return true;
            }
        });

        if (getIntent() != null) {
            // The chip shows the extra exactly as sent, so a non-numeric value reaches the tap
            // handlers as text they cannot parse.
            if (getIntent().getStringExtra("messageValue") != null) {
                dreams.setText(getIntent().getStringExtra("messageValue"));
            } else {
                dreams.setText("0");
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()){
            // Opens the report bottom sheet with the fragment manager of this activity.
            case R.id.error_item:
                ReportBottomSheet reportBottomSheet =new ReportBottomSheet();
                reportBottomSheet.show(getSupportFragmentManager(),reportBottomSheet.getTag());
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the dreams chip. "3" opens MyDreams, and "0" shows a toast and writes "0" back. Text
     * that is not an integer makes parseInt throw, and the catch shows the same toast.
     */
    public void newMessage(View view) {
        try {
            if (Integer.parseInt(dreams.getText().toString()) == 0) {
                Toast.makeText(Notification.this, "لا يوجد أي رسائل جديدة", Toast.LENGTH_SHORT).show();
                dreams.setText("0");
            } else {
                Intent intent = new Intent(Notification.this, MyDreams.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(Notification.this, "لا يوجد أي رسائل جديدة", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Applies the same zero check to the same dreams chip, with its own toast text, and does not
     * rewrite the chip.
     */
    public void newChat(View view) {

        try {

            if (Integer.parseInt(dreams.getText().toString()) == 0) {
                Toast.makeText(Notification.this, "لا يوجد أي محادثات جديدة", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Notification.this, MyDreams.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(Notification.this, "لا يوجد أي محادثات جديدة", Toast.LENGTH_SHORT).show();
        }

    }
}
