/*
 * Checks that the main menu's contacts entry opens ContactsActivity showing its title and the
 * country of the currently selected office. Robolectric runs the app after AppStart.host(), and
 * Screens.login() walks it from start-up to the Products menu.
 */
package it.gread.installer.docs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.ContactsActivity;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        AppStart.host();
    }

    @Test
    public void theContactsPageShowsTheHeadquartersEntry() {
        Products products = Screens.login();
        Activity contacts = Screens.tap(products, products.findViewById(R.id.llyContatti));
        assertEquals(ContactsActivity.class, contacts.getClass());
        assertEquals(contacts.getString(R.string.contatti_title), Screens.text(contacts, R.id.action_bar_title));
        // The expected country is found in two steps. The office in ConstantsGlobal.sede is looked
        // up in ConstantsGlobal.sedi, and its position selects the matching entry of the
        // contatti_info1 string array. The two lists must stay in the same order.
        assertEquals(contacts.getResources().getStringArray(R.array.contatti_info1)[ConstantsGlobal.sedi.indexOf(ConstantsGlobal.sede)],
                Screens.text(contacts, R.id.txtNazione));
    }
}
