package it.gread.installer.docs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Accounts;

/** Small steps the tests of this package share. */
final class Screens {

    /** The Login screen, reached from the app's start. */
    static Login loginScreen() {
        // The statics a fresh start leaves: no screen to reopen, no session.
        BaseActivity.ActivityToOpen = null;
        ConstantsGlobal.token = "";
        Activity home = AppStart.follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), 3000);
        return (Login) AppStart.follow(home, 0);
    }

    /** From the app's start, logs an installer in through the Login screen and returns the main menu reached. */
    static Products login() {
        Accounts.add("docs@example.com", "Doc-pass1");
        Login login = loginScreen();
        ((EditText) login.findViewById(R.id.usrusr)).setText("docs@example.com");
        ((EditText) login.findViewById(R.id.pswrdd)).setText("Doc-pass1");
        login.findViewById(R.id.lin).performClick();
        Activity next = AppStart.await(login, 10000);
        assertEquals(Products.class, next.getClass());
        return (Products) next;
    }

    /** Taps the entry and returns the screen it leads to. */
    static Activity tap(Activity screen, View entry) {
        entry.performClick();
        return AppStart.await(screen, 10000);
    }

    /** The row a list shows at the position, as its adapter builds it. */
    static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Does the action and returns the text of the toast the app shows for it (its own toast layout). */
    static String toastOf(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.lbltoast)).getText().toString();
    }
}
