/*
 * Robolectric tests for connecting a new hub from Home's "+": openQrCodeView walks to QrCodeView,
 * where the serial is either scanned from a generated QR frame or typed. phoneOnWifi then sets the
 * permissions, GPS and an access point named "HOOP_" plus a serial. Tapping btnSeriale checks the
 * serial against the hub and asks for its PIN, which enterPin types. Results are read from toasts,
 * preferences, the hub's device list, the SQLite log and the commands the hub received.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.NewHubSettings;
import it.gread.installer.mybeninca.Activity.QrCodeScanner;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.LogsObj;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;
import standin.Hub;

/** Job 3: connect a new hub from Home's "+": serial by QR, the hub's Wi-Fi, serial and PIN checks. */
@RunWith(RobolectricTestRunner.class)
public class ConnectHubTest {
    /**
     * A fresh hub holding one 433 device, so a successful connect loads exactly one device.
     */
    Hub hub;

    @Before
    public void setUp() {
        hub = HubSession.freshHub();
        hub.add(Hub.RADIO_433, 1, 0, "Cancello", 1, 1);
    }

    @After
    public void tearDown() {
        HubSession.leave();
    }

    /** The host's part: location allowed and on, the phone on the hub's access point. */
    static void phoneOnWifi(String ssid) {
        // Location and camera permissions, an enabled GPS provider and the SSID must all be in
        // place before btnSeriale is tapped.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A camera frame (NV21: luminance plane first) showing a QR code of the text. */
    static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full-size luminance plane plus interleaved chroma at half resolution, so
        // 240 gives 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[size * size * 3 / 2];
        // The value 128 is neutral chroma, so the frame is plain grey-scale.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become 0 and light ones 255; BitMatrix.get takes the column first,
                // then the row.
                nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Home "+" → the hub group's connect → the instructions dialog's connect → QrCodeView. */
    static QrCodeView openQrCodeView() {
        Activity home = HubSession.openHome();
        home.findViewById(R.id.txPlus).performClick();
        NewCompExpList newComp = (NewCompExpList) AppStart.follow(home, 0);
        android.widget.ExpandableListView list = newComp.findViewById(R.id.expandableListView);
        list.getExpandableListAdapter().getChildView(NewCompExpList.POSHUB, 0, true, null, list)
                .findViewById(R.id.txtConfirmMod).performClick();
        AppStart.follow(newComp, 0);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) newComp).getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        dialog.getDialog().findViewById(R.id.connect).performClick();
        // This is the same path AddDeviceTest.chooseGroup and confirmInstructions take, using the
        // hub group's row.
        return (QrCodeView) AppStart.follow(newComp, 0);
    }

    static void enterPin(String pin) {
        // The latest AlertDialog must be the PIN dialog holding etxtPin, or the lookup fails.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.etxtPin)).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aScannedSerialConnectsTheHubAfterItsPinAndOpensItsSettings() throws Exception {
        QrCodeView qr = openQrCodeView();
        qr.findViewById(R.id.btnReadQrcode).performClick();
        QrCodeScanner scanner = (QrCodeScanner) AppStart.follow(qr, 0);
        // The 240×240 frame goes straight to onFrame, and the scanner's result is then passed back
        // to QrCodeView, which fills the serial field.
        scanner.onFrame(qrFrame(HubSession.SERIAL, 240), 240, 240);
        Intent scanned = shadowOf(scanner).getResultIntent();
        shadowOf(qr).receiveResult(new Intent(qr, QrCodeScanner.class), shadowOf(scanner).getResultCode(), scanned);
        assertEquals(HubSession.SERIAL, ((EditText) qr.findViewById(R.id.editSeriale)).getText().toString());

        phoneOnWifi("HOOP_" + HubSession.SERIAL);
        qr.findViewById(R.id.btnSeriale).performClick();
        enterPin(HubSession.PIN);
        Activity settings = AppStart.follow(qr, 0);

        assertEquals(NewHubSettings.class, settings.getClass());
        assertEquals(HubSession.SERIAL, settings.getIntent().getStringExtra("EXTRA_SESSION_SERIALHUB"));
        assertEquals(HubSession.text(R.string.add_hub_ok), HubSession.lastToast());
        // The PIN is stored under the serial plus "PIN" and the serial under lastSerial. The hub's
        // one device is loaded, and the newest log entry carries the serial.
        assertEquals(HubSession.PIN, HubSession.prefs().getString(HubSession.SERIAL + "PIN"));
        assertEquals(HubSession.SERIAL, HubSession.prefs().getString(qr.getString(R.string.lastSerial)));
        assertEquals(1, ExpandableListDataHubHome.getDispositivi(HubSession.SERIAL).size());
        LogsObj log = new SqliteDelegate(qr).getLogFIFO();
        assertEquals(HubSession.SERIAL, log.getSerial());
    }

    @Test
    public void aWrongSerialOrPinStopsTheConnectAndRepeatedWrongPinsBlockTheHub() {
        QrCodeView qr = openQrCodeView();
        EditText serial = qr.findViewById(R.id.editSeriale);

        // The hub on this access point reports another serial.
        serial.setText("24002");
        phoneOnWifi("HOOP_24002");
        qr.findViewById(R.id.btnSeriale).performClick();
        AppStart.follow(qr, 0);
        assertEquals(HubSession.text(R.string.qrcode_message_errorSerialNotEqual), HubSession.lastToast());

        serial.setText(HubSession.SERIAL);
        phoneOnWifi("HOOP_" + HubSession.SERIAL);
        qr.findViewById(R.id.btnSeriale).performClick();
        enterPin("0000");
        AppStart.follow(qr, 0);
        assertEquals(HubSession.text(R.string.error_PinError), HubSession.lastToast());
        // Together with the first wrong PIN, this loop makes MAX_WRONG_PINS wrong tries. The hub
        // is then blocked, nothing is started, and the stored PIN is cleared to "".
        for (int i = 1; i < Hub.MAX_WRONG_PINS; i++) {
            qr.findViewById(R.id.btnSeriale).performClick();
            enterPin("0000");
        }
        AppStart.follow(qr, 0);
        assertEquals(HubSession.text(R.string.error_HubBLocked), HubSession.lastToast());
        assertNull(shadowOf(qr).getNextStartedActivity());
        assertEquals("", HubSession.prefs().getString(HubSession.SERIAL + "PIN"));
    }

    @Test
    public void aHubWithoutAPinYetOpensItsSettingsWithoutAsking() {
        // A hub with no PIN connects with no dialog and ends with the commands "info", "list_dev"
        // and "get_dev".
        hub.pin = null;
        QrCodeView qr = openQrCodeView();
        ((EditText) qr.findViewById(R.id.editSeriale)).setText(HubSession.SERIAL);
        phoneOnWifi("HOOP_" + HubSession.SERIAL);
        qr.findViewById(R.id.btnSeriale).performClick();
        Activity settings = AppStart.follow(qr, 0);

        assertEquals(NewHubSettings.class, settings.getClass());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, ExpandableListDataHubHome.getDispositivi(HubSession.SERIAL).size());
        assertEquals(java.util.Arrays.asList("info", "list_dev", "get_dev"), hub.received().subList(hub.received().size() - 3, hub.received().size()));
    }
}
