package com.dravito.fsrhilmkapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.model.APIServes;
import com.dravito.fsrhilmkapp.model.NetworkUtils;
import com.dravito.fsrhilmkapp.model.PaymentMainUrl;
import com.dravito.fsrhilmkapp.view.login;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import standin.BackendServer;

/**
 * Base of the app's tests: the app runs under Robolectric against the backend and payment stand-ins
 * on 127.0.0.1, which its settings point at; each test starts from the stand-ins' seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static String baseUrl;

    @Before
    public void pointAppAtStandIns() throws IOException {
        if (baseUrl == null) baseUrl = BackendServer.start(0);
        // Each Robolectric sandbox (e.g. one with native graphics) has its own server: point the
        // settings at this one before the app makes its clients.
        System.setProperty("api.base.url", baseUrl);
        System.setProperty("payment.base.url", baseUrl);
        BackendServer.reset();
    }

    /**
     * Before a test ends, the server replies that its screens still wait for reach the main looper:
     * one that came later would run while the next test is being set up.
     */
    @After
    public void letRepliesArrive() {
        waitFor(() -> callsRunning(NetworkUtils.getsInstance().getNetworkRequests())
                + callsRunning(PaymentMainUrl.getsInstance().getNetworkRequests()) == 0);
    }

    /** The calls of the app's client behind this API that have not yet handed on their reply. */
    private static int callsRunning(APIServes api) {
        try {
            // Retrofit's proxy holds its Retrofit in the handler's outer-instance field
            Object handler = Proxy.getInvocationHandler(api);
            Field outer = handler.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            return ((OkHttpClient) ((Retrofit) outer.get(handler)).callFactory()).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting server replies arrive, until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a value that is not null and returns it. */
    protected static <T> T waitFor(Supplier<T> value) {
        Object[] box = new Object[1];
        waitFor(() -> (box[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T result = (T) box[0];
        return result;
    }

    /** The next screen that the activity starts, once it has started one. */
    protected static Intent nextScreen(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Starts an activity as Android does: created, started, resumed and visible. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that an intent names. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        assertNotNull(intent.getComponent());
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Logs in through the login screen as a user does; returns the screen it leads to. */
    protected static Intent logIn(String username, String password) {
        login screen = open(login.class);
        ((EditText) screen.findViewById(R.id.login_username)).setText(username);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
        return nextScreen(screen);
    }

    /** The app's own Retrofit API, for setting up and checking what the server holds. */
    protected static APIServes api() {
        return NetworkUtils.getsInstance().getNetworkRequests();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Picks the country with that calling code (e.g. "+966") in a country code picker, as a user does. */
    protected static void pickCountry(View picker, String code) {
        picker.performClick();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(countries).getItems();
        int index = 0;
        while (!items[index].toString().endsWith(" " + code)) index++;
        shadowOf(countries).clickOnItem(index);
    }

    /** Waits for the list's row at that position to be laid out. */
    protected static View row(RecyclerView list, int position) {
        return waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }
}
