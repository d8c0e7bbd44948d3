/*
 * Logs a user in with a username and password. A valid form asks LoginViewModel for a token, then
 * uses that token to fetch the user's profile, and saves both in the private "userData"
 * preferences file. The account type picks the next screen. An Interpreter account first has its
 * status checked through LiveData. An enabled interpreter is then marked "Active" on the server
 * before its home or profile-edit screen opens. The fields userName and password are set when the
 * button is pressed and read again inside the later asynchronous callbacks.
 */
package com.dravito.fsrhilmkapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.TempResponseDataObserver;
import com.dravito.fsrhilmkapp.model.TokenData;
import com.dravito.fsrhilmkapp.model.TokenObserver;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class login extends AppCompatActivity {

    EditText mLoginUserNameEditText, mLoginPasswordEditText;
    LoginViewModel loginViewModel;
    SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    /**
     * These hold the values captured by the login button press; the token and profile callbacks
     * read them later, so they always reflect what was submitted, even if the fields are edited
     * afterwards.
     */
    String userName, password;
    NetworkUtils networkUtils;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        networkUtils = NetworkUtils.getsInstance();
        loginViewModel = new LoginViewModel(this);
        // The same "userData" file is read by other screens in this app; reset_passwordII reads
        // its "token" and "password" keys.
        sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);

        mLoginUserNameEditText = findViewById(R.id.login_username);
        mLoginPasswordEditText = findViewById(R.id.login_password);
        progressBar = findViewById(R.id.login_progress);



    }


    //handle login check
    public void login_check_button(View view) {


        userName = mLoginUserNameEditText.getText().toString();
        password = mLoginPasswordEditText.getText().toString();

//empty and length check
        if (userName.isEmpty()) {
            mLoginUserNameEditText.setError("خطأ في كلمة المرور");
        } else if (password.isEmpty() || password.length() < 6) {
            mLoginPasswordEditText.setError("كلمة المرور أقل من 6 حروف ");
        } else {
            // Reached only when the username is non-empty and the password has at least 6
            // characters; a 5-character password such as "abc12" stops at the password error,
            // while "abc123" gets here.
            getToken();

        }
    }

    //get user token from server depend on (username and password)
    public void getToken() {

        // These form fields use the OAuth 2 password grant: grant_type plus the raw username and
        // password.
        Map<String, String> map = new HashMap<>();
        map.put("grant_type", "password");
        map.put("username", userName);
        map.put("password", password);

        // getUserToken returns an Observable that this anonymous Observer watches; update casts it
        // to TokenObserver, and a null TokenData ends the flow with no message to the user.
        loginViewModel.getUserToken(map).addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                TokenData tokenData = ((TokenObserver) o).getTokenData();
                if (tokenData != null) {
                    String token = tokenData.getAccessToken();

                    //clear the saved data and keep only the new token
                    SharedPreferences.Editor tokenSharedEditor = sharedPreferences.edit();
                    if (tokenSharedEditor != null) {

                        // clear() removes every key in "userData", including the username,
                        // password, type and isRegisted values of any earlier login, so only the
                        // new token remains until getLoginData writes the profile again.
                        tokenSharedEditor.clear();
                        tokenSharedEditor.putString("token", token);
                        tokenSharedEditor.apply();

                    }

                    // The token is passed on directly rather than read back, since apply() writes
                    // to disk asynchronously.
                    getLoginData(token);


                }

            }
        });


    }


    //if the entered credentials match the saved user
    //go to the screen based on his account type
    boolean checkUserStatus() {

        // getString returns null when "username" or "password" was never saved; calling
        // equalsIgnoreCase or equals on that null throws, and the catch below turns it into a
        // false result.
        try {

            if (sharedPreferences.getString("username", null).equalsIgnoreCase(userName) && sharedPreferences.getString("password", null).equals(password)) {


                // "Client" is matched ignoring case, but "Interpreter" needs an exact match below,
                // so a type such as "interpreter" falls through to the error toast.
                if (sharedPreferences.getString("type", "").equalsIgnoreCase("Client")) {
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back
                    // on the new screen cannot return to login.
                    startActivity(new Intent(login.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (sharedPreferences.getString("type", "").equals("Interpreter") && sharedPreferences.getBoolean("isRegisted", false)) {
                    startActivity(new Intent(login.this, Interpreter_profile_Edit.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (sharedPreferences.getString("type", "").equals("Interpreter") && !sharedPreferences.getBoolean("isRegisted", false)) {
                    // An interpreter whose isRegisted flag is false opens no screen and reports
                    // false to the caller.
                    return false;
                } else {
                    Toast.makeText(this, "خطأ في اسم المستخدم او كلمة المرور", Toast.LENGTH_SHORT).show();
                }
                // true means the credentials matched and either a screen opened or the error toast
                // was shown.
                return true;
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the error_item entry of error_menu is handled here; it opens the report bottom
        // sheet, and every item is still passed to the superclass.
        if (id == R.id.error_item) {
            ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
            reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
        }
        return super.onOptionsItemSelected(item);
    }

    //get user data from server using his token
    void getLoginData(String token) {

        // sendLoginRequest also returns an Observable; its observer carries either the profile
        // data or, when the data is null, a message shown in the toast below.
        loginViewModel.sendLoginRequest(token).addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                TempResponseDataObserver observer = (TempResponseDataObserver) o;
                TempResponseData tempResponseData = observer.getTempResponseData();
                if (tempResponseData != null) {


                    // This editor does not clear the file, so the token saved in getToken survives
                    // alongside the profile keys. Numeric fields become strings by appending "",
                    // e.g. age 30 is stored as "30".
                    SharedPreferences.Editor tokenSharedEditor = sharedPreferences.edit();
                    tokenSharedEditor.putString("username", userName);
                    tokenSharedEditor.putString("password", password);
                    tokenSharedEditor.putString("age", tempResponseData.getAge() + "");
                    tokenSharedEditor.putString("gender", tempResponseData.getSex());
                    tokenSharedEditor.putString("country", tempResponseData.getCountry());
                    tokenSharedEditor.putString("name", tempResponseData.getName());
                    tokenSharedEditor.putString("phoneNumber", tempResponseData.getPhoneNumber());
                    tokenSharedEditor.putString("martialStatus", tempResponseData.getMartialStatus());
                    tokenSharedEditor.putString("job", tempResponseData.getJobDescription());
                    tokenSharedEditor.putString("FireBaseId", tempResponseData.getFireBaseId());
                    tokenSharedEditor.putString("id", tempResponseData.getId());
                    tokenSharedEditor.putString("type", tempResponseData.getType());

                    tokenSharedEditor.apply();


                    // The type check here ignores case and decides between the interpreter path
                    // and the plain user path.
                    if (tempResponseData.getType().equalsIgnoreCase("Interpreter")) {


                        // getInterpreterStatus returns LiveData bound to this activity's
                        // lifecycle. A true value means the account is disabled, and false means
                        // it is enabled.
                        loginViewModel.getInterpreterStatus(token, tempResponseData.getId())
                                .observe(login.this, new androidx.lifecycle.Observer<Boolean>() {
                                    @Override
                                    public void onChanged(Boolean aBoolean) {

                                        if (aBoolean) {
                                            Toast.makeText(login.this, "نأسف تم تعطيل حسابك من قبل الإدارة", Toast.LENGTH_LONG).show();
                                            // The editor from the outer callback is reused here.
                                            // Because it was already applied, only the keys put in
                                            // this branch are written by the next apply().
                                            tokenSharedEditor.putBoolean("isRegisted", false);
                                            startActivity(new Intent(login.this, MainActivityNotRegisted.class));
                                            tokenSharedEditor.apply();
                                            return;
                                        } else {
                                            Toast.makeText(login.this, "أهلاً بك عزيزي المفسر", Toast.LENGTH_LONG).show();
                                            // An enabled interpreter also gets its description,
                                            // daily dream count (as a string) and picture id
                                            // stored, and isRegisted is set to true before the
                                            // server status is updated.
                                            tokenSharedEditor.putString("PersonalDescription", tempResponseData.getPersonalDescription());

                                            tokenSharedEditor.putString("NumberOfDreamsInOneDay", tempResponseData.getNumbOfDreamsInOneDay() + "");
                                            tokenSharedEditor.putString("pictureId", tempResponseData.getPictureId());
                                            tokenSharedEditor.putBoolean("isRegisted", true);
                                            tokenSharedEditor.apply();

                                            changeStatus(token, tempResponseData.getId(), tempResponseData.getPersonalDescription());
                                            return;
                                        }


                                    }
                                });

                    } else {

                        // Every non-interpreter type goes straight to MainActivity with a fresh
                        // task.
                        startActivity(new Intent(login.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK));

                    }


                } else {

                    Toast.makeText(login.this, observer.getMessage(), Toast.LENGTH_SHORT).show();

                }


            }
        });

    }


    /**
     * This and the next handlers take a View so they can be bound as click handlers in the layout;
     * each one only opens another screen.
     */
    public void forgotYourPassword(View view) {

        startActivity(new Intent(login.this, Reset_password_activity.class));

    }

    public void goToSignUp(View view) {

        startActivity(new Intent(login.this, Registration.class));


    }

    public void goToMainActivityFromLogin(View view) {
        startActivity(new Intent(login.this, MainActivityNotRegisted.class));
    }

    public void goToRegistretionStage2(View view) {


        // The phone number comes from "userData" and is null if no login or registration step has
        // stored it.
        startActivity(new Intent(login.this, RegistrationStageII.class).
                putExtra("phoneNumber", login.this.getSharedPreferences("userData",
                        Context.MODE_PRIVATE).getString("phoneNumber", null)));


    }


    private void changeStatus(String token, String id, String interpreterDesc) {

        // The non-cancelable dialog holds the user on this screen until the request ends; every
        // callback path below dismisses it.
        Dialog dialog = new Dialog(login.this);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCancelable(false);
        dialog.show();

        // The update body carries only the status field, set to "Active".
        InterpreterData interpreterData = new InterpreterData();
        interpreterData.setStatus("Active");

        // The token is sent as a Bearer Authorization value; enqueue runs the call asynchronously,
        // and Retrofit delivers the callbacks on Android's main thread, so they can show toasts
        // and start activities.
        NetworkUtils.getsInstance().getNetworkRequests().updateProfile("Bearer " + token, id, interpreterData)
                .enqueue(new Callback<InterpreterData>() {
                    @Override
                    public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {

                        if (response.isSuccessful() && response.body() != null) {

                            dialog.dismiss();
                            // A null personal description sends the interpreter to profile editing
                            // first; otherwise the interpreter main window opens. finish() then
                            // closes the login screen.
                            if (interpreterDesc != null)
                                startActivity(new Intent(login.this, InterpreterMainWindow.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
                            else
                                startActivity(new Intent(login.this, Interpreter_profile_Edit.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();


                        } else {
                            // This covers both non-2xx responses and successful responses with no
                            // body; the user stays on the login screen.
                            dialog.dismiss();
                            Toast.makeText(login.this, "حدث خطأ أثناء بالخادم , حاول مرة أخرى ", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<InterpreterData> call, Throwable t) {
                        dialog.dismiss();
                        Toast.makeText(login.this, "حدث خطأ أثناء بالخادم ,تفقد جودة الإنترنت لديك ثم حاول مرة أخرى ", Toast.LENGTH_SHORT).show();

                    }
                });


    }


}
