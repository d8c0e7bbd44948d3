package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.BackendServer;

/**
 * The start: runs the app as Android would, with Robolectric as its host. Starts the backend and
 * payment stand-in on 127.0.0.1, points the app's settings at it, then launches Splach (AppRun).
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        String url = BackendServer.start(0);
        System.setProperty("api.base.url", url);
        System.setProperty("payment.base.url", url);
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        BackendServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
