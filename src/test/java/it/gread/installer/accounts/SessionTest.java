/*
 * Checks how Products treats the session age held in the TOKENDATE preference. Each test logs in,
 * rewrites TOKENDATE, then builds a new Products, whose start compares that time with now. The
 * one-hour limit is tested on both sides: past it, the app returns to Login with the
 * sessioneScaduta toast and an emptied token; within it, the screen stays and TOKENDATE is reset
 * to now.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        Screens.fresh();
        Accounts.add("anna@example.com", "Secret123");
    }

    @Test
    public void aSessionOlderThanAnHourSendsTheScreenBackToLogin() {
        Products menu = Screens.toMainMenu("anna@example.com", "Secret123");
        SavePreferences pref = new SavePreferences(menu, menu.getString(R.string.PrefsName));
        // 61 × 60 × 1000 = 3,660,000 ms ago, one minute past the hour.
        pref.save("TOKENDATE", String.valueOf(System.currentTimeMillis() - 61 * 60 * 1000L));

        // A new instance is built so the check runs on its start with the rewritten date.
        Activity screen = Robolectric.buildActivity(Products.class).setup().get();
        Activity next = AppStart.follow(screen, 0);

        assertEquals(Login.class, next.getClass());
        assertEquals(menu.getString(R.string.sessioneScaduta), Screens.toast());
        // The token is cleared to an empty string, not null.
        assertEquals("", ConstantsGlobal.token);
    }

    @Test
    public void withinTheHourTheScreenStaysAndTheHourStartsAgain() {
        Products menu = Screens.toMainMenu("anna@example.com", "Secret123");
        SavePreferences pref = new SavePreferences(menu, menu.getString(R.string.PrefsName));
        // 3,540,000 ms ago, one minute inside the hour.
        pref.save("TOKENDATE", String.valueOf(System.currentTimeMillis() - 59 * 60 * 1000L));

        Activity screen = Robolectric.buildActivity(Products.class).setup().get();

        assertEquals(screen, AppStart.follow(screen, 0));
        assertTrue(System.currentTimeMillis() - Long.parseLong(pref.getString("TOKENDATE")) < 60_000);
    }
}
