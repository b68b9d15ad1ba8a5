package it.gread.installer.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Gateway;
import standin.Gateways;

/** Shared steps of the gateway tests: a logged-in installer, waiting on background work, a swipe. */
public class Steps {
    static final String USER = "gino@install.it";

    /** Starts the host with empty gateway memories and logs USER in; returns the main menu. */
    static Activity login() {
        AppStart.host();
        Gateway.clear();
        Gateways.clear();
        return login(USER, "Secret-1");
    }

    /** Logs the installer in (created if new) from a fresh start of the app; returns the main menu. */
    public static Activity login(String user, String password) {
        if (Accounts.find(user) == null) {
            Accounts.add(user, password);
        }
        // a fresh start: no screen to reopen from an earlier run
        BaseActivity.ActivityToOpen = null;
        // the splash reads the device id the login needs, Home sends a fresh install to Login
        Activity login = AppStart.follow(AppStart.follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), 3000), 0);
        assertEquals(Login.class, login.getClass());
        ((EditText) login.findViewById(R.id.usrusr)).setText(user);
        ((EditText) login.findViewById(R.id.pswrdd)).setText(password);
        login.findViewById(R.id.lin).performClick();
        Activity products = AppStart.await(login, 15000);
        assertEquals(Products.class, products.getClass());
        return products;
    }

    /** The text of the latest toast, plain or with the app's own view; null when none. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null && t.getView().findViewById(R.id.lbltoast) != null) {
            return ((TextView) t.getView().findViewById(R.id.lbltoast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Drags a list row to the right across the whole list, as a finger would. */
    public static void swipe(ListView list, int position) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The system's part of joining the gateway's Wi-Fi: location allowed and on, the scan done, the network granted. */
    static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** After the screen asked to join: the scan ends and the network asked for becomes available. */
    static void grantWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback before = ConnectWifiActivity.networkCallback;
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(waitFor(() -> ConnectWifiActivity.networkCallback != before && Shadows.shadowOf(cm).getNetworkCallbacks().contains(ConnectWifiActivity.networkCallback), 5000));
        ConnectivityManager.NetworkCallback callback = ConnectWifiActivity.networkCallback;
        new Thread(() -> callback.onAvailable(ShadowNetwork.newInstance(100))).start();
    }

    /** The next screen the activity started, leaving out system screens (permission requests); null when none. */
    static Intent nextScreen(Activity activity) {
        Intent i;
        while ((i = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && !i.getComponent().getPackageName().startsWith("org.robolectric")) {
                return i;
            }
        }
        return null;
    }
}
