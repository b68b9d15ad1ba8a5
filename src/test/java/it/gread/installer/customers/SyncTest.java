package it.gread.installer.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The gateway's configuration screen, after its update reached the server (the gateways' part), asks for the
     * address book (uri_getRubrica) and merges the reply into the local store: new, changed and removed customers,
     * plants and installations; another installer's customer comes marked "(*)"; unsynced local ones stay.
     */
    @Test
    public void theServersCustomersPlantsAndInstallationsReachTheLocalStore() {
        Products menu = TestSession.login("nina@example.com");
        Accounts.Installer me = Accounts.find("nina@example.com");
        Customers.Contact gone = Customers.contact(me, "Old Customer", "3330000000", "old@example.com");
        Customers.Contact mario = Customers.contact(me, "Mario Rossi", "3331234567", "mario@example.com");
        TestSession.syncLocal(menu, "nina@example.com");
        AddressBookTest.addLocal(new SqliteDelegate(menu), "Not Yet Sent", "new@example.com");
        // meanwhile on the server
        Customers.contacts.remove(gone.id);
        mario.phone = "3339999999";
        Customers.Plant villa = Customers.plant(mario, "Villa", "Via Roma 1");
        Customers.installation(villa, 2, "Garage", "MG777");
        Customers.Contact shared = Customers.contact(Accounts.add("other@example.com", "Secret-pwd1"), "Anna Verdi", "3337654321", "anna@example.com");
        shared.sharedWith.add(me.id);

        MiniGW gw = new MiniGW(menu);
        gw.setSeriale("MG777");
        TabActivity.miniGW = new MiniGW(menu);
        MGConfigActivity config = Robolectric.buildActivity(MGConfigActivity.class,
                new Intent(menu, MGConfigActivity.class).putExtra("mgwint", gw)).setup().get();
        new ThreadGenealWebApi(config, config.getString(R.string.uriWebService) + config.getString(R.string.uri_getRubrica), null, 2, "GET").start();
        TestSession.until(() -> config.getString(R.string.commandOk).equals(TestSession.lastToast()), 5000);

        SqliteDelegate db = new SqliteDelegate(menu);
        List<String> names = new ArrayList<>();
        for (PlantContact c : db.getRubrica(""))
            names.add(c.getPLCN_NameProp() + "/" + c.getPLCN_Phone() + "/" + c.getSync());
        assertEquals(3, names.size());
        assertTrue(names.toString(), names.contains("Mario Rossi/3339999999/1"));
        assertTrue(names.toString(), names.contains("Anna Verdi (*)/3337654321/1"));
        assertTrue(names.toString(), names.contains("Not Yet Sent/3331234567/0"));
        PlantContact local = db.getContattoByIdServer(mario.id);
        List<PlantWithInst> rows = db.getPlantByIdCustomerWithInst(local.getPLCN_IdLocal(), -1);
        assertEquals(2, rows.size());
        assertEquals(villa.id, rows.get(0).getPLAN_Id());
        assertEquals("Garage", rows.get(1).getPLIN_Name());
        assertEquals("MG777", rows.get(1).getPLIN_Serial());
    }
}
