/*
 * Exercises the dream flow against the API and Firebase: recording, playing and deleting a voice
 * note and writing the description on SendYourDream, picking an interpreter on
 * All_InterpreterActivity, choosing a plan on InterpreterProfileForUsers, paying on PaymentGate,
 * moving a dream to another plan on Improve_Plans, and listing an interpreter's answered dreams.
 * Most tests log in as client1, create a dream through api(), drive the screens, and then read the
 * dream back with getFilteredDream to check its interpreter and plan. The helpers at the bottom
 * find tabs, rows, dialogs and views by their text, and speak writes the bytes a recording would
 * hold.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.view.All_InterpreterActivity;
import com.dravito.fsrhilmkapp.view.Improve_Plans;
import com.dravito.fsrhilmkapp.view.InterpreterDoneDreamsForUsers;
import com.dravito.fsrhilmkapp.view.InterpreterProfileForUsers;
import com.dravito.fsrhilmkapp.view.MainActivity;
import com.dravito.fsrhilmkapp.view.MyDreamDescription;
import com.dravito.fsrhilmkapp.view.MyDreams;
import com.dravito.fsrhilmkapp.view.PaymentGate;
import com.dravito.fsrhilmkapp.view.SendDreamFromInterpreter;
import com.dravito.fsrhilmkapp.view.SendYourDream;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.PaymentGateway;

/** Sending a dream, choosing an interpreter and plan, paying, improving a plan. */
public class SendDreamTest extends AppTest {
    /**
     * nameUUIDFromBytes builds a name-based UUID, so the same string gives the same id on every
     * run. The tests expect the server to hold interpreter1 under this id.
     */
    private static final String INTERPRETER1 = UUID.nameUUIDFromBytes("interpreter1".getBytes()).toString();

    @Test
    public void sendYourDreamRecordsPlaysDeletesAndSends() throws Exception {
        logIn("client1", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SendYourDream screen = open(SendYourDream.class);
        View mic = screen.findViewById(R.id.image_recored1);
        touch(mic, MotionEvent.ACTION_DOWN); // the first touch finds the permissions granted
        touch(mic, MotionEvent.ACTION_UP);
        touch(mic, MotionEvent.ACTION_DOWN); // held: recording
        speak(screen);
        touch(mic, MotionEvent.ACTION_UP);
        // Releasing the mic ends the recording, and the player panel media3 must become visible
        // once the recording is kept.
        waitFor(() -> screen.findViewById(R.id.media3).getVisibility() == View.VISIBLE);
        String url = screen.getSharedPreferences("audioUri", Context.MODE_PRIVATE).getString("audio", null);
        File stored = new File(Uri.parse(url).getPath());
        assertTrue(stored.getPath().contains("storage-standin"));
        // The recording's URI is kept in the audioUri preferences, and the file it points to must
        // hold exactly the two bytes that speak wrote.
        assertEquals(2, stored.length());

        // Registers a 4000 ms duration for this URL with ShadowMediaPlayer, so that the player can
        // prepare and report progress for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        screen.findViewById(R.id.image_play3).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_pause3).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("2:4", ((TextView) screen.findViewById(R.id.record_text)).getText().toString());
        screen.findViewById(R.id.image_pause3).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_play3).getVisibility());
        SeekBar seek = screen.findViewById(R.id.seekBar3);
        int before = seek.getProgress();
        // A D-pad right key moves the SeekBar by its key step, so the progress read right
        // afterwards must differ from the value before.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int sought = seek.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNotEquals(before, sought);
        assertEquals(sought, seek.getProgress()); // the bar follows the player, which moved there

        screen.findViewById(R.id.image_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.media3).getVisibility() == View.GONE);
        assertFalse(stored.exists());

        ((CheckBox) screen.findViewById(R.id.send_dream_for_another_checkbox)).setChecked(true);
        Dialog owner = ShadowDialog.getLatestDialog();
        ((EditText) owner.findViewById(R.id.dialog_status)).setText("أعزب");
        ((EditText) owner.findViewById(R.id.dialog_sex)).setText("ذكر");
        ((EditText) owner.findViewById(R.id.dialog_age)).setText("30");
        owner.findViewById(R.id.dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText description = screen.findViewById(R.id.dream_dicritpion_form_direct_user);
        description.append("رأيت قمراً");
        // Clicks the button by its visible text. By this point the dream exists on the server, and
        // its id travels in the dreamId extra.
        clickText(screen, "اختر المفسر");
        Intent next = nextScreen(screen);
        assertEquals(All_InterpreterActivity.class.getName(), next.getComponent().getClassName());
        // Each prefix line is a label, a colon and the value, followed by a newline; the typed
        // text comes after the last line.
        assertEquals("الحالة الإجتماعية:أعزب\nالجنس:ذكر\nالعمر :30\nرأيت قمراً",
                dreamOnServer(next.getStringExtra("dreamId")).getDescription());
    }

    @Test
    public void dreamChosenFromInterpreterListIsAssignedOnServer() throws Exception {
        logIn("client1", "secret1");
        // The dream is created through the API first, and only its id and text are handed to the
        // list screen.
        String dreamId = newDream("رأيت نخلة عالية");
        String note = "file:///tmp/note-" + UUID.randomUUID() + ".3gp"; // as SendYourDream leaves a recording
        // A random file URI in audioUri makes the voice note sent below unique, so the Firebase
        // read later can pick out this run's note from any earlier ones.
        RuntimeEnvironment.getApplication().getSharedPreferences("audioUri", Context.MODE_PRIVATE).edit().putString("audio", note).apply();
        All_InterpreterActivity list = open(All_InterpreterActivity.class, new Intent()
                .putExtra("dreamId", dreamId).putExtra("dreamDesc", "رأيت نخلة عالية"));
        TabLayout tabs = list.findViewById(R.id.interpreterTabLayout);
        // There are three tabs, and the third lists every interpreter; tab 0 must hold exactly one
        // row.
        assertEquals(3, tabs.getTabCount());
        assertEquals("جميع المفسرين", tabs.getTabAt(2).getText().toString());
        View row = row(tab(list, 0), 0);
        assertEquals(1, tab(list, 0).getAdapter().getItemCount());
        assertEquals("أحمد المفسر", ((TextView) row.findViewById(R.id.interpreter_name)).getText().toString());
        row(tab(list, 2), 1); // all: the online and the offline interpreter

        row.findViewById(R.id.allinterpreter_recycle_done_dreams).performClick();
        Intent doneDreams = nextScreen(list);
        assertEquals(InterpreterDoneDreamsForUsers.class.getName(), doneDreams.getComponent().getClassName());
        assertEquals(INTERPRETER1, doneDreams.getStringExtra("InterpreterIdFromAllInterpreters"));

        row.findViewById(R.id.send_to_interpreter_from_all_interpreter).performClick();
        InterpreterProfileForUsers profile = (InterpreterProfileForUsers) open(nextScreen(list));
        assertEquals("أحمد المفسر", ((TextView) profile.findViewById(R.id.intperpreter_profile_for_user_name)).getText().toString());
        RecyclerView plans = profile.findViewById(R.id.plans_recycler);
        View freePlan = row(plans, 0);
        // The interpreter offers three plans. Row 0 is the free plan, which assigns the dream at
        // once without going through PaymentGate.
        assertEquals(3, plans.getAdapter().getItemCount());
        freePlan.performClick();
        Dialog success = successDialog();
        Value dream = dreamOnServer(dreamId);
        assertEquals(INTERPRETER1, dream.getInterpretatorId());
        // The free plan is path 1; the paid plan in the later tests is path 2.
        assertEquals(1, dream.getPathId());
        List<Message> notes = new ArrayList<>();
        // Collects every child under Audio/dreamId. The note saved earlier must arrive there
        // addressed to interpreter1's Firebase id.
        FirebaseDatabase.getInstance().getReference().child("Audio").child(dreamId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) notes.add(child.getValue(Message.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> notes.stream().anyMatch(m -> note.equals(m.getAudio()) && "seed-interpreter1".equals(m.getReceiver())));
        // Tapping the dialog's picture ends the flow on MainActivity.
        success.findViewById(R.id.dialog_picture).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(profile).getComponent().getClassName());
    }

    @Test
    public void guestOpensInterpreterListButSendsNothing() {
        // The DontShow extra opens the list as a guest, so sending is refused with a toast and no
        // screen starts.
        All_InterpreterActivity list = open(All_InterpreterActivity.class, new Intent().putExtra("DontShow", "DontShow"));
        row(tab(list, 0), 0).findViewById(R.id.send_to_interpreter_from_all_interpreter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("عليك التسجيل أولاً قبل إرسال أي حلم ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planPickedWithNoDreamOpensSendDreamFromInterpreterWhichSendsAndAssigns() throws Exception {
        logIn("client1", "secret1");
        // With no dreamId extra there is no dream yet, so picking a plan opens
        // SendDreamFromInterpreter to write one.
        InterpreterProfileForUsers profile = open(InterpreterProfileForUsers.class, profileIntent(null));
        row(profile.findViewById(R.id.plans_recycler), 0).performClick();
        Intent next = nextScreen(profile);
        assertEquals(SendDreamFromInterpreter.class.getName(), next.getComponent().getClassName());
        SendDreamFromInterpreter send = (SendDreamFromInterpreter) open(next);
        assertEquals("أحمد المفسر", ((TextView) send.findViewById(R.id.send_dream_interpreter_name)).getText().toString());
        ((EditText) send.findViewById(R.id.send_dream_from_interpreter_text)).setText("رأيت مطراً غزيراً");
        clickText(send, "إرسال الرؤية");
        successDialog();
        // The sent dream's id is not exposed to the test, so the dream is taken as the last of
        // client1's dreams.
        Value dream = latestDreamOfClient();
        assertEquals("رأيت مطراً غزيراً", dream.getDescription());
        assertEquals(INTERPRETER1, dream.getInterpretatorId());
        assertEquals(1, dream.getPathId());
    }

    @Test
    public void paidPlanEndsUnpaidAndTheDreamStaysUnassigned() throws Exception {
        logIn("client1", "secret1");
        String dreamId = newDream("رأيت سفينة");
        InterpreterProfileForUsers profile = open(InterpreterProfileForUsers.class, profileIntent(dreamId));
        row(profile.findViewById(R.id.plans_recycler), 1).performClick();
        Intent toGate = nextScreen(profile);
        // Row 1 is the paid plan, and its cost of 5.0 is carried to PaymentGate in the cost extra.
        assertEquals(5.0, toGate.getDoubleExtra("cost", 0), 0);
        PaymentGate gate = (PaymentGate) open(toGate);
        payWithValidCard(gate);
        waitFor(gate::isFinishing);
        // answersPaid is not set in this test, and the gate must finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
        // The profile receives the gate's result through receiveResult. A cancelled payment must
        // leave the dream's interpreter null.
        shadowOf(profile).receiveResult(toGate, Activity.RESULT_CANCELED, shadowOf(gate).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dreamOnServer(dreamId).getInterpretatorId());
    }

    @Test
    public void paymentGateChecksCardFieldsBeforeSending() {
        logIn("client1", "secret1");
        PaymentGate gate = open(PaymentGate.class, paymentIntent("1"));
        EditText number = gate.findViewById(R.id.card_number_edit_text);
        EditText cvv = gate.findViewById(R.id.card_cvv_edit_text);
        EditText year = gate.findViewById(R.id.card_expire_edit_text);
        EditText month = gate.findViewById(R.id.card_expire_month_edit_text);
        // The fields are checked in order, and each failing value is fixed before the next one is
        // tried: a 15-digit number, a two-digit CVV, a one-digit year, then an empty month.
        number.setText("411111111111111");
        clickText(gate, "ادفع");
        assertNotNull(number.getError());
        number.setText("4111111111111111");
        cvv.setText("12");
        clickText(gate, "ادفع");
        assertNotNull(cvv.getError());
        cvv.setText("123");
        year.setText("3");
        clickText(gate, "ادفع");
        assertNotNull(year.getError());
        year.setText("30");
        clickText(gate, "ادفع");
        assertNotNull(month.getError());
        // None of these failures may close the gate.
        assertFalse(gate.isFinishing());
    }

    @Test
    public void paidPlanAssignsTheDreamOnlyOnceTheGatewaySaysPaid() throws Exception {
        logIn("client1", "secret1");
        String dreamId = newDream("رأيت جبلاً");
        InterpreterProfileForUsers profile = open(InterpreterProfileForUsers.class, profileIntent(dreamId));
        row(profile.findViewById(R.id.plans_recycler), 1).performClick();
        Intent toGate = nextScreen(profile);
        assertEquals(PaymentGate.class.getName(), toGate.getComponent().getClassName());
        PaymentGateway.answersPaid = true; // test-only switch of the gateway stand-in
        PaymentGate gate = (PaymentGate) open(toGate);
        payWithValidCard(gate);
        // With the paid answer the gate finishes with RESULT_OK. Passing that result to the
        // profile assigns the dream to interpreter1 on plan 2.
        waitFor(gate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        shadowOf(profile).receiveResult(toGate, Activity.RESULT_OK, shadowOf(gate).getResultIntent());
        successDialog();
        Value dream = dreamOnServer(dreamId);
        assertEquals(INTERPRETER1, dream.getInterpretatorId());
        assertEquals(2, dream.getPathId());
    }

    @Test
    public void emptyDreamIsRefused() throws Exception {
        logIn("client1", "secret1");
        SendYourDream screen = open(SendYourDream.class);
        clickText(screen, "اختر المفسر");
        assertEquals("قم بإدخال الرؤية", ShadowToast.getTextOfLatestToast());
        SendDreamFromInterpreter send = open(SendDreamFromInterpreter.class, new Intent()
                .putExtra("interpreterIdFormMaim", INTERPRETER1).putExtra("planId", 1L).putExtra("cost", 0.0));
        // Both screens refuse an empty description with the same toast. Resetting here clears the
        // first toast, so the second check cannot pass on the first screen's message.
        ShadowToast.reset();
        clickText(send, "إرسال الرؤية");
        assertEquals("قم بإدخال الرؤية", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // client1's dream count must stay at two, since neither refused send may create a dream.
        assertEquals(2, clientDreams().size());
    }

    @Test
    public void improvePlansMovesTheDreamToTheChosenPlan() throws Exception {
        logIn("client1", "secret1");
        String dreamId = newDream("رأيت طائراً أبيض");
        PatchData paid = new PatchData();
        // The dream is first put on plan 3 with interpreter1 through the API, which gives the
        // improve screen a plan to move it from.
        paid.setPathId("3");
        paid.setInterpretatorId(INTERPRETER1);
        api().patchDreamWithInterpreter(bearer(), "odata/Dreams(" + dreamId + ")", paid).execute();
        Improve_Plans improve = open(Improve_Plans.class, new Intent()
                .putExtra("DreamId", dreamId).putExtra("interpreterId", INTERPRETER1));
        row(improve.findViewById(R.id.improve_plans_recycle), 0).performClick();
        Dialog success = successDialog();
        // Row 0 on the improve screen is plan 1, so the dream's path goes from 3 to 1.
        assertEquals(1, dreamOnServer(dreamId).getPathId());
        success.findViewById(R.id.dialog_picture).performClick();
        assertEquals(MyDreams.class.getName(), nextScreen(improve).getComponent().getClassName());
    }

    @Test
    public void interpreterDoneDreamsListsThatInterpretersAnsweredDreams() {
        InterpreterDoneDreamsForUsers screen = open(InterpreterDoneDreamsForUsers.class, new Intent()
                .putExtra("InterpreterIdFromAllInterpreters", INTERPRETER1)
                .putExtra("InterpreterNameFromAllInterpreters", "أحمد المفسر"));
        RecyclerView list = screen.findViewById(R.id.all_dreams_for_user_fragment);
        View first = row(list, 0);
        // interpreter1 must have two answered dreams. The first row's description and the
        // interpretation sent in the extra are values the test expects the server to hold.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("رأيت بيتاً جديداً بأبواب كثيرة", ((TextView) first.findViewById(R.id.dream_dicritpion)).getText().toString());
        first.performClick();
        Intent next = nextScreen(screen);
        assertEquals(MyDreamDescription.class.getName(), next.getComponent().getClassName());
        assertEquals("بداية جديدة وأبواب خير", next.getStringExtra("FromInterpreterDoneUsersInterpreterDesc"));
    }

    // --- helpers ---

    /** The extras that AllActiveInterpreterFragment gives the profile of interpreter1. */
    private static Intent profileIntent(String dreamId) {
        Intent intent = new Intent().putExtra("name", "أحمد المفسر").putExtra("interpreterID", INTERPRETER1)
                .putExtra("interpreterFireBaseId", "seed-interpreter1").putExtra("numberOfDoneDreams", "2");
        // Without a dreamId the profile has no dream, and picking a plan leads to
        // SendDreamFromInterpreter. With one, the dream id and a placeholder description are
        // passed along.
        return dreamId == null ? intent : intent.putExtra("dreamId", dreamId).putExtra("dreamDesc", "-");
    }

    /** The extras that a paid plan (plan 2, 5.0) gives PaymentGate. */
    private static Intent paymentIntent(String dreamId) {
        return new Intent().putExtra("cost", 5.0).putExtra("planId", "2")
                .putExtra("interpreterId", INTERPRETER1).putExtra("dreamId", dreamId);
    }

    private static void payWithValidCard(PaymentGate gate) throws Exception {
        // the gateway's invoice must be open before the card can be paid
        Field key = PaymentGate.class.getDeclaredField("invoiceKey");
        key.setAccessible(true);
        waitFor(() -> {
            try {
                return key.get(gate);
            } catch (IllegalAccessException e) {
                // Turns the checked access exception into an AssertionError, because the lambda
                // cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        });
        ((EditText) gate.findViewById(R.id.card_number_edit_text)).setText("4111111111111111");
        ((EditText) gate.findViewById(R.id.card_cvv_edit_text)).setText("123");
        ((EditText) gate.findViewById(R.id.card_expire_edit_text)).setText("30");
        ((EditText) gate.findViewById(R.id.card_expire_month_edit_text)).setText("12");
        clickText(gate, "ادفع");
    }

    /** The dialog that ends a sent or assigned dream, once it shows. */
    private static Dialog successDialog() {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog that contains dialog_picture counts. Any other latest dialog,
            // or no dialog at all, yields null.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_picture) != null ? dialog : null;
        });
    }

    private static RecyclerView tab(FragmentActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.all_interpreter_pager);
        // Selecting the page and idling the looper lets the pager create that fragment.
        // instantiateItem then returns the page for the index, and that page's view holds the
        // list.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return page.getView().findViewById(R.id.all_active_interpreter_recycle);
    }

    /** Clicks the view that shows that text, as a user taps a button. */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches; if none matches, this throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private static String bearer() {
        // Uses the token saved in the userData preferences, so API calls run as the logged-in
        // account. With no saved token, the header becomes "Bearer null".
        return "Bearer " + RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null);
    }

    private static String newDream(String text) throws IOException {
        DreamDesc desc = new DreamDesc();
        desc.setDescription(text);
        // Creates the dream through the API and returns its numeric id as text, for use in OData
        // keys and filters.
        return String.valueOf(api().addNewDream(bearer(), desc).execute().body().getId());
    }

    private static Value dreamOnServer(String id) throws IOException {
        // An OData filter on id; get(0) throws if the server returns no match.
        return api().getFilteredDream(Collections.singletonMap("$filter", "id eq " + id)).execute().body().getValue().get(0);
    }

    private static List<Value> clientDreams() throws IOException {
        // Creator is compared with client1's name-based UUID, built the same way as INTERPRETER1.
        String client = UUID.nameUUIDFromBytes("client1".getBytes()).toString();
        return api().getFilteredDream(Collections.singletonMap("$filter", "Creator eq '" + client + "'"))
                .execute().body().getValue();
    }

    private static Value latestDreamOfClient() throws IOException {
        List<Value> dreams = clientDreams();
        // Takes the last entry in the order the server lists client1's dreams; an empty list
        // throws.
        return dreams.get(dreams.size() - 1);
    }

    @Test
    public void forAnotherPersonPrefixComesAndGoesWithTheCheckbox() throws Exception {
        logIn("client1", "secret1");
        SendYourDream screen = open(SendYourDream.class);
        CheckBox other = screen.findViewById(R.id.send_dream_for_another_checkbox);
        EditText description = screen.findViewById(R.id.dream_dicritpion_form_direct_user);
        // Each check opens the owner dialog. Unchecking removes the whole prefix, and checking
        // again takes fresh values.
        other.performClick();
        fillOwner("أعزب", "ذكر", "30");
        assertTrue(other.isChecked());
        assertEquals("الحالة الإجتماعية:أعزب\nالجنس:ذكر\nالعمر :30\n", description.getText().toString());
        other.performClick();
        // Unchecking leaves the field empty here because no dream text has been typed yet.
        assertEquals("", description.getText().toString());
        other.performClick();
        fillOwner("متزوج", "أنثى", "25");
        description.append("رأيت بحراً");
        assertEquals("الحالة الإجتماعية:متزوج\nالجنس:أنثى\nالعمر :25\nرأيت بحراً", description.getText().toString());
    }

    @Test
    public void voiceNoteSeekBarStopsAtTheEndAndOnClose() throws Exception {
        logIn("client1", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built through a controller rather than open, so the test can pause, stop and destroy the
        // screen itself.
        ActivityController<SendYourDream> controller = Robolectric.buildActivity(SendYourDream.class).setup();
        SendYourDream screen = controller.get();
        View mic = screen.findViewById(R.id.image_recored1);
        touch(mic, MotionEvent.ACTION_DOWN);
        touch(mic, MotionEvent.ACTION_UP);
        touch(mic, MotionEvent.ACTION_DOWN);
        speak(screen);
        touch(mic, MotionEvent.ACTION_UP);
        waitFor(() -> screen.findViewById(R.id.media3).getVisibility() == View.VISIBLE);
        String url = screen.getSharedPreferences("audioUri", Context.MODE_PRIVATE).getString("audio", null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so that after the screen closes each one
        // can be checked for END state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        screen.findViewById(R.id.image_play3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the 2 s note ends
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_play3).getVisibility());
        // A next scheduled time of zero means the main looper holds no pending task, so no
        // periodic seek-bar update is left after the 2 s note ends.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the bar stops
        // Playing again creates a second player. Closing the screen mid-play must stop its updates
        // too.
        screen.findViewById(R.id.image_play3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Two players were created, one per play, and each must reach END state, which a
        // MediaPlayer enters only after release.
        assertEquals(2, players.size());
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Stands in for the microphone, which the shadow recorder lacks: stores a recording where the recorder writes. */
    private static void speak(SendYourDream screen) throws IOException {
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "recorder");
        // Writes two bytes at the recorder's output path, which matches the file length asserted
        // after recording.
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[]{7, 7});
    }

    /** Fills the "for another person" dialog that the checkbox opens and confirms it. */
    private static void fillOwner(String status, String sex, String age) {
        Dialog owner = ShadowDialog.getLatestDialog();
        ((EditText) owner.findViewById(R.id.dialog_status)).setText(status);
        ((EditText) owner.findViewById(R.id.dialog_sex)).setText(sex);
        ((EditText) owner.findViewById(R.id.dialog_age)).setText(age);
        owner.findViewById(R.id.dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
