/*
 * Tests firmware handling against a simulated hub and bootloader. Login must fetch the firmware
 * list into preferences and store each file under FWDir. From Home's drawer, a hub can then be
 * flashed and tested, and bad files or a failing bootloader must end with the right toast. setUp
 * resets the hub and publishes a hub image and a gateway file. bootMode starts the bootloader that
 * Screens.bootloaderFromHome expects the hub to enter, and tearDown stops it after each test.
 */
package it.gread.installer.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Bootloader;
import mellebex.benincaInstaller.R;
import standin.Firmware;
import standin.Hub;
import standin.HubBootloader;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /**
     * Start address shared by the S3 file built in setUp and by the bootloader started in
     * bootMode, so the flashed image can be read back at the same place.
     */
    static final long FLASH = 0x00008000L;
    static final String SERIAL = "20481937";

    /**
     * The 600 random bytes that the hub file carries and that must end up in flash.
     */
    byte[] image;
    byte[] hubFile;
    byte[] mgFile;

    @Before
    public void setUp() {
        // Each test starts from the same hub state, serial SERIAL and name "Hub", and from an
        // empty firmware catalogue.
        Hub.start(Constants.port).reset(SERIAL, null, "Hub");
        Firmware.clear();
        image = new byte[600];
        // A fixed seed gives the same 600 bytes on every run.
        new Random(7).nextBytes(image);
        hubFile = Firmware.s3("hub-1.2.0", FLASH, image, 32);
        mgFile = Firmware.s3("mg-3.0.1", 0, new byte[]{1, 2, 3}, 32);
        // The hub entry has IsMG false and the gateway entry has IsMG true. Their order here is
        // the order the login test expects in the stored JSON list.
        Firmware.add("1.2.0", "hub_1.2.0.s19", false, hubFile);
        Firmware.add("3.0.1", "mg_3.0.1.s19", true, mgFile);
    }

    static void bootMode() {
        // Starts the bootloader for SERIAL with flash at FLASH and 16 * 1024 as its last argument.
        // The test methods pass it as the Runnable that puts the hub into boot mode before the
        // dialog searches.
        HubBootloader.start(SERIAL, 1, 4, 2, FLASH, 16 * 1024);
    }

    @After
    public void tearDown() {
        // Raises Constants.requestInterrupt and stops the bootloader, so no boot-mode session is
        // left running into the next test.
        Constants.requestInterrupt = true;
        HubBootloader.stop();
    }

    @Test
    public void loginDownloadsTheFirmwareListAndFiles() throws Exception {
        Activity products = Screens.login();

        // The list is stored as a JSON string under the "json" preference. Entries keep Version,
        // Path and IsMG in catalogue order.
        JSONArray list = new JSONArray(PreferenceManager.getDefaultSharedPreferences(products).getString("json", ""));
        assertEquals(2, list.length());
        JSONObject hub = list.getJSONObject(0);
        assertEquals("1.2.0", hub.getString("Version"));
        assertEquals("hub_1.2.0.s19", hub.getString("Path"));
        assertFalse(hub.getBoolean("IsMG"));
        assertTrue(list.getJSONObject(1).getBoolean("IsMG"));
        File dir = products.getFileStreamPath("FWDir");
        assertArrayEquals(hubFile, Files.readAllBytes(new File(dir, "hub_1.2.0.s19").toPath()));
        assertArrayEquals(mgFile, Files.readAllBytes(new File(dir, "mg_3.0.1.s19").toPath()));
    }

    @Test
    public void updateAHubFromTheDrawerFlashesTheImage() {
        Bootloader boot = Screens.bootloaderFromHome(Screens.login(), SERIAL, "1.0.0", FirmwareTest::bootMode);
        Spinner versions = boot.findViewById(R.id.spinner_FW);
        // Of the two catalogue entries, only the one with IsMG false is offered for a hub, so the
        // spinner holds one version.
        assertEquals(1, versions.getCount());
        assertEquals("1.2.0", versions.getSelectedItem());

        assertEquals(boot.getString(R.string.bootloader_message_OK), Screens.press(boot, R.id.bl_btnAggiorna));
        // Reading back 600 bytes from FLASH must give the exact image. The bootloader must also
        // report ended, the progress bar must be full at 100, and the test button must be enabled.
        assertArrayEquals(image, HubBootloader.read(FLASH, image.length));
        assertTrue(HubBootloader.ended);
        assertEquals(100, ((ProgressBar) boot.findViewById(R.id.bl_progressBar)).getProgress());
        assertTrue(boot.findViewById(R.id.bl_btnTest).isEnabled());
    }

    @Test
    public void testTheHubAfterTheUpdate() {
        Bootloader boot = Screens.bootloaderFromHome(Screens.login(), SERIAL, "1.0.0", FirmwareTest::bootMode);
        Screens.press(boot, R.id.bl_btnAggiorna);

        // Testing is pressed after a successful update, the order the screen needs, since the test
        // button is enabled only after flashing.
        assertEquals(boot.getString(R.string.bootloader_message_OKTest), Screens.press(boot, R.id.bl_btnTest));
        assertEquals(boot.getString(R.string.bootloader_info_message_end), ((TextView) boot.findViewById(R.id.lbl_infoWait)).getText().toString());
    }

    @Test
    public void aFileWithoutS3RecordsIsRefusedAndDeleted() {
        Firmware.clear();
        // An S3 file built from zero bytes has no data records to flash.
        Firmware.add("1.3.0", "hub_1.3.0.s19", false, Firmware.s3("hub-1.3.0", FLASH, new byte[0], 32));
        Bootloader boot = Screens.bootloaderFromHome(Screens.login(), SERIAL, "1.0.0", FirmwareTest::bootMode);

        assertEquals(boot.getString(R.string.bootloader_error_fileNotValid), Screens.press(boot, R.id.bl_btnAggiorna));
        // The invalid file is deleted from FWDir. Because nothing was erased, validation happens
        // before any erase.
        assertFalse(new File(boot.getFileStreamPath("FWDir"), "hub_1.3.0.s19").exists());
        assertFalse(HubBootloader.erased);
    }

    @Test
    public void aMissingBootloaderOrARefusedWriteEndsWithTheErrorToast() {
        // an image for another model, addressed past this hub's flash
        Firmware.clear();
        // The image starts 65536 bytes above FLASH, beyond the 16 * 1024 passed with FLASH in
        // bootMode.
        Firmware.add("1.2.0", "hub_1.2.0.s19", false, Firmware.s3("hub-1.2.0", FLASH + 64 * 1024, image, 32));
        Bootloader boot = Screens.bootloaderFromHome(Screens.login(), SERIAL, "1.0.0", FirmwareTest::bootMode);
        String error = boot.getString(R.string.bootloader_message_Error);

        // With no bootloader running, the update fails before erasing.
        HubBootloader.stop();
        assertEquals(error, Screens.press(boot, R.id.bl_btnAggiorna));
        assertFalse(HubBootloader.erased);

        // With the bootloader back, erasing succeeds but no write is accepted and the session
        // never ends. Test stays disabled and update stays enabled, so the user can retry.
        bootMode();
        assertEquals(error, Screens.press(boot, R.id.bl_btnAggiorna));
        assertTrue(HubBootloader.erased);
        assertEquals(0, HubBootloader.writes);
        assertFalse(HubBootloader.ended);
        assertFalse(boot.findViewById(R.id.bl_btnTest).isEnabled());
        assertTrue(boot.findViewById(R.id.bl_btnAggiorna).isEnabled());
    }

    @Test
    public void theDrawerOffersTheUpdateOnlyWhenAListedVersionIsNewerThanTheHubs() {
        Firmware.clear();
        // "1.10.0" counts as newer than "1.9.3" here, so versions are compared part by part as
        // numbers; a plain string comparison would order them the other way.
        Firmware.add("1.10.0", "hub_1.10.0.s19", false, hubFile);
        Home home = Screens.home(Screens.login(), SERIAL, "1.9.3");
        MenuItem fw = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_fw);
        assertTrue(fw.isVisible());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        // Once the hub reports the listed version, reopening the drawer must hide the item, so
        // visibility is recomputed each time the drawer opens.
        ExpandableListDataHubHome.getHub(SERIAL).setFw_ver("1.10.0");
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertFalse(fw.isVisible());
    }
}
