/*
 * Checks the address book screen, Rubrica, both opened from the main menu and opened in pick mode
 * from a new task. Contacts are saved straight into the local SQLite store before the screen
 * opens, and each check waits with TestSession.until because the list fills asynchronously. In
 * pick mode the tapped contact goes back as a result to the task screen, which fills its owner and
 * e-mail fields.
 */
package it.gread.installer.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.InterventiActivity;
import it.gread.installer.mybeninca.Activity.InterventoDetailActivity;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.shell.Activity.CustomerDetails;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Saves a contact directly in the local database, without the screens; every contact gets the
     * same phone number, so only the name and e-mail tell them apart.
     */
    static void addLocal(SqliteDelegate db, String name, String mail) {
        PlantContact c = new PlantContact();
        c.setPLCN_NameProp(name);
        c.setPLCN_Phone("3331234567");
        c.setPLCN_Mail(mail);
        db.saveCustomer(c, 0);
    }

    @Test
    public void theAddressBookListsFiltersAndOpensAContact() {
        Products menu = TestSession.login("anna@example.com");
        SqliteDelegate db = new SqliteDelegate(menu);
        addLocal(db, "Mario Rossi", "mario@example.com");
        addLocal(db, "Luca Bianchi", "luca@example.com");

        menu.findViewById(R.id.llygrp).performClick();
        Rubrica book = (Rubrica) AppStart.follow(menu, 0);
        ListView list = book.findViewById(R.id.list_view_customer);
        TestSession.until(() -> list.getAdapter().getCount() == 2, 5000);
        assertEquals(View.VISIBLE, book.findViewById(R.id.txPlus).getVisibility());

        ((EditText) book.findViewById(R.id.txtFiltro)).setText("ross");
        book.findViewById(R.id.btnCercaIcon).performClick();
        TestSession.until(() -> list.getAdapter().getCount() == 1, 5000);

        shadowOf(list).performItemClick(0);
        CustomerDetails details = (CustomerDetails) AppStart.follow(book, 0);
        EditText name = details.findViewById(R.id.etxtNomeCliente);
        TestSession.until(() -> name.getText().toString().equals("Mario Rossi"), 5000);
    }

    @Test
    public void inPickModeATapReturnsTheContactToTheTask() {
        Products menu = TestSession.login("bruno@example.com");
        addLocal(new SqliteDelegate(menu), "Mario Rossi", "mario@example.com");

        menu.findViewById(R.id.llyInterventi).performClick();
        InterventiActivity tasks = (InterventiActivity) AppStart.follow(menu, 0);
        tasks.findViewById(R.id.txPlus).performClick();
        InterventoDetailActivity task = (InterventoDetailActivity) AppStart.follow(tasks, 0);

        task.findViewById(R.id.btnRubricaIcon).performClick();
        Rubrica book = (Rubrica) AppStart.follow(task, 0);
        // In pick mode the add button is hidden, whereas the plain address book shows it.
        assertEquals(View.GONE, book.findViewById(R.id.txPlus).getVisibility());
        ListView list = book.findViewById(R.id.list_view_customer);
        TestSession.until(() -> list.getAdapter().getCount() == 1, 5000);
        shadowOf(list).performItemClick(0);

        // Delivers the address book's result to the task screen, as the system would when
        // returning to it.
        TestSession.giveResult(book, task);
        TextView owner = task.findViewById(R.id.txtNameProp);
        TestSession.until(() -> owner.getText().toString().equals("Mario Rossi"), 5000);
        // The e-mail label may carry a prefix, so only its ending is checked.
        assertTrue(((TextView) task.findViewById(R.id.lblEmail)).getText().toString().endsWith("mario@example.com"));
    }
}
