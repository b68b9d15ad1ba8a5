/*
 * Drives the add-radio screen for a list. The tests check how the list's encoding fixes the
 * encoding spinner, how a scanned QR code fills the fields, and how one serial with a quantity
 * becomes consecutive radios. They also check the local validation that blocks a save before any
 * request is sent.
 */
package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Radio.AddRadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import mellebex.benincaInstaller.R;
import standin.Radios;

/** Adding radios to a list through the server. Writing one straight into a gateway (no list) is in AddRadioToGatewayTest. */
@RunWith(RobolectricTestRunner.class)
public class AddRadioTest {

    @Before
    public void setUp() {
        Session.start();
    }

    /**
     * row is a position on the radio lists screen. Every call performs a full login through
     * Session.radiosOf.
     */
    static AddRadioActivity addTo(int row) {
        RadioActivity radios = Session.radiosOf(row);
        radios.findViewById(R.id.txPlus).performClick();
        return (AddRadioActivity) AppStart.follow(radios, 0);
    }

    static void type(AddRadioActivity screen, String serial, String qty) {
        ((EditText) screen.findViewById(R.id.txtSeriale)).setText(serial);
        ((EditText) screen.findViewById(R.id.txtQta)).setText(qty);
    }

    @Test
    public void radiosWithConsecutiveSerialsGoIntoTheList() throws Exception {
        // The list already holds one radio with encoding 1, so the spinner is locked on that
        // encoding. Row 0 is the only list.
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 1, "00000001");
        AddRadioActivity screen = addTo(0);
        Spinner encoding = screen.findViewById(R.id.spinnerCod);
        assertFalse(encoding.isEnabled());
        assertEquals(1, encoding.getSelectedItemPosition());
        // a scanned code's own encoding does not replace the list's
        screen.findViewById(R.id.btnQrqicon).performClick();
        Session.scan(screen, "https://radio.example/add?S=1a2b&encoding=2");
        // Gives the scanner's result time to reach the screen before the spinner is read again.
        Session.idle(100);
        assertEquals(1, encoding.getSelectedItemPosition());

        type(screen, "1a2b", "3");
        screen.findViewById(R.id.txPlus).performClick();
        Session.until(screen::isFinishing);
        // Serial 1a2b with quantity 3 adds the serials 1a2b, 1a2c and 1a2d after the existing
        // radio, so the list grows from 1 to 4. Short serials are padded with zeros to eight
        // digits.
        assertEquals(4, garage.radios.size());
        assertEquals("00001a2b", garage.radios.get(1).MGRD_Serial_Str);
        assertEquals("00001A2D", garage.radios.get(3).MGRD_Serial_Str);
        assertEquals(1, garage.radios.get(3).MGRD_Encoding);
    }

    @Test
    public void aScannedCodeGivesSerialEncodingAndType() throws Exception {
        // No serials are given, so listWith never sets the list's encoding and the spinner stays
        // enabled for the scanned value.
        Radios.RadioList empty = Session.listWith(Session.me, "Nuova", 0);
        AddRadioActivity screen = addTo(0);
        assertEquals(true, screen.findViewById(R.id.spinnerCod).isEnabled());

        screen.findViewById(R.id.btnQrqicon).performClick();
        Session.scan(screen, "https://radio.example/add?S=ABCDEF&encoding=1&t=2");
        Session.idle(100);
        assertEquals("ABCDEF", ((EditText) screen.findViewById(R.id.txtSeriale)).getText().toString());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerCod)).getSelectedItemPosition());

        screen.findViewById(R.id.txPlus).performClick();
        Session.until(screen::isFinishing);
        Radios.Radio added = empty.radios.get(0);
        // The scanned ABCDEF is padded to 00ABCDEF, and the code's t=2 becomes the radio's type.
        // Saving into the empty list also gives the list encoding 1.
        assertEquals("00ABCDEF", added.MGRD_Serial_Str);
        assertEquals(1, added.MGRD_Encoding);
        assertEquals(2, added.MGRD_Type);
        assertEquals("", added.MGRI_Channel3);
        assertEquals(1, empty.MGRL_Encoding);
    }

    @Test
    public void serialAndQuantityAreCheckedBeforeAnythingIsSent() {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 0, "00000001");
        AddRadioActivity screen = addTo(0);
        EditText serial = screen.findViewById(R.id.txtSeriale);
        EditText qty = screen.findViewById(R.id.txtQta);
        String wrong = screen.getString(R.string.AddRadioInfo_ErrorSerialFormat);

        // Each case is refused locally with a field error, so nothing is sent to the server. Per
        // these assertions, 1A2B3C4D and the non-hex 12G are refused as serials. 0A2B3C4D passes,
        // but the fractional quantity 1.5 gets a blank error.
        type(screen, "1A2B3C4D", "1");
        screen.findViewById(R.id.txPlus).performClick();
        assertEquals(wrong, String.valueOf(serial.getError()));
        type(screen, "12G", "1");
        screen.findViewById(R.id.txPlus).performClick();
        assertEquals(wrong, String.valueOf(serial.getError()));
        type(screen, "0A2B3C4D", "1.5");
        screen.findViewById(R.id.txPlus).performClick();
        assertEquals(" ", String.valueOf(qty.getError()));

        // The idle gives any stray request time to finish the screen or add a radio, which must
        // not happen.
        Session.idle(300);
        assertFalse(screen.isFinishing());
        assertEquals(1, garage.radios.size());
    }
}
