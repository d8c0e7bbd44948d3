/*
 * Drives the client and interpreter profile screens end to end: each test signs in, edits fields,
 * taps save and waits for the success toast, then reopens the screen to see the edits come back.
 * The client test also fetches the saved record straight from the server through NetworkUtils.
 * That check shows the screen sends sex and status as English words while showing them in Arabic.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.view.Interpreter_profile_Edit;
import com.dravito.fsrhilmkapp.view.UserProfile;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserProfileTest extends AppTest {

    /**
     * A view under that id that is not an EditText fails at the caller with ClassCastException.
     */
    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void userProfileShowsAndUpdatesTheAccount() throws Exception {
        logIn("client1", "secret1");
        UserProfile screen = open(UserProfile.class);
        assertEquals("سارة", field(screen, R.id.user_profile_name_text).getText().toString());
        assertEquals("ذكر", field(screen, R.id.user_profile_sex_edit_text).getText().toString());
        assertEquals("متزوج", field(screen, R.id.user_profile_status_edit_text).getText().toString());

        field(screen, R.id.user_profile_name_text).setText("سارة علي");
        field(screen, R.id.user_profile_sex_edit_text).setText("أنثى");
        field(screen, R.id.user_profile_status_edit_text).setText("أعزب");
        ArrayList<View> save = new ArrayList<>();
        // The save control is found by its shown text, matching any view whose text contains it;
        // get(0) throws IndexOutOfBoundsException if none matches.
        screen.getWindow().getDecorView().findViewsWithText(save, "حفظ التعديلات", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        // equals makes the match exact, trailing space included, so this waits until exactly that
        // toast is the latest one.
        waitFor(() -> "تم تعديل البيانات بنجاح ".equals(ShadowToast.getTextOfLatestToast()));

        String token = screen.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null);
        String id = screen.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("id", null);
        // Reads past the screen: the Arabic for female and single entered above must reach the
        // server as Female and Single.
        InterpreterData held = NetworkUtils.getsInstance().getNetworkRequests()
                .getSingleInterpreterData("Bearer " + token, id).execute().body();
        assertEquals("سارة علي", held.getName());
        assertEquals("Female", held.getSex());
        assertEquals("Single", held.getMartialStatus());

        UserProfile again = open(UserProfile.class);
        assertEquals("سارة علي", field(again, R.id.user_profile_name_text).getText().toString());
        assertEquals("أنثى", field(again, R.id.user_profile_sex_edit_text).getText().toString());
        assertEquals("أعزب", field(again, R.id.user_profile_status_edit_text).getText().toString());
    }

    @Test
    public void interpreterProfileKeepsStatusAndGenderAcrossSaves() {
        logIn("interpreter1", "secret1");
        Interpreter_profile_Edit screen = open(Interpreter_profile_Edit.class);
        assertEquals("ذكر", field(screen, R.id.interpreter_profile_sex_edit_text).getText().toString());
        // Sets the status to the Arabic for widowed and leaves sex untouched, so the reopened
        // screen shows whether a save keeps both.
        field(screen, R.id.interpreter_profile_status_edit_text).setText("أرمل");
        screen.findViewById(R.id.interpreter_profile_save_button).performClick();
        waitFor(() -> "تم تعديل البيانات بنجاح".equals(ShadowToast.getTextOfLatestToast()));

        Interpreter_profile_Edit again = open(Interpreter_profile_Edit.class);
        assertEquals("ذكر", field(again, R.id.interpreter_profile_sex_edit_text).getText().toString());
        assertEquals("أرمل", field(again, R.id.interpreter_profile_status_edit_text).getText().toString());
    }
}
