/*
 * Resets a forgotten password for the account whose session is saved on the device. After logging
 * in as client1, Reset_password_activity must match the typed username and phone against the saved
 * phoneNumber before it opens reset_passwordII, which sets the new password on the server. The
 * tests cover a full reset, a match made through the default country of an ar-rSA configuration,
 * and the field and mismatch errors on both screens.
 */
package com.dravito.fsrhilmkapp;

import static com.dravito.fsrhilmkapp.LaunchTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dravito.fsrhilmkapp.view.Reset_password_activity;
import com.dravito.fsrhilmkapp.view.reset_passwordII;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset for the account saved on this device. */
public class ResetPasswordTest extends AppTest {
    @Test
    public void savedAccountResetsItsPassword() throws Exception {
        logIn("client1", "secret1");
        // The saved phone holds the country code and the digits together. Its first four
        // characters are +966, and substring(4) gives the digits typed into the mobile field.
        String phone = session().getString("phoneNumber", null);
        assertEquals("+966", phone.substring(0, 4));

        Reset_password_activity screen = open(Reset_password_activity.class);
        // The picker's code has to match the saved phone's prefix. The next test gets that match
        // from the configured locale instead of from a pick.
        pickCountry(screen.findViewById(R.id.reset_password_ccp), "+966");
        ((EditText) screen.findViewById(R.id.reset_password_username_text)).setText("client1");
        ((EditText) screen.findViewById(R.id.reset_password_mobile_text)).setText(phone.substring(4));
        screen.findViewById(R.id.reset_password_button).performClick();

        reset_passwordII second = (reset_passwordII) open(nextScreen(screen));
        ((EditText) second.findViewById(R.id.reset_password_new_password)).setText("secret2");
        ((EditText) second.findViewById(R.id.reset_password_confirm_new)).setText("secret2");
        second.findViewById(R.id.reset_password_save_button).performClick();
        waitFor(() -> "تم إعادة تعيين كلمة المرور بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset, the token endpoint must refuse the old password with HTTP 400 and give
        // an access token for the new one.
        assertEquals(400, api().getToken("password", "client1", "secret1").execute().code());
        assertNotNull(api().getToken("password", "client1", "secret2").execute().body().getAccessToken());
    }

    @Test
    @Config(qualifiers = "ar-rSA") // a phone in Saudi Arabia: the picker starts on +966
    public void savedAccountMatchesWithTheDefaultCountry() {
        logIn("client1", "secret1");
        Reset_password_activity screen = open(Reset_password_activity.class);
        ((EditText) screen.findViewById(R.id.reset_password_username_text)).setText("client1");
        ((EditText) screen.findViewById(R.id.reset_password_mobile_text)).setText(session().getString("phoneNumber", null).substring(4));
        screen.findViewById(R.id.reset_password_button).performClick();
        // No country was picked here, so the match depends on the ar-rSA qualifiers making the
        // picker's default code +966.
        assertEquals(reset_passwordII.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void resetPasswordChecksItsFields() {
        logIn("client1", "secret1");
        Reset_password_activity screen = open(Reset_password_activity.class);
        EditText username = screen.findViewById(R.id.reset_password_username_text);
        EditText phone = screen.findViewById(R.id.reset_password_mobile_text);
        // The checks run in order. An empty username errors before the phone is looked at, then an
        // empty phone errors, and then a phone that differs from the saved one gives the mismatch
        // toast without starting a screen.
        screen.findViewById(R.id.reset_password_button).performClick();
        assertNotNull(username.getError());
        username.setText("client1");
        screen.findViewById(R.id.reset_password_button).performClick();
        assertNotNull(phone.getError());
        phone.setText("599999999");
        screen.findViewById(R.id.reset_password_button).performClick();
        assertEquals("نعتذر , البيانات المدخلة خاطئة , تأكد من صحة بياناتك ثم حاول مجدداً", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Opened with no extras, because only its own field checks run: first an empty new
        // password, then a confirmation that differs from it.
        reset_passwordII second = open(reset_passwordII.class);
        EditText newPassword = second.findViewById(R.id.reset_password_new_password);
        EditText confirm = second.findViewById(R.id.reset_password_confirm_new);
        second.findViewById(R.id.reset_password_save_button).performClick();
        assertNotNull(newPassword.getError());
        newPassword.setText("secret2");
        confirm.setText("secret3");
        second.findViewById(R.id.reset_password_save_button).performClick();
        assertNotNull(confirm.getError());
    }
}
