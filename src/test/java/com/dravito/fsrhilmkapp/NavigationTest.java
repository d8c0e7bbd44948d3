/*
 * Taps link buttons on the login, registration, phone-verification, home, contact and
 * interpreter-profile screens and checks which activity each one starts, using AppTest's open,
 * logIn and nextScreen helpers. The screens are grouped by session. The sign-in screens run with
 * no login, the home and contact screens run after logging in as client1, and the profile editor
 * runs after logging in as interpreter1. Each logIn must therefore come before the screens that
 * need that account.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dravito.fsrhilmkapp.view.All_InterpreterActivity;
import com.dravito.fsrhilmkapp.view.Contact_us;
import com.dravito.fsrhilmkapp.view.InterpreterMainWindow;
import com.dravito.fsrhilmkapp.view.Interpreter_profile_Edit;
import com.dravito.fsrhilmkapp.view.MainActivity;
import com.dravito.fsrhilmkapp.view.MainActivityNotRegisted;
import com.dravito.fsrhilmkapp.view.Registration;
import com.dravito.fsrhilmkapp.view.RegistrationStageII;
import com.dravito.fsrhilmkapp.view.Reset_password_activity;
import com.dravito.fsrhilmkapp.view.SendYourDream;
import com.dravito.fsrhilmkapp.view.Who_us;
import com.dravito.fsrhilmkapp.view.login;

import org.junit.Test;

/** The link buttons that the other tests don't tap: each reaches its handler and its screen. */
public class NavigationTest extends AppTest {
    /**
     * Clicks the view with the given id on a screen that is already open, then compares class
     * names with the Intent that nextScreen returns. The Intent carries only the component's class
     * name, not a Class object. If the id is missing from the layout, findViewById returns null
     * and the click throws.
     */
    private static void leadsTo(Activity screen, int button, Class<? extends Activity> expected) {
        screen.findViewById(button).performClick();
        assertEquals(expected.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void linkButtonsOpenTheirScreens() {
        login loginScreen = open(login.class);
        leadsTo(loginScreen, R.id.login_forgot_password, Reset_password_activity.class);
        leadsTo(loginScreen, R.id.login_sign_up, Registration.class);
        leadsTo(loginScreen, R.id.login_verify_phone, RegistrationStageII.class);
        leadsTo(loginScreen, R.id.login_as_guest, MainActivityNotRegisted.class);
        Registration registration = open(Registration.class);
        leadsTo(registration, R.id.registertion_login_link, login.class);
        leadsTo(registration, R.id.registertion_guest_link, MainActivityNotRegisted.class);
        leadsTo(open(RegistrationStageII.class), R.id.registertion2_login_link, login.class);

        logIn("client1", "secret1");
        MainActivity home = open(MainActivity.class);
        leadsTo(home, R.id.main_send_dream_button, SendYourDream.class);
        leadsTo(home, R.id.main_interpreters_button, All_InterpreterActivity.class);
        leadsTo(home, R.id.main_who_us_button, Who_us.class);
        leadsTo(open(Contact_us.class), R.id.contact_us_cancel_button, MainActivity.class);

        logIn("interpreter1", "secret1");
        leadsTo(open(Interpreter_profile_Edit.class), R.id.interpreter_profile_main_button, InterpreterMainWindow.class);
    }
}
