package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.LogActivity;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ViaWebServiceTest {

    @After
    public void leave() {
        Panel.leave();
    }


    @Test
    public void onlineTheStateComesThroughTheSocketAndTheButtonsThroughTheBridge() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        Gateway.near = null;
        TabActivity tab = Panel.online(g);
        EditText perc = tab.findViewById(R.id.txtApertura);
        assertTrue(Panel.waitFor(() -> "0".equals(perc.getText().toString()), 8000));
        tab.findViewById(R.id.lblIconOpen).performClick();
        assertTrue(Panel.waitFor(() -> "100".equals(perc.getText().toString()), 8000));
        assertTrue(TabActivity.miniGW.getStatoMG().isAperto());
    }

    @Test
    public void theDrawersEntriesOpenTheirScreens() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        Gateway.near = null;
        TabActivity tab = Panel.online(g);
        Menu drawer = ((NavigationView) tab.findViewById(R.id.nav_view)).getMenu();
        Shadows.shadowOf(tab).clearNextStartedActivities();
        String[][] entries = {
                {"" + R.id.nav_addtx, "AddRadioActivity"},
                {"" + R.id.nav_addListatx, "RadioListActivity"},
                {"" + R.id.nav_Conf_list, "ConfigListActivity"},
                {"" + R.id.nav_Config, "MGConfigActivity"}};
        for (String[] e : entries) {
            drawer.performIdentifierAction(Integer.parseInt(e[0]), 0);
            Intent next = Shadows.shadowOf(tab).getNextStartedActivity();
            assertTrue(e[1], next.getComponent().getClassName().endsWith("." + e[1]));
            if (e[1].equals("RadioListActivity")) {
                assertTrue(next.getBooleanExtra("importListInscheda", false));
            }
            if (e[1].equals("ConfigListActivity")) {
                assertTrue(next.getBooleanExtra("fromdig", false));
            }
        }
        drawer.performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void onlineTheLogIsUploadedByTheGatewayAndDownloaded() {
        Gateway g = EventLogTest.withLog();
        Gateway.near = null;
        TabActivity tab = Panel.online(g);
        tab.findViewById(R.id.button2).performClick();
        Activity log = AppStart.follow(tab, 0);
        assertEquals(LogActivity.class, log.getClass());
        RecyclerView list = log.findViewById(R.id.recView);
        assertTrue(Panel.waitFor(() -> list.getAdapter().getItemCount() == 2, 15000));
        assertTrue(standin.GatewayScreens.logs.get("MGA1B2C3").startsWith(g.logStart + ";"));
    }
}
