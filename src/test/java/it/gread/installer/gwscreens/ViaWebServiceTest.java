/*
 * Robolectric tests that drive the gateway's TabActivity and check both what the screens show and
 * what the Gateway, GatewayScreens, Radios and Accounts classes record. Each test builds a
 * gateway, mostly with Gateway.clear and Gateway.add, and opens the screens through Panel. It then
 * taps views and polls with Panel.waitFor until the UI or the recorded state matches. The yes
 * helper confirms whichever alert dialog a tap raised, and Panel.leave runs after every test.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.LogActivity;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.ControlUnitPanel;
import standin.Gateway;
import standin.GatewayScreens;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class ViaWebServiceTest {

    /**
     * GatewayScreens and Radios hold static state (criticals, curves, logs, radios) that would
     * otherwise carry over from one test to the next; Gateway is cleared inside each test instead.
     */
    @Before
    public void fresh() {
        GatewayScreens.clear();
        Radios.clear();
    }

    /**
     * A dialog must be showing, or this call fails. Idling the main looper lets the work posted by
     * the click run before the caller's next assertion.
     */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @After
    public void leave() {
        Panel.leave();
    }


    @Test
    public void onlineTheStateComesThroughTheSocketAndTheButtonsThroughTheBridge() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        TabActivity tab = Panel.online(g);
        EditText perc = tab.findViewById(R.id.txtApertura);
        // The percentage field reads "0" once the first state arrives; waitFor polls for up to
        // 8000 ms and returns false on timeout.
        assertTrue(Panel.waitFor(() -> "0".equals(perc.getText().toString()), 8000));
        // The field reaching "100" and StatoMG reporting open together show that the open command
        // reached the gateway and its new state came back.
        tab.findViewById(R.id.lblIconOpen).performClick();
        assertTrue(Panel.waitFor(() -> "100".equals(perc.getText().toString()), 8000));
        assertTrue(TabActivity.miniGW.getStatoMG().isAperto());
    }

    @Test
    public void onlineASessionTheServerNoLongerKnowsClosesTheScreensWithAnError() {
        Gateway.clear();
        Activity list = Panel.gatewayList(Gateway.add("A1B2C3"));
        // Replacing the account's token makes the session one the server no longer knows, so the
        // tab is expected to finish within 30 s with the socket error toast.
        Accounts.find(Panel.USER).tokenValue = "ended";
        TabActivity tab = Panel.tap(list);
        assertTrue(Panel.waitFor(tab::isFinishing, 30000));
        assertEquals(tab.getString(R.string.error_Socket), Panel.toast());
    }

    @Test
    public void theDrawersEntriesOpenTheirScreens() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        TabActivity tab = Panel.online(g);
        Menu drawer = ((NavigationView) tab.findViewById(R.id.nav_view)).getMenu();
        // Emptying the started-activity queue makes getNextStartedActivity return only the intents
        // fired by the drawer taps below.
        Shadows.shadowOf(tab).clearNextStartedActivities();
        // Each row pairs a menu item id, kept as a string so one array holds both values, with the
        // simple class name of the activity that item must start.
        String[][] entries = {
                {"" + R.id.nav_addtx, "AddRadioActivity"},
                {"" + R.id.nav_addListatx, "RadioListActivity"},
                {"" + R.id.nav_Conf_list, "ConfigListActivity"},
                {"" + R.id.nav_Config, "MGConfigActivity"}};
        for (String[] e : entries) {
            drawer.performIdentifierAction(Integer.parseInt(e[0]), 0);
            Intent next = Shadows.shadowOf(tab).getNextStartedActivity();
            // Matching the suffix after a dot stops a class whose name only ends in the same
            // letters from passing.
            assertTrue(e[1], next.getComponent().getClassName().endsWith("." + e[1]));
            if (e[1].equals("RadioListActivity")) {
                assertTrue(next.getBooleanExtra("importListInscheda", false));
            }
            if (e[1].equals("ConfigListActivity")) {
                assertTrue(next.getBooleanExtra("fromdig", false));
            }
        }
        // Logout is expected to finish the tab rather than start another screen.
        drawer.performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void onlineTheLogIsUploadedByTheGatewayAndDownloaded() {
        // withLog returns a gateway that already holds a log, so Gateway.clear is not called here.
        Gateway g = EventLogTest.withLog();
        TabActivity tab = Panel.online(g);
        tab.findViewById(R.id.button2).performClick();
        Activity log = AppStart.follow(tab, 0);
        assertEquals(LogActivity.class, log.getClass());
        RecyclerView list = log.findViewById(R.id.recView);
        // The log screen must list two entries within 15 s.
        assertTrue(Panel.waitFor(() -> list.getAdapter().getItemCount() == 2, 15000));
        // The uploaded log stored under "MGA1B2C3" must begin with the gateway's logStart followed
        // by ';'.
        assertTrue(standin.GatewayScreens.logs.get("MGA1B2C3").startsWith(g.logStart + ";"));
    }

    @Test
    public void onlineTheLogIsStarted() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        TabActivity tab = Panel.online(g);
        TextView button = tab.findViewById(R.id.btnSSLog);
        button.performClick();
        // Starting the log needs a confirmation; afterwards the button reads StopLog, and the
        // gateway is logging with one entry.
        yes();
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.diagnostica_StopLog).equals(button.getText().toString()), 10000));
        assertTrue(g.logOn);
        assertEquals(1, g.log.size());
    }

    @Test
    public void onlineTheGatewayIsTurnedOff() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        TabActivity tab = Panel.online(g);
        tab.findViewById(R.id.txPlus).performClick();
        yes();
        assertTrue(Panel.waitFor(tab::isFinishing, 10000));
        // Once turned off, the gateway gives no answer to an info request, so answer returns null.
        assertEquals(null, g.answer("{\"c\":\"info\",\"tag\":1}"));
    }

    @Test
    public void onlineAnAutosetsCurveIsSavedByTheWebService() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        // the autoset entry (function 7) at the root
        ControlUnitPanel.entry(g.cu, 0, "300700000000000007");
        // the web service marks it critical: two confirmations before it runs
        com.google.gson.JsonObject critical = new com.google.gson.JsonObject();
        // 0x3007 matches the first four hex digits of the entry "300700000000000007" added above.
        // IdTextAlert 2 makes the first dialog show param_alert_2, and param_alert_confirm follows
        // as a second dialog.
        critical.addProperty("MGID_IdParam", 0x3007);
        critical.addProperty("MGID_IdTextAlert", 2);
        GatewayScreens.criticals.add(critical);
        TabActivity tab = Panel.online(g);
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 holds the parameter list; tapping row 0 runs the autoset entry.
        ListView root = ParametersTest.list(tab, 1);
        ParametersTest.tap(root, 0);
        assertEquals(tab.getString(R.string.param_alert_2), ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        yes();
        assertEquals(tab.getString(R.string.param_alert_confirm), ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        yes();
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.commandOk).equals(Panel.toast()), 15000));
        // opened, then closed again: three status frames, the last one closed
        String[] curve = GatewayScreens.curves.get("MGA1B2C3").split(";");
        assertEquals(3, curve.length);
        // The second frame's hex digits at 16–17 must equal 100 (0x64), and the first and last
        // frames must be identical.
        assertEquals(100, Integer.parseInt(curve[1].substring(16, 18), 16));
        assertEquals(curve[0], curve[2]);
        assertEquals(View.GONE, tab.findViewById(R.id.actionloadingPanel).getVisibility());
    }

    @Test
    public void theRadioListIsSentUpFromTheBoardWithItsProgressShown() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        // four radios on the board, as the app writes them (8D02): length, serial, channels, flags
        for (int n = 0; n < 4; n++) {
            // Radio n's string is "09" + "0000ABC" + n + "0102030F" plus a last byte, so n = 3
            // gives "090000ABC30102030F41". Only that fourth radio gets "41" instead of "01".
            g.cu.phones.put(n, "09" + "0000ABC" + n + "0102030F" + (n == 3 ? "41" : "01"));
        }
        TabActivity tab = Panel.online(g);
        // one the web service still holds for this gateway, no longer on the board
        Radios.Radio old = new Radios.Radio();
        old.MGRD_Serial_Str = "0000FFFF";
        old.proup = "MGA1B2C3";
        // A radio with serial 0000FFFF, owned by MGA1B2C3, is put in the account's web-service
        // list; the sync must leave only the four radios from the board.
        Radios.gateways.computeIfAbsent(Accounts.find(Panel.USER).id, k -> new java.util.ArrayList<>()).addAll(Radios.addRadios(null, old, 1));

        Menu drawer = ((NavigationView) tab.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_syncListatx, 0);
        yes();
        TextView loading = tab.findViewById(R.id.lblActionLoading);
        // the status is asked every 5 s; the gateway reads a radio every 2 s
        assertTrue(Panel.waitFor(() -> loading.getText().toString().matches("[1-3]/4"), 10000));
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.MG_SyncRadioList_Done).equals(Panel.toast()), 15000));
        assertEquals(View.GONE, tab.findViewById(R.id.actionloadingPanel).getVisibility());
        List<Radios.Radio> kept = Radios.gateways.get(Accounts.find(Panel.USER).id);
        assertEquals(4, kept.size());
        assertEquals("0000ABC3", kept.get(3).MGRD_Serial_Str);
        // The radio written with "41" is kept with an empty fourth channel and is not marked
        // synced, while the first one is.
        assertEquals("", kept.get(3).MGRI_Channel4);
        assertTrue(kept.get(0).MGRI_Sync && !kept.get(3).MGRI_Sync);
        assertTrue(kept.stream().allMatch(r -> "MGA1B2C3".equals(r.proup)));
    }
}
