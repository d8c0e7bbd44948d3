/*
 * Shows the signed-in user's profile from the "userData" preferences, lets them edit it and sends
 * the changes to the server. setDataFromShared fills the fields at start and turns stored English
 * marital-status and gender values into Arabic words. updateUserData reads the fields and maps
 * those words back through serverForm. It then asks the login endpoint, using the stored bearer
 * token, for the user's id and calls sendUpdateRequset. When the reply has a non-empty name, the
 * sent values replace the stored ones and the text fields are refreshed; a bottom bar links to the
 * main and dream-sending screens.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfile extends AppCompatActivity {
    BottomNavigationView user_profile_bottom_nav;
    private EditText nameEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText phoneNumberEditText;
    private EditText mAgeEditText;
    private EditText mJobEditText;

    private EditText martialStatus;
    private EditText mSelectedGender;
    LoginViewModel loginViewModel;
    NetworkUtils networkUtils;
    /**
     * Stored bearer token without the "Bearer " prefix, read in setDataFromShared; it holds "No
     * token" when none is saved.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        networkUtils = NetworkUtils.getsInstance();
        loginViewModel = new LoginViewModel();
        nameEditText = findViewById(R.id.user_profile_name_text);
        usernameEditText = findViewById(R.id.user_profile_username_text);
        passwordEditText = findViewById(R.id.user_profile_password_text);
        phoneNumberEditText = findViewById(R.id.user_profile_mobile_text);
        mAgeEditText = findViewById(R.id.user_profile_age_edit_text);
        mJobEditText = findViewById(R.id.user_profile_job_edit_text);
        martialStatus = findViewById(R.id.user_profile_status_edit_text);
        mSelectedGender = findViewById(R.id.user_profile_sex_edit_text);


        user_profile_bottom_nav = findViewById(R.id.user_profile_bottom_nav);
        user_profile_bottom_nav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Each handled item returns true so the bar shows it as selected; the
                        // profile item only shows a toast because this screen is already open.
                        switch (item.getItemId()) {

                            case R.id.user_main_menu:

                                startActivity(new Intent(UserProfile.this, MainActivity.class));

                                return true;
                            case R.id.user_profile_menu:


                                Toast.makeText(UserProfile.this, "أنت في الملف الشخصي !", Toast.LENGTH_SHORT).show();


                                return true;


                            case R.id.user_send_your_dream_menu:
                                startActivity(new Intent(UserProfile.this, SendYourDream.class));

                                return true;
                        }

                        // Unlisted item ids are also accepted as selected.
                        return true;
                    }
                }
        );
        setDataFromShared();
    }

    public void setDataFromShared() {
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        // Each missing key falls back to the R.string.Empty text.
        nameEditText.setText(sharedPreferences.getString("name", getResources().getString(R.string.Empty)));
        usernameEditText.setText(sharedPreferences.getString("username", getResources().getString(R.string.Empty)));

        passwordEditText.setText(sharedPreferences.getString("password", getResources().getString(R.string.Empty)));
        phoneNumberEditText.setText(sharedPreferences.getString("phoneNumber", getResources().getString(R.string.Empty)));
        mAgeEditText.setText(sharedPreferences.getString("age", getResources().getString(R.string.Empty)));

        mJobEditText.setText(sharedPreferences.getString("job", getResources().getString(R.string.Empty)));

        token = sharedPreferences.getString("token", "No token");

        String storedMartialStatus = sharedPreferences.getString("martialStatus", getResources().getString(R.string.Empty));
        // Matching ignores case; any value other than Single or Married, including the empty
        // fallback, is shown as the widowed word and is sent back as "Widowed" on update.
        if (storedMartialStatus.equalsIgnoreCase("Single")) {
            martialStatus.setText("أعزب");
        } else if (storedMartialStatus.equalsIgnoreCase("Married")) {
            martialStatus.setText("متزوج");
        } else {
            martialStatus.setText("أرمل");
        }
        String storedGender = sharedPreferences.getString("gender", getResources().getString(R.string.Empty));
        // Only "male", in any case, shows the male word; every other value, including a missing
        // one, shows the female word.
        if (storedGender.equalsIgnoreCase("male")) {
            mSelectedGender.setText("ذكر");
        } else {
            mSelectedGender.setText("أنثى");
        }
    }

    /**
     * The values are read before the network calls, so the callbacks send what was on screen when
     * the update started; the username field is not sent.
     */
    public void updateUserData(View view) {
        String nameKey = nameEditText.getText().toString();
        String passwordKey = passwordEditText.getText().toString();
        String phonenumberKey = phoneNumberEditText.getText().toString();
        String ageKey = mAgeEditText.getText().toString();
        String martialStatusKey = serverForm(martialStatus.getText().toString());
        String jobKey = mJobEditText.getText().toString();
        String sexKey = serverForm(mSelectedGender.getText().toString());

        // The first request exchanges the bearer token for a TempResponseData whose id names the
        // record to update; without a body or an id, nothing further happens and no message is
        // shown.
        networkUtils.getNetworkRequests().login("Bearer " + token).enqueue(new Callback<TempResponseData>() {
            @Override
            public void onResponse(Call<TempResponseData> call, Response<TempResponseData> response) {
                if (response.body() != null) {
                    if (response.body().getId() != null) {
                        // Status is always sent as "Active"; the token passed on already carries
                        // the "Bearer " prefix.
                        sendUpdateRequset("Bearer " + token, response.body().getId(), new InterpreterData(passwordKey, ageKey, sexKey, nameKey, phonenumberKey, "Active", martialStatusKey, jobKey));

                    }
                }

            }

            @Override
            public void onFailure(Call<TempResponseData> call, Throwable t) {
                // Only a network or parsing failure of the id request shows this generic error
                // toast.
                Toast.makeText(UserProfile.this, "خطأ", Toast.LENGTH_SHORT).show();


            }
        });

    }

    // The server and the saved session hold the forms that Registration sends ("Male", "Single", ...),
    // which setDataFromShared here and in Interpreter_profile_Edit turns into the Arabic words shown;
    // turn those back before sending.
    static String serverForm(String shown) {
        // Matches the shown text exactly; anything else, such as text typed in English, passes
        // through unchanged.
        switch (shown) {
            case "ذكر":
                return "Male";
            case "أنثى":
                return "Female";
            case "أعزب":
                return "Single";
            case "متزوج":
                return "Married";
            case "أرمل": // Registration's third choice
                return "Widowed";
            default:
                return shown;
        }
    }

    /**
     * The token parameter hides the field and already carries the prefix.
     */
    void sendUpdateRequset(String token, String id, InterpreterData data) {
        Toast.makeText(this, "جارٍ تعديل البيانات", Toast.LENGTH_SHORT).show();

        networkUtils.getNetworkRequests().updateProfile(token, id, data).enqueue(new Callback<InterpreterData>() {
            @Override
            public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {
                if (response.body() != null) {
                    // A reply whose name is empty is treated as no change and shows nothing.
                    if (!response.body().getName().isEmpty()) {


                        // The stored values come from the sent data, not the reply, and keep the
                        // server form of marital status and gender so setDataFromShared can
                        // translate them again.
                        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("name");
                        editor.remove("password");
                        editor.remove("phoneNumber");
                        editor.remove("age");
                        editor.remove("martialStatus");
                        editor.remove("job");
                        editor.remove("gender");

                        editor.putString("name", data.getName());
                        editor.putString("password", data.getPassword());
                        editor.putString("phoneNumber", data.getPhoneNumber());
                        editor.putString("age", data.getAge());
                        editor.putString("martialStatus", data.getMartialStatus());
                        editor.putString("job", data.getJobDescription());
                        editor.putString("gender", data.getSex());
                        editor.apply();

                        // The marital-status and gender fields are left as they are.
                        nameEditText.setText(data.getName());
                        passwordEditText.setText(data.getPassword());
                        phoneNumberEditText.setText(data.getPhoneNumber());
                        mAgeEditText.setText(data.getAge());
                        mJobEditText.setText(data.getJobDescription());
                        Toast.makeText(UserProfile.this, "تم تعديل البيانات بنجاح ", Toast.LENGTH_SHORT).show();


                    }

                } else {
                    // A reply without a body, such as one with an HTTP error status, ends here.
                    Toast.makeText(UserProfile.this, "حدث خطأ أثناء بالخادم , حاول مرة أخرى ", Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onFailure(Call<InterpreterData> call, Throwable t) {

                // A transport failure asks the user to check their connection and try again.
                Toast.makeText(UserProfile.this, "حدث خطأ أثناء بالخادم ,تفقد جودة الإنترنت لديك ثم حاول مرة أخرى ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
