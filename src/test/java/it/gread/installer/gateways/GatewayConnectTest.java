/*
 * Tests joining a gateway from the connect screen (QrCodeView) with Gateway simulating the device.
 * The typed serial selects the gateway's Wi-Fi network, a pin dialog checks the pin, and the
 * device settings the gateway answers with are stored in the hub list. connectScreen, typePin and
 * connect are the shared steps, run in that order: location allowed, serial sent, Wi-Fi granted,
 * pin typed. The last test reaches the same screen from the gateway list's add button, where no
 * pin dialog appears and the gateway's tab screen opens.
 */
package it.gread.installer.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.ConnectWifiActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.NewHubSettings;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import mellebex.benincaInstaller.R;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class GatewayConnectTest {

    /** The connect screen as the device list opens it for a gateway (NewCompExpList.onUserSelectValue). */
    static Activity connectScreen() {
        // Opened with INTENT_FROMHOME and INTENT_ISMG, as the device list does, so the screen acts
        // for a gateway reached from Home.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QrCodeView.class)
                .putExtra(QrCodeView.INTENT_FROMHOME, true).putExtra(NewCompExpList.INTENT_ISMG, true);
        return Robolectric.buildActivity(QrCodeView.class, i).setup().get();
    }

    static void typePin(String pin) {
        // Waits up to ten seconds for the pin dialog to be shown before typing into it.
        assertTrue(Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxtPin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is never true, so the call serves only as a 200 ms pause after confirming,
        // giving the pin check time to answer.
        Steps.waitFor(() -> false, 200);
    }

    /** Connects to the gateway by its serial, pin given: returns the screen after the pin. */
    static Activity connect(String serial, String pin) {
        // Location is allowed first, before the serial is sent and the Wi-Fi request is granted.
        Steps.allowLocation();
        Activity qr = connectScreen();
        ((EditText) qr.findViewById(R.id.editSeriale)).setText(serial);
        qr.findViewById(R.id.btnSeriale).performClick();
        Steps.grantWifi();
        typePin(pin);
        return qr;
    }

    @Test
    public void theGatewaysWifiIsJoinedItsSerialAndPinCheckedAndItsDevicesRead() {
        Steps.login();
        Gateway g = Gateway.add("A1B2C3");
        g.pin = "4321";
        // The gateway answers with one saved device named "Luce". It must appear as the first
        // device of the stored hub.
        g.answer("{\"c\":\"save_local\",\"name_c1\":\"Luce\",\"type_c1\":1,\"time_c1\":30,\"cat_c1\":2,\"id_dev_c1\":50,\"id_dev_c2\":-1}");

        // A lower-case serial is accepted. The network joined is "proUP_" followed by the serial
        // in upper case.
        Activity qr = connect("a1b2c3", "4321");
        assertEquals("proUP_A1B2C3", ConnectWifiActivity.toConnSid);
        // A correct pin leads to NewHubSettings for the serial. It also stores the pin in
        // Constants.pin and marks the hub as pin-verified.
        Intent next = Steps.nextScreen(qr);
        assertEquals(NewHubSettings.class.getName(), next.getComponent().getClassName());
        assertEquals("A1B2C3", next.getStringExtra("EXTRA_SESSION_SERIALHUB"));
        assertEquals(qr.getString(R.string.add_hub_ok), Steps.toast());
        assertEquals("4321", Constants.pin);
        HubObj hub = ExpandableListDataHubHome.getHub("A1B2C3");
        assertNotNull(hub);
        assertTrue(hub.isPinVerified());
        assertEquals("Luce", hub.getDispositivi().get(0).getName());
    }

    @Test
    public void aWrongPinOrAnotherGatewaysSerialStopsTheConnection() {
        Steps.login();
        Gateway g = Gateway.add("A1B2C3");
        g.pin = "4321";
        Activity qr = connect("A1B2C3", "1111");
        assertEquals(qr.getString(R.string.error_PinError), Steps.toast());
        // The wrong pin is counted once by the gateway and no next screen is started.
        assertEquals(1, g.wrongPins);
        assertEquals(null, Steps.nextScreen(qr));

        // the phone is on another gateway than the one typed
        Gateway.add("FF0001");
        Activity other = connectScreen();
        ((EditText) other.findViewById(R.id.editSeriale)).setText("A1B2C3");
        other.findViewById(R.id.btnSeriale).performClick();
        Steps.grantWifi();
        assertTrue(Steps.waitFor(() -> other.getString(R.string.qrcode_message_errorSerialNotEqual).equals(Steps.toast()), 10000));
        assertEquals(null, Steps.nextScreen(other));
    }

    @Test
    public void fromTheGatewayListANewGatewayIsJoinedAndItsScreensOpen() {
        Activity products = Steps.login();
        Gateway.add("C0FFEE");
        Steps.allowLocation();
        products.findViewById(R.id.llyProgDign).performClick();
        MGListActivity list = (MGListActivity) AppStart.follow(products, 0);
        list.findViewById(R.id.txPlus).performClick();
        // Pauses 300 ms so the instructions dialog is attached before it is looked up by its tag.
        Steps.waitFor(() -> false, 300);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        dialog.getDialog().findViewById(R.id.connect).performClick();
        Activity qr = AppStart.follow(list, 0);
        assertEquals(QrCodeView.class, qr.getClass());

        ((EditText) qr.findViewById(R.id.editSeriale)).setText("c0ffee");
        qr.findViewById(R.id.btnSeriale).performClick();
        // With no pin set on this gateway, no pin dialog is expected. The screen finishes and
        // TabActivity starts for the joined network.
        Steps.grantWifi();
        assertTrue(Steps.waitFor(qr::isFinishing, 10000));
        Intent next = Steps.nextScreen(qr);
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("proUP_C0FFEE", ConnectWifiActivity.toConnSid);
    }
}
