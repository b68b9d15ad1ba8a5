/*
 * Drives the forced password change. An installer flagged mustChangePassword logs in and lands on
 * ChangePwd instead of the main menu, then submits a new password twice. The accepted case checks
 * the account record and that only the new password logs in afterwards. The refused cases check
 * the error set on each field and that the stored password stays the same.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.shell.Activity.ChangePwd;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * Kept so the tests can read its password and mustChangePassword after the screen has acted.
     */
    Accounts.Installer anna;

    @Before
    public void setUp() {
        Screens.fresh();
        anna = Accounts.add("anna@example.com", "Secret123");
        // Set before any login, so the first login with Secret123 ends on ChangePwd, which
        // toChangePwd asserts.
        anna.mustChangePassword = true;
    }

    private ChangePwd toChangePwd() {
        Activity next = Screens.logIn(Screens.start(), "anna@example.com", "Secret123");
        assertEquals(ChangePwd.class, next.getClass());
        return (ChangePwd) next;
    }

    private Activity send(ChangePwd screen, String pwd, String confirm) {
        Screens.type(screen, R.id.pswrdd, pwd);
        Screens.type(screen, R.id.pswrddConfirm, confirm);
        // On this screen the submit button is R.id.linForgot; the refused cases expect await to
        // hand back the same ChangePwd screen.
        screen.findViewById(R.id.linForgot).performClick();
        return AppStart.await(screen, 3000);
    }

    @Test
    public void aPasswordToChangeIsChangedAndTheNewOneLogsIn() {
        ChangePwd screen = toChangePwd();
        // A forced change hides the user and old-password fields, so only the new password and its
        // confirmation are typed.
        assertEquals(View.GONE, screen.findViewById(R.id.lyUser).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lyOldPwd).getVisibility());

        Activity next = send(screen, "Fresh2024", "Fresh2024");

        assertEquals(Products.class, next.getClass());
        assertEquals("Fresh2024", anna.password);
        assertFalse(anna.mustChangePassword);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(Products.class, Screens.logIn(login, "anna@example.com", "Fresh2024").getClass());
        Login other = Robolectric.buildActivity(Login.class).setup().get();
        // The old password no longer works: logIn returns the same Login screen, because no other
        // screen followed.
        assertEquals(other, Screens.logIn(other, "anna@example.com", "Secret123"));
    }

    @Test
    public void theOldPasswordAgainAWeakOneOrAMismatchIsRefusedOnTheScreen() {
        ChangePwd screen = toChangePwd();

        // Three refusals in turn on the same screen: the current password again, a six-character
        // one, and a confirmation that differs. Each puts its error on the field it names.
        assertEquals(screen, send(screen, "Secret123", "Secret123"));
        assertEquals(screen.getString(R.string.changepwd_nuovaPwd), String.valueOf(((EditText) screen.findViewById(R.id.pswrdd)).getError()));

        assertEquals(screen, send(screen, "short1", "short1"));
        assertEquals(screen.getString(R.string.errorPwd), String.valueOf(((EditText) screen.findViewById(R.id.pswrdd)).getError()));

        assertEquals(screen, send(screen, "Fresh2024", "Fresh2025"));
        assertEquals(screen.getString(R.string.errorPwd2), String.valueOf(((EditText) screen.findViewById(R.id.pswrddConfirm)).getError()));

        assertEquals("Secret123", anna.password);
    }
}
