/*
 * Tests editing and deleting hub devices through the settings screens reached from the gear icon
 * on Home. setUp gives the hub one 433 remote and two channels of one 868 device, and remembers
 * the hub on the phone so that HubSession.home lists them. openSettings finds a row by name and
 * opens its settings; backToHome returns the settings result to Home and waits until Home has
 * reloaded the hub. DemoTest uses both helpers too. After each save or delete the tests check the
 * hub's device table directly, then the list on Home.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.Settings433;
import it.gread.installer.mybeninca.Activity.Settings868;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.HubObj;
import mellebex.benincaInstaller.R;
import standin.Hub;

/** Job 6: edit or delete a device from the gear icon of its row on Home. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest {
    Hub hub;

    @Before
    public void setUp() {
        hub = HubSession.freshHub();
        // A 433 remote with serial 1 on channel 0.
        hub.add(Hub.RADIO_433, 1, 0, "Cancello", 1, 1);
        // an 868 serial past the int range
        hub.add(Hub.RADIO_868, 3000868555L, 1, "Garage", 3, 2);
        // Same serial as Garage, on channel 2; the rename test checks that this sibling's change
        // leaves Garage's name alone.
        hub.add(Hub.RADIO_868, 3000868555L, 2, "Pedonale", 3, 2);
        // Stores SERIAL as the last hub, with its PIN, so Home loads this hub after login.
        HubSession.rememberHub(HubSession.SERIAL, HubSession.PIN);
    }

    @After
    public void tearDown() {
        HubSession.leave();
    }

    /** The gear icon of the row showing this device: its settings screen. */
    static Activity openSettings(Home home, String name) {
        // The loop has no bound of its own: it returns only once a row of group 0 shows this name.
        for (int i = 0; ; i++) {
            if (name.equals(HomeTest.childName(home, i))) {
                // Builds the row from the adapter and clicks its gear icon; follow then returns
                // the settings screen that the click started.
                home.expandableListView.getExpandableListAdapter().getChildView(0, i, false, null, home.expandableListView)
                        .findViewById(R.id.iconOption).performClick();
                return AppStart.follow(home, 0);
            }
        }
    }

    /** Hands the result to Home, which reloads the hub; waits for the reloaded list. */
    static void backToHome(Activity settings, Home home) {
        assertTrue(settings.isFinishing());
        // Keeps the current HubObj so the wait can tell when Home has replaced it with a reloaded
        // object. The check is by identity, so the wait ends only on replacement.
        HubObj before = ExpandableListDataHubHome.getHub(HubSession.SERIAL);
        shadowOf(home).receiveResult(new Intent(home, settings.getClass()), shadowOf(settings).getResultCode(), null);
        // waitFor gives up silently after 5 s; the callers' later asserts are what fail if the
        // reload never comes.
        HubSession.waitFor(() -> ExpandableListDataHubHome.getHub(HubSession.SERIAL) != before, 5000);
        AppStart.follow(home, 100);
    }

    @Test
    public void a433RemoteIsRenamedAndHomeShowsTheNewName() {
        Home home = HubSession.home();
        Settings433 settings = (Settings433) openSettings(home, "Cancello");
        EditText name = settings.findViewById(R.id.etxtNomeDisp);
        // The form opens filled with the device's current name.
        assertEquals("Cancello", name.getText().toString());

        name.setText("Cancello grande");
        ((Spinner) settings.findViewById(R.id.spinnerCat)).setSelection(2);
        settings.findViewById(R.id.checkOk).performClick();
        // The save reaches the hub at once: the renamed device has category 2, matching spinner
        // position 2, and keeps serial 1.
        assertEquals("Cancello grande", hub.device("Cancello grande").name);
        assertEquals(2, hub.device("Cancello grande").cat);
        assertEquals(1, hub.device("Cancello grande").serial);

        backToHome(settings, home);
        HubSession.waitFor(() -> AddDeviceTest.listed(home, "Cancello grande"), 5000);
        assertTrue(AddDeviceTest.listed(home, "Cancello grande"));
    }

    @Test
    public void an868ChannelIsRenamedWithItsSiblingKeptAndADeviceIsDeleted() {
        Home home = HubSession.home();
        Settings868 settings = (Settings868) openSettings(home, "Pedonale");
        ((EditText) settings.findViewById(R.id.etxtNomeDisp)).setText("Cancelletto");
        settings.findViewById(R.id.checkOk).performClick();
        assertTrue(settings.isFinishing());
        // Renaming channel 2 keeps it on channel 2, and channel 1 of the same serial is still
        // named Garage.
        assertEquals(2, hub.device("Cancelletto").channel);
        assertEquals("Garage", hub.devices.get(hub.device("Garage").id).name);
        backToHome(settings, home);
        HubSession.waitFor(() -> AddDeviceTest.listed(home, "Cancelletto"), 5000);

        Settings868 garage = (Settings868) openSettings(home, "Garage");
        garage.findViewById(R.id.iconDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(hub.device("Garage"));
        backToHome(garage, home);
        // Waits until Garage is gone from the reloaded list.
        HubSession.waitFor(() -> !AddDeviceTest.listed(home, "Garage"), 5000);
        assertFalse(AddDeviceTest.listed(home, "Garage"));
    }

    @Test
    public void aNameIsRequiredAndADeviceTheHubNoLongerHasCannotBeDeleted() {
        Home home = HubSession.home();
        Settings433 settings = (Settings433) openSettings(home, "Cancello");
        ((EditText) settings.findViewById(R.id.etxtNomeDisp)).setText("");
        settings.findViewById(R.id.checkOk).performClick();
        // An empty name is refused: the screen stays open and the field shows errorEmpty.
        assertFalse(settings.isFinishing());
        assertEquals(HubSession.text(R.string.errorEmpty), ((EditText) settings.findViewById(R.id.etxtNomeDisp)).getError().toString());

        // Removes the device from the hub without the app knowing, so the delete request names a
        // device the hub no longer has.
        hub.devices.remove(hub.device("Cancello").id);
        settings.findViewById(R.id.iconDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The failed delete leaves the screen open and shows the error_Delete433 toast.
        assertFalse(settings.isFinishing());
        assertEquals(HubSession.text(R.string.error_Delete433), HubSession.lastToast());
    }
}
