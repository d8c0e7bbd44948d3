/*
 * Robolectric tests of a client's dream screens: the under-work and answered lists, an answered
 * dream's detail page with its voice note and discussion chat, and the interpreter's side of that
 * chat. Fixtures are built through the app's API (adding a dream, assigning it to interpreter1,
 * writing an explanation) and through the Firebase Realtime Database "Audio" and "Chats" nodes.
 * Playback outcomes are scripted on ShadowMediaPlayer per data source. Firebase is not reset
 * between tests, so tests either clear a node or use a fresh key. laidOut measures and lays out
 * views by hand, so RecyclerView rows and pager pages exist before they are inspected.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.view.Improve_Plans;
import com.dravito.fsrhilmkapp.view.InterpreterChat;
import com.dravito.fsrhilmkapp.view.MainActivity;
import com.dravito.fsrhilmkapp.view.MyDreamDescription;
import com.dravito.fsrhilmkapp.view.MyDreams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MyDreamsTest extends AppTest {

    /**
     * Token of whoever logged in last, read from the app's saved session; null before any logIn.
     */
    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null);
    }

    /** Token and id of interpreter1, had through the app's API without touching the saved session. */
    private static String[] interpreter1() throws IOException {
        // Uses the password grant directly, so the saved session, possibly client1's, is left
        // untouched.
        String token = api().getToken("password", "interpreter1", "secret1").execute().body().getAccessToken();
        // Element 0 is interpreter1's bearer token, element 1 its user id.
        return new String[]{token, api().login("Bearer " + token).execute().body().getId()};
    }

    /** A dream of the logged-in client, sent and assigned to interpreter1 on the free plan. */
    private static long underWorkDream(String text, String interpreterId) throws IOException {
        DreamDesc desc = new DreamDesc();
        desc.setDescription(text);
        // The id the server returns is used to address this dream in the OData patch below.
        long id = api().addNewDream("Bearer " + token(), desc).execute().body().getId();
        PatchData patch = new PatchData();
        patch.setInterpretatorId(interpreterId);
        patch.setPathId("1");
        // The OData key segment Dreams(id) targets this one dream; the response is not checked, so
        // a failed patch shows up later as a wrong row count.
        api().patchDreamWithInterpreter("Bearer " + token(), "odata/Dreams(" + id + ")", patch).execute();
        return id;
    }

    /** Waits until the list shows n rows (laying it out as a frame would) and returns the row at index. */
    private static View row(RecyclerView list, int n, int index) {
        // Checks both laid-out children and the adapter count, so rows left from the previous tab
        // or not yet bound keep it waiting; index must be below n, and with n of 0 the returned
        // row is null.
        waitFor(() -> laidOut(list).getChildCount() == n && list.getAdapter().getItemCount() == n);
        return list.getChildAt(index);
    }

    /** Opens MyDreams, once its under-work tab is shown its answered tab, and the dream in the given row, as the user does. */
    private static Activity openAnsweredDream(int index) throws ClassNotFoundException {
        MyDreams myDreams = open(MyDreams.class);
        // Either the empty-list text or at least one row means the under-work tab has finished
        // loading.
        waitFor(() -> myDreams.findViewById(R.id.user_dreams_recycle_text_view).getVisibility() == View.VISIBLE
                || ((RecyclerView) myDreams.findViewById(R.id.user_dreams_recycle)).getAdapter().getItemCount() > 0);
        myDreams.findViewById(R.id.done_dreams_button).performClick();
        // Expects the answered tab to hold exactly two dreams; the intent the row click starts is
        // then launched as its own activity.
        row(myDreams.findViewById(R.id.user_dreams_recycle), 2, index).performClick();
        return open(nextScreen(myDreams));
    }

    /** Lays the screen out as a frame would (the pager makes its pages then) and returns it. */
    private static <V extends View> V laidOut(V window) {
        // Exact 1080 by 1920 specs give every call the same size, so RecyclerView binds the rows
        // that fit and the pager builds its pages.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return window;
    }

    /** Whether a row of the chat list shows the text, once laid out. */
    private static boolean shows(RecyclerView list, String message) {
        // The whole window is laid out so rows added since the last pass are attached; only
        // attached rows are searched, so a message scrolled out of view is not found.
        laidOut(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++)
            if (message.equals(text(list.getChildAt(i), R.id.message)))
                return true;
        return false;
    }

    @Test
    public void myDreamsShowsTabsWithCountsAndLikesSharesImprovesOpens() throws Exception {
        logIn("client1", "secret1");
        // The new dream goes to interpreter1's id and becomes the client's only under-work dream.
        long id = underWorkDream("رأيت نخلة في الصحراء", interpreter1()[1]);
        MyDreams screen = open(MyDreams.class);
        RecyclerView list = screen.findViewById(R.id.user_dreams_recycle);

        // One under-work row, the dream just added, with the chip count matching.
        View underWork = row(list, 1, 0);
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.not_done_chip_number));
        assertEquals("رأيت نخلة في الصحراء", text(underWork, R.id.dream_dicritpion));
        underWork.findViewById(R.id.improve_plan).performClick();
        Intent improve = nextScreen(screen);
        assertEquals(Improve_Plans.class.getName(), improve.getComponent().getClassName());
        // The improve screen receives the dream id as a string under DreamId.
        assertEquals(String.valueOf(id), improve.getStringExtra("DreamId"));

        screen.findViewById(R.id.done_dreams_button).performClick();
        // The answered tab lists two dreams; row 0 is dream 2, as the like filter, share link and
        // detail extra below all show.
        View answered = row(list, 2, 0);
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.done_number));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.ic_love).getVisibility());
        answered.findViewById(R.id.ic_love).performClick();
        // The row's count changes at once, while the server write is awaited below.
        assertEquals("1", text(answered, R.id.love_count));
        waitFor(() -> {
            try {
                // Reads dream 2 through an OData $filter; an IOException becomes an AssertionError
                // because the lambda cannot throw checked exceptions.
                return "1".equals(api().getFilteredDream(Collections.singletonMap("$filter", "id eq 2"))
                        .execute().body().getValue().get(0).getNumberOfLikes());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        answered.findViewById(R.id.ic_share).performClick();
        EditText link = ShadowDialog.getLatestDialog().findViewById(R.id.link_url);
        assertTrue(link.getText().toString().endsWith("2"));

        answered.performClick();
        Intent details = nextScreen(screen);
        assertEquals(MyDreamDescription.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("FromMyDreamsDreamId"));
    }

    @Test
    public void answeredDreamLeavesUnderWorkForAnswered() throws Exception {
        logIn("client1", "secret1");
        String[] interpreter = interpreter1();
        long id = underWorkDream("رأيت مطراً غزيراً", interpreter[1]);
        DreamDesc answer = new DreamDesc();
        answer.setExplanation("خير قادم");
        // The explanation is written with interpreter1's own token, element 0 of what
        // interpreter1() returned.
        api().explianDream("Bearer " + interpreter[0], "odata/Dreams(" + id + ")", answer).execute();

        MyDreams screen = open(MyDreams.class);
        RecyclerView list = screen.findViewById(R.id.user_dreams_recycle);
        waitFor(() -> screen.findViewById(R.id.user_dreams_recycle_text_view).getVisibility() == View.VISIBLE);
        // With n of 0 this waits for an empty under-work list and returns null, which is ignored.
        row(list, 0, 0);
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.not_done_chip_number));

        screen.findViewById(R.id.done_dreams_button).performClick();
        // The answered tab now holds three dreams, and row 0 is the one just answered.
        View newest = row(list, 3, 0);
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.done_number));
        assertEquals("رأيت مطراً غزيراً", text(newest, R.id.dream_dicritpion));
        // Answered rows hide the improve-plan button.
        assertEquals(View.GONE, newest.findViewById(R.id.improve_plan).getVisibility());

        screen.findViewById(R.id.under_work_dreams_button).performClick();
        // Switching back shows the answered dream is not listed under work again.
        row(list, 0, 0);
    }

    @Test
    public void myDreamDescriptionShowsDreamVoiceNoteAndSendsReplyToInterpreterChat() throws Exception {
        logIn("client1", "secret1");
        Message note = new Message();
        note.setSender("seed-client1");
        note.setReceiver("seed-interpreter1");
        note.setAudio("file:///voice-note.3gp");
        // Puts a voice note under Audio/2, the key of dream 2, so the detail page has one to show.
        FirebaseDatabase.getInstance().getReference().child("Audio").child("2").push().setValue(note);
        Activity screen = openAnsweredDream(0);

        View window = screen.getWindow().getDecorView();
        // Waits until the pager page with the chat box is built, the voice-note view is visible
        // and the interpreter's name has loaded.
        waitFor(() -> laidOut(window).findViewById(R.id.chat_fragment_edit_text) != null
                && window.findViewById(R.id.media5).getVisibility() == View.VISIBLE
                && "أحمد المفسر".equals(text(window, R.id.donedreamactivityname)));
        assertEquals("رأيت بيتاً جديداً بأبواب كثيرة", text(window, R.id.done_dream_dicritpion));
        assertEquals("بداية جديدة وأبواب خير", text(window, R.id.done_dream_interpreter_desc_fragment));

        // nanoTime makes the reply unique, since chat entries left by earlier runs stay in the
        // database.
        String reply = "شكراً على التفسير " + System.nanoTime();
        EditText box = window.findViewById(R.id.chat_fragment_edit_text);
        box.setText(reply);
        window.findViewById(R.id.chat_fragment_send).performClick();
        RecyclerView discussion = window.findViewById(R.id.chat_fragment_recycle);
        waitFor(() -> shows(discussion, reply));

        // Logging in again switches the saved session to interpreter1, whose chat screen is opened
        // on the same dream and client straight from an intent.
        logIn("interpreter1", "secret1");
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), InterpreterChat.class);
        chat.putExtra("FromInterpreterMainClientFireBaseId", "seed-client1");
        chat.putExtra("FromInterpreterMainDreamId", "2");
        // The dream owner is copied from the intent that started the client's detail page.
        chat.putExtra("FromInterpreterMainDreamOwner", screen.getIntent().getStringExtra("FromMyDreamsDreamOwner"));
        InterpreterChat interpreterChat = open(InterpreterChat.class, chat);
        waitFor(() -> shows(interpreterChat.findViewById(R.id.recyclerView), reply));
    }

    @Test
    public void emptyChatReplyIsNotSent() throws Exception {
        logIn("client1", "secret1");
        // Row 1 opens the second answered dream.
        View window = openAnsweredDream(1).getWindow().getDecorView();
        waitFor(() -> laidOut(window).findViewById(R.id.chat_fragment_edit_text) != null);
        RecyclerView discussion = window.findViewById(R.id.chat_fragment_recycle);
        // The count is taken before sending because the chat may already hold earlier messages.
        int before = discussion.getAdapter().getItemCount();
        EditText box = window.findViewById(R.id.chat_fragment_edit_text);
        box.setText("   ");
        window.findViewById(R.id.chat_fragment_send).performClick();
        // Runs pending main-thread work so a send would be reflected; a blank reply must only
        // clear the box and add no row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", box.getText().toString());
        assertEquals(before, discussion.getAdapter().getItemCount());
    }

    @Test
    public void answeredDreamKeepsItsInterpretationWhenRecreatedAfterAnUnansweredOneOpened() throws Exception {
        // The cast relies on a client's login leading to MainActivity.
        MainActivity home = (MainActivity) open(logIn("client1", "secret1"));
        underWorkDream("رأيت قمراً منيراً", interpreter1()[1]);
        // Row 0 of the home list is an answered dream; its page is kept as a controller so it can
        // be recreated later.
        row(home.findViewById(R.id.MainActivityRecyclerView), 2, 0).performClick();
        ActivityController<MyDreamDescription> answered = Robolectric.buildActivity(MyDreamDescription.class, nextScreen(home)).setup();
        waitFor(() -> laidOut(answered.get().getWindow().getDecorView()).findViewById(R.id.dream_done) != null);
        MyDreams myDreams = open(MyDreams.class);
        // MyDreams opens on the under-work tab, whose only row is the dream just added.
        row(myDreams.findViewById(R.id.user_dreams_recycle), 1, 0).performClick();
        View unanswered = open(nextScreen(myDreams)).getWindow().getDecorView();
        waitFor(() -> laidOut(unanswered).findViewById(R.id.dream_done) != null);
        assertEquals(View.GONE, unanswered.findViewById(R.id.dream_done).getVisibility());

        View window = answered.recreate().get().getWindow().getDecorView(); // as when the phone is turned
        waitFor(() -> laidOut(window).findViewById(R.id.dream_done) != null);
        // After recreation the page must still show its own answered state and interpretation, not
        // those of the unanswered dream opened in between.
        assertEquals(View.VISIBLE, window.findViewById(R.id.dream_done).getVisibility());
        assertEquals("بداية جديدة وأبواب خير", text(window, R.id.done_dream_interpreter_desc_fragment));
    }

    @Test
    public void dreamVoiceNoteWhoseFileIsGoneStaysStoppedAndTheSentOnePlays() throws Exception {
        logIn("client1", "secret1");
        DatabaseReference notes = FirebaseDatabase.getInstance().getReference().child("Audio").child("2");
        notes.setValue(null); // the database is not reset: drop what other tests left
        notes.push().setValue(voiceNote("seed-client1", "seed-interpreter1", "file:///gone-note.3gp"));
        // Registers a FileNotFoundException for this source, so preparing it fails the way a
        // missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///gone-note.3gp"), new FileNotFoundException("gone-note.3gp"));
        View window = openAnsweredDream(0).getWindow().getDecorView();
        View media = waitFor(() -> laidOut(window).findViewById(R.id.media5));
        waitFor(() -> media.getVisibility() == View.VISIBLE);
        // Tapping play on the missing file must leave play shown and pause hidden.
        media.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, media.findViewById(R.id.image_play).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.image_pause).getVisibility());

        // Two more notes arrive while the page is open; play must reach the playable one and not
        // the entry without audio.
        notes.push().setValue(voiceNote("seed-client1", "seed-interpreter1", "file:///sent-note.3gp"));
        notes.push().setValue(voiceNote("seed-client1", "seed-interpreter1", null)); // an entry without audio
        // MediaInfo(3000, 0) makes this source a 3000 ms clip that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sent-note.3gp"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Delivers the new database entries to the page before play is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        media.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, media.findViewById(R.id.image_pause).getVisibility());
    }

    @Test
    public void discussionVoiceNotesPlayAndPauseEachInItsOwnRow() throws Exception {
        logIn("client1", "secret1");
        String dream = String.valueOf(System.nanoTime()); // the database is not reset: a fresh chat
        DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child("Chats").child(dream);
        // Three notes from interpreter1 to the client, in push order; the third has a registered
        // failure.
        for (String note : new String[]{"file:///first-note.3gp", "file:///second-note.3gp", "file:///gone-note.3gp"})
            chat.push().setValue(voiceNote("seed-interpreter1", "seed-client1", note));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///first-note.3gp"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///second-note.3gp"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///gone-note.3gp"), new FileNotFoundException("gone-note.3gp"));
        // Opened straight from an intent with the fresh key as the dream id, so the discussion
        // holds only these three notes.
        View window = open(MyDreamDescription.class, new Intent()
                .putExtra("FromMyDreamsDreamId", dream).putExtra("FromMyDreamsUserDream", "رأيت طائراً")
                .putExtra("FromMyDreamsInterpreterFireBaseId", "seed-interpreter1")).getWindow().getDecorView();
        RecyclerView discussion = waitFor(() -> laidOut(window).findViewById(R.id.chat_fragment_recycle));
        // Each row call waits for all three rows and returns the one at its index.
        View first = row(discussion, 3, 0), second = row(discussion, 3, 1), gone = row(discussion, 3, 2);

        // The failing note stays on play.
        gone.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, gone.findViewById(R.id.image_play).getVisibility());
        first.findViewById(R.id.image_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.image_pause).getVisibility());
        // Play was pressed on the first row and then on the second; pausing the first must flip
        // only that row back to play and leave the second row's pause shown.
        first.findViewById(R.id.image_pause).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_play).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.image_pause).getVisibility());
    }

    @Test
    public void loveIconStaysOnForDreamsScrolledIntoALikedRow() throws Exception {
        logIn("client1", "secret1");
        String[] interpreter = interpreter1();
        DreamDesc answer = new DreamDesc();
        answer.setExplanation("خير إن شاء الله");
        // Twenty answered dreams plus the two seeded ones make 22, more rows than fit on screen.
        for (int i = 0; i < 20; i++) {
            long id = underWorkDream("حلم مفسر رقم " + i, interpreter[1]);
            api().explianDream("Bearer " + interpreter[0], "odata/Dreams(" + id + ")", answer).execute();
        }
        MyDreams screen = open(MyDreams.class);
        waitFor(() -> screen.findViewById(R.id.user_dreams_recycle_text_view).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.done_dreams_button).performClick();
        RecyclerView list = screen.findViewById(R.id.user_dreams_recycle);
        // 22 is the twenty added above plus the two seeded answered dreams.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        // Likes the dream at position 0 while it is on screen.
        laidOut(list).getChildAt(0).findViewById(R.id.ic_love).performClick();

        // scrolling down, the liked row's view comes back for other dreams, which can be liked
        for (int step = 0; step < 40; step++) {
            // Forty 150 px steps scroll 6000 px in all; each pass lays out again so recycled views
            // are rebound, and every row but position 0 must have its love icon enabled.
            list.scrollBy(0, 150);
            laidOut(list);
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAdapterPosition(list.getChildAt(i)) != 0)
                    assertTrue(list.getChildAt(i).findViewById(R.id.ic_love).isEnabled());
        }
        // Position 21 in the last visible row shows the scroll reached the final one of the 22
        // dreams.
        assertEquals(21, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void emptyTabShowsNoneOfThePreviousTabsDreams() throws Exception {
        logIn("client1", "secret1");
        MyDreams screen = open(MyDreams.class);
        waitFor(() -> screen.findViewById(R.id.user_dreams_recycle_text_view).getVisibility() == View.VISIBLE);
        RecyclerView list = screen.findViewById(R.id.user_dreams_recycle);
        screen.findViewById(R.id.done_dreams_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        screen.findViewById(R.id.under_work_dreams_button).performClick(); // client1 has none under work
        // The adapter must drop the answered rows when the new tab has none, and the empty-list
        // text must be shown.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_dreams_recycle_text_view).getVisibility());
    }

    /**
     * Builds a chat message with a fixed time string and the given audio, which may be null; the
     * third constructor argument is passed as null.
     */
    private static Message voiceNote(String sender, String receiver, String audio) {
        Message note = new Message(sender, receiver, null, "2024-01-01  10:00");
        note.setAudio(audio);
        return note;
    }
}
