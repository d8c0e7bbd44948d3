/*
 * Sends a typed message through ContactUsViewModel, together with profile fields saved in the
 * "userData" preferences. The result arrives as LiveData and is reported to the user with a toast.
 * sendMessageToServer and cancelMessage take a View, which is the form of layout click handlers.
 * The toolbar menu opens a report sheet, and the bottom navigation starts the main, send-dream or
 * profile screens.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.ContactUsBody;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.viewmodel.ContactUsViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Contact_us extends AppCompatActivity {
        BottomNavigationView bottomNavigationView;
        ContactUsViewModel contactUsViewModel;
        EditText messageEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar=findViewById(R.id.contact_us_toolbar);
        setSupportActionBar(toolbar);
        // The view model is scoped to this activity, and the activity is passed into it before any
        // message can be sent.
        contactUsViewModel = ViewModelProviders.of(this).get(ContactUsViewModel.class);
        contactUsViewModel.setContext(this);
        messageEditText=findViewById(R.id.contact_us_edit_text);
        bottomNavigationView = findViewById(R.id.contact_us_bottom_nav);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.user_main_menu:
                        startActivity(new Intent(Contact_us.this, MainActivity.class));
                        break;
                    case R.id.user_send_your_dream_menu:
                        startActivity(new Intent(Contact_us.this, SendYourDream.class));
                        break;
                    case R.id.user_profile_menu:
                        startActivity(new Intent(Contact_us.this, UserProfile.class));
                        break;
                }
                return true;
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.error_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the report sheet whichever menu item was selected, then lets super handle the item
        // as well.
        ReportBottomSheet sheet = new ReportBottomSheet();
        sheet.show(getSupportFragmentManager(), sheet.getTag());
        return super.onOptionsItemSelected(item);
    }
    public void sendMessageToServer(View view) {
        // Only a completely empty field is rejected; text made only of spaces is sent as typed.
        if(!messageEditText.getText().toString().isEmpty()) {
            // Missing values fall back as follows: token to null, name,
            // username and job to "No Name", and phone number to an empty string.
            SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
            String token = sharedPreferences.getString("token", null);
            String name = sharedPreferences.getString("name", "No Name");
            String phoneNumber = sharedPreferences.getString("phoneNumber", "");
            String username = sharedPreferences.getString("username", "No Name");
            String job = sharedPreferences.getString("job", "No Name");
            String message = messageEditText.getText().toString();
            ContactUsBody contactUsBody = new ContactUsBody();
            contactUsBody.setMessage(message);
            // The saved username is what goes into the email field.
            contactUsBody.setEmail(username);
            contactUsBody.setJobDescription(job);
            contactUsBody.setPhoneNumber(phoneNumber);
            contactUsBody.setName(name);
            // Every send adds a new observer tied to this activity's lifecycle, so the callback
            // stops once the activity is destroyed.
            contactUsViewModel.sendMessage(token, contactUsBody).observe(this, new Observer<ContactUsBody>() {
                @Override
                public void onChanged(ContactUsBody contactUsBody) {
                    // An empty messageId counts as a failed send; any other value counts as
                    // success.
                    if (contactUsBody.getMessageId().isEmpty())
                        Toast.makeText(Contact_us.this, "حصل خطأ أثناء إرسال الرسالة "
                                + ", تفقد جودة الإنترنت لديك " + "ثم حاول مجدداً",
                                Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(Contact_us.this, "" +
                                        "تم إرسال رسالتك بنجاح وسيتم الرد عليك في أسرع وقت ",
                                Toast.LENGTH_SHORT).show();
                    }
                    // The input is cleared after both success and failure.
                    messageEditText.setText("");
                }
            });
        }else{
            messageEditText.setError("قم بإدخال الرسالة");
        }
    }

    public void cancelMessage(View view) {
        // Starts MainActivity on top of this screen instead of finishing it, so this screen stays
        // in the back stack.
        startActivity(new Intent(this, MainActivity.class));
    }
}
