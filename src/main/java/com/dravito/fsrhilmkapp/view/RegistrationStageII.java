/*
 * Verifies the phone number passed in the launching intent with Firebase phone auth, then finishes
 * the account setup against the app's own backend. onCreate requests an SMS code. The callbacks
 * either store the verification id or complete sign-in automatically, and verifyCode turns a typed
 * or received code into a credential for signInWithPhoneAuthCredential. A successful sign-in
 * writes an AdUs record under "AdUs/<uid>". It then chains getToken, getLoginData and
 * sendUpdateRequset, which fetch an access token, look up the backend user id, and save the
 * Firebase id to the profile. State is shared through the "userData" preferences and credentialId,
 * which must be filled by onCodeSent before a manually typed code can be checked.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.AdUs;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.TempResponseData;
import com.dravito.fsrhilmkapp.model.TempResponseDataObserver;
import com.dravito.fsrhilmkapp.model.TokenData;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;
import com.dravito.fsrhilmkapp.viewmodel.RegistrationViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationStageII extends AppCompatActivity {

    private EditText input;
    private Button done;
    TextView sendCodeAgine;
    private FirebaseAuth mAuth;
    /**
     * Verification id delivered by onCodeSent; it stays null until a code has been sent, and
     * verifyCode pairs it with the entered code.
     */
    private String credentialId;
    private DatabaseReference database;
    NetworkUtils networkUtils;
    LoginViewModel loginViewModel;
    RegistrationViewModel registrationViewModel;
    /**
     * Taken from the "phoneNumber" intent extra and reused whenever the user asks for the code
     * again.
     */
    String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_stage2);
        setSupportActionBar(findViewById(R.id.interpreter_details_toolbar));
        // The Up arrow relies on the toolbar having just been installed as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        networkUtils = NetworkUtils.getsInstance();
        registrationViewModel = new RegistrationViewModel(this);
        loginViewModel = new LoginViewModel(this);
        mAuth = FirebaseAuth.getInstance();

        //initialize Views
        input = findViewById(R.id.registertion2_confirm_number);
        done = findViewById(R.id.verify_text);
        sendCodeAgine = findViewById(R.id.send_code_agine_text_view);

        // The resend link both requests a fresh SMS and immediately tries to verify whatever is
        // currently in the input field.
        sendCodeAgine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        // Verification starts as soon as the activity is created, so each run of onCreate issues a
        // new verification request for the number.
        if (getIntent() != null) {
            Intent intent = getIntent();
            phoneNumber = intent.getStringExtra("phoneNumber");
            sendVerificationCode(phoneNumber);

        }
    }

    public void goToLogin(View view) {
        // Clearing the task means Back cannot return to the registration screens once the user
        // goes to login.
        startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

    }

    private void sendVerificationCode(String number) {

        // The code request times out after 60 seconds, and the callbacks run on the main thread so
        // they can touch views directly.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallbacks);
        // This toast appears as soon as the request is issued, before any answer from Firebase.
        Toast.makeText(this, "جارٍ إرسال رمز التحقق", Toast.LENGTH_SHORT).show();
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Kept so a code typed later can be matched to this verification session.
            credentialId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // The SMS code is null when the number was verified instantly without an SMS; in that
            // case the credential itself is used to sign in.
            String code = phoneAuthCredential.getSmsCode();
            System.out.println(code);
            if (code != null) {
                // Showing the auto-read code lets the user see what is being submitted.
                input.setText(code);
                verifyCode(code);
            } else
                signInWithPhoneAuthCredential(phoneAuthCredential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Every failure shows the same connection message, and credentialId is left as it was.
            Toast.makeText(RegistrationStageII.this, "حدث خطأ أثناء الإتصال بالخادم , تفقد جودة الإنترنت لديك ثم حاول مجدداً", Toast.LENGTH_SHORT).show();
        }
    };

    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(credentialId, code);
        signInWithPhoneAuthCredential(credential);
    }


    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Display name saved earlier in "userData"; it is null if none was
                            // stored.
                            String username = getSharedPreferences("userData", MODE_PRIVATE).
                                    getString("name", null);
                            String userFireBaseId = mAuth.getCurrentUser().getUid();
                            AdUs adUs = new AdUs(userFireBaseId, username);

                            // setValue replaces whatever is already stored at this user's node.
                            database = FirebaseDatabase.getInstance().getReference("AdUs").
                                    child(userFireBaseId);
                            database.setValue(adUs).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // The update payload carries only the Firebase id, which
                                        // the profile update then saves on the backend.
                                        InterpreterData interpreterData = new InterpreterData();
                                        interpreterData.setFireBaseId(userFireBaseId);
                                        getToken(interpreterData);
                                    } else
                                        Toast.makeText(RegistrationStageII.this, "حدث خطأ أثناء بالخادم , حاول مرة أخرى ", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            Toast.makeText(RegistrationStageII.this, "الكود خاطئ", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Resends the SMS, then verifies the current field content or warns if it is empty.
     */
    private void sendCode() {
        sendVerificationCode(phoneNumber);
        String code = input.getText().toString();
        if (code.isEmpty()) {
            Toast.makeText(this, "ادخال خاطئ", Toast.LENGTH_SHORT).show();
        } else {
            verifyCode(code);
        }

    }

    /**
     * Public View handler: it marks the field with an error instead of verifying when no code was
     * entered.
     */
    public void verifiyCode(View view) {
        String code = input.getText().toString();
        if (input.getText().toString().isEmpty()) {
            input.setError("قم بإدخال رمز التفعيل");
        } else {
            verifyCode(code);
        }


    }

    /**
     * Calls the profile update with a Bearer header. The user moves on only when the response has
     * a non-empty name and a stored "type": "Interpreter" (any case) saves the returned FireBaseId
     * and opens MainActivityNotRegisted, while any other type opens MainActivity. An empty name or
     * a missing type ends without navigation or message.
     */
    void sendUpdateRequset(String token, String id, InterpreterData interpreterData) {
        networkUtils.getNetworkRequests()
                .updateProfile("Bearer " + token, id, interpreterData).enqueue(new Callback<InterpreterData>() {
            @Override
            public void onResponse(Call<InterpreterData> call, Response<InterpreterData> response) {
                if (response.body() != null) {
                    if (!response.body().getName().isEmpty() &&
                            getSharedPreferences("userData", MODE_PRIVATE).
                                    getString("type", null) != null) {
                        if (getSharedPreferences("userData", MODE_PRIVATE).
                                getString("type", null).equalsIgnoreCase("Interpreter")) {
                            getSharedPreferences("userData", MODE_PRIVATE).
                                    edit().putString("FireBaseId", response.body().getFireBaseId()).apply();
                            startActivity(new Intent(RegistrationStageII.this, MainActivityNotRegisted.class));
                            Toast.makeText(RegistrationStageII.this, "تم تسجيلك بنجاح , وسيتم دراسة طلبك والرد عليك في أسرع وقت", Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(new Intent(RegistrationStageII.this, MainActivity.class));
                            Toast.makeText(RegistrationStageII.this, "تمت تسجيلك بنجاح", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else
                    Toast.makeText(RegistrationStageII.this, "حدث خطأ أثناء بالخادم , حاول مرة أخرى ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<InterpreterData> call, Throwable t) {
                Toast.makeText(RegistrationStageII.this, "حدث خطأ أثناء بالخادم " +
                        ",تفقد جودة الإنترنت لديك ثم حاول مرة أخرى ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the credential map from the "username" and "password" saved in "userData" and
     * observes the view model's token LiveData for this activity's lifecycle. The flow continues
     * only when an access token arrives.
     */
    void getToken(final InterpreterData interpreterData) {
        String userName = getSharedPreferences("userData", MODE_PRIVATE).
                getString("username", null);
        String password = getSharedPreferences("userData", MODE_PRIVATE).
                getString("password", null);
        Map<String, String> user = new HashMap<>();
        user.put("username", userName);
        user.put("password", password);

        registrationViewModel.getToken(user).observe(this, new Observer<TokenData>() {
            @Override
            public void onChanged(TokenData tokenData) {
                if (tokenData.getAccessToken() != null) {
                    // The token is stored so later screens can send authenticated requests.
                    getSharedPreferences("userData", MODE_PRIVATE)
                            .edit().putString("token", tokenData.getAccessToken()).apply();
                    getLoginData(tokenData.getAccessToken(), interpreterData);
                }
            }
        });

    }

    /**
     * Uses a java.util.Observable returned by the view model; the observable is cast to
     * TempResponseDataObserver, and its id is used as the profile id for the update.
     */
    void getLoginData(final String token, final InterpreterData interpreterData) {

        loginViewModel.sendLoginRequest(token).addObserver(new java.util.Observer() {
            @Override
            public void update(Observable o, Object arg) {
                TempResponseData tempResponseData = ((TempResponseDataObserver) o).
                        getTempResponseData();
                if (tempResponseData != null) {
                    sendUpdateRequset(token, tempResponseData.getId(), interpreterData);
                }
            }
        });

    }

}
