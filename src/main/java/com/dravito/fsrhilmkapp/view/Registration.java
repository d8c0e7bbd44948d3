/*
 * Collects a new account's details from a sign-up screen, validates them and hands them to a view
 * model to register either a client or an interpreter. A button press runs registrationClick,
 * which copies every input into fields, then register, which calls checkValues and returns early
 * if it fails. On success checkValues fills one of two model objects, register writes the profile
 * to local preferences, then observes the view model's Boolean result. True opens the second
 * registration stage; false shows a toast. The country picker's listener keeps the dial code and
 * country name current between clicks.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ClientData;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;
import com.dravito.fsrhilmkapp.viewmodel.RegistrationViewModel;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class Registration extends AppCompatActivity {

    // Variable Declaration

    RegistrationViewModel registrationViewModel;

    /**
     * These strings are filled on each click by registrationClick and read by checkValues and
     * register, so those two must run after it or the strings are still null.
     */
    private String Password, age, gender, country, Name, PhoneNumber, Username, mMartialStatus, job, confirmPassword;
    private EditText nameEditText, usernameEditText, passwordEditText, phoneNumberEditText, mAgeEditText, mJobEditText, mConfirmPasswordEditText;
    private RadioGroup mSelectedGender, martialStatus;
    private CheckBox interpreterCheckBox;
    private String phoneCodeWithPlus;
    SharedPreferences sharedPreferences;
    InterpreterData interpreterData;
    ClientData addNewUser;
    LoginViewModel loginViewModel ;


    //Main java operations

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rigistertion);

        Toolbar toolbar = findViewById(R.id.registertion_toolbar);
        setSupportActionBar(toolbar);

        // Private preferences file shared by name with other screens that read the stored profile
        // keys.
        sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        interpreterData = new InterpreterData() ;
        addNewUser = new ClientData() ;
        // Initialize variables

        nameEditText = findViewById(R.id.registertion_name_text);
        usernameEditText = findViewById(R.id.registertion_username_text);
        passwordEditText = findViewById(R.id.registertion_password_text);
        phoneNumberEditText = findViewById(R.id.registertion_mobile_text);
        mAgeEditText=findViewById(R.id.age_edit_text);
        mJobEditText=findViewById(R.id.job_edit_text);
        martialStatus=findViewById(R.id.MartialStatusRadioGroup);
        mSelectedGender = findViewById(R.id.gender_radioGroup);
        mConfirmPasswordEditText=findViewById(R.id.confirm_password_edit_text);
        CountryCodePicker ccp= findViewById(R.id.ccp);
        // Defaults are read here so a dial code and country exist even if the user never touches
        // the picker.
        phoneCodeWithPlus=ccp.getDefaultCountryCodeWithPlus();
        country=ccp.getDefaultCountryName();
        interpreterCheckBox=findViewById(R.id.interpreter_check_box);
        registrationViewModel = new RegistrationViewModel(this);
        loginViewModel=new LoginViewModel(this);

        Button button = findViewById(R.id.registertion_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationClick();
            }
        });

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
               // The picker's phone code has no plus, so it is prefixed, e.g. a code of 44 becomes
               // "+44", matching the default's format.
               phoneCodeWithPlus="+"+selectedCountry.getPhoneCode();
               country =selectedCountry.getName();
            }
        });

    }


    public void registrationClick(){
        // Name, username, password and confirmation keep surrounding spaces, so they must match
        // exactly; phone, age and job are trimmed.
        Name       = nameEditText.getText().toString();
        Username    = usernameEditText.getText().toString();
        Password    = passwordEditText.getText().toString();
        // Dial code and trimmed local number are joined, e.g. "+44" and " 7700900 " give
        // "+447700900".
        PhoneNumber = phoneCodeWithPlus + phoneNumberEditText.getText().toString().trim();
        age=mAgeEditText.getText().toString().trim();
        job=mJobEditText.getText().toString().trim();
        gender=getGender();
        mMartialStatus =getMartialStatus();
        confirmPassword =mConfirmPasswordEditText.getText().toString();

        // check if the fields are empty or not
        register();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ReportBottomSheet reportBottomSheet = new ReportBottomSheet();
        reportBottomSheet.show(getSupportFragmentManager(), reportBottomSheet.getTag());
        return super.onOptionsItemSelected(item);
    }



    private void register(){

           // If validation fails nothing is saved or sent; the error is already shown on the
           // field.
           boolean isPassed=checkValues();
           if (isPassed){
               if(interpreterCheckBox.isChecked()) {
                   // apply writes in the background and does not report failure. The profile is
                   // stored before the server answers, so it stays even when registration is
                   // rejected.
                   SharedPreferences.Editor editor = sharedPreferences.edit();
                   editor.putString("username", Username);
                   editor.putString("password", Password);
                   editor.putString("age", age);
                   editor.putString("gender", gender);
                   editor.putString("country", country);
                   editor.putString("name", Name);
                   editor.putString("phoneNumber", PhoneNumber);
                   editor.putString("martialStatus", mMartialStatus);
                   editor.putString("job", job);
                   editor.apply();

                   if (interpreterCheckBox.isChecked()) {
                       // The type key records which model was sent, so later screens can tell the
                       // two roles apart.
                       editor.putString("type", "Interpreter");
                       editor.apply();
                   } else {
                       editor.putString("type", "Client");
                       editor.apply();
                   }
               }else {
                   SharedPreferences.Editor editor = sharedPreferences.edit();
                   editor.putString("username", Username);
                   editor.putString("password", Password);
                   editor.putString("age", age);
                   editor.putString("gender", gender);
                   editor.putString("country", country);
                   editor.putString("name", Name);
                   editor.putString("phoneNumber", PhoneNumber);
                   editor.putString("martialStatus", mMartialStatus);
                   editor.putString("job", job);
                   editor.apply();

                   if (interpreterCheckBox.isChecked()) {
                       editor.putString("type", "Interpreter");
                       editor.putBoolean("isRegisted",false);
                       editor.apply();
                   } else {
                       editor.putString("type", "Client");
                       editor.apply();
                   }
               }

               if(interpreterCheckBox.isChecked()) {
                   // The observer is tied to this activity's lifecycle, so callbacks stop once it
                   // is destroyed, including after goToRegistrationStag2 calls finish.
                   registrationViewModel.loadInterpreterData(interpreterData).observe(this, new Observer<Boolean>() {
                       @Override
                       public void onChanged(Boolean aBoolean) {
                           if (aBoolean) {
                               goToRegistrationStag2();
                           }else {
                               Toast.makeText(Registration.this, "اسم المستخدم أو رقم الهاتف تم استخدامه مسبقاً بواسطة شخص أخر", Toast.LENGTH_SHORT).show();
                           }

                       }
                   });

               }else {
                   // Client path: sends the ClientData that checkValues filled; the Boolean result
                   // is handled the same way as for interpreters.
                   registrationViewModel.loadUserData(addNewUser).observe(this, new Observer<Boolean>() {
                       @Override
                       public void onChanged(Boolean aBoolean) {
                           if (aBoolean) {
                               goToRegistrationStag2();
                           } else {
                               Toast.makeText(Registration.this, "اسم المستخدم أو رقم الهاتف تم استخدامه مسبقاً بواسطة شخص أخر", Toast.LENGTH_SHORT).show();
                           }

                       }
                   });

               }



           }

    }

    /**
     * Any checked id other than single or married, including -1 when nothing is checked, gives
     * "Widowed".
     */
    public String getMartialStatus(){
        int martialStatuslId=martialStatus.getCheckedRadioButtonId();
        if (martialStatuslId==R.id.single){
            return  "Single";
        }else if (martialStatuslId==R.id.married){
            return  "Married";
        }else
            return "Widowed";
    }

    /**
     * Only the female button gives "Female"; any other id, including none checked, gives "Male".
     */
    public String getGender(){
        int selectedGender=mSelectedGender.getCheckedRadioButtonId();
        String gender  ;
        if (selectedGender== R.id.female_radioButton){
             gender= "Female";

        }else {
            gender= "Male";
        }
        return gender;
    }


    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. On success the chosen model object is filled and true is returned.
     */
    public boolean checkValues() {
        // PhoneNumber was already built in registrationClick, so this fallback only affects values
        // built on later clicks.
        if(phoneCodeWithPlus==null){
            phoneCodeWithPlus="971";
        }

        // matches needs the whole string to fit the pattern, so only a single digit is rejected:
        // "7" fails, "77" passes.
        if (Name .isEmpty() || Name.matches("[0-9]")) {
            nameEditText.setError("أدخل الاسم");
            return false;
        }else if (Username.isEmpty() || Username.equals(Name) || Username.matches("[0-9]")) {
            usernameEditText.setError("أدخل اسم المستخدم , يجب أن يكون مختلف عن الإسم");
            return false;
        }else if (Password.isEmpty() || Password.length() < 6) {
            passwordEditText.setError("يجب ان تحتوي كلمة المرور على أرقام وحروف صغيرة وكبيرة ورمز واحد على الأقل");
            return false;
        }else if (!confirmPassword.equals(Password)) {
            mConfirmPasswordEditText.setError("كلمتا المرور غير متطابقتين");
            return false;
        }else if (phoneNumberEditText.getText().toString().isEmpty()) {
            phoneNumberEditText.setError("أدخل رقم الموبايل");

            return false;
        }else if (age.isEmpty()) {
                mAgeEditText.setError("أدخل العمر");
            return false;
        }else if(job.isEmpty() ||job.matches("[0-9]+")) {
                mJobEditText.setError("ما هي مهنتك ؟ ");
            return false;
        }
        else {
            // The checkbox chooses which model is filled; register reads the same checkbox to
            // choose which one is sent, so both must agree.
            if (interpreterCheckBox.isChecked()) {
                interpreterData.setUsername(Username);
                // Interpreter-only fields get fixed starting values here, not user input.
                interpreterData.setNumbOfDreamsInOneDay("0");
                interpreterData.setPassword(Password);
                interpreterData.setConfirmPassword(confirmPassword);
                interpreterData.setAge(age);
                interpreterData.setSex(gender);
                interpreterData.setCountry(country);
                interpreterData.setName(Name);
                interpreterData.setPhoneNumber(PhoneNumber);
                interpreterData.setType("Interpreter");
                interpreterData.setStatus("Active");
                interpreterData.setMartialStatus(mMartialStatus);
                interpreterData.setJobDescription(job);
                interpreterData.setJoiningDate("5");

            }else {
                addNewUser.setUsername(Username);
                addNewUser.setPassword(Password);
                addNewUser.setConfirmPassword(confirmPassword);
                addNewUser.setAge(age);
                addNewUser.setSex(gender);
                addNewUser.setCountry(country);
                addNewUser.setName(Name);
                addNewUser.setPhoneNumber(PhoneNumber);
                addNewUser.setType("Client");
                addNewUser.setStatus("Active");
                addNewUser.setMartialStatus(mMartialStatus);
                addNewUser.setJobDescription(job);
                Log.d("AAA", "saveDataOnSharedPreference: "+ "stage save client");
            }
            return true;
        }
    }

    /**
     * The View parameter fits the signature Android uses for click handlers declared in layout
     * files.
     */
    public void goToLogin(View view) {
        Intent intent = new Intent(this, login.class);
        startActivity(intent);
    }

    public void goToMainActivityNotRegister(View view) {
        Intent intent = new Intent(this, MainActivityNotRegisted.class);
        startActivity(intent);
    }

    public void goToRegistrationStag2() {
        Intent myIntent = new Intent(this,RegistrationStageII.class);
        // Adding these two distinct flags equals OR-ing them: the new screen starts a fresh task
        // and earlier screens are cleared, so Back cannot return to this form.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Stage two receives the full number with dial code.
        myIntent.putExtra("phoneNumber",PhoneNumber);
        startActivity(myIntent);
        finish();
    }
}
