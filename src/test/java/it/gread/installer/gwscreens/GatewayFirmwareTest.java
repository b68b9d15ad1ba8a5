/*
 * Sends a 2500-byte gateway firmware image from MGBootloaderActivity and checks that every byte
 * reaches the gateway. The @Before step writes the image to FWDir and lists it in the "json"
 * preference. The first test reaches the bootloader from the gateway screen's drawer. The second
 * logs in so that the app downloads the same image, reaches the bootloader from Home's drawer and
 * lets the gateway refuse a chunk, then flashes again once the gateway is started anew with room
 * for the whole image.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.MiniGW.MGBootloaderActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.Firmware;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class GatewayFirmwareTest {

    @After
    public void leave() {
        Panel.leave();
    }

    /**
     * Filled from a Random seeded with 3 before each test, so the gateway must receive the same
     * bytes on every run.
     */
    byte[] image = new byte[2500];

    /** A gateway firmware downloaded before: listed in the "json" preference, its file in FWDir. */
    @Before
    public void downloaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new Random(3).nextBytes(image);
        File dir = app.getFileStreamPath("FWDir");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "mg210.bin"))) {
            out.write(image);
        }
        // commit, unlike apply, writes the list at once, before any screen that reads it opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("json", "[{\"IsMG\":true,\"Version\":\"2.1.0\",\"Path\":\"mg210.bin\"}]").commit();
    }

    static Activity bootloader(TabActivity tab) {
        // the screen's start-up ends with the status stream on
        android.widget.EditText perc = tab.findViewById(R.id.txtApertura);
        assertTrue(Panel.waitFor(() -> perc.getText().length() > 0, 8000));
        ((NavigationView) tab.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fw, 0);
        Activity boot = AppStart.follow(tab, 0);
        assertEquals(MGBootloaderActivity.class, boot.getClass());
        // The only listed firmware, 2.1.0, is offered already selected.
        assertEquals("2.1.0", ((android.widget.Spinner) boot.findViewById(R.id.spinner_FW)).getSelectedItem());
        return boot;
    }

    @Test
    public void theGatewaysFirmwareIsSentInChunksFromTheDrawer() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        Activity boot = bootloader(Panel.offline(g));
        boot.findViewById(R.id.bl_btnAggiorna).performClick();
        TextView info = boot.findViewById(R.id.lbl_infoWait);
        // For a failing wait, the message gives the text reached and how many bytes the gateway
        // holds.
        assertTrue(info.getText() + " " + g.firmware.size(), Panel.waitFor(() -> boot.getString(R.string.ok_fwcancello).equals(info.getText().toString()), 20000));
        assertArrayEquals(image, g.firmware.toByteArray());
        // After the flash, the app's model of the gateway reports the new version.
        assertEquals("2.1.0", TabActivity.miniGW.getFWVersion());
    }

    @Test
    public void fromHomesDrawerAChunkTheGatewayRefusesEndsInTheFailureTextAndAFlashAfterItsRestartSucceeds() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        // room for the first chunk only
        g.flash = 1500;
        AppStart.host();
        // the firmware the app downloads after the login
        Firmware.clear();
        Firmware.add("2.1.0", "mg210.bin", true, image);
        Context app = RuntimeEnvironment.getApplication();
        Activity products = Panel.login(Panel.USER, "Secret-1");
        // Waits until the download after the login has both listed mg210.bin and written a file of
        // the image's full length.
        assertTrue(Panel.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("json", "").contains("mg210.bin")
                && new File(app.getFileStreamPath("FWDir"), "mg210.bin").length() == image.length, 15000));
        // The QR code entry leads to Home, whose drawer holds the gateway firmware item.
        products.findViewById(R.id.llyQRCode).performClick();
        Activity home = AppStart.follow(products, 0);
        assertEquals(Home.class, home.getClass());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fwMG, 0);
        Activity boot = AppStart.follow(home, 0);
        assertEquals(MGBootloaderActivity.class, boot.getClass());
        assertEquals("2.1.0", ((android.widget.Spinner) boot.findViewById(R.id.spinner_FW)).getSelectedItem());

        boot.findViewById(R.id.bl_btnAggiorna).performClick();
        TextView info = boot.findViewById(R.id.lbl_infoWait);
        // the app waits a minute for the refused chunk's answer, then tries the gateway again
        assertTrue(info.getText().toString(), Panel.waitFor(() -> boot.getString(R.string.ko_fwCancello).equals(info.getText().toString()), 100000));
        Panel.waitFor(() -> false, 1000);
        // The failure text must stay: a further second passes and the success text has not
        // replaced it.
        assertNotEquals(boot.getString(R.string.ok_fwcancello), info.getText().toString());
        // With 1500 bytes of room, the first 1000-byte chunk fits while a second would bring the
        // total to 2000, so the gateway holds exactly one chunk.
        assertEquals(1000, g.firmware.size());

        // back on the air with room for the image
        g.flash = image.length;
        // Gateway.start brings the gateway back with the larger room; the update is then tapped
        // again on the same screen.
        Gateway.start();
        boot.findViewById(R.id.bl_btnAggiorna).performClick();
        assertTrue(info.getText().toString(), Panel.waitFor(() -> boot.getString(R.string.ok_fwcancello).equals(info.getText().toString()), 20000));
        assertArrayEquals(image, g.firmware.toByteArray());
    }
}
