package it.gread.installer;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.SplashScreen;
import standin.Accounts;
import standin.Configs;
import standin.Customers;
import standin.Documents;
import standin.Firmware;
import standin.Gateway;
import standin.GatewayScreens;
import standin.Gateways;
import standin.Groups;
import standin.Hub;
import standin.Hubs;
import standin.Radios;
import standin.Tasks;
import standin.WebService;

/**
 * The start: Android is the host and Robolectric stands in for it. This class does the host's part only: it points
 * the app's device and web addresses at the stand-ins on this machine, launches SplashScreen, and follows each
 * activity that the app starts, as the system would, printing the screen reached.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Points the app at the stand-ins on loopback. */
    public static void host() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21b04d68");
        // Each test is a new process of the app, but FileProvider keeps the paths of the last one's files dir.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Constants.ip = "127.0.0.1";
        MGMySocket.ip = Gateway.start();
        Hub.start(Constants.port);
        Constants.docService = "http://127.0.0.1:8180" + Documents.DOCS;
        Constants.newsService = "http://127.0.0.1:8180" + Documents.NEWS;
        WebService web = WebService.start();
        Accounts.register(web);
        Groups.register(web);
        Customers.register(web);
        Tasks.register(web);
        Hubs.register(web);
        Firmware.register(web);
        Gateways.register(web);
        GatewayScreens.register(web);
        Configs.register(web);
        Radios.register(web);
        Documents.register(web);
    }

    /** Runs the main looper for the given time, then starts the activity the screen asked for, if any. */
    public static Activity follow(Activity current, long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            // Nothing started, or a system screen (a permission request, a browser): the host leaves it.
            return current;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            System.out.println("Screen: " + cls.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app's background work (AsyncTasks, threads, the stand-ins) run, idling the main looper, until the
     * screen starts another activity or the time is up; returns the next screen, or the same one.
     */
    public static Activity await(Activity current, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Activity next = follow(current, 0);
            if (next != current) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    @Test
    public void start() {
        host();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (int i = 0; i < 10; i++) {
            Activity next = follow(screen, Duration.ofSeconds(3).toMillis());
            if (next == screen) {
                break;
            }
            screen = next;
        }
        System.out.println("Reached: " + screen.getClass().getSimpleName());
    }
}
