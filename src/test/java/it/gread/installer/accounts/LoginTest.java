/*
 * Checks the login screen end to end against the Accounts service. Each test starts from
 * Screens.fresh(), reaches Login through the app's start with Screens.start(), and submits
 * credentials with Screens.logIn, which returns the screen the app lands on. A successful login
 * must open Products and leave the session both in ConstantsGlobal and in the preferences. A
 * refusal must keep the same Login instance and show the matching toast. Accounts keeps counters
 * such as failedLogins across the logins of one test, so the order of attempts inside a test
 * matters.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Utils.AESCrypt;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.SavePreferences;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Clears the accounts and the static session globals so that no test sees a token, user or
        // cached profile left by another.
        Screens.fresh();
    }

    @Test
    public void logInOpensTheMainMenuWithTheSessionStoredAndRememberMeRestoresTheFields() throws Exception {
        Accounts.Installer anna = Accounts.add("anna@example.com", "Secret123");
        Login login = Screens.start();
        ((CheckBox) login.findViewById(R.id.chB_rememberme)).setChecked(true);

        // Remember-me is ticked before the click, so this login should also store the typed
        // credentials.
        Activity next = Screens.logIn(login, "anna@example.com", "Secret123");

        assertEquals(Products.class, next.getClass());
        assertEquals("anna@example.com", ConstantsGlobal.user);
        assertEquals(anna.id, ConstantsGlobal.userId);
        assertEquals("Mario", Constants.infouser.getName());
        // The stored token is encrypted with a key made of the first eight characters of
        // android_id followed by a fixed suffix. Decrypted, it must begin with the token the
        // service issued plus an underscore.
        String plain = new AESCrypt(ConstantsGlobal.android_id.substring(0, 8) + "87kzrw15").decrypt(ConstantsGlobal.token);
        assertTrue(plain, plain.startsWith(anna.tokenValue + "_"));
        SavePreferences pref = new SavePreferences(next, next.getString(R.string.PrefsName));
        assertEquals(ConstantsGlobal.token, pref.getString("TOKENVALUE"));
        // TOKENDATE holds the login time as epoch milliseconds in a string. A value less than a
        // minute old shows that this login wrote it.
        assertTrue(System.currentTimeMillis() - Long.parseLong(pref.getString("TOKENDATE")) < 60_000);
        assertEquals(anna.id, pref.getInt("USERID"));

        // A second Login built directly, without the splash path, must read the remembered
        // credentials back into both fields.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("anna@example.com", ((EditText) again.findViewById(R.id.usrusr)).getText().toString());
        assertEquals("Secret123", ((EditText) again.findViewById(R.id.pswrdd)).getText().toString());
    }

    @Test
    public void eachRefusalOfTheServiceShowsItsMessageAndTheScreenStays() {
        Accounts.Installer anna = Accounts.add("anna@example.com", "Secret123");
        Accounts.add("bruno@example.com", "Secret123").confirmed = false;
        Accounts.add("carla@example.com", "Secret123").blocked = true;
        Login login = Screens.start();

        // Each row is user, password, expected toast. An unknown user and a wrong password share
        // the userNotFound message.
        String[][] cases = {
                {"nobody@example.com", "Secret123", login.getString(R.string.userNotFound)},
                {"bruno@example.com", "Secret123", login.getString(R.string.userToConfirm)},
                {"anna@example.com", "Wrong9999", login.getString(R.string.userNotFound)},
                {"carla@example.com", "Secret123", login.getString(R.string.userBlocked)},
        };
        for (String[] c : cases) {
            // Without this reset, the identical userNotFound toast from the previous row would
            // satisfy awaitToast at once.
            ShadowToast.reset();
            Activity next = Screens.logIn(login, c[0], c[1]);
            // The user is passed as the assertion message, so a failure names its row.
            assertEquals(c[0], c[2], Screens.awaitToast(login, c[2]));
            assertEquals(login, next);
        }
        // Only the wrong-password row targets the first account, so its counter is exactly 1 and
        // no token was issued.
        assertNull("the wrong password opened no session", anna.tokenValue);
        assertEquals(1, anna.failedLogins);

        // With updateRequired set, even correct credentials bring the aggiornareapp toast.
        Accounts.updateRequired = true;
        Screens.logIn(login, "anna@example.com", "Secret123");
        assertEquals(login.getString(R.string.aggiornareapp), Screens.awaitToast(login, login.getString(R.string.aggiornareapp)));
    }

    @Test
    public void threeWrongPasswordsMakeTheUserWaitEvenWithTheRightOne() {
        Accounts.Installer anna = Accounts.add("anna@example.com", "Secret123");
        Login login = Screens.start();
        // Each wrong attempt is awaited before the next, so the service counts all
        // MAX_FAILED_LOGINS of them in order.
        for (int n = 0; n < Accounts.MAX_FAILED_LOGINS; n++) {
            ShadowToast.reset();
            Screens.logIn(login, "anna@example.com", "Wrong9999");
            Screens.awaitToast(login, login.getString(R.string.userNotFound));
        }

        // Once the limit is reached, the correct password is refused too.
        Activity next = Screens.logIn(login, "anna@example.com", "Secret123");

        // login_wait_minutes is a format string, filled here with 15 to build the exact text
        // expected.
        String wait = String.format(login.getString(R.string.login_wait_minutes), "15");
        assertEquals(wait, Screens.awaitToast(login, wait));
        assertEquals(login, next);
        assertNull(anna.tokenValue);
    }

    @Test
    public void anInvalidAddressOrEmptyPasswordIsMarkedAndNothingIsSent() {
        Accounts.Installer anna = Accounts.add("anna@example.com", "Secret123");
        Login login = Screens.start();

        // The address has no @ and the password is empty, so both fields fail their local checks.
        Activity next = Screens.logIn(login, "anna.example.com", "");

        assertEquals(login, next);
        assertEquals(login.getString(R.string.errorUser), String.valueOf(((EditText) login.findViewById(R.id.usrusr)).getError()));
        assertEquals(login.getString(R.string.errorEmpty), String.valueOf(((EditText) login.findViewById(R.id.pswrdd)).getError()));
        // A failedLogins of 0 shows that the request never reached the service.
        assertEquals(0, anna.failedLogins);
        assertFalse(ConstantsGlobal.token != null && !ConstantsGlobal.token.isEmpty());
    }
}
