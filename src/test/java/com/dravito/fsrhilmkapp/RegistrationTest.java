/*
 * Drives the Registration and RegistrationStageII screens through five cases: a client signs up
 * and then logs in on an emptied session; an interpreter confirms the logged SMS code and ends up
 * stored in Firebase and known to the API; each form field is validated; a taken username is
 * refused; a wrong code is refused. All form input goes through fillAndSend, which depends on FORM
 * and the value arrays sharing one order. Results are read from the next started Intent, toasts,
 * field errors and the shared session preferences.
 */
package com.dravito.fsrhilmkapp;

import static com.dravito.fsrhilmkapp.LaunchTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravito.fsrhilmkapp.model.AdUs;
import com.dravito.fsrhilmkapp.view.MainActivity;
import com.dravito.fsrhilmkapp.view.MainActivityNotRegisted;
import com.dravito.fsrhilmkapp.view.Registration;
import com.dravito.fsrhilmkapp.view.RegistrationStageII;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Registration and phone verification. */
public class RegistrationTest extends AppTest {
    /**
     * Field ids in the order the tests pass their values. registrationChecksItsFields also uses
     * the index i to pick the field that must show an error, so row i of its forms has to break
     * field i.
     */
    private static final int[] FORM = {R.id.registertion_name_text, R.id.registertion_username_text,
            R.id.registertion_password_text, R.id.confirm_password_edit_text, R.id.registertion_mobile_text,
            R.id.age_edit_text, R.id.job_edit_text};

    /** Types the form's fields in FORM's order and presses the register button. */
    private static Registration fillAndSend(Registration screen, String... values) {
        // values needs at least FORM.length entries, or this throws
        // ArrayIndexOutOfBoundsException; any extra values are ignored.
        for (int i = 0; i < FORM.length; i++) ((EditText) screen.findViewById(FORM[i])).setText(values[i]);
        screen.findViewById(R.id.registertion_button).performClick();
        return screen;
    }

    @Test
    public void clientRegistersWithDefaultCountryAndLogsIn() {
        Registration screen = fillAndSend(open(Registration.class),
                "سامي", "sami9", "secret9", "secret9", "2025550101", "30", "مهندس");
        CountryCodePicker picker = screen.findViewById(R.id.ccp);
        Intent next = nextScreen(screen);
        assertEquals(RegistrationStageII.class.getName(), next.getComponent().getClassName());
        // No country was picked, so the number carried to stage II is the picker's default code
        // followed by the typed digits.
        assertEquals(picker.getDefaultCountryCodeWithPlus() + "2025550101", next.getStringExtra("phoneNumber"));

        session().edit().clear().apply(); // another device: nothing saved there
        // The type and country asserted next can only come back through this login, because the
        // session was emptied after registration.
        assertEquals(MainActivity.class.getName(), logIn("sami9", "secret9").getComponent().getClassName());
        assertEquals("Client", session().getString("type", null));
        assertEquals(picker.getDefaultCountryName(), session().getString("country", null));
    }

    @Test
    public void interpreterVerifiesPhoneByCode() throws Exception {
        String name = "مفسر " + UUID.randomUUID().toString().substring(0, 8); // the database is not reset
        Registration screen = open(Registration.class);
        screen.findViewById(R.id.interpreter_check_box).performClick();
        pickCountry(screen.findViewById(R.id.ccp), "+966");
        fillAndSend(screen, name, "mufassir9", "secret9", "secret9", "502025510", "45", "مفسر");
        Intent toStage = nextScreen(screen);
        // The picked +966 followed by the nine typed digits gives +966502025510.
        assertEquals("+966502025510", toStage.getStringExtra("phoneNumber"));
        RegistrationStageII stage = (RegistrationStageII) open(toStage);
        // Idling the main looper runs the stage's pending startup work, so a log entry under the
        // tag read next exists before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        // Only the latest entry under that tag is used, and its last six characters are typed as
        // the code.
        String text = sms.get(sms.size() - 1).msg;
        ((EditText) stage.findViewById(R.id.registertion2_confirm_number)).setText(text.substring(text.length() - 6));
        stage.findViewById(R.id.verify_text).performClick();

        assertEquals(MainActivityNotRegisted.class.getName(), nextScreen(stage).getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AdUs[] stored = new AdUs[1];
        // Reads the AdUs entry under the signed-in user's uid. The listener only stores the value,
        // and the assertion below reads it through waitFor.
        FirebaseDatabase.getInstance().getReference("AdUs").child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue(AdUs.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertEquals(name, waitFor(() -> stored[0]).getName());
        // The API login with the saved bearer token must return the same Firebase uid, which ties
        // the server account to the Firebase user.
        assertEquals(uid, api().login("Bearer " + session().getString("token", null)).execute().body().getFireBaseId());
    }

    @Test
    public void registrationChecksItsFields() {
        Registration screen = open(Registration.class);
        // Row i leaves field i invalid and keeps every other field valid: an empty name, a
        // non-Latin username, a five-character password, a mismatched confirmation, an empty
        // phone, an empty age and an empty job.
        String[][] forms = {
                {"", "sami9", "secret9", "secret9", "2025550101", "30", "مهندس"},
                {"سامي", "سامي", "secret9", "secret9", "2025550101", "30", "مهندس"},
                {"سامي", "sami9", "12345", "12345", "2025550101", "30", "مهندس"},
                {"سامي", "sami9", "secret9", "secret8", "2025550101", "30", "مهندس"},
                {"سامي", "sami9", "secret9", "secret9", "", "30", "مهندس"},
                {"سامي", "sami9", "secret9", "secret9", "2025550101", "", "مهندس"},
                {"سامي", "sami9", "secret9", "secret9", "2025550101", "30", ""}};
        for (int i = 0; i < forms.length; i++) {
            fillAndSend(screen, forms[i]);
            // For row i only field i's error is asserted, and its message text is not checked.
            assertNotNull("field " + i, ((EditText) screen.findViewById(FORM[i])).getError());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After all seven rejected sends, and once pending main-looper work has run, no activity
        // may have started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void takenUsernameIsRefused() {
        Registration screen = fillAndSend(open(Registration.class),
                "سامي", "client1", "secret9", "secret9", "2025550101", "30", "مهندس");
        // client1 already exists, so the toast for a taken name or phone is expected and no screen
        // may open.
        waitFor(() -> "هذا الاسم او رقم الجوال مسجل به مسبقاً بواسطة شخص اخر".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        RegistrationStageII stage = open(RegistrationStageII.class,
                new Intent().putExtra("phoneNumber", "+12025550103"));
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = stage.findViewById(R.id.registertion2_confirm_number);
        // A click with an empty code must only set an error on the code field.
        stage.findViewById(R.id.verify_text).performClick();
        assertNotNull(code.getError());
        // This code must be refused with the wrong-code toast, and no screen may start.
        code.setText("12345");
        stage.findViewById(R.id.verify_text).performClick();
        waitFor(() -> "الكود خاطئ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(stage).getNextStartedActivity());
    }
}
