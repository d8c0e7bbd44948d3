/*
 * Drives the browsing screens under Robolectric against a server reached through api(). Data is
 * created through the same API calls the app makes, and the tests then check what the screens
 * show, which screen each click starts and what the server ends up holding. The private helpers
 * fall into two groups. Some create state on the server (bearer, sendDreams, answer, addDreams,
 * likesOnServer). Others drive a screen until it settles (scrolledToEnd, rowScrolledTo, pull,
 * click, clientHome). The view helpers idle the main looper in short steps inside waitFor, because
 * the lists load asynchronously and a row is bound only once it is laid out. Counts such as the
 * two answered dreams with ids 1 and 2 depend on the server's starting data.
 */
package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravito.fsrhilmkapp.model.DreamDesc;
import com.dravito.fsrhilmkapp.model.DreamsObserver;
import com.dravito.fsrhilmkapp.model.InterpreterData;
import com.dravito.fsrhilmkapp.model.PatchData;
import com.dravito.fsrhilmkapp.model.PublicDreamsResponse;
import com.dravito.fsrhilmkapp.model.ReportBottomSheet;
import com.dravito.fsrhilmkapp.model.Value;
import com.dravito.fsrhilmkapp.view.All_InterpreterActivity;
import com.dravito.fsrhilmkapp.view.Dreams_Dictionary;
import com.dravito.fsrhilmkapp.view.MainActivity;
import com.dravito.fsrhilmkapp.view.MainActivityNotRegisted;
import com.dravito.fsrhilmkapp.view.MyDreamDescription;
import com.dravito.fsrhilmkapp.view.MyDreams;
import com.dravito.fsrhilmkapp.view.Notification;
import com.dravito.fsrhilmkapp.view.PublicActiveDreams;
import com.dravito.fsrhilmkapp.view.PublicDoneDreams;
import com.dravito.fsrhilmkapp.view.Registration;
import com.dravito.fsrhilmkapp.view.SendYourDream;
import com.dravito.fsrhilmkapp.view.login;
import com.dravito.fsrhilmkapp.viewmodel.MainActivityNotRegistedViewModel;
import com.dravito.fsrhilmkapp.viewmodel.Notification_reciver;
import com.dravito.welcomActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The browsing screens: guest and client homes, public dreams, dictionary, notifications. */
public class BrowseTest extends AppTest {
    /**
     * Texts of the two answered dreams the server starts with. HOUSE is the newer one, with id 2,
     * and is listed first. FLYING is dream 1 and is the one the dictionary search finds.
     */
    private static final String FLYING = "رأيت أنني أطير فوق بحر واسع", HOUSE = "رأيت بيتاً جديداً بأبواب كثيرة";

    /**
     * Logs in through the password grant and returns the Authorization header value. Every account
     * used here shares the same password, so only the username varies.
     */
    private static String bearer(String username) throws IOException {
        return "Bearer " + api().getToken("password", username, "secret1").execute().body().getAccessToken();
    }

    /** Dreams the user sends through the app's API, each assigned to interpreter1's free plan and answered if asked. */
    private static List<Long> sendDreams(String username, boolean answered, String... texts) throws IOException {
        // Both tokens are fetched once per call and reused for every dream in the loop. The
        // interpreter's token is needed to look up its id and, when answered is set, to write the
        // explanation.
        String user = bearer(username), interpreter = bearer("interpreter1");
        PatchData patch = new PatchData();
        // The patch names interpreter1 by the id its own login returns, with plan "1". The same
        // patch object is applied to every dream, so they all get the same interpreter and plan.
        patch.setInterpretatorId(api().login(interpreter).execute().body().getId());
        patch.setPathId("1");
        List<Long> ids = new ArrayList<>();
        for (String text : texts) {
            DreamDesc dream = new DreamDesc();
            dream.setDescription(text);
            // Each dream is created first and then assigned through an OData key path built from
            // the new id; for example, id 7 gives odata/Dreams(7). The response of the assignment
            // is not checked.
            long id = api().addNewDream(user, dream).execute().body().getId();
            api().patchDreamWithInterpreter(user, "odata/Dreams(" + id + ")", patch).execute();
            if (answered) answer(interpreter, id);
            ids.add(id);
        }
        // Ids come back in sending order, so the last element is the newest dream.
        return ids;
    }

    /**
     * Writes an explanation ending in the dream's id, using the interpreter's bearer value. After
     * this the dream counts among the answered ones on every screen tested here.
     */
    private static void answer(String interpreter, long id) throws IOException {
        DreamDesc answer = new DreamDesc();
        answer.setExplanation("تفسير الحلم " + id);
        api().explianDream(interpreter, "odata/Dreams(" + id + ")", answer).execute();
    }

    /**
     * Sends count dreams as client1 with numbered texts; for example, count 3 gives texts numbered
     * 0 to 2. Used to fill lists past one page.
     */
    private static void addDreams(int count, boolean answered) throws IOException {
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) texts[i] = "حلم رقم " + i;
        sendDreams("client1", answered, texts);
    }

    /** The likes that the server holds for a dream. */
    private static String likesOnServer(long id) {
        // Asks for the dream through an id filter and reads the like count of the first match as a
        // string. The IOException is rethrown unchecked so this can be called from the polling
        // lambdas without a throws clause.
        try {
            return api().getDreams(Map.of("$filter", "id eq " + id)).execute().body().getValue().get(0).getNumberOfLikes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets the list lay out, scrolled to its end as a user scrolls, until it shows that many dreams. */
    private static RecyclerView scrolledToEnd(RecyclerView list, int count) {
        // Each poll idles the main looper for 20 ms so pending loads and layouts run. It then
        // scrolls to the last item, which is what makes a paging list ask for its next page.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int shown = list.getAdapter().getItemCount();
            if (shown > 0) list.scrollToPosition(shown - 1);
            // Done only when the adapter holds exactly count items and, unless count is zero, the
            // last row is bound. An empty list settles as soon as its adapter reports zero, for
            // example after a search with no match.
            return shown == count && (shown == 0 || list.findViewHolderForAdapterPosition(shown - 1) != null);
        });
        return list;
    }

    private static View rowScrolledTo(RecyclerView list, int position) {
        // Scrolls first, then polls until the row at that adapter position has a view holder,
        // since a row off screen has none. Returns the row's view for reading or clicking.
        list.scrollToPosition(position);
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /**
     * The cast is unchecked, so the id must belong to a TextView on that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the link in the most recent dialog, which the share icon opens. The tests expect the
     * app's link string followed by the dream id.
     */
    private static String shareLink() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.link_url)).getText().toString();
    }

    /**
     * Assumes an explicit intent; for an implicit one getComponent returns null.
     */
    private static String screenName(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Clicks a view and returns the screen that the click starts. */
    private static Intent click(Activity screen, int id) {
        // The click runs synchronously, and the intent of the screen it started is read straight
        // after.
        screen.findViewById(id).performClick();
        return nextScreen(screen);
    }

    /**
     * A finger pulls the list down from its top; the spinner's animation, which ends in the
     * refresh, does not run here, so its end is the listener the screen gave the layout.
     */
    private static void pull(SwipeRefreshLayout swipe, RecyclerView list) throws ReflectiveOperationException {
        // The list is scrolled to its top first, because SwipeRefreshLayout starts a pull only
        // when its child cannot scroll further up.
        rowScrolledTo(list, 0);
        // All four events share one timestamp and sit at the layout's horizontal middle. The
        // finger goes down at y 10 and drags to y 400, a 390 px pull meant to pass the distance
        // that arms a refresh; the assertion below checks that it did.
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], swipe.getWidth() / 2f, move[1], 0));
        assertTrue(swipe.isRefreshing());
        // mListener holds the listener the screen registered. Calling it starts the screen's
        // reload, and the wait ends once the screen clears the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    /** Opens the client home of client1, logged in, once its statistics have arrived. */
    private static MainActivity clientHome() throws Exception {
        // The cast requires that client1's login leads to MainActivity.
        MainActivity home = (MainActivity) open(logIn("client1", "secret1"));
        // The done-dreams label gains its line break only when its count is written, for example
        // the label, a newline, then 2. So this waits out the statistics request.
        waitFor(() -> text(home, R.id.main_activity_done_dreams).contains("\n"));
        return home;
    }

    /**
     * With two answered dreams on the server, the guest list shows both, newest first. A guest's
     * like is refused with a toast and the count stays 0, while sharing and opening a dream still
     * work. Each guest button starts its screen, and a dream answered later appears at the top
     * after a pull, making three.
     */
    @Test
    public void guestHomeShowsAnsweredDreamsAndLeadsOn() throws Exception {
        MainActivityNotRegisted home = open(MainActivityNotRegisted.class);
        RecyclerView list = scrolledToEnd(home.findViewById(R.id.non_regist_recycler_view), 2);
        assertEquals("أحلام مفسرة\n2", text(home, R.id.interpreter_done_dreams));
        View newest = rowScrolledTo(list, 0);
        assertEquals(HOUSE, text(newest, R.id.dream_dicritpion));

        newest.findViewById(R.id.ic_love).performClick();
        assertEquals("عليك التسجيل أولاً لتسجيل قبل تسجيل إعجابك برؤية ما", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(newest, R.id.love_count));
        newest.findViewById(R.id.ic_share).performClick();
        assertEquals(home.getString(R.string.link) + "2", shareLink());
        newest.performClick();
        Intent dream = nextScreen(home);
        assertEquals(MyDreamDescription.class.getName(), screenName(dream));
        assertEquals(HOUSE, dream.getStringExtra("FromMainNotUserDream"));

        // A guest who tries to send a dream is led to registration. The interpreters list is
        // opened with the DontShow extra.
        assertEquals(Registration.class.getName(), screenName(click(home, R.id.not_registed_send_dream_button)));
        Intent interpreters = click(home, R.id.not_registed_interpreters_button);
        assertEquals(All_InterpreterActivity.class.getName(), screenName(interpreters));
        assertEquals("DontShow", interpreters.getStringExtra("DontShow"));
        assertEquals(Dreams_Dictionary.class.getName(), screenName(click(home, R.id.not_registed_dictionary_button)));
        assertEquals(login.class.getName(), screenName(click(home, R.id.not_registed_login_button)));

        // Sent and answered while the screen is open, so only the pull can bring it in; the list
        // grows from 2 to 3.
        sendDreams("client1", true, "حلم فسر للتو");
        pull(home.findViewById(R.id.non_main_activity_swipe), list);
        scrolledToEnd(list, 3);
        assertEquals("حلم فسر للتو", text(rowScrolledTo(list, 0), R.id.dream_dicritpion));
    }

    /**
     * A logged-in like raises the shown count from 0 to 1 and reaches the server for dream 2. The
     * dictionary receives the done count, 2, as a string extra, and logging out starts login and
     * finishes the home.
     */
    @Test
    public void clientHomeLikesSharesAndLeadsOn() throws Exception {
        MainActivity home = clientHome();
        assertEquals("أحلام مفسرة\n2", text(home, R.id.main_activity_done_dreams));
        RecyclerView list = scrolledToEnd(home.findViewById(R.id.MainActivityRecyclerView), 2);
        View newest = rowScrolledTo(list, 0);
        newest.findViewById(R.id.ic_love).performClick();
        assertEquals("1", text(newest, R.id.love_count));
        // The shown count changes at once, but the server's only after the request completes,
        // hence the wait.
        waitFor(() -> "1".equals(likesOnServer(2)));
        newest.findViewById(R.id.ic_share).performClick();
        assertEquals(home.getString(R.string.link) + "2", shareLink());

        Intent dictionary = click(home, R.id.main_dictionary_button);
        assertEquals(Dreams_Dictionary.class.getName(), screenName(dictionary));
        assertEquals("2", dictionary.getStringExtra("numberOfDoneDreams"));
        assertEquals(PublicActiveDreams.class.getName(), screenName(click(home, R.id.main_active_dreams_button)));
        assertEquals(MyDreams.class.getName(), screenName(click(home, R.id.main_my_dreams_button)));
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.user_send_your_dream_menu);
        // Selecting the send item on the bottom navigation starts the send screen in the same way
        // a button click does.
        assertEquals(SendYourDream.class.getName(), screenName(nextScreen(home)));

        // no dream of the client got answered since the last look: nothing new to see
        Notification notices = (Notification) open(click(home, R.id.notification_main_activity));
        assertEquals("0", text(notices, R.id.chip8));
        notices.findViewById(R.id.chip8).performClick();
        assertEquals("لا يوجد أي رسائل جديدة", ShadowToast.getTextOfLatestToast());

        // Logout both starts login and finishes the home, so back cannot return to it.
        Intent loggedOut = click(home, R.id.main_activity_logout);
        assertEquals(login.class.getName(), screenName(loggedOut));
        assertTrue(home.isFinishing());
    }

    /**
     * The home is opened once before the answer, so it stores 1 under max in the notificationCount
     * preferences while the dream is still unanswered. Opening it again after the answer posts
     * exactly one notification leading to MyDreams, and the notices screen then counts 1.
     */
    @Test
    public void clientIsNotifiedWhenOwnDreamGetsAnswered() throws Exception {
        // The login intent is kept and opened twice, giving two fresh home screens in the same
        // session.
        Intent homeScreen = logIn("client1", "secret1");
        long dream = sendDreams("client1", false, "حلم ينتظر التفسير").get(0);
        Context app = RuntimeEnvironment.getApplication();
        open(homeScreen);
        waitFor(() -> app.getSharedPreferences("notificationCount", Context.MODE_PRIVATE).getInt("max", 0) == 1);
        answer(bearer("interpreter1"), dream);

        MainActivity home = (MainActivity) open(homeScreen);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the shadow manager holds exactly one notification and returns it; any other
        // count keeps the wait going.
        android.app.Notification posted = waitFor(() ->
                shadowOf(manager).size() == 1 ? shadowOf(manager).getAllNotifications().get(0) : null);
        assertEquals("تم تفسير حلمك بنجاح", shadowOf(posted).getContentTitle().toString());
        assertEquals(MyDreams.class.getName(), screenName(shadowOf(posted.contentIntent).getSavedIntent()));

        Notification notices = (Notification) open(click(home, R.id.notification_main_activity));
        assertEquals("1", text(notices, R.id.chip8));
        // Once a dream has been answered, both chip8 and chip9 start MyDreams.
        assertEquals(MyDreams.class.getName(), screenName(click(notices, R.id.chip8)));
        assertEquals(MyDreams.class.getName(), screenName(click(notices, R.id.chip9)));
    }

    /**
     * Two unanswered dreams are sent before the home opens. The active list shows exactly these
     * two, the later one first, and clicking the older row passes its id.
     */
    @Test
    public void publicActiveDreamsShowDreamsUnderInterpretation() throws Exception {
        long first = sendDreams("client1", false, "حلم أول قيد التفسير", "حلم ثان قيد التفسير").get(0);
        MainActivity home = clientHome();
        PublicActiveDreams active = (PublicActiveDreams) open(click(home, R.id.main_active_dreams_button));
        RecyclerView list = scrolledToEnd(active.findViewById(R.id.InterpreterAllActiveDreams), 2);
        assertEquals("حلم ثان قيد التفسير", text(rowScrolledTo(list, 0), R.id.dream_dicritpion));
        rowScrolledTo(list, 1).performClick();
        // first + "" turns the long id into the string the screen puts in its extra.
        assertEquals(first + "", nextScreen(active).getStringExtra("FromMainNotDreamId"));
    }

    /**
     * The query is set without submitting, so the list filters as the text changes. One word
     * narrows the two answered dreams to dream 1, a text that matches nothing empties the list,
     * and clearing the query brings both back.
     */
    @Test
    public void dictionarySearchesLikesAndShares() throws Exception {
        Dreams_Dictionary dictionary = (Dreams_Dictionary) open(click(clientHome(), R.id.main_dictionary_button));
        RecyclerView list = scrolledToEnd(dictionary.findViewById(R.id.dictinaryRecyclerView), 2);
        SearchView search = dictionary.findViewById(R.id.dictionary_search_view);
        search.setQuery("أطير", false);
        scrolledToEnd(list, 1);
        View found = rowScrolledTo(list, 0);
        assertEquals(FLYING, text(found, R.id.dream_dicritpion));
        found.performClick();
        Intent opened = nextScreen(dictionary);
        assertEquals(FLYING, opened.getStringExtra("FromMainNotUserDream"));
        // Dream 1 is the matching dream, so its id extra and its share link both end in 1.
        assertEquals("1", opened.getStringExtra("FromMainNotDreamId"));

        found.findViewById(R.id.ic_love).performClick();
        assertEquals("1", text(found, R.id.love_count));
        waitFor(() -> "1".equals(likesOnServer(1)));
        found.findViewById(R.id.ic_share).performClick();
        assertEquals(dictionary.getString(R.string.link) + "1", shareLink());

        search.setQuery("لا يوجد حلم كهذا", false);
        scrolledToEnd(list, 0);
        search.setQuery("", false);
        scrolledToEnd(list, 2);
    }

    /**
     * Sends 13 answered and 12 unanswered dreams. Together with the two answered ones the server
     * starts with, the answered lists reach 15, and only by paging as they scroll.
     */
    @Test
    public void pagingGoesToTheLastPageAndStops() throws Exception {
        addDreams(13, true);
        addDreams(12, false);
        MainActivityNotRegisted guest = open(MainActivityNotRegisted.class);
        RecyclerView guestList = scrolledToEnd(guest.findViewById(R.id.non_regist_recycler_view), 15);
        // One more answered dream arrives after the guest list has loaded its last page.
        addDreams(1, true);
        // past the last page the end of the list asks for no more: the dream sent since stays unseen
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; )
            scrolledToEnd(guestList, 15);
        // A pull reloads from the first page and so picks up the new dream, making 16.
        pull(guest.findViewById(R.id.non_main_activity_swipe), guestList);
        scrolledToEnd(guestList, 16);

        // Every answered-dream list, guest or client, home or dictionary, reaches 16. The active
        // list reaches the 12 unanswered dreams.
        scrolledToEnd(((Dreams_Dictionary) open(click(guest, R.id.not_registed_dictionary_button)))
                .findViewById(R.id.dictinaryRecyclerView), 16);
        MainActivity home = clientHome();
        scrolledToEnd(home.findViewById(R.id.MainActivityRecyclerView), 16);
        scrolledToEnd(((Dreams_Dictionary) open(click(home, R.id.main_dictionary_button)))
                .findViewById(R.id.dictinaryRecyclerView), 16);
        scrolledToEnd(((PublicActiveDreams) open(click(home, R.id.main_active_dreams_button)))
                .findViewById(R.id.InterpreterAllActiveDreams), 12);
    }

    /**
     * Calls the view model directly, with no screen. The Active query for client1 holds only
     * client1's two dreams, newest first, and leaves out the dream sent by interpreter2.
     */
    @Test
    public void odataFilterAsTheAppAsksGivesOnlyMatchingDreamsNewestFirst() throws Exception {
        List<Long> sent = sendDreams("client1", false, "أقدم حلم نشط", "أحدث حلم نشط");
        sendDreams("interpreter2", false, "حلم نشط لغير العميل");
        MainActivityNotRegistedViewModel viewModel = new MainActivityNotRegistedViewModel(RuntimeEnvironment.getApplication());
        LiveData<PublicDreamsResponse> active = viewModel.getUserDreamsFiltered("Active",
                api().login(bearer("client1")).execute().body().getId());
        List<Long> ids = new ArrayList<>();
        // waitFor hands back the LiveData's value once one is set, and the ids are kept in the
        // order the server gave.
        for (Value dream : waitFor(active::getValue).getValue()) ids.add(dream.getId());
        assertEquals(List.of(sent.get(1), sent.get(0)), ids);

        // After the older dream is answered, the Done query asked with 1 yields a single dream. It
        // is this dream, not the two answered before it, so answered dreams come back newest
        // first.
        answer(bearer("interpreter1"), sent.get(0));
        DreamsObserver done = viewModel.getDreams(1, "Done");
        List<Value> newestDone = waitFor(done::getAllPublicDreamsResponse).getValue();
        assertEquals(1, newestDone.size());
        assertEquals((long) sent.get(0), newestDone.get(0).getId());
    }

    /**
     * The report menu item adds a bottom sheet fragment. Its first icon starts an ACTION_SENDTO
     * aimed at one messaging package. Its second wraps a mail ACTION_SEND in a chooser, so the
     * mail intent is read from the chooser's EXTRA_INTENT.
     */
    @Test
    public void reportSheetOffersWhatsAppAndMail() throws Exception {
        PublicActiveDreams screen = open(PublicActiveDreams.class);
        // no dream is under interpretation: the screen says so
        waitFor(() -> screen.findViewById(R.id.interpreter_own_dreams_no_result).getVisibility() == View.VISIBLE);
        shadowOf(screen).clickMenuItem(R.id.error_item);
        // The sheet is found among the fragment manager's fragments by type. Its view is awaited
        // separately because it exists only once the fragment has been created.
        ReportBottomSheet sheet = waitFor(() -> (ReportBottomSheet) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportBottomSheet).findFirst().orElse(null));
        View view = waitFor(sheet::getView);
        view.findViewById(R.id.whatsapp_image_view).performClick();
        Intent whatsApp = nextScreen(screen);
        assertEquals(Intent.ACTION_SENDTO, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        view.findViewById(R.id.gmail_image_view).performClick();
        Intent mail = nextScreen(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
    }

    /**
     * The welcome screen's card opens the app's store listing with ACTION_VIEW; only the prefix of
     * the address is checked.
     */
    @Test
    public void storeCardOpensTheListing() {
        welcomActivity welcome = open(welcomActivity.class);
        Intent store = click(welcome, R.id.card);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    /**
     * Sending the broadcast straight to Notification_reciver, with no alarm, posts one
     * notification whose content intent opens MyDreams.
     */
    @Test
    public void reminderBroadcastPostsNotificationOpeningMyDreams() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, Notification_reciver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = waitFor(() ->
                shadowOf(manager).size() == 1 ? shadowOf(manager).getAllNotifications().get(0) : null);
        assertEquals(MyDreams.class.getName(), screenName(shadowOf(posted.contentIntent).getSavedIntent()));
    }

    /**
     * The answered-dream screen has two tabs with fixed titles, and choosing the second moves the
     * pager to page 1.
     */
    @Test
    public void publicDoneDreamShowsItsTwoTabs() {
        PublicDoneDreams screen = open(PublicDoneDreams.class);
        TabLayout tabs = screen.findViewById(R.id.InterpreterOrderTabDoneDreams);
        assertEquals(2, tabs.getTabCount());
        assertEquals("بيانات الطلب", tabs.getTabAt(0).getText().toString());
        assertEquals("المناقشة والتعليقات", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.discation_pager_done_dreams)).getCurrentItem());
    }

    /** The list of an interpreters tab, once the tab is shown. */
    private static RecyclerView interpretersTab(All_InterpreterActivity screen, int index) {
        // Moves the pager and idles the main looper so the page's fragment gets its view. It then
        // takes that fragment back from instantiateItem, which returns the fragment already added
        // for the position instead of building a new one.
        ViewPager pager = screen.findViewById(R.id.all_interpreter_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(R.id.all_active_interpreter_recycle);
    }

    /**
     * interpreter2's status is stored in lowercase, yet row 1 shows the online label both on the
     * online tab (0) and on the tab that lists everyone (2).
     */
    @Test
    public void interpreterOnlineInOtherLetterCaseIsListedAsOnline() throws Exception {
        // the server holds interpreter2's status as "active", in small letters
        String interpreter = bearer("interpreter2");
        InterpreterData online = new InterpreterData();
        online.setStatus("active");
        // The profile is updated under interpreter2's own id and token, with a body that holds
        // only the status.
        api().updateProfile(interpreter, api().login(interpreter).execute().body().getId(), online).execute();

        All_InterpreterActivity screen = open(All_InterpreterActivity.class, new Intent().putExtra("DontShow", "DontShow"));
        View onlineRow = row(interpretersTab(screen, 0), 1);
        assertEquals("خالد المعبر", text(onlineRow, R.id.interpreter_name));
        assertEquals("متواجد", text(onlineRow, R.id.status_text_view));
        View allRow = row(interpretersTab(screen, 2), 1);
        assertEquals("خالد المعبر", text(allRow, R.id.interpreter_name));
        assertEquals("متواجد", text(allRow, R.id.status_text_view));
    }
}
