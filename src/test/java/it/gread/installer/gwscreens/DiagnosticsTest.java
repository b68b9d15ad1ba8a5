/*
 * Checks the gateway screen's diagnostics against a control unit set up with a firmware version,
 * four input bytes and two error bits. The version label, the wired-input icons and the error
 * count badge on tab 2 are read first, then the error list on that tab, and last the clear button,
 * after which the badge hides and the board's error bytes read zero.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.shell.Pojo.Conf_Menu;
import mellebex.benincaInstaller.R;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @After
    public void leave() {
        Panel.leave();
    }


    @Test
    public void theBoardsInputsAndErrorsAreShownAndTheErrorsCleared() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        g.cu.version = "02.11";
        g.cu.inputs = new int[]{0xE0, 0x00, 0x80, 0x00};
        // One error bit in each of status bytes 5 and 6: the badge below counts them as 2, and the
        // error list marks its rows 0 and 10.
        g.cu.status[5] = 0x80;
        g.cu.status[6] = 0x01;
        TabActivity tab = Panel.offline(g);

        assertEquals("02.11", ((TextView) tab.findViewById(R.id.lblVersFWValueBold)).getText().toString().trim());
        // An input shown as wired carries this icon text; the open input's icon must get it and
        // the pedestrian one must not.
        String wired = tab.getString(R.string.icon_sqare);
        assertTrue(Panel.waitFor(() -> wired.equals(((TextView) tab.findViewById(R.id.lblIconOpen)).getText().toString()), 5000));
        assertNotEquals(wired, ((TextView) tab.findViewById(R.id.lblIconPed)).getText().toString());

        TextView badge = ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView().findViewById(R.id.badge);
        assertTrue(Panel.waitFor(() -> "2".equals(badge.getText().toString()), 5000));
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ListView errors = tab.findViewById(R.id.lvErr);
        // The error list fills only after the tab is selected, so a short pause comes before its
        // rows are read.
        Panel.waitFor(() -> false, 300);
        assertEquals(1, ((Conf_Menu) errors.getAdapter().getItem(0)).getValue());
        assertEquals(1, ((Conf_Menu) errors.getAdapter().getItem(10)).getValue());

        // Clearing writes to the board; the badge container going GONE marks the count reaching
        // zero, and the board's bytes and the list's first row are then checked.
        tab.findViewById(R.id.txPlus).performClick();
        View badges = ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(2).getCustomView().findViewById(R.id.badgeCotainer);
        assertTrue(Panel.waitFor(() -> badges.getVisibility() == View.GONE, 8000));
        assertEquals(0, g.cu.status[5] | g.cu.status[6]);
        assertEquals(0, ((Conf_Menu) errors.getAdapter().getItem(0)).getValue());
    }
}
