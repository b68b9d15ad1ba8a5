/*
 * Tests the drawer entry that writes one radio directly into the control unit of the gateway whose
 * screens are open. Each test empties the standin Gateway and Radios stores and leaves the Panel
 * afterwards. The online test first lets the write fail because no slot is free. It then raises
 * the slot count and checks both the entry written to the control unit and the radio recorded
 * under the installer's account.
 */
package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import it.gread.installer.AppStart;
import it.gread.installer.gwscreens.Panel;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Activity.Radio.AddRadioActivity;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Gateway;
import standin.Radios;

/** Adding one radio straight into the gateway whose screens are open (the drawer's "add radio", no list). */
@RunWith(RobolectricTestRunner.class)
public class AddRadioToGatewayTest {

    @Before
    public void setUp() {
        Gateway.clear();
        Radios.clear();
    }

    @After
    public void leave() {
        Panel.leave();
    }

    @Test
    public void onlineTheRadioIsWrittenThroughTheBridgeThenRecorded() {
        Gateway g = Gateway.add("A1B2C3");
        // A single phone slot, already taken by entry 1, leaves the control unit full for the
        // first attempt.
        g.cu.phones.put(1, "0001A1B2C3D40001");
        g.cu.phoneSlots = 1;
        TabActivity tab = Panel.online(g);
        ((NavigationView) tab.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_addtx, 0);
        AddRadioActivity screen = (AddRadioActivity) AppStart.follow(tab, 0);
        // In this mode the quantity field is hidden, and exactly one radio ends up recorded.
        assertEquals(View.GONE, screen.findViewById(R.id.txtQta).getVisibility());
        ((EditText) screen.findViewById(R.id.txtSeriale)).setText("1a2b");
        ((Spinner) screen.findViewById(R.id.spinnerCod)).setSelection(1);
        Session.idle(100);

        // the control unit has no slot left: it says so, and nothing is recorded
        screen.findViewById(R.id.txPlus).performClick();
        String full = screen.getString(R.string.MGError_FullMemory);
        Session.until(() -> full.equals(Session.toast()));
        assertFalse(screen.isFinishing());
        assertNull(Radios.gateways.get(Accounts.find(Panel.USER).id));

        // With two slots, the free one is slot 2, which is where the new entry is expected.
        g.cu.phoneSlots = 2;
        screen.findViewById(R.id.txPlus).performClick();
        Session.until(screen::isFinishing);
        assertEquals("0900001A2B0102030401", g.cu.phones.get(2));
        List<Radios.Radio> recorded = Radios.gateways.get(Accounts.find(Panel.USER).id);
        assertEquals(1, recorded.size());
        assertEquals("00001a2b", recorded.get(0).MGRD_Serial_Str);
        assertEquals(1, recorded.get(0).MGRD_Encoding);
        // The recorded radio's proup is MG followed by the gateway's id A1B2C3.
        assertEquals("MGA1B2C3", recorded.get(0).proup);
    }

    @Test
    public void offlineTheDrawerDoesNotOfferIt() {
        // Offline, the add entry must be hidden from the drawer menu.
        TabActivity tab = Panel.offline(Gateway.add("A1B2C3"));
        assertFalse(((NavigationView) tab.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_addtx).isVisible());
    }
}
