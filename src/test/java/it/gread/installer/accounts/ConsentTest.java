/*
 * Covers the consent step inside login. When the account needs new conditions accepted or an
 * expired consent renewed, login stays on Login and shows a question dialog, and answering yes
 * opens GDPRActivity. Ticking the boxes records the choices and lets the next login reach
 * Products. Leaving the terms box unticked keeps the screen open and the account flag set.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.GDPRActivity;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    Accounts.Installer anna;

    @Before
    public void setUp() {
        Screens.fresh();
        anna = Accounts.add("anna@example.com", "Secret123");
    }

    /** Logs in, reads the consent question and answers yes: the consent screen opens. */
    private GDPRActivity toConsent(Login login, int message) {
        // Login returns the Login screen itself, because the consent question is shown on top of
        // it instead of moving on.
        assertEquals(login, Screens.logIn(login, "anna@example.com", "Secret123"));
        AlertDialog question = Screens.dialog();
        // The message is the string id the question must show: GDPR_newCond for consentToRenew, or
        // GDPR_expired for consentExpired.
        assertEquals(login.getString(message), Shadows.shadowOf(question).getMessage().toString());
        Screens.press(question, Screens.YES);
        Activity next = AppStart.await(login, 3000);
        assertEquals(GDPRActivity.class, next.getClass());
        return (GDPRActivity) next;
    }

    @Test
    public void newConditionsAreAcceptedOnTheConsentScreenAndThenTheLoginGoesThrough() {
        anna.consentToRenew = true;
        Login login = Screens.start();
        GDPRActivity consent = toConsent(login, R.string.GDPR_newCond);

        ((CheckBox) consent.findViewById(R.id.chB_TermService)).setChecked(true);
        ((CheckBox) consent.findViewById(R.id.chB_Privacy)).setChecked(true);
        ((CheckBox) consent.findViewById(R.id.chB_Maket)).setChecked(true);
        consent.findViewById(R.id.btnOk).performClick();

        assertEquals(consent.getString(R.string.GDPR_OK), Screens.awaitToast(consent, consent.getString(R.string.GDPR_OK)));
        // After the GDPR_OK toast the consent screen has finished, and the account no longer asks
        // for renewal.
        assertTrue(consent.isFinishing());
        assertFalse(anna.consentToRenew);
        // The ticked marketing box is stored as true and the unticked newsletter flag as false.
        assertTrue(anna.consent.get("flagMarketing").getAsBoolean());
        assertFalse(anna.consent.get("flagNewslwtter").getAsBoolean());
        assertEquals(Products.class, Screens.logIn(login, "anna@example.com", "Secret123").getClass());
    }

    @Test
    public void anExpiredConsentAsksToRenewAndWithoutTheMandatoryBoxesNothingIsSent() {
        anna.consentExpired = true;
        GDPRActivity consent = toConsent(Screens.start(), R.string.GDPR_expired);

        ((CheckBox) consent.findViewById(R.id.chB_Privacy)).setChecked(true);
        consent.findViewById(R.id.btnOk).performClick();
        // Nothing moves on when the form is refused, so this short await only lets background work
        // run before the checks.
        AppStart.await(consent, 500);

        // Only Privacy was ticked, so the terms box carries the terms-of-use error and
        // consentExpired stays true.
        assertEquals(consent.getString(R.string.signup_message_errorTermOfUse),
                String.valueOf(((CheckBox) consent.findViewById(R.id.chB_TermService)).getError()));
        assertFalse(consent.isFinishing());
        assertTrue(anna.consentExpired);
    }
}
