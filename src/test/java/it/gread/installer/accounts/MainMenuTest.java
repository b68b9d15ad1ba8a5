/*
 * Checks that the main menu (Products), reached through a real login, routes each entry to its
 * section. Section entries are checked through the next intent Robolectric recorded, so the target
 * screens never run. The documentation entries start background fetches instead, and these are
 * captured by replacing the AsyncTask executor. tearDown resets ShadowPausedAsyncTask so the
 * replaced executor does not carry over into later tests.
 */
package it.gread.installer.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import it.gread.installer.mybeninca.Activity.ContactsActivity;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.InterventiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.NewsActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.shell.Activity.InfoUtenteActivity;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        Screens.fresh();
        // The account that every test in this class logs into.
        Accounts.add("anna@example.com", "Secret123");
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Clicks an entry and returns the class name of the activity it started, or null if it started
     * none. getNextStartedActivity removes the intent it returns, so successive calls each see
     * only their own click.
     */
    private static String opened(Products menu, int entry) {
        menu.findViewById(entry).performClick();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachEntryOfTheMainMenuOpensItsSection() {
        Products menu = Screens.toMainMenu("anna@example.com", "Secret123");

        // The QR code entry opens Home in normal mode, so demo must still be false here.
        assertEquals(Home.class.getName(), opened(menu, R.id.llyQRCode));
        assertFalse(ConstantsGlobal.demo);
        assertEquals(MGListActivity.class.getName(), opened(menu, R.id.llyProgDign));
        assertEquals(Rubrica.class.getName(), opened(menu, R.id.llygrp));
        assertEquals(NewsActivity.class.getName(), opened(menu, R.id.llyNews));
        assertEquals(InterventiActivity.class.getName(), opened(menu, R.id.llyInterventi));
        assertEquals(RadioListActivity.class.getName(), opened(menu, R.id.llyRadio));
        assertEquals(ContactsActivity.class.getName(), opened(menu, R.id.llyContatti));
        assertEquals(InfoUtenteActivity.class.getName(), opened(menu, R.id.llyGestProf));
        // The Demo entry opens the same Home but sets demo. This check must therefore stay last,
        // after the false check above.
        assertEquals(Home.class.getName(), opened(menu, R.id.llyDemo));
        assertTrue(ConstantsGlobal.demo);
    }

    @Test
    public void theDocumentationEntriesFetchTheirTreeWhileTheScreenShowsItIsLoading() {
        Products menu = Screens.toMainMenu("anna@example.com", "Secret123");
        // The documentation service is the documentation issue's part: the fetches are held here, not sent.
        List<Runnable> fetches = new ArrayList<>();
        // Background work is only queued in the list and never run, so the fetches never finish
        // and the loading panel cannot be hidden again.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);

        for (int entry : new int[]{R.id.llyDocumentazione, R.id.llyCataloghi, R.id.llyVideo}) {
            // The panel is hidden before each click, so a VISIBLE panel afterwards comes from that
            // click alone.
            menu.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            menu.findViewById(entry).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.loadingPanel).getVisibility());
        }
        // Three clicks must have queued one fetch each.
        assertEquals(3, fetches.size());
    }
}
