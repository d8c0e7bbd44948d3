package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import com.dravito.fsrhilmkapp.model.APIServes;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.view.Improve_Plans;
import com.dravito.fsrhilmkapp.view.InterpreterChat;
import com.dravito.fsrhilmkapp.view.MyDreamDescription;
import com.dravito.fsrhilmkapp.view.MyDreams;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MyDreamsTest extends AppTest {

    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).getString("token", null);
    }

    /** Token and id of interpreter1, had through the app's API without touching the saved session. */
    private static String[] interpreter1() throws IOException {
        String token = api().getToken("password", "interpreter1", "secret1").execute().body().getAccessToken();
        return new String[]{token, api().login("Bearer " + token).execute().body().getId()};
    }

    /** A dream of the logged-in client, sent and assigned to interpreter1 on the free plan. */
    private static long underWorkDream(String text, String interpreterId) throws IOException {
        DreamDesc desc = new DreamDesc();
        desc.setDescription(text);
        long id = api().addNewDream("Bearer " + token(), desc).execute().body().getId();
        PatchData patch = new PatchData();
        patch.setInterpretatorId(interpreterId);
        patch.setPathId("1");
        api().patchDreamWithInterpreter("Bearer " + token(), "odata/Dreams(" + id + ")", patch).execute();
        return id;
    }

    /** Waits until the list shows n rows (laying it out as a frame would) and returns the row at index. */
    private static View row(RecyclerView list, int n, int index) {
        waitFor(() -> laidOut(list).getChildCount() == n && list.getAdapter().getItemCount() == n);
        return list.getChildAt(index);
    }

    /** Opens MyDreams, its answered tab, and the dream in the given row, as the user does. */
    private static Activity openAnsweredDream(int index) throws ClassNotFoundException {
        MyDreams myDreams = open(MyDreams.class);
        myDreams.findViewById(R.id.done_dreams_button).performClick();
        row(myDreams.findViewById(R.id.user_dreams_recycle), 2, index).performClick();
        return open(nextScreen(myDreams));
    }

    /** Lays the screen out as a frame would (the pager makes its pages then) and returns it. */
    private static <V extends View> V laidOut(V window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return window;
    }

    /** Whether a row of the chat list shows the text, once laid out. */
    private static boolean shows(RecyclerView list, String message) {
        laidOut(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++)
            if (message.equals(text(list.getChildAt(i), R.id.message)))
                return true;
        return false;
    }

    @Test
    public void myDreamsShowsTabsWithCountsAndLikesSharesImprovesOpens() throws Exception {
        logIn("client1", "secret1");
        long id = underWorkDream("رأيت نخلة في الصحراء", interpreter1()[1]);
        MyDreams screen = open(MyDreams.class);
        RecyclerView list = screen.findViewById(R.id.user_dreams_recycle);

        View underWork = row(list, 1, 0);
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.not_done_chip_number));
        assertEquals("رأيت نخلة في الصحراء", text(underWork, R.id.dream_dicritpion));
        underWork.findViewById(R.id.improve_plan).performClick();
        Intent improve = nextScreen(screen);
        assertEquals(Improve_Plans.class.getName(), improve.getComponent().getClassName());
        assertEquals(String.valueOf(id), improve.getStringExtra("DreamId"));

        screen.findViewById(R.id.done_dreams_button).performClick();
        View answered = row(list, 2, 0);
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.done_number));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.ic_love).getVisibility());
        answered.findViewById(R.id.ic_love).performClick();
        assertEquals("1", text(answered, R.id.love_count));
        waitFor(() -> {
            try {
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
        api().explianDream("Bearer " + interpreter[0], "odata/Dreams(" + id + ")", answer).execute();

        MyDreams screen = open(MyDreams.class);
        RecyclerView list = screen.findViewById(R.id.user_dreams_recycle);
        waitFor(() -> screen.findViewById(R.id.user_dreams_recycle_text_view).getVisibility() == View.VISIBLE);
        row(list, 0, 0);
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.not_done_chip_number));

        screen.findViewById(R.id.done_dreams_button).performClick();
        View newest = row(list, 3, 0);
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.done_number));
        assertEquals("رأيت مطراً غزيراً", text(newest, R.id.dream_dicritpion));
        assertEquals(View.GONE, newest.findViewById(R.id.improve_plan).getVisibility());

        screen.findViewById(R.id.under_work_dreams_button).performClick();
        row(list, 0, 0);
    }

    @Test
    public void myDreamDescriptionShowsDreamVoiceNoteAndSendsReplyToInterpreterChat() throws Exception {
        logIn("client1", "secret1");
        Message note = new Message();
        note.setSender("seed-client1");
        note.setReceiver("seed-interpreter1");
        note.setAudio("file:///voice-note.3gp");
        FirebaseDatabase.getInstance().getReference().child("Audio").child("2").push().setValue(note);
        Activity screen = openAnsweredDream(0);

        View window = screen.getWindow().getDecorView();
        waitFor(() -> laidOut(window).findViewById(R.id.chat_fragment_edit_text) != null
                && window.findViewById(R.id.media5).getVisibility() == View.VISIBLE
                && "أحمد المفسر".equals(text(window, R.id.donedreamactivityname)));
        assertEquals("رأيت بيتاً جديداً بأبواب كثيرة", text(window, R.id.done_dream_dicritpion));
        assertEquals("بداية جديدة وأبواب خير", text(window, R.id.done_dream_interpreter_desc_fragment));

        String reply = "شكراً على التفسير " + System.nanoTime();
        EditText box = window.findViewById(R.id.chat_fragment_edit_text);
        box.setText(reply);
        window.findViewById(R.id.chat_fragment_send).performClick();
        RecyclerView discussion = window.findViewById(R.id.chat_fragment_recycle);
        waitFor(() -> shows(discussion, reply));

        logIn("interpreter1", "secret1");
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), InterpreterChat.class);
        chat.putExtra("FromInterpreterMainClientFireBaseId", "seed-client1");
        chat.putExtra("FromInterpreterMainDreamId", "2");
        chat.putExtra("FromInterpreterMainDreamOwner", screen.getIntent().getStringExtra("FromMyDreamsDreamOwner"));
        InterpreterChat interpreterChat = open(InterpreterChat.class, chat);
        waitFor(() -> shows(interpreterChat.findViewById(R.id.recyclerView), reply));
    }

    @Test
    public void emptyChatReplyIsNotSent() throws Exception {
        logIn("client1", "secret1");
        View window = openAnsweredDream(1).getWindow().getDecorView();
        waitFor(() -> laidOut(window).findViewById(R.id.chat_fragment_edit_text) != null);
        RecyclerView discussion = window.findViewById(R.id.chat_fragment_recycle);
        int before = discussion.getAdapter().getItemCount();
        EditText box = window.findViewById(R.id.chat_fragment_edit_text);
        box.setText("   ");
        window.findViewById(R.id.chat_fragment_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", box.getText().toString());
        assertEquals(before, discussion.getAdapter().getItemCount());
    }
}
