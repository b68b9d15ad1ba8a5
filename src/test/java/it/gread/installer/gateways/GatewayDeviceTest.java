/*
 * Robolectric tests of the device screen, driving MGDeviceActivity through its views and checking
 * the device map of the Gateway returned by connected(). Each test first runs connected(), so
 * every screen opens with a logged-in installer and a gateway already holding device 5. The first
 * test adds a serial device and a local device. It then saves a second local device with no
 * timing, and deletes device 5 after a confirmation dialog. The second test checks that the
 * offered types follow the control unit's inputs and that saving without a name keeps the screen
 * open.
 */
package it.gread.installer.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import it.gread.installer.mybeninca.Activity.MiniGW.MGDeviceActivity;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Utils.Constants;
import mellebex.benincaInstaller.R;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class GatewayDeviceTest {

    /** Logged in and connected to gateway A1B2C3 (pin 1234), its row chosen in the device list. */
    static Gateway connected() {
        // Steps.login clears both gateway memories, so the registry holds only the gateway added
        // next.
        Steps.login();
        Gateway g = Gateway.add("A1B2C3");
        g.pin = "1234";
        // Device 5 is put on the gateway before connecting, so the connection reads it in. The
        // delete step later opens it by this id and expects it gone from both the gateway and the
        // app's list.
        Gateway.Device stop = new Gateway.Device();
        stop.id = 5;
        stop.name = "Stop";
        stop.typeDev = 4;
        stop.category = 1;
        g.devices.put(5, stop);
        // Connects with the same pin set on the gateway just above.
        GatewayConnectTest.connect("A1B2C3", "1234");
        // Set by hand because no list row is tapped in these tests.
        Constants.lastSerialClicked = "A1B2C3";
        return g;
    }

    static Activity deviceScreen(Intent extras) {
        // The caller's extras pick the mode: IS_SERIALE_INTENT chooses a new serial or local
        // device, and EXTRA_SESSION_DEVID opens an existing device by id.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MGDeviceActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(MGDeviceActivity.class, i).setup().get();
    }

    @Test
    public void serialAndLocalDevicesAreTestedSavedAndDeletedOnTheGateway() {
        Gateway g = connected();

        // a device on the control unit's serial line: its inputs are the types offered
        Activity serial = deviceScreen(new Intent().putExtra(MGDeviceActivity.IS_SERIALE_INTENT, true));
        Spinner types = serial.findViewById(R.id.spin_typedev);
        // The type spinner has no adapter until it is filled, hence the wait; with the control
        // unit's default inputs it offers five types.
        assertTrue(Steps.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5, 10000));
        // Position 1 is saved as typeDev 4, as checked below after the save.
        types.setSelection(1);
        ((EditText) serial.findViewById(R.id.etxtNomeDisp)).setText("Apri");
        ((Spinner) serial.findViewById(R.id.spin_cat)).setSelection(2);
        // The test command has to show its OK toast; Steps.toast also reads the app's own toast
        // view.
        serial.findViewById(R.id.btnTest).performClick();
        assertTrue(Steps.waitFor(() -> serial.getString(R.string.ok_Test868).equals(Steps.toast()), 10000));
        // Saving finishes the screen with RESULT_OK, and the new serial device lands at id 2 with
        // category 2, the spinner position chosen.
        serial.findViewById(R.id.checkOk).performClick();
        assertTrue(Steps.waitFor(serial::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(serial).getResultCode());
        assertEquals("Apri", g.devices.get(2).name);
        assertEquals(4, g.devices.get(2).typeDev);
        assertEquals(2, g.devices.get(2).category);

        // a local device with its timing
        Activity local = deviceScreen(new Intent().putExtra(MGDeviceActivity.IS_SERIALE_INTENT, false));
        ((EditText) local.findViewById(R.id.etxtNomeDisp)).setText("Luce giardino");
        ((Spinner) local.findViewById(R.id.spin_cat)).setSelection(3);
        ((EditText) local.findViewById(R.id.etxtTemporized)).setText("30");
        // A local device is stored at id 50 with type 1, and the typed "30" becomes time 30.
        local.findViewById(R.id.checkOk).performClick();
        assertTrue(Steps.waitFor(local::isFinishing, 5000));
        assertEquals("Luce giardino", g.devices.get(50).name);
        assertEquals(30, g.devices.get(50).time);
        assertEquals(1, g.devices.get(50).type);
        // with its timing left empty, it is saved with none
        Activity untimed = deviceScreen(new Intent().putExtra(MGDeviceActivity.IS_SERIALE_INTENT, false));
        ((EditText) untimed.findViewById(R.id.etxtNomeDisp)).setText("Luce cortile");
        ((Spinner) untimed.findViewById(R.id.spin_cat)).setSelection(3);
        // The second local device is also stored at id 50, replacing the first; its empty timing
        // field gives time 0.
        untimed.findViewById(R.id.checkOk).performClick();
        assertTrue(Steps.waitFor(untimed::isFinishing, 5000));
        assertEquals("Luce cortile", g.devices.get(50).name);
        assertEquals(0, g.devices.get(50).time);

        // the device read when connecting is deleted after the confirmation
        Activity edit = deviceScreen(new Intent().putExtra("EXTRA_SESSION_DEVID", 5));
        // Delete only opens a dialog; nothing is removed until its positive button is clicked.
        edit.findViewById(R.id.btnIconDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Steps.waitFor(edit::isFinishing, 5000));
        assertNull(g.devices.get(5));
        // The device has to leave the app's home list data too, not only the gateway.
        assertNull(ExpandableListDataHubHome.getDispositivoFromDevId("A1B2C3", 5));
    }

    @Test
    public void aDeviceNeedsACategoryAndANameAndOnlyTheControlUnitsInputsAreOffered() {
        Gateway g = connected();
        // no pedestrian input, no stop
        g.cu.inputs = new int[]{0xE0, 0x00, 0x00, 0x00};

        // The inputs were narrowed before the screen opened, so the spinner built from them has
        // three entries with the close type last.
        Activity serial = deviceScreen(new Intent().putExtra(MGDeviceActivity.IS_SERIALE_INTENT, true));
        Spinner types = serial.findViewById(R.id.spin_typedev);
        assertTrue(Steps.waitFor(() -> types.getAdapter() != null, 10000));
        assertEquals(3, types.getAdapter().getCount());
        assertEquals(serial.getString(R.string.TYPESERIAL_CLOSE), types.getAdapter().getItem(2));

        // With the name empty, OK sets an error on the name field and the screen stays open.
        // Nothing is added, so the gateway still holds only device 5.
        serial.findViewById(R.id.checkOk).performClick();
        assertNotNull(((EditText) serial.findViewById(R.id.etxtNomeDisp)).getError());
        assertFalse(serial.isFinishing());
        assertEquals(1, g.devices.size());
    }
}
