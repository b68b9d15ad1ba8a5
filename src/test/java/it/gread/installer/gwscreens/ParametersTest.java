/*
 * Reads, changes and re-reads a control unit parameter through the Configuration tab of the
 * gateway screen. gatewayWithMenu builds a one-entry root menu with a two-entry submenu. list
 * waits for a menu level to load and returns its ListView, and tap opens one of its rows;
 * ProgrammingTest reuses all three. The tests edit the time entry through IntMenuFragment's value
 * screen and check the hex entry stored on the control unit.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.mybeninca.Activity.MiniGW.IntFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.MenuFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.ProgFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.shell.Pojo.Conf_Menu;
import mellebex.benincaInstaller.R;
import standin.ControlUnitPanel;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {

    @After
    public void leave() {
        Panel.leave();
    }


    /** A submenu (0x3000) holding a time in seconds 0..60 (0x3001, now 30) and an on/off (0x3002, now on). */
    static Gateway gatewayWithMenu() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        // Parent 0 makes this the single root entry; the two entries below hang under 0x3000, so
        // the submenu shows 2 rows.
        ControlUnitPanel.entry(g.cu, 0, "300000000000000000");
        ControlUnitPanel.entry(g.cu, 0x3000, "3001003C141E010100");
        ControlUnitPanel.entry(g.cu, 0x3000, "300200010001010500");
        return g;
    }

    /** The current menu level's list once its menu has come (a level shown again reloads it: the panel shows meanwhile). */
    static ListView list(TabActivity tab, int rows) {
        // All four checks are needed: the loading panel hides only once a load ends, the current
        // fragment may still be the previous level, and the row count tells which level has come.
        assertTrue(Panel.waitFor(() -> tab.findViewById(R.id.loadingPanel).getVisibility() != View.VISIBLE
                && ProgFragment.currFragment instanceof MenuFragment
                && ((MenuFragment) ProgFragment.currFragment).getView() != null
                && ((ListView) ((MenuFragment) ProgFragment.currFragment).getView().findViewById(R.id.lvPrgFrg)).getCount() == rows, 10000));
        return ((MenuFragment) ProgFragment.currFragment).getView().findViewById(R.id.lvPrgFrg);
    }

    static void tap(ListView lv, int row) {
        // performItemClick needs a row view, so one is built from the adapter; the position and
        // the id are both the row.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    @Test
    public void aParameterIsReadChangedAndReadBackChanged() {
        Gateway g = gatewayWithMenu();
        TabActivity tab = Panel.offline(g);
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Panel.waitFor(() -> false, 3000);
        ListView root = list(tab, 1);
        tap(root, 0);
        ListView sub = list(tab, 2);
        Conf_Menu time = (Conf_Menu) sub.getAdapter().getItem(0);
        assertEquals(0x3001, time.getId());
        assertEquals(30, time.getValue());
        // 0x3001 is 12289, so the entry's name comes from the string resource carrying that
        // decimal id.
        assertEquals(tab.getString(R.string.param_name_12289), time.getName());

        tap(sub, 0);
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment instanceof IntFragment && ((IntFragment) ProgFragment.currFragment).getView() != null, 5000));
        ((TextView) ((IntFragment) ProgFragment.currFragment).getView().findViewById(R.id.txtVal)).setText("45");
        tab.findViewById(R.id.txPlus).performClick();
        // Characters 10 and 11 of the stored entry hold the value in hex: 45 is 0x2D.
        assertTrue(Panel.waitFor(() -> g.cu.menu.get(0x3001).substring(10, 12).equals("2D"), 8000));

        ListView back = list(tab, 2);
        // After sending, the screen returns to the submenu, which reloads from the board and now
        // shows 45.
        assertTrue(Panel.waitFor(() -> ((Conf_Menu) back.getAdapter().getItem(0)).getValue() == 45, 8000));
    }

    @Test
    public void aValueOutsideItsLimitsIsNotSent() {
        Gateway g = gatewayWithMenu();
        TabActivity tab = Panel.offline(g);
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(1).select();
        tap(list(tab, 1), 0);
        tap(list(tab, 2), 0);
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment instanceof IntFragment && ((IntFragment) ProgFragment.currFragment).getView() != null, 5000));
        TextView value = ((IntFragment) ProgFragment.currFragment).getView().findViewById(R.id.txtVal);
        // 61 is one above the entry's top limit of 60.
        value.setText("61");
        tab.findViewById(R.id.txPlus).performClick();
        Panel.waitFor(() -> false, 1500);
        assertEquals("Error", String.valueOf(value.getError()));
        // The stored entry is unchanged and the value screen stays open: nothing was sent.
        assertEquals("3001003C141E010100", g.cu.menu.get(0x3001));
        assertTrue(ProgFragment.currFragment instanceof IntFragment);
    }
}
