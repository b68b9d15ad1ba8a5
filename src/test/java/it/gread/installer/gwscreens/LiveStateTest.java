/*
 * Drives the gate from the gateway screen's command icons and checks each move both on the screen,
 * in the opening field and bar, and on the control unit: open, close, pedestrian, stop, and last a
 * typed opening percentage.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.ControlUnitPanel;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class LiveStateTest {

    @After
    public void leave() {
        Panel.leave();
    }


    @Test
    public void theGatesStateIsShownAndTheButtonsDriveIt() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        TabActivity tab = Panel.offline(g);
        EditText perc = tab.findViewById(R.id.txtApertura);
        ProgressBar bar = tab.findViewById(R.id.pbApertura);
        // The gate starts closed, so the field first reads 0.
        assertTrue(Panel.waitFor(() -> "0".equals(perc.getText().toString()), 5000));

        tab.findViewById(R.id.lblIconOpen).performClick();
        assertTrue(Panel.waitFor(() -> "100".equals(perc.getText().toString()), 8000));
        assertEquals(100, bar.getProgress());
        // The high nibble of status byte 4 holds the motion state; OPEN there, and the app's own
        // state model reporting the gate open, agree with the 100 shown.
        assertEquals(ControlUnitPanel.OPEN, g.cu.status[4] & 0xF0);
        assertTrue(TabActivity.miniGW.getStatoMG().isAperto());
        assertTrue(TabActivity.miniGW.getStatoMG().isFineCorsaAM1());

        tab.findViewById(R.id.lblIconClose).performClick();
        assertTrue(Panel.waitFor(() -> "0".equals(perc.getText().toString()), 8000));
        assertTrue(TabActivity.miniGW.getStatoMG().isChiuso());

        tab.findViewById(R.id.lblIconPed).performClick();
        // A pedestrian opening stops at 30; status byte 8, which holds the opening, is added to
        // the failure message.
        assertTrue(perc.getText() + " " + g.cu.status[8], Panel.waitFor(() -> "30".equals(perc.getText().toString()), 8000));
        tab.findViewById(R.id.lblIconStop).performClick();
        // Stop clears the motion nibble.
        assertTrue(Panel.waitFor(() -> (g.cu.status[4] & 0xF0) == 0, 8000));

        // an opening above 100 % is sent as the 100 % the field then shows
        perc.setText("150");
        tab.findViewById(R.id.btnIconApertura).performClick();
        // The field is corrected to 100 on the tap itself, before the answer comes.
        assertEquals("100", perc.getText().toString());
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.commandOk).equals(Panel.toast()), 8000));
        assertEquals(100, g.cu.status[8]);
    }
}
