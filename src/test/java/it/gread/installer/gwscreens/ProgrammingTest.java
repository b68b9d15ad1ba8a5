package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.gread.installer.mybeninca.Activity.MiniGW.BoolFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.ProgFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.shell.Pojo.Conf_Menu;
import mellebex.benincaInstaller.R;
import standin.ControlUnitPanel;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ProgrammingTest {

    @After
    public void leave() {
        Panel.leave();
    }


    @Test
    public void anOnOffIsSwitchedAndTheResetCommandBringsTheDefaultsBack() {
        Gateway g = ParametersTest.gatewayWithMenu();
        // a reset entry (function 9) at the root
        ControlUnitPanel.entry(g.cu, 0, "300500000000000009");
        TabActivity tab = Panel.offline(g);
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView root = ParametersTest.list(tab, 2);
        assertEquals(102, ((Conf_Menu) root.getAdapter().getItem(1)).getType());
        ParametersTest.tap(root, 0);
        ListView sub = ParametersTest.list(tab, 2);
        ParametersTest.tap(sub, 1);
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment instanceof BoolFragment && ((BoolFragment) ProgFragment.currFragment).getView() != null, 5000));
        Switch on = ((BoolFragment) ProgFragment.currFragment).getView().findViewById(R.id.swVal);
        assertTrue(on.isChecked());
        on.setChecked(false);
        tab.findViewById(R.id.txPlus).performClick();
        assertTrue(Panel.waitFor(() -> g.cu.menu.get(0x3002).substring(10, 12).equals("00"), 8000));
        assertTrue(Panel.waitFor(() -> ((Conf_Menu) ParametersTest.list(tab, 2).getAdapter().getItem(1)).getValue() == 0, 8000));

        tab.onBackPressed();
        ListView top = ParametersTest.list(tab, 2);
        ParametersTest.tap(top, 1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.commandOk).equals(Panel.toast()), 8000));
        assertEquals("01", g.cu.menu.get(0x3002).substring(10, 12));
    }
}
