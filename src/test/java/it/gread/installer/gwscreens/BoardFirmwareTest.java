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
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.ControlUnitPanel;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class BoardFirmwareTest {

    @After
    public void leave() {
        Panel.leave();
    }


    /** A firmware image for the board (BRAINY24) downloaded on the phone as "b24.bin", listed with one for another board. */
    static byte[] onPhone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] image = new byte[2500];
        new Random(7).nextBytes(image);
        File dir = app.getFileStreamPath("FWScheda");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b24.bin"))) {
            out.write(image);
        }
        // the firmwares downloaded before: one for this board (its 0007 name), one for another
        String brainy = "425241494E59323420202020202020202030312E3035";
        String other = "4F544845522020202020202020202020";
        app.getSharedPreferences("PREF_SCHEDA", Context.MODE_PRIVATE).edit().putString("FWSCheda",
                "[{\"Cmd7\":\"" + other + "\",\"Path\":\"o.bin\",\"FullName\":\"OTHER 1.0\"},"
                        + "{\"Cmd7\":\"" + brainy + "\",\"Path\":\"b24.bin\",\"FullName\":\"BRAINY24 1.06\"}]").commit();
        return image;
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
        byte[] image = onPhone();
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
        byte[] image = onPhone();
        standin.GatewayScreens.boardFirmware.put("b24.bin", image);
        TabActivity tab = Panel.online(g);
        listed(tab);

        // online the state is asked for every 5 s: the board takes half the image a time
        flashes(tab, g, image);
    }
}
