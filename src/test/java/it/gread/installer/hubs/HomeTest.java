/*
 * Checks Home for the remembered hub. It tests that the hub's devices are listed, that a polled
 * state change shows up, that a PIN changed on the hub clears the list, and that a tap on a row
 * sends a command whose outcome the toast reports. setUp puts an 868 device and a 433 remote on
 * the hub and remembers the hub, so HubSession.home logs in and waits for it. childName and
 * tapChild read and click rows of group 0 by building the row views from the adapter;
 * EditDeviceTest uses childName as well.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Utils.Constants;
import mellebex.benincaInstaller.R;
import standin.Hub;

/** Jobs 1 and 2: the last hub's devices and their live states on Home; a tap moves a device. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Hub hub;

    @Before
    public void setUp() {
        hub = HubSession.freshHub();
        hub.add(Hub.RADIO_868, 70001, 1, "Garage", 3, 2);
        hub.add(Hub.RADIO_433, 1, 0, "Cancello", 1, 1);
        HubSession.rememberHub(HubSession.SERIAL, HubSession.PIN);
    }

    @After
    public void tearDown() {
        HubSession.leave();
    }

    /**
     * Builds the child row with getChildView instead of finding it on screen, and returns the text
     * of its name label.
     */
    static String childName(Home home, int child) {
        ExpandableListAdapter a = home.expandableListView.getExpandableListAdapter();
        View row = a.getChildView(0, child, false, null, home.expandableListView);
        return ((TextView) row.findViewById(R.id.lblNomeDisp)).getText().toString();
    }

    @Test
    public void homeListsTheLastHubsDevicesAndFollowsTheirStates() {
        Home home = HubSession.home();

        ExpandableListAdapter a = home.expandableListView.getExpandableListAdapter();
        // One group for the one hub, with two children. The expected order is Cancello then
        // Garage, not the order in which hub.add was called.
        assertEquals(1, a.getGroupCount());
        assertEquals(2, a.getChildrenCount(0));
        assertEquals("Cancello", childName(home, 0));
        assertEquals("Garage", childName(home, 1));
        assertTrue(ExpandableListDataHubHome.getHub(HubSession.SERIAL).isPinVerified());

        // Someone opens the garage with a remote: the next poll shows it moving.
        hub.device("Garage").move();
        // Advances the main looper by 3 s so the next poll fires, then waits in real time for its
        // result.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        DispoObj garage = ExpandableListDataHubHome.getDispositivoFromDevId(HubSession.SERIAL, hub.device("Garage").id);
        // Opening, or already open if the poll came after the gate's travel time.
        HubSession.waitFor(() -> garage.getStateOpenClose() == Constants.StatesDevice.STATE_OPENING || garage.getStateOpenClose() == Constants.StatesDevice.STATE_OPEN, 5000);
        assertTrue(garage.getStateOpenClose() == Constants.StatesDevice.STATE_OPENING || garage.getStateOpenClose() == Constants.StatesDevice.STATE_OPEN);

        // The hub's PIN is changed elsewhere: the next poll marks the hub unverified and empties it.
        hub.pin = "9999";
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        HubSession.waitFor(() -> !ExpandableListDataHubHome.getHub(HubSession.SERIAL).isPinVerified(), 5000);
        assertFalse(ExpandableListDataHubHome.getHub(HubSession.SERIAL).isPinVerified());
        // The same adapter now has no children, and the PIN saved for SERIAL is emptied.
        assertEquals(0, a.getChildrenCount(0));
        assertEquals("", HubSession.prefs().getString(HubSession.SERIAL + "PIN"));
    }

    @Test
    public void aTapOnADeviceMovesItAndTheToastSaysWhetherItWentThrough() {
        Home home = HubSession.home();
        Hub.Device garage = hub.device("Garage");

        // Child 1 is Garage, per the order checked in the first test.
        tapChild(home, 1);
        HubSession.waitFor(() -> HubSession.text(R.string.commandOk).equals(HubSession.lastToast()), 5000);
        assertEquals(HubSession.text(R.string.commandOk), HubSession.lastToast());
        // Either state is accepted, because the gate may already have finished its travel when
        // this is checked.
        assertTrue(garage.state() == Hub.OPENING || garage.state() == Hub.OPEN);

        // The hub has forgotten the gate meanwhile: the command does not go through.
        hub.devices.remove(hub.device("Cancello").id);
        // Child 0 is Cancello, which the hub no longer has, so the toast must turn to commandKo.
        tapChild(home, 0);
        HubSession.waitFor(() -> HubSession.text(R.string.commandKo).equals(HubSession.lastToast()), 5000);
        assertEquals(HubSession.text(R.string.commandKo), HubSession.lastToast());
    }

    static void tapChild(Home home, int child) {
        View row = home.expandableListView.getExpandableListAdapter().getChildView(0, child, false, null, home.expandableListView);
        // Uses flat position 1 + child, because group 0's header sits at position 0 ahead of its
        // children; child is passed as the id.
        home.expandableListView.performItemClick(row, 1 + child, child);
    }
}
