/*
 * Tests the screen listing the radios of one list, reached through Session.radiosOf. Its rows show
 * name and serial, and a left swipe uncovers a delete button. A tap starts RadioInfoActivity with
 * the radio and a list encoding as extras.
 */
package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioInfoActivity;
import it.gread.installer.mybeninca.Pojo.RadioFull;
import mellebex.benincaInstaller.R;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    @Before
    public void setUp() {
        Session.start();
    }

    @Test
    public void theRadiosOfAListAreShownDeletedBySwipeAndOpenOnTap() {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 2, "00001A2B", "00001A2C");
        garage.radios.get(1).MGRD_Name = "Cancello";
        RadioActivity screen = Session.radiosOf(0);
        RecyclerView rv = screen.findViewById(R.id.lv_Radios);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Cancello", Session.row(rv, 1, R.id.txtNameRadio));
        assertEquals("00001A2C", Session.row(rv, 1, R.id.txtNameRadio2));

        // Deleting row 0 removes 00001A2B. The renamed 00001A2C radio then becomes row 0, which
        // the later tap opens.
        Session.swipeAndTapButton(rv, 0);
        Session.until(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, garage.radios.size());
        assertEquals("00001A2C", garage.radios.get(0).MGRD_Serial_Str);

        Session.tapRow(rv, 0);
        Intent next = Session.started(screen);
        assertEquals(RadioInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cancello", ((RadioFull) next.getSerializableExtra("RadioFull")).getMGRD_Name());
        // EncodingLista carries 2, the encoding listWith gave both the list and its radios.
        assertEquals(2, next.getIntExtra("EncodingLista", -1));
    }

    @Test
    public void anEmptyListTakesItsEncodingFromItsFirstRadio() {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 1, "00001A2B");
        // The list's own encoding is changed to 7 after its radio was made with 1. The extra is
        // still expected to be 1, the radio's value.
        garage.MGRL_Encoding = 7;
        RadioActivity screen = Session.radiosOf(0);

        Session.tapRow(screen.findViewById(R.id.lv_Radios), 0);
        assertEquals(1, Session.started(screen).getIntExtra("EncodingLista", -1));
    }
}
