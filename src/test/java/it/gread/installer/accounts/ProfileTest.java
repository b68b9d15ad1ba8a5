/*
 * Checks the profile screen InfoUtenteActivity against the Accounts service. The tests cover
 * showing and saving the installer's data, deleting the account, rejecting an invalid phone, and
 * completing an incomplete profile right after login. Each test reaches the screen from a real
 * login, either through the menu via toProfile or through the dialog Login shows for an incomplete
 * account. Each then checks both the fields on screen and the profile JSON held by Accounts. Every
 * spinner selection is followed by idling the main looper, so its selection callback runs before
 * the next step.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.InfoUtenteActivity;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set anew in setUp; tests read its profile JSON after saving to see what reached the service.
     */
    Accounts.Installer anna;

    @Before
    public void setUp() {
        Screens.fresh();
        anna = Accounts.add("anna@example.com", "Secret123");
    }

    /**
     * Clicks the profile entry and returns the started screen. The main looper clock is then
     * advanced by 100 ms, so work the screen posts with a short delay runs before the fields are
     * read.
     */
    static InfoUtenteActivity toProfile(Products menu) {
        menu.findViewById(R.id.llyGestProf).performClick();
        Activity next = AppStart.follow(menu, 0);
        assertEquals(InfoUtenteActivity.class, next.getClass());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return (InfoUtenteActivity) next;
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheInstallerAndSavesTheChanges() {
        InfoUtenteActivity profile = toProfile(Screens.toMainMenu("anna@example.com", "Secret123"));
        // Name and company come from the default profile that Accounts.add gives the account.
        assertEquals("Mario", text(profile, R.id.name));
        assertEquals("Impianti Bianchi", text(profile, R.id.r_sociale));

        Screens.type(profile, R.id.name, "Maria");
        Screens.type(profile, R.id.phone, "+39 0444 999999");
        // Robolectric's spinner reports a selection set in code at once and again on layout, so the saved role
        // restored by the first report is reset by the second: the user picks it again.
        ((android.widget.Spinner) profile.findViewById(R.id.spinnerJobs2)).setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // txPlus saves; success is signalled only by the profilo_msg_save toast.
        profile.findViewById(R.id.txPlus).performClick();
        String saved = profile.getString(R.string.profilo_msg_save);
        assertEquals(saved, Screens.awaitToast(profile, saved));
        assertEquals("Maria", anna.profile.get("name").getAsString());
        assertEquals("+39 0444 999999", anna.profile.get("phone").getAsString());
        // The service stores a role code, here 12 for spinner position 1, not the position itself.
        assertEquals(12, anna.profile.get("companyRole").getAsInt());
        // Saving also updates the profile cached in Constants.infouser at login.
        assertEquals("Maria", Constants.infouser.getName());
    }

    @Test
    public void deletingTheAccountAfterConfirmingEndsAtLoginAndTheAccountIsGone() {
        InfoUtenteActivity profile = toProfile(Screens.toMainMenu("anna@example.com", "Secret123"));

        // On this screen sup asks to delete the account through an AlertDialog, which YES
        // confirms.
        profile.findViewById(R.id.sup).performClick();
        Screens.press(Screens.dialog(), Screens.YES);
        Activity next = AppStart.await(profile, 3000);

        assertEquals(Login.class, next.getClass());
        // The toast is read directly because await has already waited for the move to Login.
        assertEquals(profile.getString(R.string.profilo_msg_delete), Screens.toast());
        assertNull(Accounts.find("anna@example.com"));
        // Logging in again stays on Login because the account no longer exists.
        assertEquals(next, Screens.logIn((Login) next, "anna@example.com", "Secret123"));
    }

    @Test
    public void anInvalidPhoneIsMarkedAndNothingIsSaved() {
        InfoUtenteActivity profile = toProfile(Screens.toMainMenu("anna@example.com", "Secret123"));

        Screens.type(profile, R.id.phone, "call me");
        profile.findViewById(R.id.txPlus).performClick();
        // The short wait gives any save request time to reach the service before the unchanged
        // phone is checked.
        AppStart.await(profile, 500);

        assertEquals(profile.getString(R.string.signup_message_errorPhone), String.valueOf(((EditText) profile.findViewById(R.id.phone)).getError()));
        // Still the phone set by Accounts.add, so nothing was saved.
        assertEquals("+39 0444 123456", anna.profile.get("phone").getAsString());
    }

    @Test
    public void anIncompleteProfileIsCompletedRightAfterLoginAndThenTheMainMenuOpens() {
        // addBare creates an account without profile data. The login then asks in a dialog to
        // complete it instead of opening the menu.
        Accounts.Installer bare = Accounts.addBare("bruno@example.com", "Secret123");
        Login login = Screens.start();
        // The login itself stays on Login while the dialog is shown.
        assertEquals(login, Screens.logIn(login, "bruno@example.com", "Secret123"));
        Screens.press(Screens.dialog(), Screens.YES);
        Activity next = AppStart.follow(login, 0);
        assertEquals(InfoUtenteActivity.class, next.getClass());
        InfoUtenteActivity profile = (InfoUtenteActivity) next;

        Screens.type(profile, R.id.name, "Bruno");
        Screens.type(profile, R.id.surname, "Neri");
        Screens.type(profile, R.id.r_sociale, "Neri Cancelli");
        Screens.type(profile, R.id.piva, "IT11122233344");
        Screens.type(profile, R.id.cap, "35100");
        Screens.type(profile, R.id.phone, "049 777888");
        ((android.widget.Spinner) profile.findViewById(R.id.spinnerJobs)).setSelection(2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((android.widget.Spinner) profile.findViewById(R.id.spinnerJobs2)).setSelection(3);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        profile.findViewById(R.id.txPlus).performClick();

        // After a complete save, the app opens Products and finishes the profile screen.
        assertEquals(Products.class, AppStart.await(profile, 3000).getClass());
        assertTrue(profile.isFinishing());
        assertEquals("Neri Cancelli", bare.profile.get("company").getAsString());
        // Spinner position 3 in spinnerJobs2 is stored as role code 7.
        assertEquals(7, bare.profile.get("companyRole").getAsInt());
        assertEquals(bare.id, ConstantsGlobal.userId);
    }
}
