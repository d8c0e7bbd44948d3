/*
 * Robolectric tests of app start-up and login against the app's API. Each test seeds or reads the
 * "userData" preferences through session(), drives the splash or login screen, and checks which
 * activity starts next and what the session and server then hold. splashLeadsTo() advances the
 * splash timer on the paused main looper and reads the intent it started, so the session has to be
 * set before it is called. Results that arrive later, such as a refreshed token, toasts and
 * observer callbacks, are awaited with waitFor rather than asserted at once.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dravito.fsrhilmkapp.model.Reset_password_Data;
import com.dravito.fsrhilmkapp.model.TempResponseDataObserver;
import com.dravito.fsrhilmkapp.view.InterpreterMainWindow;
import com.dravito.fsrhilmkapp.view.Interpreter_profile_Edit;
import com.dravito.fsrhilmkapp.view.MainActivity;
import com.dravito.fsrhilmkapp.view.MainActivityNotRegisted;
import com.dravito.fsrhilmkapp.view.Splach;
import com.dravito.fsrhilmkapp.view.login;
import com.dravito.fsrhilmkapp.viewmodel.LoginViewModel;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch (the splash routes by the saved session) and log in. */
public class LaunchTest extends AppTest {
    /**
     * Each call fetches the preferences file anew, so a key applied in a test is seen by the next
     * screen launched.
     */
    static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /**
     * Opens the splash, lets its timer run out and returns the screen it leads to; the finished
     * splash is then destroyed, as Android does.
     */
    private static String splashLeadsTo() {
        ActivityController<Splach> splash = Robolectric.buildActivity(Splach.class).setup();
        // The main looper is paused, so the splash's delayed navigation only runs when the clock
        // is advanced; the isFinishing check that follows confirms it fired within these five
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // nextScreen is given the finished splash, and the component of that intent names the
        // activity the splash chose.
        return nextScreen(splash.get()).getComponent().getClassName();
    }

    @Test
    public void registeredInterpreterLaunchesToHomeWithFreshToken() throws IOException {
        logIn("interpreter1", "secret1");
        // Kept so the refreshed token can be told apart from the one logIn saved.
        String oldToken = session().getString("token", null);
        assertEquals(InterpreterMainWindow.class.getName(), splashLeadsTo());
        // The lambda yields null while the stored token still equals the old one, so waitFor
        // returns only after a new token has been saved; oldToken must be non-null here or equals
        // throws.
        String token = waitFor(() -> oldToken.equals(session().getString("token", null)) ? null : session().getString("token", null));
        // Shows that the new token works: the API's login call with it returns the same user id
        // the session holds.
        assertEquals(session().getString("id", null), api().login("Bearer " + token).execute().body().getId());
    }

    @Test
    public void splashRoutesEachOtherSession() {
        // With no saved session the splash goes to login; each later edit adds one key: a client
        // goes to MainActivity, an interpreter without isRegisted back to login, and a registered
        // one to the profile editor.
        assertEquals(login.class.getName(), splashLeadsTo());
        session().edit().putString("type", "Client").apply();
        assertEquals(MainActivity.class.getName(), splashLeadsTo());
        session().edit().putString("type", "Interpreter").apply();
        assertEquals(login.class.getName(), splashLeadsTo());
        session().edit().putBoolean("isRegisted", true).apply();
        assertEquals(Interpreter_profile_Edit.class.getName(), splashLeadsTo());
    }

    @Test
    public void interpreterHomeLoadsWithAnExpiredToken() {
        logIn("interpreter1", "secret1");
        // Replaces the token with one the server rejects; the home screen must still load its
        // request list.
        session().edit().putString("token", "expired").apply();
        InterpreterMainWindow home = open(InterpreterMainWindow.class);
        // interpreter1 has no open requests
        waitFor(() -> home.findViewById(R.id.no_interpreter_requsets_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void interpreterLogsInAndIsSetActive() throws IOException {
        assertEquals(InterpreterMainWindow.class.getName(), logIn("interpreter2", "secret1").getComponent().getClassName());
        SharedPreferences s = session();
        assertEquals("Interpreter", s.getString("type", null));
        assertTrue(s.getBoolean("isRegisted", false));
        // Reads the interpreter's status back from the server to confirm that login marked the
        // account Active.
        assertEquals("Active", api().getSingleInterpreterData("Bearer " + s.getString("token", null),
                s.getString("id", null)).execute().body().getStatus());
    }

    @Test
    public void disabledInterpreterIsTurnedAway() throws IOException {
        assertEquals(MainActivityNotRegisted.class.getName(), logIn("interpreter3", "secret1").getComponent().getClassName());
        assertEquals("نأسف تم تعطيل حسابك من قبل الإدارة", ShadowToast.getTextOfLatestToast());
        SharedPreferences s = session();
        // The default of true makes this fail if the key is absent, so login must have written
        // false explicitly.
        assertFalse(s.getBoolean("isRegisted", true));
        assertEquals("notActive", api().getSingleInterpreterData("Bearer " + s.getString("token", null),
                s.getString("id", null)).execute().body().getStatus());
    }

    @Test
    public void loginRefusesMissingOrWrongCredentials() {
        login screen = open(login.class);
        EditText username = screen.findViewById(R.id.login_username);
        EditText password = screen.findViewById(R.id.login_password);
        // Both fields are empty here, so the click should flag the username field.
        screen.findViewById(R.id.login_button).performClick();
        assertNotNull(username.getError());
        username.setText("client1");
        password.setText("short");
        screen.findViewById(R.id.login_button).performClick();
        assertNotNull(password.getError());
        // No dialog has opened, so neither invalid attempt got past the screen's own checks.
        assertNull(ShadowDialog.getLatestDialog());

        // A well-formed but wrong password passes the local checks and is refused with a toast; no
        // screen starts and no token is stored.
        password.setText("secret2");
        screen.findViewById(R.id.login_button).performClick();
        waitFor(() -> "خطأ في اسم المستخدم أو كلمة المرور".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(session().getString("token", null));
    }

    @Test
    public void oldPasswordNoLongerLogsInAfterItChanged() throws IOException {
        logIn("client1", "secret1");
        // Changes client1's password from secret1 to secret2 through the API; the old one is then
        // tried through the login screen.
        api().resetPassword("Bearer " + session().getString("token", null),
                new Reset_password_Data("secret1", "secret2", "secret2")).execute();
        login screen = open(login.class);
        ((EditText) screen.findViewById(R.id.login_username)).setText("client1");
        ((EditText) screen.findViewById(R.id.login_password)).setText("secret1");
        screen.findViewById(R.id.login_button).performClick();
        waitFor(() -> "خطأ في اسم المستخدم أو كلمة المرور".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsNotReportedAsUserData() {
        // Calls the view model directly with a token the server rejects, without going through any
        // screen.
        TempResponseDataObserver reply = new LoginViewModel(RuntimeEnvironment.getApplication()).sendLoginRequest("expired");
        String[] message = new String[1];
        // A lambda can only write through an effectively final holder, so the observer stores the
        // message in a one-element array.
        reply.addObserver((o, arg) -> message[0] = reply.getMessage());
        // waitFor returns the message once the observer has stored it; the rejected token must
        // surface as the connection-error text, and the null response data confirms no user data
        // came back.
        assertEquals("حدث خطأ أثناء الإتصال بالسيرفر , تأكد من جودة الإنترنت لديك ", waitFor(() -> message[0]));
        assertNull(reply.getTempResponseData());
    }
}
