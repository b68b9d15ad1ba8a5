/*
 * Tests the forgot-password dialog on Login. A known address gets a checkEmail toast and exactly
 * one reset mail in Accounts.mails. An unknown one gets userNotFound, and a malformed one is
 * marked on the login user field with no mail sent.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.gread.installer.shell.Activity.Login;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() {
        Screens.fresh();
        Accounts.add("anna@example.com", "Secret123");
    }

    private void ask(Login login, String email) {
        // Cleared before each request, so a toast from an earlier request is not taken as this
        // one's reply.
        ShadowToast.reset();
        login.findViewById(R.id.forgot).performClick();
        AlertDialog dialog = Screens.dialog();
        ((EditText) dialog.findViewById(R.id.etxtEmail)).setText(email);
        // YES is the positive button, and press idles the main looper so the dialog's handler runs
        // before the checks.
        Screens.press(dialog, Screens.YES);
    }

    @Test
    public void theAddressTypedInTheDialogReachesTheServiceWhichMailsTheUser() {
        Login login = Screens.start();

        ask(login, "anna@example.com");

        assertEquals(login.getString(R.string.checkEmail), Screens.awaitToast(login, login.getString(R.string.checkEmail)));
        assertEquals(1, Accounts.mails.size());
        assertEquals("anna@example.com", Accounts.mails.get(0).to);
        assertEquals("password reset", Accounts.mails.get(0).kind);
    }

    @Test
    public void anUnknownAddressIsToldAndAnInvalidOneMarkedOnTheLoginField() {
        Login login = Screens.start();

        ask(login, "nobody@example.com");
        assertEquals(login.getString(R.string.userNotFound), Screens.awaitToast(login, login.getString(R.string.userNotFound)));

        ask(login, "not-an-address");
        // The malformed address is marked on the login screen's usrusr field, not in the dialog,
        // and no mail is recorded for it.
        assertEquals(login.getString(R.string.errorUser), String.valueOf(((EditText) login.findViewById(R.id.usrusr)).getError()));
        assertTrue(Accounts.mails.isEmpty());
    }
}
