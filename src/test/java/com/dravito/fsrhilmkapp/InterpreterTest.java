/*
 * Drives the interpreter's screens under Robolectric against the same server and a Firebase
 * Realtime Database that is not cleared between tests. Dreams are created and assigned through the
 * app's API calls, and chat and voice messages are pushed directly under Chats or Audio keyed by
 * dream id. The screens are then checked for what they show and for what they write back to the
 * server or the database. Playback and recording are faked through ShadowMediaPlayer settings and
 * files written where the recorder points, and the Gallery provider answers the image picker.
 * Tests that need an empty chat use a nanoTime id or clear the dream's nodes first.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravito.fsrhilmkapp.model.AllInterpretResponse;
import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.Message;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.view.InterpreterChat;
import com.dravito.fsrhilmkapp.view.InterpreterDoneDreams;
import com.dravito.fsrhilmkapp.view.InterpreterMainWindow;
import com.dravito.fsrhilmkapp.view.InterpreterRequests;
import com.dravito.fsrhilmkapp.view.Interpreter_profile_Edit;
import com.dravito.fsrhilmkapp.view.MyDreamDescription;
import com.dravito.fsrhilmkapp.view.login;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The interpreter's home, requests, chat, answered dreams and profile. */
public class InterpreterTest extends AppTest {

    /**
     * The home's statistics show one client and two answered dreams, and a refresh lists the newer
     * of two requests first. The second tab keeps only dreams that have chat messages. The
     * toolbar's first child logs out, marking the interpreter notActive on the server and removing
     * the stored token.
     */
    @Test
    public void homeShowsStatisticsChatsNavigatesAndLogsOut() throws Exception {
        long dream = sendDreamToInterpreter1("رأيت طائراً أبيض");
        // Seeds one chat message under the dream; that message is what puts the dream on the
        // second tab.
        talk(String.valueOf(dream), "seed-client1", "seed-interpreter1", "هل من جديد؟");
        InterpreterMainWindow home = (InterpreterMainWindow) open(logIn("interpreter1", "secret1"));
        TextView clients = home.findViewById(R.id.clients_text_view);
        // The clients label gains its line break only once the count is filled in.
        waitFor(() -> clients.getText().toString().contains("\n"));
        assertEquals("العملاء\n1", clients.getText().toString());
        assertEquals("أحلام مفسرة\n2", ((TextView) home.findViewById(R.id.interpreter_done_dreams)).getText().toString());
        RecyclerView list = home.findViewById(R.id.InterpreterDreamsOnMain);
        assertEquals("رأيت طائراً أبيض", text(row(list, 0), R.id.dream_dicritpion));

        sendDreamToInterpreter1("رأيت جبلاً أخضر"); // arrives while the screen is open: a pull refreshes
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                home.findViewById(R.id.interpreter_swipe_to_refresh), "mListener")).onRefresh();
        // Two requests now, with the newer one at row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("رأيت جبلاً أخضر", text(row(list, 0), R.id.dream_dicritpion));

        ((TabLayout) home.findViewById(R.id.InterpreterOrderTab)).getTabAt(1).select();
        waitFor(() -> list.getAdapter().getItemCount() == 1); // only the dream with messages
        row(list, 0).performClick();
        // The chat is started with the dream id and the client's Firebase id, which matches the
        // seeded message's sender.
        Intent chat = nextScreen(home);
        assertEquals(InterpreterChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(dream), chat.getStringExtra("FromInterpreterMainDreamId"));
        assertEquals("seed-client1", chat.getStringExtra("FromInterpreterMainClientFireBaseId"));

        // Each bottom item starts its own screen, so the started intent is read after each
        // selection.
        BottomNavigationView nav = home.findViewById(R.id.interpreterBottomNav);
        nav.setSelectedItemId(R.id.interpreter_dreams_menu);
        assertEquals(InterpreterDoneDreams.class.getName(), nextScreen(home).getComponent().getClassName());
        nav.setSelectedItemId(R.id.interpreter_profile);
        assertEquals(Interpreter_profile_Edit.class.getName(), nextScreen(home).getComponent().getClassName());

        ((Toolbar) home.findViewById(R.id.interpreter_main_window_toolbar)).getChildAt(0).performClick();
        assertEquals(login.class.getName(), nextScreen(home).getComponent().getClassName());
        // Logging out writes notActive to the server and removes the token from userData.
        assertEquals("notActive", interpreter1().getStatus());
        assertNull(home.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("token", null));
    }

    /**
     * A voice note pushed under Audio for the dream shows on the request screen, and the owner's
     * profile loads asynchronously. Answering writes Done and the explanation to the server and
     * shows a dialog with a picture.
     */
    @Test
    public void requestShowsOwnerPlaysVoiceNoteAndIsAnswered() throws Exception {
        long dream = sendDreamToInterpreter1("رأيت نهراً جارياً");
        // Three bytes are enough, because playback is faked and playableFiles checks only that the
        // file exists.
        File note = File.createTempFile("note", ".3gp");
        Files.write(note.toPath(), new byte[]{1, 2, 3});
        Message voice = new Message(); // as InterpreterProfileForUsers leaves the client's voice note
        voice.setSender("seed-client1");
        voice.setReceiver("seed-interpreter1");
        voice.setAudio(Uri.fromFile(note).toString());
        FirebaseDatabase.getInstance().getReference().child("Audio").child(String.valueOf(dream)).push().setValue(voice);
        InterpreterMainWindow home = (InterpreterMainWindow) open(logIn("interpreter1", "secret1"));
        row(home.findViewById(R.id.InterpreterDreamsOnMain), 0).performClick();
        InterpreterRequests request = (InterpreterRequests) open(nextScreen(home));
        // The description comes from the intent at once, while the owner's name and age arrive
        // with the profile request.
        assertEquals("رأيت نهراً جارياً", text(request.getWindow().getDecorView(), R.id.done_dream_request_discription));
        waitFor(() -> "سارة".equals(text(request.getWindow().getDecorView(), R.id.done_dream_request_name)));
        assertEquals("40", text(request.getWindow().getDecorView(), R.id.done_dream_request_age));

        // Installed before playing so the player finds the stored file playable, with a 3000 ms
        // length.
        playableFiles();
        waitFor(() -> request.findViewById(R.id.media).getVisibility() == View.VISIBLE);
        request.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, request.findViewById(R.id.image_pause).getVisibility());

        ((EditText) request.findViewById(R.id.done_dream_request_desc)).setText("خير وبركة");
        request.findViewById(R.id.finalButton).performClick();
        // The result dialog, identified by its picture view, signals that the answer request has
        // completed before the server is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_picture) != null);
        Value answered = dreamOnServer(dream);
        assertEquals("Done", answered.getStatus());
        assertEquals("خير وبركة", answered.getExplanation());
    }

    /**
     * A text the interpreter sends appears in the chat and on the client's screen for the same
     * dream. A voice note recorded while the mic is held is uploaded, its local file deleted, and
     * it plays from its row.
     */
    @Test
    public void chatCarriesTextToClientAndVoiceNotes() throws Exception {
        String dream = String.valueOf(System.nanoTime()); // the database is not reset: a fresh chat
        logIn("interpreter1", "secret1");
        // The chat intent makes client1 the owner, with the seed-client1 Firebase id.
        InterpreterChat chat = open(InterpreterChat.class, chatIntent(dream));
        waitFor(() -> "سارة".equals(text(chat.getWindow().getDecorView(), R.id.chat_dreamactivityname)));
        ((EditText) chat.findViewById(R.id.edit_messege)).setText("ما لون الطائر؟");
        chat.findViewById(R.id.image_send).performClick();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        assertEquals("ما لون الطائر؟", text(row(messages, 0), R.id.message));

        // Logging in again as client1 lets the same test open the client's side of the dream.
        logIn("client1", "secret1");
        MyDreamDescription discussion = open(MyDreamDescription.class, new Intent()
                .putExtra("FromMyDreamsDreamId", dream).putExtra("FromMyDreamsUserDream", "رأيت طائراً")
                .putExtra("FromMyDreamsInterpreterFireBaseId", "seed-interpreter1"));
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            discussion.getWindow().getDecorView().findViewsWithText(found, "ما لون الطائر؟", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });

        // Both permissions are granted before the mic is pressed, since recording needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View mic = chat.findViewById(R.id.image_recored);
        // Down starts the recorder, speak writes the file the recorder would have produced, and up
        // sends it.
        touch(mic, MotionEvent.ACTION_DOWN);
        File recording = speak(chat);
        touch(mic, MotionEvent.ACTION_UP);
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        // The local recording is deleted once it has been sent.
        assertFalse(recording.exists());
        playableFiles();
        View voice = row(messages, 1);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.media).getVisibility());
        voice.findViewById(R.id.image_play).performClick(); // last: the note plays on
        assertEquals(View.VISIBLE, voice.findViewById(R.id.image_pause).getVisibility());
    }

    /**
     * interpreter1's answered dreams are the two the server starts with. Sorting makes the check
     * independent of order, and a row opens the request screen with the explanation passed along.
     */
    @Test
    public void ownAnsweredDreamsAreListed() throws Exception {
        logIn("interpreter1", "secret1");
        InterpreterDoneDreams done = open(InterpreterDoneDreams.class);
        RecyclerView list = done.findViewById(R.id.InterpreterAllDoneDreams);
        View first = row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        ArrayList<String> shown = new ArrayList<>();
        shown.add(text(first, R.id.dream_dicritpion));
        shown.add(text(row(list, 1), R.id.dream_dicritpion));
        Collections.sort(shown);
        assertEquals("[رأيت أنني أطير فوق بحر واسع, رأيت بيتاً جديداً بأبواب كثيرة]", shown.toString());
        first.performClick();
        Intent answered = nextScreen(done);
        assertEquals(InterpreterRequests.class.getName(), answered.getComponent().getClassName());
        assertNotNull(answered.getStringExtra("FromInterpreterMainExplanation"));
    }

    /**
     * NATIVE graphics give real Bitmap encoding and decoding, which the PNG that Gallery serves
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditUploadsPictureAndUpdatesServer() throws Exception {
        logIn("interpreter1", "secret1");
        Interpreter_profile_Edit edit = open(Interpreter_profile_Edit.class);
        assertEquals("أحمد المفسر", text(edit.getWindow().getDecorView(), R.id.Interpreter_profile_name_text));
        edit.findViewById(R.id.getImage).performClick();
        // A permission is requested first. The grant is then delivered by hand with request code 5
        // for both storage permissions, after which the screen starts a chooser for a result.
        assertNotNull(shadowOf(edit).getLastRequestedPermission());
        edit.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Registers Gallery under the authority gallery, so the content URI returned as the pick
        // resolves to its PNG.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

        ((EditText) edit.findViewById(R.id.Interpreter_profile_name_text)).setText("أحمد الجديد");
        edit.findViewById(R.id.interpreter_profile_save_button).performClick();
        // The stored picture id and name appear only after the upload and the profile update
        // finish, and the server must then hold the same picture id.
        String picture = waitFor(() -> edit.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("pictureId", null));
        waitFor(() -> "أحمد الجديد".equals(edit.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("name", null)));
        assertEquals("أحمد الجديد", interpreter1().getName());
        assertEquals(picture, interpreter1().getPictureId());
        assertEquals("Male", interpreter1().getSex()); // the server's form, not the word shown
        assertEquals("Married", interpreter1().getMartialStatus());
    }

    /**
     * Each field in turn gets a bad value, and save must set an error on it: an empty name, an
     * empty range, abc12 as password and 7 as job. The good value is restored and the error
     * cleared so the next field is checked on its own.
     */
    @Test
    public void profileEditRefusesBadFields() throws Exception {
        logIn("interpreter1", "secret1");
        Interpreter_profile_Edit edit = open(Interpreter_profile_Edit.class);
        int[] fields = {R.id.Interpreter_profile_name_text, R.id.interpreter_range,
                R.id.interpreter_profile_password_text, R.id.interpreter_profile_job_edit_text};
        String[] bad = {"", "", "abc12", "7"};
        for (int i = 0; i < bad.length; i++) {
            EditText field = edit.findViewById(fields[i]);
            String good = field.getText().toString();
            field.setText(bad[i]);
            edit.findViewById(R.id.interpreter_profile_save_button).performClick();
            assertNotNull(field.getError());
            field.setText(good);
            field.setError(null);
        }
    }

    /**
     * With an empty explanation, the final button only marks the field, and the dream stays Active
     * on the server. In a fresh chat, an empty send adds no message.
     */
    @Test
    public void emptyInterpretationOrChatMessageIsNotSent() throws Exception {
        long dream = sendDreamToInterpreter1("رأيت شمساً");
        logIn("interpreter1", "secret1");
        InterpreterRequests request = open(InterpreterRequests.class, chatIntent(String.valueOf(dream)));
        request.findViewById(R.id.finalButton).performClick();
        assertNotNull(((EditText) request.findViewById(R.id.done_dream_request_desc)).getError());
        assertEquals("Active", dreamOnServer(dream).getStatus());

        // A fresh id keeps messages from earlier runs out of the chat.
        String fresh = String.valueOf(System.nanoTime());
        InterpreterChat chat = open(InterpreterChat.class, chatIntent(fresh));
        chat.findViewById(R.id.image_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // The adapter is set asynchronously, so it is awaited before counting.
        waitFor(() -> messages.getAdapter() != null);
        assertEquals(0, messages.getAdapter().getItemCount());
    }

    /** A picture in the phone's gallery, as the picker hands it over. */
    public static class Gallery extends ContentProvider {
        /**
         * Writes an 8x8 PNG filled with one colour to a new temp file on every call and returns it
         * read-only. An IOException is rethrown as FileNotFoundException, the only checked
         * exception openFile may throw.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("picture", ".png");
                Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xff336699);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        /**
         * Reports PNG for every URI, so the picked content is taken as an image.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Nothing to set up; true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only openFile and getType serve the picker; query, insert, delete and update return null
         * or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Media players play a file:// URL only when that file is stored. */
    private static void playableFiles() {
        // Reads the private dataSource field of the DataSource. A file: URL to a file that exists
        // gets a 3000 ms note with no preparation delay; any other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = ReflectionHelpers.getField(source, "dataSource");
            return url.startsWith("file:") && new File(URI.create(url)).isFile()
                    ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null;
        });
    }

    /** The extras with which the interpreter's home opens a dream's chat or request (client1's dream). */
    private static Intent chatIntent(String dream) {
        // The owner is client1's id built by id, and the Firebase id is seed-client1.
        return new Intent().putExtra("FromInterpreterMainDreamId", dream)
                .putExtra("FromInterpreterMainClientFireBaseId", "seed-client1")
                .putExtra("FromInterpreterMainDreamOwner", id("client1"));
    }

    private static void talk(String dream, String from, String to, String text) {
        // push adds a new generated key, so each call adds a message instead of replacing one.
        FirebaseDatabase.getInstance().getReference().child("Chats").child(dream).push()
                .setValue(new Message(from, to, text, "2024-01-01  10:00"));
    }

    private static String id(String username) {
        // Builds a name-based (version 3) UUID from the username's bytes in the platform charset.
        // The same name always gives the same id, so accounts can be addressed without logging in.
        return java.util.UUID.nameUUIDFromBytes(username.getBytes()).toString();
    }

    /**
     * Sends a dream as client1 and assigns it to interpreter1 on the free plan through the app's own
     * API calls, as SendYourDream and InterpreterProfileForUsers do.
     */
    private static long sendDreamToInterpreter1(String text) throws IOException {
        // interpreter1 is looked up by username among all interpreters instead of by logging it
        // in.
        String client = "Bearer " + api().getToken("password", "client1", "secret1").execute().body().getAccessToken();
        DreamDesc desc = new DreamDesc();
        desc.setDescription(text);
        long dream = api().addNewDream(client, desc).execute().body().getId();
        PatchData plan = new PatchData();
        plan.setPathId("1");
        for (AllInterpretResponse interpreter : api().getAllInterpreters(client).execute().body())
            if ("interpreter1".equals(interpreter.getUserName()))
                plan.setInterpretatorId(interpreter.getId());
        // Fails the test at once if the assignment request is refused.
        assertTrue(api().patchDreamWithInterpreter(client, "odata/Dreams(" + dream + ")", plan).execute().isSuccessful());
        // the database is not reset: drop what other tests left under this id
        FirebaseDatabase.getInstance().getReference().child("Chats").child(String.valueOf(dream)).setValue(null);
        FirebaseDatabase.getInstance().getReference().child("Audio").child(String.valueOf(dream)).setValue(null);
        return dream;
    }

    private static Value dreamOnServer(long id) throws IOException {
        // Filters by id and returns the first match; an id with no match throws from get(0).
        return api().getFilteredDream(Collections.singletonMap("$filter", "id eq " + id)).execute().body().getValue().get(0);
    }

    /** interpreter1's account as the server holds it. */
    private static InterpreterData interpreter1() throws IOException {
        // Called with a null token and interpreter1's derived id.
        return api().getSingleInterpreterData(null, id("interpreter1")).execute().body();
    }

    /**
     * Two notes recorded back to back are both sent, although the second starts while the first is
     * still uploading. A press with no recording stored fails its upload with an error toast.
     * After the screen is destroyed, a new chat message no longer reaches the list.
     */
    @Test
    public void chatSendsEachVoiceNoteSaysWhenOneFailsAndLetsGoWhenClosed() throws Exception {
        String dream = String.valueOf(System.nanoTime());
        logIn("interpreter1", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // buildActivity keeps the controller so the test can take the screen through pause, stop
        // and destroy itself.
        ActivityController<InterpreterChat> screen = Robolectric.buildActivity(InterpreterChat.class, chatIntent(dream)).setup();
        RecyclerView messages = screen.get().findViewById(R.id.recyclerView);
        View mic = screen.get().findViewById(R.id.image_recored);
        touch(mic, MotionEvent.ACTION_DOWN);
        speak(screen.get());
        touch(mic, MotionEvent.ACTION_UP);
        Thread.sleep(5);
        touch(mic, MotionEvent.ACTION_DOWN); // a second note while the first is still uploading
        speak(screen.get());
        // Idles before the release so the first upload's queued work runs while the second note is
        // being held.
        shadowOf(Looper.getMainLooper()).idle();
        touch(mic, MotionEvent.ACTION_UP);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);

        touch(mic, MotionEvent.ACTION_DOWN);
        touch(mic, MotionEvent.ACTION_UP); // nothing stored, so the upload fails as without a network
        waitFor(() -> "حدث خطأ أثناء إرسال التسجيل الصوتي , حاول مجدداً".equals(ShadowToast.getTextOfLatestToast()));

        screen.pause().stop().destroy();
        // Pushed after destroy; if the chat still followed the database, the count would become 3.
        talk(dream, "seed-client1", "seed-interpreter1", "هل وصلت؟");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.getAdapter().getItemCount()); // the closed chat no longer follows
    }

    /**
     * Three notes: one points at a file that is gone, two at a stored file. Every player gets a
     * 3000 ms note and a 2000 ms preparation, so a play ends after about 5 s, and the gone source
     * throws FileNotFoundException when set. All players created are released once the screen is
     * destroyed.
     */
    @Test
    public void chatVoiceNotesPlayWithoutHoldingTheScreenAndTheirPlayersAreReleased() throws Exception {
        String dream = String.valueOf(System.nanoTime());
        File note = File.createTempFile("note", ".3gp");
        Files.write(note.toPath(), new byte[]{1, 2, 3});
        // A file URI next to the stored note that never exists, made unique by the dream id.
        String gone = Uri.fromFile(new File(note.getParent(), "gone-" + dream + ".3gp")).toString();
        voiceNote(dream, gone);
        voiceNote(dream, Uri.fromFile(note).toString());
        voiceNote(dream, Uri.fromFile(note).toString());
        logIn("interpreter1", "secret1");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 2000)); // a slow network
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone)); // no longer stored
        ActivityController<InterpreterChat> screen = Robolectric.buildActivity(InterpreterChat.class, chatIntent(dream)).setup();
        RecyclerView messages = screen.get().findViewById(R.id.recyclerView);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3);

        View missing = row(messages, 0);
        missing.findViewById(R.id.image_play).performClick();
        // A note whose source throws keeps its play icon showing.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.image_play).getVisibility());

        View voice = row(messages, 1);
        long before = SystemClock.uptimeMillis();
        voice.findViewById(R.id.image_play).performClick();
        // An unchanged uptime shows the click returned without waiting out the 2 s preparation.
        assertEquals(before, SystemClock.uptimeMillis()); // the screen is not held while the note loads
        assertEquals(View.VISIBLE, voice.findViewById(R.id.image_pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // loads, plays to the end
        assertEquals(View.VISIBLE, voice.findViewById(R.id.image_play).getVisibility());
        voice.findViewById(R.id.image_play).performClick(); // again
        View other = row(messages, 2);
        other.findViewById(R.id.image_play).performClick(); // another note while this one plays
        assertEquals(View.VISIBLE, other.findViewById(R.id.image_pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.pause().stop().destroy();
        // Four players were created, and each has reached END, the released state, after destroy.
        assertEquals(4, players.size());
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * The request's 3 s note plays to its end, which brings the play icon back and leaves nothing
     * scheduled on the main looper, so the progress updates stop. A second play creates a second
     * player. Closing the screen during that play releases both players and again leaves nothing
     * scheduled.
     */
    @Test
    public void requestVoiceNotePlaysAgainAfterItEndsAndIsReleasedOnClose() throws Exception {
        long dream = sendDreamToInterpreter1("رأيت قمراً");
        File note = File.createTempFile("note", ".3gp");
        Files.write(note.toPath(), new byte[]{1, 2, 3});
        Message voice = new Message();
        voice.setSender("seed-client1");
        voice.setReceiver("seed-interpreter1");
        voice.setAudio(Uri.fromFile(note).toString());
        FirebaseDatabase.getInstance().getReference().child("Audio").child(String.valueOf(dream)).push().setValue(voice);
        logIn("interpreter1", "secret1");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        playableFiles();
        ActivityController<InterpreterRequests> screen = Robolectric.buildActivity(InterpreterRequests.class,
                chatIntent(String.valueOf(dream))).setup();
        InterpreterRequests request = screen.get();
        waitFor(() -> request.findViewById(R.id.media).getVisibility() == View.VISIBLE);
        request.findViewById(R.id.image_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 3 s note ends
        assertEquals(View.VISIBLE, request.findViewById(R.id.image_play).getVisibility());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the bar stops
        request.findViewById(R.id.image_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // One player per play: the first play and the replay.
        assertEquals(2, players.size());
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Stands in for the microphone, which the shadow recorder lacks: stores a recording where the recorder writes. */
    private static File speak(Activity screen) throws IOException {
        // Reads the screen's private recorder field. The shadow's output path is where the screen
        // told the recorder to write, and three bytes there give the upload a file to find.
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "recorder");
        File recording = new File(shadowOf(recorder).getOutputPath());
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        return recording;
    }

    /** A voice message from client1 to interpreter1 in a dream's chat, as InterpreterChat sends one. */
    private static void voiceNote(String dream, String url) {
        // Unlike talk, this message carries no text, only an audio URL and a date, pushed under
        // Chats.
        Message voice = new Message();
        voice.setSender("seed-client1");
        voice.setReceiver("seed-interpreter1");
        voice.setAudio(url);
        voice.setDate("2024-01-01  10:00");
        FirebaseDatabase.getInstance().getReference().child("Chats").child(dream).push().setValue(voice);
    }
}
