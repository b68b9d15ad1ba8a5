/*
 * Checks the first launch: with no screen stored in BaseActivity.ActivityToOpen and an empty
 * session token, SplashScreen leads to Home, and Home passes straight on to Login.
 */
package it.gread.installer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.SplashScreen;
import it.gread.installer.shell.Utils.ConstantsGlobal;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWhichSendsAFreshInstallToLogin() {
        AppStart.host();
        // A fresh install: no screen to return to, no session.
        BaseActivity.ActivityToOpen = null;
        ConstantsGlobal.token = "";
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // AppStart.follow gets 3000 for the step out of SplashScreen but 0 for the step out of
        // Home, and the activity each step returns is checked by its class.
        Activity home = AppStart.follow(splash, 3000);
        assertEquals(Home.class, home.getClass());
        Activity login = AppStart.follow(home, 0);
        assertEquals(Login.class, login.getClass());
    }
}
