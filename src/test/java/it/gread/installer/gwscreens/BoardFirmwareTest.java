package it.gread.installer.gwscreens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.ControlUnitPanel;
import standin.Firmware;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class BoardFirmwareTest {

    @After
    public void leave() {
        Panel.leave();
    }


    /** The web service's control unit firmware: an image for this board (BRAINY24) as "b24.bin", one for another board. */
    static byte[] onService() {
        byte[] image = new byte[2500];
        new Random(7).nextBytes(image);
        Firmware.clear();
        Firmware.addBoard("OTHER", "o.bin", "OTHER 1.0", new byte[100]);
        Firmware.addBoard("BRAINY24", "b24.bin", "BRAINY24 1.06", image);
        return image;
    }

    /** The download that follows the login is done: the list is kept, and the board's file is on the phone. */
    static void downloaded() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(Panel.waitFor(() -> app.getSharedPreferences("PREF_SCHEDA", Context.MODE_PRIVATE).getString("FWSCheda", "").contains("b24.bin"), 10000));
        assertTrue(new File(app.getFileStreamPath("FWScheda"), "b24.bin").exists());
    }

    /** The firmware tab opened: the board's firmware is the one listed. */
    static void listed(TabActivity tab) {
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Spinner list = tab.findViewById(R.id.spinner_FW);
        assertTrue(Panel.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        assertEquals("BRAINY24 1.06", list.getAdapter().getItem(0));
    }

    @Test
    public void theBoardsFirmwareIsListedSentInChunksAndFlashed() throws Exception {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        byte[] image = onService();
        // a fresh install: the installer logs in, then goes onto the gateway's Wi-Fi
        AppStart.host();
        Panel.login(Panel.USER, "Secret-1");
        downloaded();
        TabActivity tab = Panel.offline(g);
        listed(tab);

        flashes(tab, g, image);
    }

    /** The button sends the image; the board is flashed with it, and the screen, asking the board again 10 s later, says so. */
    static void flashes(TabActivity tab, Gateway g, byte[] image) {
        tab.findViewById(R.id.btnFw).performClick();
        assertTrue(Panel.waitFor(() -> ControlUnitPanel.flashed(g.cu) != null, 20000));
        assertArrayEquals(image, ControlUnitPanel.flashed(g.cu));
        Panel.waitFor(() -> false, 500);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        TextView msg = tab.findViewById(R.id.lblMessage);
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.ok_fwcancello).equals(msg.getText().toString()), 10000));
    }

    @Test
    public void onlineTheWebServicesCopyIsSentToTheBoard() throws Exception {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        byte[] image = onService();
        TabActivity tab = Panel.online(g);
        downloaded();
        listed(tab);

        // online the state is asked for every 5 s: the board takes half the image a time
        flashes(tab, g, image);
    }
}
