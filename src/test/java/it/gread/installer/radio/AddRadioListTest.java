/*
 * Checks the screen that creates a new radio list. Each test logs in through Session, opens the
 * lists screen and taps its plus button to reach the add screen. It then types a name, saves, and
 * reads the installer's lists back from the standin Radios store.
 */
package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Radio.AddRadioListActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import mellebex.benincaInstaller.R;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class AddRadioListTest {

    @Before
    public void setUp() {
        Session.start();
    }

    @Test
    public void aNamedListIsCreated() {
        RadioListActivity lists = Session.radioLists();
        lists.findViewById(R.id.txPlus).performClick();
        AddRadioListActivity screen = (AddRadioListActivity) AppStart.follow(lists, 0);

        ((EditText) screen.findViewById(R.id.txtNameRadio2)).setText("Cancelli via Roma");
        screen.findViewById(R.id.txPlus).performClick();
        // Saving finishes the screen only once the background call has returned, so the test waits
        // for isFinishing instead of asserting right after the click.
        Session.until(screen::isFinishing);
        assertEquals(1, Radios.of(Session.me).size());
        assertEquals("Cancelli via Roma", Radios.of(Session.me).get(0).MGRL_Name);
        assertEquals(-1, Radios.of(Session.me).get(0).MGRL_Encoding);
    }

    @Test
    public void aRefusedSaveKeepsTheScreenOpen() {
        RadioListActivity lists = Session.radioLists();
        lists.findViewById(R.id.txPlus).performClick();
        AddRadioListActivity screen = (AddRadioListActivity) AppStart.follow(lists, 0);
        // The token is replaced after the add screen is already open, so the save call is expected
        // to fail. The screen must then stay open, show the save error toast and store no list.
        Session.me.tokenValue = "ended";

        ((EditText) screen.findViewById(R.id.txtNameRadio2)).setText("Cancelli");
        screen.findViewById(R.id.txPlus).performClick();
        String refused = screen.getString(R.string.miniGW_error_Save);
        Session.until(() -> refused.equals(Session.toast()));
        assertFalse(screen.isFinishing());
        assertTrue(Radios.of(Session.me).isEmpty());
    }
}
