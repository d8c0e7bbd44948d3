/*
 * Checks the contact form end to end. The user reaches it from Who_us by the button's visible
 * text, and the server's message ids tell whether a message was stored. nextMessageId posts a
 * probe message and reads the id it is given, so a message the screen stored moves that id from 1
 * to 2.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dravito.fsrhilmkapp.model.ContactUsBody;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.view.Contact_us;
import com.dravito.fsrhilmkapp.view.Who_us;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends AppTest {

    /** Goes from Who_us to Contact_us by its button, as the user does. */
    private static Contact_us openContactUs() throws Exception {
        Who_us whoUs = open(Who_us.class);
        ArrayList<View> button = new ArrayList<>();
        // The button is found by its visible text in the decor view; get(0) throws if no view
        // carries that text.
        whoUs.getWindow().getDecorView().findViewsWithText(button, "تواصل معنا", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        Intent next = nextScreen(whoUs);
        assertEquals(Contact_us.class.getName(), next.getComponent().getClassName());
        return open(Contact_us.class, next);
    }

    /** The id the server gives the next message it stores (one more than the messages it holds). */
    private static String nextMessageId(String token) throws IOException {
        ContactUsBody probe = new ContactUsBody();
        probe.setMessage("probe");
        // The probe is stored too, so it has to come last in a test. The id is read from the
        // response body.
        return NetworkUtils.getsInstance().getNetworkRequests().sendMessage("Bearer " + token, probe)
                .execute().body().getMessageId();
    }

    @Test
    public void contactUsSendsMessageThatServerStores() throws Exception {
        logIn("client1", "secret1");
        Contact_us screen = openContactUs();
        EditText message = screen.findViewById(R.id.contact_us_edit_text);
        message.setText("التطبيق رائع، شكراً لكم");
        screen.findViewById(R.id.contact_us_send_button).performClick();
        // The send is asynchronous, so the test waits for the success toast before checking that
        // the field was cleared.
        waitFor(() -> "تم إرسال رسالتك بنجاح وسيتم الرد عليك في أسرع وقت ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
        // The probe gets 2 because the screen's message took 1. It is sent with the token the
        // login stored in userData.
        assertEquals("2", nextMessageId(screen.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null)));
    }

    @Test
    public void emptyContactMessageIsRefused() throws Exception {
        logIn("client1", "secret1");
        Contact_us screen = openContactUs();
        EditText message = screen.findViewById(R.id.contact_us_edit_text);
        message.setText("");
        screen.findViewById(R.id.contact_us_send_button).performClick();
        // Idles the looper so any queued send would have run before the checks that none happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(message.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        // An id of 1 shows the empty message never reached the server.
        assertEquals("1", nextMessageId(screen.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null)));
    }
}
