package it.gread.installer.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.shell.Activity.Bootloader;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import mellebex.benincaInstaller.R;
import standin.Accounts;

/** The screens the firmware tests pass through on their way to the job. */
final class Screens {
    static final String USER = "fw.installer@example.com";
    static final String PASSWORD = "Secret#2024";

    private Screens() {
    }

    /**
     * Starts the app (SplashScreen, Home, Login), logs in and waits for Products and for the firmware download to
     * be stored.
     */
    static Activity login() {
        AppStart.host();
        if (Accounts.find(USER) == null) {
            Accounts.add(USER, PASSWORD);
        }
        Activity login = AppStart.follow(AppStart.follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), 3000), 0);
        assertEquals(Login.class, login.getClass());
        ((EditText) login.findViewById(R.id.usrusr)).setText(USER);
        ((EditText) login.findViewById(R.id.pswrdd)).setText(PASSWORD);
        login.findViewById(R.id.lin).performClick();
        Activity products = AppStart.await(login, 10000);
        assertEquals(Products.class, products.getClass());
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(products).contains("json"), 10000);
        return products;
    }

    /**
     * From Products to Home, where a hub with firmware hubFw has been read (reading hubs is the hub screens'
     * job), then the installer puts the hub in bootloader mode (hubEntersBootloader), opens the drawer's
     * firmware item, the instructions dialog, which finds it, and presses its connect button.
     */
    static Bootloader bootloaderFromHome(Activity products, String hubSerial, String hubFw, Runnable hubEntersBootloader) {
        Home home = home(products, hubSerial, hubFw);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_fw).isVisible());
        // the hub is in bootloader mode before the dialog's search starts
        hubEntersBootloader.run();
        nav.getMenu().performIdentifierAction(R.id.nav_fw, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_bootloader");
        TextView connect = dialog.getDialog().findViewById(R.id.connect);
        waitFor(connect::isEnabled, 20000);
        connect.performClick();
        Activity next = AppStart.follow(home, 0);
        assertEquals(Bootloader.class, next.getClass());
        return (Bootloader) next;
    }

    /** Home with one hub read, and its drawer opened. */
    static Home home(Activity products, String hubSerial, String hubFw) {
        products.findViewById(R.id.llyQRCode).performClick();
        Home home = (Home) AppStart.follow(products, 0);
        HubObj hub = new HubObj();
        hub.setSerial(hubSerial);
        hub.setNameHub("Gate");
        hub.setFw_ver(hubFw);
        hub.setDispositivi(new ArrayList<>());
        ExpandableListDataHubHome.addHub(hub);
        home.getDataAndRefresh();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Presses the screen's button and waits for the toast it ends with; returns the toast's text. */
    static String press(Activity screen, int button) {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown, 15000);
        return toast();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View v = t.getView();
        TextView custom = v == null ? null : v.findViewById(R.id.lbltoast);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
