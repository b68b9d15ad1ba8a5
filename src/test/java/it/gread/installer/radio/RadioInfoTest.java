/*
 * Tests the screen that edits one radio, opened by tapping the first row of the first list's
 * radios. The screen loads the radio types before filling its type spinner. One test edits name,
 * reference, type and button channels, then checks what is saved into the standin store. The other
 * test invalidates the session so the screen closes with an error toast.
 */
package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioInfoActivity;
import mellebex.benincaInstaller.R;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class RadioInfoTest {

    @Before
    public void setUp() {
        Session.start();
    }

    /**
     * Returns as soon as AppStart.follow has opened the started screen. Callers wait for the type
     * spinner themselves.
     */
    static RadioInfoActivity openFirstRadio() {
        RadioActivity radios = Session.radiosOf(0);
        Session.tapRow(radios.findViewById(R.id.lv_Radios), 0);
        return (RadioInfoActivity) AppStart.follow(radios, 0);
    }

    @Test
    public void nameTypeAndChannelsAreSaved() {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 0, "00001A2B");
        RadioInfoActivity screen = openFirstRadio();
        Spinner types = screen.findViewById(R.id.spinnerType);
        Session.until(() -> types.getAdapter() != null);
        assertEquals(Radios.types.size(), types.getAdapter().getCount());
        assertEquals("4 keys", types.getSelectedItem());
        assertNotNull(((ImageView) screen.findViewById(R.id.ivRadio)).getDrawable());
        assertTrue(((TextView) screen.findViewById(R.id.action_bar_title)).getText().toString().endsWith("00001A2B"));

        ((EditText) screen.findViewById(R.id.txtNameRadio)).setText("Cancello");
        ((EditText) screen.findViewById(R.id.txtRif)).setText("Scala B");
        // Choosing type position 1 hides the fifth channel spinner and preselects positions 1 and
        // 2 on the two button spinners.
        types.setSelection(1);
        Session.idle(200);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.spinnerCH5).getVisibility());
        Spinner button1 = screen.findViewById(R.id.spinnerCH3);
        Spinner button2 = screen.findViewById(R.id.spinnerCH4);
        assertEquals(1, button1.getSelectedItemPosition());
        assertEquals(2, button2.getSelectedItemPosition());
        // channel 2 on button 1 takes it from button 2
        button1.setSelection(2);
        Session.idle(200);
        assertEquals(0, button2.getSelectedItemPosition());

        screen.findViewById(R.id.txPlus).performClick();
        Session.until(screen::isFinishing);
        Radios.Radio saved = garage.radios.get(0);
        assertEquals("Cancello", saved.MGRD_Name);
        assertEquals("Scala B", saved.MGRD_Rif);
        // Type position 1 is saved as type 2. Only channel 2 is expected to be assigned, with 01,
        // while channels 1 and 3 are emptied after the button choices.
        assertEquals(2, saved.MGRD_Type);
        assertEquals("", saved.MGRI_Channel1);
        assertEquals("01", saved.MGRI_Channel2);
        assertEquals("", saved.MGRI_Channel3);
    }

    @Test
    public void withoutTypesTheScreenCloses() {
        Session.listWith(Session.me, "Garage", 0, "00001A2B");
        RadioActivity radios = Session.radiosOf(0);
        Session.tapRow(radios.findViewById(R.id.lv_Radios), 0);
        // The token is replaced after the tap but before the info screen opens, so the type
        // request made when it opens fails.
        Session.me.tokenValue = "ended";
        RadioInfoActivity screen = (RadioInfoActivity) AppStart.follow(radios, 0);

        Session.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.resCodeError), Session.toast());
    }
}
