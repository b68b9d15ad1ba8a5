/*
 * Drives the customer detail screen end to end: each test logs an installer in through
 * TestSession, reaches CustomerDetails from the address book, and works its fields and its save
 * and delete controls. It then checks both the server-side Customers records and the local
 * SqliteDelegate store. Server customers are seeded first and copied into the local store with
 * TestSession.syncLocal before the address book opens, because the book waits for an exact row
 * count. Saves and deletes finish in the background, so every check that depends on them follows a
 * TestSession.until wait.
 */
package it.gread.installer.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.shell.Activity.CustomerDetails;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailsTest {

    /**
     * Sets the three fields the save validates; an empty string leaves a field blank rather than
     * untouched.
     */
    static void type(CustomerDetails d, String name, String phone, String mail) {
        ((EditText) d.findViewById(R.id.etxtNomeCliente)).setText(name);
        ((EditText) d.findViewById(R.id.etxtPhone)).setText(phone);
        ((EditText) d.findViewById(R.id.etxtEmailUser)).setText(mail);
    }

    /**
     * Opens the address book, waits for exactly rows entries, then taps the plus control and casts
     * the first activity it starts, so the cast fails if anything other than CustomerDetails
     * opens.
     */
    static CustomerDetails newCustomer(Products menu, int rows) {
        Rubrica book = TestSession.addressBook(menu, rows);
        book.findViewById(R.id.txPlus).performClick();
        return (CustomerDetails) AppStart.follow(book, 0);
    }

    @Test
    public void aNewCustomerIsSavedLocallyUploadedAndGetsItsServerId() {
        Products menu = TestSession.login("carla@example.com");
        CustomerDetails details = newCustomer(menu, 0);
        type(details, "Mario Rossi", "+39 333 1234567", "mario@example.com");
        details.findViewById(R.id.checkOk).performClick();
        // A successful new save closes the screen, so finishing is the signal that both the upload
        // and the local write are done.
        TestSession.until(details::isFinishing, 5000);

        assertEquals(details.getString(R.string.msg_saved), TestSession.lastToast());
        // Login cleared every server contact, so the only contact present is the one just
        // uploaded.
        Customers.Contact onServer = Customers.contacts.values().iterator().next();
        assertEquals(Accounts.find("carla@example.com").id, onServer.owner);
        assertEquals("mario@example.com", onServer.mail);
        PlantContact local = new SqliteDelegate(menu).getRubrica("").get(0);
        // The local row carries the id the server assigned, and a sync flag of 1 marks it as
        // uploaded.
        assertEquals(onServer.id, local.getPLCN_Id());
        assertEquals(1, local.getSync());
    }

    @Test
    public void editingACustomerUpdatesTheServerAndStaysOpen() {
        Products menu = TestSession.login("dario@example.com");
        Customers.Contact c = Customers.contact(Accounts.find("dario@example.com"), "Mario Rossi", "3331234567", "mario@example.com");
        TestSession.syncLocal(menu, "dario@example.com");
        CustomerDetails details = TestSession.openCustomer(TestSession.addressBook(menu, 1), 0);

        ((EditText) details.findViewById(R.id.etxtPhone)).setText("3339999999");
        details.findViewById(R.id.checkOk).performClick();
        // The toast alone does not mean the local row is updated, so a second wait follows for its
        // sync flag to return to 1.
        TestSession.until(() -> details.getString(R.string.msg_saved).equals(TestSession.lastToast()), 5000);
        TestSession.until(() -> new SqliteDelegate(menu).getRubrica("").get(0).getSync() == 1, 5000);

        // Unlike saving a new customer, saving an edit leaves the screen open.
        assertFalse(details.isFinishing());
        assertEquals("3339999999", c.phone);
        // A single server contact shows the edit updated the existing record rather than adding
        // another.
        assertEquals(1, Customers.contacts.size());
        assertEquals("3339999999", new SqliteDelegate(menu).getRubrica("").get(0).getPLCN_Phone());
    }

    @Test
    public void deletingASyncedCustomerRemovesItOnTheServerThenLocallyWithItsPlants() {
        Products menu = TestSession.login("elena@example.com");
        Customers.Contact c = Customers.contact(Accounts.find("elena@example.com"), "Mario Rossi", "3331234567", "mario@example.com");
        // One plant with one installation is seeded so the delete can be seen to cascade to both
        // local tables.
        Customers.installation(Customers.plant(c, "Villa", "Via Roma 1"), 1, "Cancello", "24001");
        TestSession.syncLocal(menu, "elena@example.com");
        CustomerDetails details = TestSession.openCustomer(TestSession.addressBook(menu, 1), 0);

        details.findViewById(R.id.iconDelete).performClick();
        // Deleting asks for confirmation; the positive button starts the server call.
        TestSession.press(DialogInterface.BUTTON_POSITIVE);
        TestSession.until(details::isFinishing, 5000);

        assertTrue(Customers.contacts.isEmpty());
        SqliteDelegate db = new SqliteDelegate(menu);
        assertTrue(db.getRubrica("").isEmpty());
        assertTrue(db.getSyncPlant().isEmpty());
        assertTrue(db.getPlantInstSyc().isEmpty());
    }

    @Test
    public void invalidFieldsAreAllMarkedAndNothingIsSaved() {
        Products menu = TestSession.login("fabio@example.com");
        CustomerDetails details = newCustomer(menu, 0);
        type(details, "", "abc", "not-a-mail");
        details.findViewById(R.id.checkOk).performClick();
        // The condition holds at once, so this only idles the main looper one time and the 300 ms
        // limit is never reached.
        TestSession.until(() -> true, 300);

        // All three fields are marked in one pass, not only the first that fails.
        assertNotNull(((EditText) details.findViewById(R.id.etxtNomeCliente)).getError());
        assertNotNull(((EditText) details.findViewById(R.id.etxtPhone)).getError());
        assertNotNull(((EditText) details.findViewById(R.id.etxtEmailUser)).getError());
        assertFalse(details.isFinishing());
        assertTrue(Customers.contacts.isEmpty());
        assertTrue(new SqliteDelegate(menu).getRubrica("").isEmpty());
    }

    @Test
    public void aKnownMailOffersTheExistingCustomerWhichIsThenUpdated() {
        Products menu = TestSession.login("gina@example.com");
        Customers.Contact c = Customers.contact(Accounts.find("gina@example.com"), "Mario Rossi", "3331234567", "mario@example.com");
        TestSession.syncLocal(menu, "gina@example.com");
        // The synced customer already shows in the book, so the book is opened expecting one row.
        CustomerDetails details = newCustomer(menu, 1);
        type(details, "Mario Rossi jr", "3331234567", "mario@example.com");
        details.findViewById(R.id.checkOk).performClick();
        // A mail already known on the server makes the save show a dialog instead of saving
        // straight away.
        TestSession.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null, 5000);

        TestSession.press(DialogInterface.BUTTON_POSITIVE);
        TestSession.until(details::isFinishing, 5000);
        // Accepting the offer updates the existing contact; there is still one server contact and
        // one local row, both with the same id.
        assertEquals(1, Customers.contacts.size());
        assertEquals("Mario Rossi jr", c.name);
        List<PlantContact> local = new SqliteDelegate(menu).getRubrica("");
        assertEquals(1, local.size());
        assertEquals(c.id, local.get(0).getPLCN_Id());
    }

    @Test
    public void aLocalOnlyCustomerIsDeletedLocallyAndOneTheServerRefusesIsKept() {
        Products menu = TestSession.login("ivo@example.com");
        SqliteDelegate db = new SqliteDelegate(menu);
        AddressBookTest.addLocal(db, "Anna Verdi", "anna@example.com");
        CustomerDetails details = TestSession.openCustomer(TestSession.addressBook(menu, 1), 0);
        details.findViewById(R.id.iconDelete).performClick();
        TestSession.press(DialogInterface.BUTTON_POSITIVE);
        TestSession.until(details::isFinishing, 5000);
        assertTrue(db.getRubrica("").isEmpty());

        // synced, then removed on the server meanwhile: the server refuses, the customer stays
        Customers.contact(Accounts.find("ivo@example.com"), "Mario Rossi", "3331234567", "mario@example.com");
        TestSession.syncLocal(menu, "ivo@example.com");
        // Empties the server after the sync, so the local row still has a server id the server no
        // longer knows and the delete is refused.
        Customers.clear();
        CustomerDetails other = TestSession.openCustomer(TestSession.addressBook(menu, 1), 0);
        other.findViewById(R.id.iconDelete).performClick();
        TestSession.press(DialogInterface.BUTTON_POSITIVE);
        TestSession.until(() -> other.getString(R.string.Error_DeleteProduct).equals(TestSession.lastToast()), 5000);
        // On a refused delete the screen stays open and the local row is kept.
        assertFalse(other.isFinishing());
        assertEquals(1, db.getRubrica("").size());
    }
}
