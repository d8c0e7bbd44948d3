/*
 * Checks a user's identity before a password reset. The entered username and phone number are
 * compared with the "username" and "phoneNumber" values saved in the "userData" preferences, and
 * reset_passwordII opens when both match. The phone number is built from the country code chosen
 * in the picker followed by the trimmed digits. The options menu opens a report bottom sheet.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class Reset_password_activity extends AppCompatActivity {

    EditText userNameEditText;
    EditText phoneNumberEditText;
    CountryCodePicker countryCodePicker;
    Button check;
    private String phoneCodeWithPlus;

    private String phoneNumber;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        setSupportActionBar(findViewById(R.id.reset_password_toolbar));

        check = findViewById(R.id.reset_password_button);
        userNameEditText = findViewById(R.id.reset_password_username_text);
        phoneNumberEditText = findViewById(R.id.reset_password_mobile_text);
        countryCodePicker = findViewById(R.id.reset_password_ccp);
        // The picker's default code applies until the user picks another country; the listener
        // then keeps the prefix current.
        phoneCodeWithPlus = countryCodePicker.getDefaultCountryCodeWithPlus();
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {

                phoneCodeWithPlus = "+" + selectedCountry.getPhoneCode();
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInputs())
                    matchValues();
            }
        });


    }

    /**
     * Returns true only when both fields are filled, and as a side effect sets userName and
     * phoneNumber, which matchValues reads, so it must run first. Example: a code of "+44" and an
     * input of " 7700900123 " give "+447700900123".
     */
    private boolean checkInputs() {
        if (userNameEditText.getText().toString().isEmpty()) {
            userNameEditText.setError("قم بإدخال الإسم من فضلك");
        } else if (phoneNumberEditText.getText().toString().isEmpty())
            phoneNumberEditText.setError("قم بإدخال الإسم من فضلك");
        else {
            // The name is kept untrimmed while the phone digits are trimmed, so stray spaces in
            // the name make the comparison fail.
            userName = userNameEditText.getText().toString();

            phoneNumber = phoneCodeWithPlus + phoneNumberEditText.getText().toString().trim();

            return true;
        }
        return false;
    }


    private void matchValues() {
        // Entered values are the receivers, so a missing stored value makes equalsIgnoreCase
        // return false and the mismatch toast is shown.
        if (userName.equalsIgnoreCase(getSharedPreferences("userData", MODE_PRIVATE).
                getString("username", null))
                && phoneNumber.equalsIgnoreCase(getSharedPreferences("userData", MODE_PRIVATE).
                getString("phoneNumber", null))) {
            startActivity(new Intent(this, reset_passwordII.class));


        } else {
            Toast.makeText(this,
                    "نعتذر , البيانات المدخلة خاطئة , تأكد من صحة بياناتك ثم حاول مجدداً",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the error item is handled; other items fall through to the default behaviour.
        if (item.getItemId() == R.id.error_item) {
            ReportBottomSheet bottomSheet = new ReportBottomSheet();
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        }

        return super.onOptionsItemSelected(item);
    }
}
