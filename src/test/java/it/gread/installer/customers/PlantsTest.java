package it.gread.installer.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import it.gread.installer.shell.Activity.CustomerDetails;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;

@RunWith(RobolectricTestRunner.class)
public class PlantsTest {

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
        TestSession.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000);
        assertEquals("Villa", rowTitle(list, 0));
        assertEquals("Cancello", rowTitle(list, 1));
        assertEquals("Garage", rowTitle(list, 2));

        TestSession.swipe(list, 1);
        TestSession.until(() -> list.getAdapter().getCount() == 2 && villa.installations.size() == 1, 5000);
        assertEquals("Garage", rowTitle(list, 1));
        assertEquals(1, new SqliteDelegate(menu).getPlantInstSyc().size());
    }

    @Test
    public void anotherInstallersCustomerKeepsItsPlants() {
        Products menu = TestSession.login("marta@example.com");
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
        ImpInstActivity plants = Robolectric.buildActivity(ImpInstActivity.class, open).setup().get();
        ListView list = plants.findViewById(R.id.list_view);
        TestSession.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
        TestSession.swipe(list, 0);
        TestSession.until(() -> plants.getString(R.string.delete_notPermitted).equals(TestSession.lastToast()), 5000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, c.plants.size());
        assertFalse(new SqliteDelegate(menu).getSyncPlant().isEmpty());
    }
}
