/*
 * Checks in one end-to-end test how the app merges the server's address book into its local
 * SqliteDelegate store after a gateway's record is saved in MGConfigActivity. A first syncLocal
 * fills the store; then the server is changed and an unsynced local contact is added, so one merge
 * meets every case at once.
 */
package it.gread.installer.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.gread.installer.mybeninca.Activity.MiniGW.MGConfigActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MiniGW;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;
import standin.Gateways;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Saving a gateway's installation record (uri_Update) puts its owner, plant and installation on the server;
     * then the screen asks for the address book (uri_getRubrica) and merges the reply into the local store: new,
     * changed and removed customers, plants and installations; another installer's customer comes marked "(*)";
     * unsynced local ones stay.
     */
    @Test
    public void theServersCustomersPlantsAndInstallationsReachTheLocalStore() throws Exception {
        Products menu = TestSession.login("nina@example.com");
        Accounts.Installer me = Accounts.find("nina@example.com");
        // Synced now and removed from the server before the save, so the merge must drop it
        // locally.
        Customers.Contact gone = Customers.contact(me, "Old Customer", "3330000000", "old@example.com");
        Customers.Contact mario = Customers.contact(me, "Mario Rossi", "3331234567", "mario@example.com");
        TestSession.syncLocal(menu, "nina@example.com");
        // Added only locally, with sync 0, so the merge must keep it.
        AddressBookTest.addLocal(new SqliteDelegate(menu), "Not Yet Sent", "new@example.com");
        // meanwhile on the server
        Customers.contacts.remove(gone.id);
        mario.phone = "3339999999";
        Customers.Plant villa = Customers.plant(mario, "Villa", "Via Roma 1");
        Customers.installation(villa, 2, "Garage", "MG777");
        Customers.Contact shared = Customers.contact(Accounts.add("other@example.com", "Secret-pwd1"), "Anna Verdi", "3337654321", "anna@example.com");
        shared.sharedWith.add(me.id);

        // a gateway of a new customer, its installation record edited and saved in its screen
        Gateways.clear();
        JsonObject rec = Gateways.add("nina@example.com", "MGA1B2C3", "Cancello", "Luca Bianchi", 1);
        rec.addProperty("Mail", "luca@example.com");
        // The parsed gateway is set both on TabActivity's static field and in the intent extra the
        // configuration screen reads.
        TabActivity.miniGW = MiniGW.parseFromserver(new JSONObject(rec.toString()), menu);
        MGConfigActivity config = Robolectric.buildActivity(MGConfigActivity.class,
                new Intent(menu, MGConfigActivity.class).putExtra("mgwint", TabActivity.miniGW)).setup().get();
        ((EditText) config.findViewById(R.id.txtNameImp)).setText("Casa Bianchi");
        ((EditText) config.findViewById(R.id.txtNameInst)).setText("Cancello sud");
        config.findViewById(R.id.checkOk).performClick();
        // Waits up to 15 s, as the save is followed by the address book request and the merge.
        TestSession.until(() -> config.getString(R.string.commandOk).equals(TestSession.lastToast()), 15000);

        SqliteDelegate db = new SqliteDelegate(menu);
        List<String> names = new ArrayList<>();
        for (PlantContact c : db.getRubrica(""))
            names.add(c.getPLCN_NameProp() + "/" + c.getPLCN_Phone() + "/" + c.getSync());
        // Four contacts: the gateway's new customer, the changed one, the shared one and the
        // unsynced local one; the removed contact is gone.
        assertEquals(4, names.size());
        // The gateway's new customer arrives with an empty phone and marked as synced.
        assertTrue(names.toString(), names.contains("Luca Bianchi//1"));
        assertTrue(names.toString(), names.contains("Mario Rossi/3339999999/1"));
        // The shared customer's name gains the "(*)" suffix in the local store.
        assertTrue(names.toString(), names.contains("Anna Verdi (*)/3337654321/1"));
        assertTrue(names.toString(), names.contains("Not Yet Sent/3331234567/0"));
        PlantContact local = db.getContattoByIdServer(mario.id);
        List<PlantWithInst> rows = db.getPlantByIdCustomerWithInst(local.getPLCN_IdLocal(), -1);
        // Two rows for the customer: the plant, then its installation.
        assertEquals(2, rows.size());
        assertEquals(villa.id, rows.get(0).getPLAN_Id());
        assertEquals("Garage", rows.get(1).getPLIN_Name());
        assertEquals("MG777", rows.get(1).getPLIN_Serial());
        rows = db.getPlantByIdCustomerWithInst(db.getContatto("luca@example.com").getPLCN_IdLocal(), -1);
        assertEquals(2, rows.size());
        assertEquals("Casa Bianchi", rows.get(0).getPLAN_Name());
        assertEquals("Cancello sud", rows.get(1).getPLIN_Name());
        // The record was sent with serial "MGA1B2C3", but the local installation stores "A1B2C3".
        assertEquals("A1B2C3", rows.get(1).getPLIN_Serial());
        assertEquals(2, rows.get(1).getPLIN_PLIT_Id());
    }
}
