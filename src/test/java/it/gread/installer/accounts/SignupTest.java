/*
 * Checks the sign-up screen: the address check on leaving the field, the VAT lookup that offers
 * company data, the GDPRActivity consent screen, and the final registration. Helpers open Signup
 * from Login, leave a field by a focus change, open the consent screen with the given boxes
 * ticked, and fill the personal fields. The field checks finish in the background, so their
 * results are awaited with Screens.until. A registration counts only when Accounts holds the new
 * installer and a mail has gone to its address.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.GDPRActivity;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Signup;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Before
    public void setUp() {
        Screens.fresh();
        // This address is already taken, which the first test needs for the duplicate check.
        Accounts.add("anna@example.com", "Secret123");
    }

    /**
     * On Login, sup opens the sign-up screen.
     */
    private Signup toSignup(Login login) {
        login.findViewById(R.id.sup).performClick();
        Activity next = AppStart.follow(login, 0);
        assertEquals(Signup.class, next.getClass());
        return (Signup) next;
    }

    /** The user leaves the field for the next one. */
    private static void leave(Activity a, int id) {
        // Gaining and then losing focus fires the field's focus-change listener, which starts the
        // screen's check for that field.
        View v = a.findViewById(id);
        v.requestFocus();
        v.clearFocus();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null", so comparing it with a message fails
        // instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /** The consent screen from the sign-up, with the boxes given ticked. */
    private static Activity consent(Signup signup, int... boxes) {
        // The terms link opens the consent screen, and btnOk confirms it. The caller judges the
        // result by whether that screen finishes or marks an error.
        signup.findViewById(R.id.txV_TermService).performClick();
        Activity gdpr = AppStart.follow(signup, 0);
        assertEquals(GDPRActivity.class, gdpr.getClass());
        for (int box : boxes) {
            ((CheckBox) gdpr.findViewById(box)).setChecked(true);
        }
        gdpr.findViewById(R.id.btnOk).performClick();
        return gdpr;
    }

    private static void fillPerson(Signup signup, String email) {
        Screens.type(signup, R.id.mail, email);
        Screens.type(signup, R.id.mailConferma, email);
        Screens.type(signup, R.id.pswrdd, "Secret123");
        Screens.type(signup, R.id.pswrd2, "Secret123");
        Screens.type(signup, R.id.name, "Luca");
        Screens.type(signup, R.id.surname, "Verdi");
        Screens.type(signup, R.id.phone, "+39 0444 555111");
        ((Spinner) signup.findViewById(R.id.spinnerJobs)).setSelection(4);
        // Running the first spinner's selection callback before the second selection keeps their
        // effects in order.
        ShadowLooper.idleMainLooper();
        ((Spinner) signup.findViewById(R.id.spinnerJobs2)).setSelection(1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewInstallerSignsUpWithTheCompanyFromTheVatCheckAndThenLogsIn() {
        Login login = Screens.start();
        Signup signup = toSignup(login);

        Screens.type(signup, R.id.mail, "anna@example.com");
        leave(signup, R.id.mail);
        String taken = signup.getString(R.string.newhub_message_emailFounded);
        // The check for a taken address answers asynchronously, so the test waits until the mail
        // field shows the error.
        Screens.until(signup, () -> taken.equals(error(signup, R.id.mail)));
        assertEquals(taken, error(signup, R.id.mail));

        Screens.type(signup, R.id.piva, "IT01234567890");
        leave(signup, R.id.piva);
        // A known VAT brings a dialog offering the registered company. Accepting fills company
        // name, postcode, city and address.
        Screens.until(signup, () -> Screens.dialog() != null);
        AlertDialog offer = Screens.dialog();
        assertTrue(Shadows.shadowOf(offer).getMessage().toString().contains("Automazioni Rossi Srl"));
        Screens.press(offer, Screens.YES);
        assertEquals("Automazioni Rossi Srl", ((EditText) signup.findViewById(R.id.r_sociale)).getText().toString());
        assertEquals("36100", ((EditText) signup.findViewById(R.id.cap)).getText().toString());
        assertEquals("Vicenza", ((EditText) signup.findViewById(R.id.City)).getText().toString());
        assertEquals("Via Roma 10", ((EditText) signup.findViewById(R.id.CompanyAddress)).getText().toString());

        // With all three boxes ticked, the consent screen closes itself.
        assertTrue(consent(signup, R.id.chB_TermService, R.id.chB_Privacy, R.id.chB_NewsLetter).isFinishing());
        fillPerson(signup, "luca@example.com");
        // On this screen sup submits the registration.
        signup.findViewById(R.id.sup).performClick();

        assertEquals(signup.getString(R.string.checkEmail), Screens.awaitToast(signup, signup.getString(R.string.checkEmail)));
        assertTrue(signup.isFinishing());
        Accounts.Installer luca = Accounts.find("luca@example.com");
        assertNotNull(luca);
        assertEquals("Secret123", luca.password);
        assertEquals("Automazioni Rossi Srl", luca.profile.get("company").getAsString());
        // The stored profile carries both the looked-up company and the country code IT.
        assertEquals("IT", luca.profile.get("countryCode").getAsString());
        // The newsletter box ticked on the consent screen is stored as true under the key
        // flagNewslwtter.
        assertTrue(luca.consent.get("flagNewslwtter").getAsBoolean());
        // The first recorded mail goes to the new address.
        assertEquals("luca@example.com", Accounts.mails.get(0).to);
        // The new account can log in at once from the first Login, which is still open.
        assertEquals(Products.class, Screens.logIn(login, "luca@example.com", "Secret123").getClass());
    }

    @Test
    public void anUnknownVatIsToldAndWithoutTheConsentNothingIsRegistered() {
        Signup signup = toSignup(Screens.start());

        // An unknown VAT brings only a toast, so the company fields are typed by hand afterwards.
        Screens.type(signup, R.id.piva, "IT55555555555");
        leave(signup, R.id.piva);
        String notValid = signup.getString(R.string.signup_error_vat_notvalid);
        assertEquals(notValid, Screens.awaitToast(signup, notValid));

        Screens.type(signup, R.id.r_sociale, "Impianti Verdi");
        Screens.type(signup, R.id.cap, "36100");
        fillPerson(signup, "luca@example.com");
        // With only the terms box ticked, the consent screen marks the privacy box and stays open.
        Activity gdpr = consent(signup, R.id.chB_TermService);
        assertEquals(signup.getString(R.string.signup_message_errorTermOfUse), error(gdpr, R.id.chB_Privacy));
        // Back closes the consent screen without giving consent.
        gdpr.findViewById(R.id.back).performClick();
        assertTrue(gdpr.isFinishing());
        signup.findViewById(R.id.sup).performClick();
        // The wait gives any registration request time to arrive before checking that none did.
        AppStart.await(signup, 500);

        assertEquals(signup.getString(R.string.signup_message_errorTermOfUse), error(signup, R.id.txV_TermService));
        assertNull(Accounts.find("luca@example.com"));
    }
}
