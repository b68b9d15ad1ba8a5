package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Accounts;

/** The steps the account tests share: a fresh start, the way to the login screen, typing, logging in. */
final class Screens {
    private Screens() {
    }

    /** The stand-ins up and empty, the app's session globals as on a fresh start. */
    static void fresh() {
        AppStart.host();
        Accounts.reset();
        ConstantsGlobal.token = null;
        ConstantsGlobal.user = null;
        ConstantsGlobal.userId = 0;
        ConstantsGlobal.demo = false;
        Constants.infouser = null;
    }

    /** From the app's start (SplashScreen, then Home, which sends a fresh install to Login) to Login. */
    static Login start() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity home = AppStart.follow(splash, 3000);
        Activity login = AppStart.follow(home, 0);
        assertEquals(Login.class, login.getClass());
        return (Login) login;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the credentials, presses the login button and follows the app to its next screen. */
    static Activity logIn(Login login, String user, String password) {
        type(login, R.id.usrusr, user);
        type(login, R.id.pswrdd, password);
        login.findViewById(R.id.lin).performClick();
        return AppStart.await(login, 5000);
    }

    /** From the start through the login to the main menu. */
    static Products toMainMenu(String user, String password) {
        Activity next = logIn(start(), user, password);
        assertEquals(Products.class, next.getClass());
        return (Products) next;
    }

    /** Lets background work run until the condition holds (or 5 s pass), idling the main looper. */
    static void until(Activity a, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.follow(a, 0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppStart.follow(a, 0);
    }

    /** The text of the last toast, plain or with the app's custom view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) {
            return text;
        }
        View v = t.getView();
        TextView label = v == null ? null : (TextView) v.findViewById(R.id.lbltoast);
        return label == null ? null : label.getText().toString();
    }

    /** Waits for a toast with the given text. */
    static String awaitToast(Activity a, String text) {
        until(a, () -> text.equals(toast()));
        return toast();
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
}
