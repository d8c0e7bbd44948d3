/*
 * Shows the splash layout for five seconds, then picks the next screen from the role and
 * registration flags in the "userData" preferences and closes itself. Branch link sessions start
 * in onStart and restart in onNewIntent, with a listener that ignores the result. For a registered
 * interpreter, checkUserStatus also calls getToken, which sends the stored credentials through
 * RegistrationViewModel and saves any returned access token.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.TokenData;
import com.dravito.fsrhilmkapp.viewmodel.RegistrationViewModel;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Splach extends AppCompatActivity {
    private static final int SPLASH_DISPLAY_LENGTH = 5000;
    SharedPreferences sharedPreferences;
    RegistrationViewModel registrationViewModel;
    /**
     * Created with the activity on the main thread, so the delayed routing runs on the UI thread
     * and can be cancelled in onDestroy.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splach);
        sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        registrationViewModel = new RegistrationViewModel(Splach.this);

        handler.postDelayed(new Runnable() {

            @Override

            public void run() {
                // This method will be executed once the timer is over
                try {

                    // A NullPointerException during routing sends the user to login instead;
                    // finish runs either way, so the splash is not left on the back stack.
                    checkUserStatus();

                } catch (NullPointerException e) {
                    startActivity(new Intent(Splach.this, login.class));

                }  // close this activity
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending routing so that leaving before five seconds does not open a screen
        // from a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes the launching intent's data URI, or null when there is no intent.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The intent is stored first so the re-initialised session reads the newly arrived link,
        // not the one from launch.
        this.setIntent(intent);
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();

    }

    private Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject linkProperties, BranchError error) {
        }
    };

    /**
     * Checks in order: a registered "Interpreter" goes to Interpreter_profile_Edit while
     * NumberOfDreamsInOneDay is unset, otherwise to InterpreterMainWindow, and then fetches a
     * token; an unregistered "Interpreter" goes to login; "Client" goes to MainActivity whatever
     * isRegisted holds; any other type, including a missing one read as "", goes to login.
     */
    void checkUserStatus() {

        if (sharedPreferences == null) {
            startActivity(new Intent(Splach.this, MainActivityNotRegisted.class));


        } else if (sharedPreferences.getString("type", "").equals("Interpreter") && sharedPreferences.getBoolean("isRegisted", false)) {
            if (sharedPreferences.getString("NumberOfDreamsInOneDay", null) == null) {
                startActivity(new Intent(Splach.this, Interpreter_profile_Edit.class));
                Toast.makeText(this, "لطفاً قم بإكمال البيانات المطلوبة منك !", Toast.LENGTH_SHORT).show();


            } else {
                startActivity(new Intent(Splach.this, InterpreterMainWindow.class));
                Toast.makeText(this, "أهلاً بك عزيزي المفسر", Toast.LENGTH_LONG).show();
            }

            getToken();

        } else if (sharedPreferences.getString("type", "").equals("Interpreter") && !sharedPreferences.getBoolean("isRegisted", false)) {
            startActivity(new Intent(Splach.this, login.class));

        } else if (sharedPreferences.getString("type", "").equals("Client")) {
            startActivity(new Intent(Splach.this, MainActivity.class));

        } else {
            startActivity(new Intent(Splach.this, login.class));

        }


    }

    void getToken() {
        // A missing username or password puts null into the request map.
        String usernameKey = getSharedPreferences("userData", MODE_PRIVATE).getString("username", null);
        String passwordKey = getSharedPreferences("userData", MODE_PRIVATE).getString("password", null);

        Map<String, String> data = new HashMap<>();
        data.put("username", usernameKey);
        data.put("password", passwordKey);

        // The splash finishes at once, so the reply is observed beyond its lifecycle.
        registrationViewModel.getToken(data).observeForever(new Observer<TokenData>() {
            @Override
            public void onChanged(TokenData tokenData) {

                // Only a non-null access token overwrites the saved one, so a reply without one
                // keeps any earlier token.
                if (tokenData.getAccessToken() != null) {
                    getSharedPreferences("userData", MODE_PRIVATE).edit().putString("token", tokenData.getAccessToken()).apply();
                }


            }
        });
    }


}
