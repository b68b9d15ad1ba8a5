/*
 * Exercises ImpInstActivity, the screen that lists a customer's plants, each followed by its
 * installations, in three ways: a swipe that deletes an installation, a customer shared by another
 * installer whose plants cannot be deleted, and the picker mode used by the gateway configuration
 * screen. Server data is built with Customers and copied locally through TestSession.syncLocal
 * before any screen opens. rowTitle reads the bold title of a rendered row so tests can check the
 * list order.
 */
package it.gread.installer.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.ImpInstActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGConfigActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MiniGW;
import it.gread.installer.shell.Activity.CustomerDetails;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;

@RunWith(RobolectricTestRunner.class)
public class PlantsTest {

    /**
     * Builds the row view straight from the adapter with no layout pass, so any row can be read
     * whether or not it is on screen.
     */
    static String rowTitle(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.lblSopraBold)).getText().toString();
    }

    @Test
    public void aCustomersPlantsAreListedAndASwipeDeletesAnInstallationOnTheServerThenLocally() {
        Products menu = TestSession.login("luca@example.com");
        Customers.Contact c = Customers.contact(Accounts.find("luca@example.com"), "Mario Rossi", "3331234567", "mario@example.com");
        Customers.Plant villa = Customers.plant(c, "Villa", "Via Roma 1");
        Customers.installation(villa, 1, "Cancello", "24001");
        Customers.installation(villa, 2, "Garage", "MG777");
        TestSession.syncLocal(menu, "luca@example.com");
        CustomerDetails details = TestSession.openCustomer(TestSession.addressBook(menu, 1), 0);

        details.findViewById(R.id.btnProdotti).performClick();
        ImpInstActivity plants = (ImpInstActivity) AppStart.follow(details, 0);
        ListView list = plants.findViewById(R.id.list_view);
        // Three rows: the plant first, then its two installations in the order they were created.
        TestSession.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000);
        assertEquals("Villa", rowTitle(list, 0));
        assertEquals("Cancello", rowTitle(list, 1));
        assertEquals("Garage", rowTitle(list, 2));

        // Swipes the first installation row, not the plant row at position 0.
        TestSession.swipe(list, 1);
        // Waits for both the list and the server record to drop the installation, since the server
        // is updated before the list.
        TestSession.until(() -> list.getAdapter().getCount() == 2 && villa.installations.size() == 1, 5000);
        assertEquals("Garage", rowTitle(list, 1));
        // the local row goes once the server's reply is back
        TestSession.until(() -> new SqliteDelegate(menu).getPlantInstSyc().size() == 1, 5000);
    }

    @Test
    public void anotherInstallersCustomerKeepsItsPlants() {
        Products menu = TestSession.login("marta@example.com");
        // The customer belongs to a second account and is only shared with the logged-in installer
        // through sharedWith.
        Customers.Contact c = Customers.contact(Accounts.add("owner@example.com", "Secret-pwd1"), "Mario Rossi", "3331234567", "mario@example.com");
        c.sharedWith.add(Accounts.find("marta@example.com").id);
        Customers.installation(Customers.plant(c, "Villa", "Via Roma 1"), 1, "Cancello", "24001");
        TestSession.syncLocal(menu, "marta@example.com");
        CustomerDetails details = TestSession.openCustomer(TestSession.addressBook(menu, 1), 0);
        // read-only: no delete, no save, no products button
        assertEquals(View.GONE, details.findViewById(R.id.iconDelete).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.checkOk).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnProdotti).getVisibility());

        // the plants screen, opened for that customer as the products button does, refuses the swipe
        Intent open = new Intent(details, ImpInstActivity.class)
                .putExtra("EXTRA_SESSION_IDCUSTOMER", new SqliteDelegate(menu).getRubrica("").get(0).getPLCN_IdLocal());
        // With the products button hidden, the plants screen is started directly with the extra
        // that button would send: the customer's local id.
        ImpInstActivity plants = Robolectric.buildActivity(ImpInstActivity.class, open).setup().get();
        ListView list = plants.findViewById(R.id.list_view);
        // Two rows: the plant and its one installation.
        TestSession.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        TestSession.swipe(list, 0);
        TestSession.until(() -> plants.getString(R.string.delete_notPermitted).equals(TestSession.lastToast()), 5000);
        // The refused swipe changes nothing, whether in the list, on the server or in the local
        // store.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, c.plants.size());
        assertFalse(new SqliteDelegate(menu).getSyncPlant().isEmpty());
    }

    @Test
    public void theGatewaysConfigurationPicksAContactThenAPlantAndInstallationOfTheGatewaysKind() {
        Products menu = TestSession.login("nora@example.com");
        Customers.Contact c = Customers.contact(Accounts.find("nora@example.com"), "Mario Rossi", "3331234567", "mario@example.com");
        Customers.Plant villa = Customers.plant(c, "Villa", "Via Roma 1");
        Customers.installation(villa, 1, "Cancello", "24001");
        Customers.installation(villa, 2, "Garage", "MG777");
        TestSession.syncLocal(menu, "nora@example.com");
        // A gateway with its own serial is handed to the configuration screen through the "mgwint"
        // extra.
        MiniGW gw = new MiniGW(menu);
        gw.setSeriale("MG999");
        MGConfigActivity config = Robolectric.buildActivity(MGConfigActivity.class,
                new Intent(menu, MGConfigActivity.class).putExtra("mgwint", gw)).setup().get();

        config.findViewById(R.id.btnRubricaIcon).performClick();
        Rubrica book = (Rubrica) AppStart.follow(config, 0);
        // In picker mode the address book hides the plus control, so no new customer can be
        // created from there.
        assertEquals(View.GONE, book.findViewById(R.id.txPlus).getVisibility());
        ListView contacts = book.findViewById(R.id.list_view_customer);
        TestSession.until(() -> contacts.getAdapter().getCount() == 1, 5000);
        shadowOf(contacts).performItemClick(0);
        // Hands the picker's result back to the configuration screen by hand, which then shows the
        // chosen contact's name.
        TestSession.giveResult(book, config);
        TestSession.until(() -> ((TextView) config.findViewById(R.id.txtNameProp)).getText().toString().equals("Mario Rossi"), 5000);

        config.findViewById(R.id.btnNomeImpIcon).performClick();
        ImpInstActivity plants = (ImpInstActivity) AppStart.follow(config, 0);
        ListView list = plants.findViewById(R.id.list_view);
        // the plant and its gateway installation; the hub is of another kind
        TestSession.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        // Only the installation created with kind 2 is offered; the one created with kind 1 is
        // left out of the list.
        assertEquals("Garage", rowTitle(list, 1));
        shadowOf(list).performItemClick(1);
        TestSession.giveResult(plants, config);
        TestSession.until(() -> ((TextView) config.findViewById(R.id.txtNameInst)).getText().toString().equals("Garage"), 5000);
        // Picking an installation also fills in the name of the plant it belongs to.
        assertEquals("Villa", ((TextView) config.findViewById(R.id.txtNameImp)).getText().toString());
    }
}
