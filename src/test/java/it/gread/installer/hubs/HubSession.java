package it.gread.installer.hubs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** What the hub tests share: a fresh hub on loopback, a login, the phone's remembered hub, toasts. */
final class HubSession {
    static final String SERIAL = "24001";
    static final String PIN = "1234";

    private HubSession() {
    }

    /** Starts the host, clears the app's shared state and gives a hub with SERIAL and PIN, no devices. */
    static Hub freshHub() {
        AppStart.host();
        leave();
        Constants.pin = "";
        Home.forcerefresh = false;
        ExpandableListDataHubHome.chUsed = null;
        return Hub.get().reset(SERIAL, PIN, "Casa");
    }

    /** Leaves the app's shared state as a fresh start finds it, for the tests that follow. */
    static void leave() {
        BaseActivity.ActivityToOpen = null;
        ConstantsGlobal.demo = false;
        ConstantsGlobal.token = "";
        Constants.lastSerialClicked = "";
        Constants.lastHubClicked = 0;
        ExpandableListDataHubHome.clean();
    }

    static SavePreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return new SavePreferences(c, c.getString(R.string.PrefsName));
    }

    /** The phone already knows the hub, as a connect left it: the last serial and its PIN. */
    static void rememberHub(String serial, String pin) {
        prefs().save(RuntimeEnvironment.getApplication().getString(R.string.lastSerial), serial);
        prefs().save(serial + "PIN", pin);
    }

    /** Starts the app and logs in through the Login screen it reaches; returns the main menu (Products). */
    static Activity login() {
        if (Accounts.find("installer@example.org") == null) {
            Accounts.add("installer@example.org", "Secret-123");
        }
        Activity login = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (!(login instanceof Login)) {
            Activity next = AppStart.follow(login, 3000);
            assertNotSame(login, next);
            login = next;
        }
        ((EditText) login.findViewById(R.id.usrusr)).setText("installer@example.org");
        ((EditText) login.findViewById(R.id.pswrdd)).setText("Secret-123");
        login.findViewById(R.id.lin).performClick();
        Activity products = AppStart.await(login, 10000);
        assertEquals(Products.class, products.getClass());
        return products;
    }

    /** Logs in and opens the hubs' Home from the main menu; waits until the remembered hub is listed. */
    static Home home() {
        Home home = openHome();
        waitFor(() -> ExpandableListDataHubHome.getHub(SERIAL) != null, 10000);
        AppStart.follow(home, 100);
        return home;
    }

    /** Logs in and opens Home from the main menu. */
    static Home openHome() {
        Activity products = login();
        products.findViewById(R.id.llyQRCode).performClick();
        return (Home) AppStart.follow(products, 0);
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper and background work until the condition holds (or the time is up). */
    static void waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The text of the latest toast, plain or with the app's own toast view. */
    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        if (v != null && v.findViewById(R.id.lbltoast) != null) {
            return ((TextView) v.findViewById(R.id.lbltoast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
