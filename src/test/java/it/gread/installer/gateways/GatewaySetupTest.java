/*
 * Robolectric tests of setting up a gateway: picking its Wi-Fi network on the Wireless screen,
 * filling the MGConfigActivity form, and the records this leaves on the gateway and on the
 * Gateways service. newGateway registers a gateway with two visible networks and reads its info
 * over MGMySocket into ConstantsGlobal.mginfo. chooseNetwork lays out the Wi-Fi screen so the
 * expanded row's password field and confirm button exist. The tests follow the path to the form, a
 * full set-up ending on the list, editing an existing record, the field and pin checks, and the
 * read-only view of someone else's gateway.
 */
package it.gread.installer.gateways;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import it.gread.installer.mybeninca.Activity.MiniGW.MGConfigActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MiniGW;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Activity.Wireless;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Gateway;
import standin.Gateways;

@RunWith(RobolectricTestRunner.class)
public class GatewaySetupTest {

    /** A new gateway the phone is on, as its screens leave it offline: its info read over the socket. */
    static Gateway newGateway() {
        Gateway g = Gateway.add("A1B2C3");
        // Two scanned networks; the first has security 3, which the first test finds copied into
        // the set-up configuration.
        g.visible.add(new Gateway.Network("Casa Rossi", 3));
        g.visible.add(new Gateway.Network("Ospiti", 0));
        // Reads the info now, so its serial can be checked before any screen opens.
        ConstantsGlobal.mginfo = MGMySocket.getInfo();
        assertEquals("A1B2C3", ConstantsGlobal.mginfo.seriale);
        return g;
    }

    static Activity open(Class<? extends Activity> screen, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Tests pass null for a new gateway's form, and a MiniGW under "mgwint" to open an
        // existing one.
        if (extras != null) {
            i.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The Wi-Fi screen with the gateway's scan; picks a network, types its password, confirms. */
    static Activity chooseNetwork(String ssid, String password) {
        Activity w = open(Wireless.class, null);
        ExpandableListView elv = w.findViewById(R.id.expandableListView);
        // Ready means both networks are listed and the loading panel is gone; the scan gets up to
        // 15 seconds.
        assertTrue(Steps.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 2
                && w.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 15000));
        int group = 0;
        // The SSID has to be among the groups; otherwise the index runs past them.
        while (!ssid.equals(elv.getExpandableListAdapter().getGroup(group))) {
            group++;
        }
        elv.expandGroup(group);
        View root = elv.getRootView();
        // The expanded row's views only come into being when the list lays out its children, so
        // the root is measured and laid out at 1080 by 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ((EditText) elv.findViewById(R.id.expandedListItem)).setText(password);
        // The result is not checked here; callers look at field errors and the next started
        // screen.
        elv.findViewById(R.id.txtConfirm).performClick();
        return w;
    }

    @Test
    public void theGatewaysScanIsListedAndTheNetworkChosenWithItsPasswordGoesToTheSetup() {
        Steps.login();
        // ethernet = true on the gateway is what the Ethernet section's visibility is checked
        // against below.
        newGateway().ethernet = true;

        Activity w = chooseNetwork("Casa Rossi", "");
        // a secured network wants its password
        assertNotNull(((EditText) w.findViewById(R.id.expandedListItem)).getError());
        // No screen was started while the password was missing.
        assertNull(Steps.nextScreen(w));
        assertEquals(View.VISIBLE, w.findViewById(R.id.lyethernet).getVisibility());

        ((EditText) w.findViewById(R.id.expandedListItem)).setText("Pa55word");
        w.findViewById(R.id.txtConfirm).performClick();
        // With the password, confirm opens the set-up form and copies SSID, password and security
        // 3 into MGMySocket.configurationsMgw.
        assertEquals(MGConfigActivity.class.getName(), Steps.nextScreen(w).getComponent().getClassName());
        assertEquals("Casa Rossi", MGMySocket.configurationsMgw.wifiSSID);
        assertEquals("Pa55word", MGMySocket.configurationsMgw.wifiPwd);
        assertEquals(3, MGMySocket.configurationsMgw.wifiSecurity);
    }

    static void fill(Activity form, String owner, String mail, String plant, String inst) {
        ((TextView) form.findViewById(R.id.txtNameProp)).setText(owner);
        ((TextView) form.findViewById(R.id.txtMailrop)).setText(mail);
        ((EditText) form.findViewById(R.id.txtNameImp)).setText(plant);
        ((EditText) form.findViewById(R.id.txtNameInst)).setText(inst);
    }

    @Test
    public void aNewGatewayGetsItsNetworkAndJoinsTheInstallersListOnTheService() {
        Steps.login();
        Gateway g = newGateway();
        // the Wi-Fi screen opens the set-up form (taken off the started screens: the test opens its own)
        Steps.nextScreen(chooseNetwork("Casa Rossi", "Pa55word"));
        // the phone has left the gateway's network and has no other yet: no lookups leave this machine
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The form is opened with no extras, as a new gateway's, after the intent started by the
        // Wi-Fi screen was taken off.
        Activity form = open(MGConfigActivity.class, null);
        fill(form, "Mario Rossi", "mario@rossi.it", "Villa Rossi", "Cancello nord");
        form.findViewById(R.id.checkOk).performClick();
        // configured turns true once the form's configuration reaches the gateway; the network and
        // the installation name are then read from it.
        assertTrue(Steps.waitFor(() -> g.configured, 15000));
        assertEquals("Casa Rossi", g.network.ssid);
        assertEquals("Pa55word", g.network.password);
        assertEquals("Cancello nord", g.name);

        // after the wait for the phone to leave the gateway's network, the record goes to the service
        assertTrue(Steps.waitFor(() -> Gateways.find(Steps.USER, "MGA1B2C3") != null, 150000));
        JsonObject rec = Gateways.find(Steps.USER, "MGA1B2C3");
        assertEquals("Mario Rossi", rec.get("NomeProp").getAsString());
        // The record carries IdState 3, the firmware version checked next, and Auth 1.
        assertEquals(3, rec.get("IdState").getAsInt());
        assertEquals("2.0.23", rec.get("FWVersion").getAsString());
        assertEquals(1, rec.get("Auth").getAsInt());
        Intent next = null;
        // Each pass idles about 100 ms with a condition that never holds, then looks for a started
        // screen. That gives the form up to about ten seconds to start the list.
        for (int i = 0; i < 100 && next == null; i++) {
            Steps.waitFor(() -> false, 100);
            next = Steps.nextScreen(form);
        }
        assertEquals(MGListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theInstallationRecordIsEditedOnTheService() throws Exception {
        Activity products = Steps.login();
        // An existing record, extended with the mail and plant and installation names the form
        // shows.
        JsonObject rec = Gateways.add(Steps.USER, "MGA1B2C3", "Cancello", "Mario Rossi", 1);
        rec.addProperty("Mail", "mario@rossi.it");
        rec.addProperty("PLAN_Name", "Villa Rossi");
        rec.addProperty("PLIN_Name", "Cancello");
        // Parsed as a server reply and set as the current MiniGW, which the form receives under
        // "mgwint".
        TabActivity.miniGW = MiniGW.parseFromserver(new JSONObject(rec.toString()), products);

        Activity form = open(MGConfigActivity.class, new Intent().putExtra("mgwint", TabActivity.miniGW));
        assertEquals("Mario Rossi", ((TextView) form.findViewById(R.id.txtNameProp)).getText().toString());
        ((EditText) form.findViewById(R.id.txtNameImp)).setText("Villa Rossi");
        ((EditText) form.findViewById(R.id.txtNameInst)).setText("Cancello sud");
        ((EditText) form.findViewById(R.id.txtNote)).setText("motore nuovo");
        form.findViewById(R.id.checkOk).performClick();
        // Success shows the commandOk toast, and both the service record and the in-app MiniGW
        // take the new installation name.
        assertTrue(Steps.waitFor(() -> form.getString(R.string.commandOk).equals(Steps.toast()), 15000));
        JsonObject saved = Gateways.find(Steps.USER, "MGA1B2C3");
        assertEquals("Cancello sud", saved.get("Name").getAsString());
        assertEquals("motore nuovo", saved.get("PLIN_Note").getAsString());
        assertEquals("Cancello sud", TabActivity.miniGW.getName());

        // opened again, the form shows the installation the service linked, and the next save goes onto the same records
        long[] ids = {saved.get("IdContact").getAsLong(), saved.get("IdPlant").getAsLong(), saved.get("IdPlantInst").getAsLong()};
        Activity again = open(MGConfigActivity.class, new Intent().putExtra("mgwint", TabActivity.miniGW));
        EditText plant = again.findViewById(R.id.txtNameImp);
        // The plant field is filled after the screen opens, so it is waited for rather than read
        // at once.
        assertTrue(Steps.waitFor(() -> "Villa Rossi".equals(plant.getText().toString()), 5000));
        assertEquals("Cancello sud", ((EditText) again.findViewById(R.id.txtNameInst)).getText().toString());
        ((EditText) again.findViewById(R.id.txtNote)).setText("fine corsa");
        again.findViewById(R.id.checkOk).performClick();
        assertTrue(Steps.waitFor(() -> "fine corsa".equals(saved.get("PLIN_Note").getAsString()), 15000));
        // The contact, plant and installation ids are unchanged, so the second save updated the
        // same records instead of adding new ones.
        assertArrayEquals(ids, new long[]{saved.get("IdContact").getAsLong(), saved.get("IdPlant").getAsLong(), saved.get("IdPlantInst").getAsLong()});
    }

    @Test
    public void theFormWantsItsFieldsAndTheGatewayRefusesAConfigurationWithoutItsPin() {
        Steps.login();
        Gateway g = newGateway();
        // The gateway wants pin 9999 while the app's pin is empty, so the valid form below is
        // refused.
        g.pin = "9999";
        MGCmd.pinToUse = "";
        // The started form intent is left in place; this test opens its own form.
        chooseNetwork("Ospiti", "");

        Activity form = open(MGConfigActivity.class, null);
        fill(form, "", "mario@rossi.it", "Villa Rossi", "Cancello nord");
        form.findViewById(R.id.checkOk).performClick();
        // An empty owner name puts an error on that field, and nothing is sent.
        assertNotNull(((TextView) form.findViewById(R.id.txtNameProp)).getError());
        fill(form, "Mario Rossi", "mario@rossi.it", "Villa Rossi", "");
        form.findViewById(R.id.checkOk).performClick();
        // With the owner filled, the empty installation name is refused next, and the gateway is
        // still not configured.
        assertNotNull(((EditText) form.findViewById(R.id.txtNameInst)).getError());
        assertFalse(g.configured);

        fill(form, "Mario Rossi", "mario@rossi.it", "Villa Rossi", "Cancello nord");
        form.findViewById(R.id.checkOk).performClick();
        // With every field valid, the gateway is reached but refuses: the diagConfig_anauth toast
        // shows and no record reaches the service.
        assertTrue(Steps.waitFor(() -> form.getString(R.string.diagConfig_anauth).equals(Steps.toast()), 15000));
        assertFalse(g.configured);
        assertNull(Gateways.find(Steps.USER, "MGA1B2C3"));
    }

    @Test
    public void someoneElsesGatewayIsShownReadOnly() throws Exception {
        Activity products = Steps.login();
        // A record whose owner name is marked (*). Opened in the form, OK is hidden and the owner
        // and installation fields are disabled.
        JsonObject rec = Gateways.add(Steps.USER, "MGD4E5F6", "Garage", "Anna Verdi (*)", 1);
        TabActivity.miniGW = MiniGW.parseFromserver(new JSONObject(rec.toString()), products);

        Activity form = open(MGConfigActivity.class, new Intent().putExtra("mgwint", TabActivity.miniGW));
        assertEquals(View.GONE, form.findViewById(R.id.checkOk).getVisibility());
        assertFalse(form.findViewById(R.id.txtNameProp).isEnabled());
        assertFalse(form.findViewById(R.id.txtNameInst).isEnabled());
    }
}
