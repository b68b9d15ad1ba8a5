/*
 * Covers the Configuration tab's other parameter kinds and board functions, against a control unit
 * menu built for each test: a multiple choice through MultiFragment, a learning procedure and the
 * board code, the autoset with its error and stop cases, the maintenance threshold stepped from
 * the manoeuvre count, and an on/off together with the reset that restores it. configuration adds
 * root entries and opens the screens on that tab. The menu list helpers come from ParametersTest,
 * and toastIs waits for a given toast.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import it.gread.installer.mybeninca.Activity.MiniGW.BoolFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.IntFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.MultiFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.ProgFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.shell.Pojo.Conf_Menu;
import mellebex.benincaInstaller.R;
import standin.ControlUnitPanel;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ProgrammingTest {

    @Before
    public void polls() {
        // Both counts are static on ControlUnitPanel, and the autoset test raises autosetPolls to
        // 50 for a long run, so both are set again before each test.
        ControlUnitPanel.procedurePolls = 2;
        ControlUnitPanel.autosetPolls = 3;
    }

    @After
    public void leave() {
        Panel.leave();
    }

    /** A gateway whose control unit's menu holds these root entries; its screens open on the Configuration tab. */
    static TabActivity configuration(Gateway g, String... root) {
        // Each entry is added under parent 0, so each one becomes a row of the root list, in the
        // given order.
        for (String e : root) {
            ControlUnitPanel.entry(g.cu, 0, e);
        }
        TabActivity tab = Panel.offline(g);
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(1).select();
        return tab;
    }

    static Gateway gateway() {
        Gateway.clear();
        return Gateway.add("A1B2C3");
    }

    static boolean toastIs(String text) {
        // The toast is read twice so that no toast gives null instead of failing on trim; the wait
        // lasts up to 10 s.
        return Panel.waitFor(() -> text.equals(Panel.toast() == null ? null : Panel.toast().trim()), 10000);
    }

    @Test
    public void aMultipleChoiceOffersTheBoardsOptionsAndKeepsTheOneChosen() {
        Gateway g = gateway();
        // a choice (type 6) now on its option 0x3011; its options carry the codes 1, 2, 3
        ControlUnitPanel.entry(g.cu, 0x3010, "301100000100000000");
        ControlUnitPanel.entry(g.cu, 0x3010, "301200000200000000");
        ControlUnitPanel.entry(g.cu, 0x3010, "301300000300000000");
        TabActivity tab = configuration(g, "301030110100000600");
        ParametersTest.tap(ParametersTest.list(tab, 1), 0);
        // For a failing wait, the message tells whether the screen's own MultiFragment is the
        // current fragment.
        assertTrue("options not shown (the screen took the reply: " + (tab.frtMul == ProgFragment.currFragment) + ")",
                Panel.waitFor(() -> ProgFragment.currFragment instanceof MultiFragment && ((MultiFragment) ProgFragment.currFragment).getView() != null
                && ((Spinner) ((MultiFragment) ProgFragment.currFragment).getView().findViewById(R.id.spinner_Val)).getCount() == 3, 15000));
        Spinner options = ((MultiFragment) ProgFragment.currFragment).getView().findViewById(R.id.spinner_Val);
        assertEquals(0, options.getSelectedItemPosition());
        // 0x3013 is 12307; its option shows the code 3, followed by the short description with
        // that id.
        assertEquals("3 - " + tab.getString(R.string.param_sdesc_12307), options.getItemAtPosition(2));
        options.setSelection(2);
        tab.findViewById(R.id.txPlus).performClick();
        // The chosen option's id 0x3013 now follows the entry's own id in the stored entry.
        assertTrue(Panel.waitFor(() -> g.cu.menu.get(0x3010).startsWith("30103013"), 8000));

        ListView back = ParametersTest.list(tab, 1);
        assertTrue(Panel.waitFor(() -> ((Conf_Menu) back.getAdapter().getItem(0)).getValue() == 0x3013, 8000));
        ParametersTest.tap(back, 0);
        // Opening the choice again preselects the stored option, at position 2.
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment instanceof MultiFragment && ((MultiFragment) ProgFragment.currFragment).getView() != null
                && ((Spinner) ((MultiFragment) ProgFragment.currFragment).getView().findViewById(R.id.spinner_Val)).getSelectedItemPosition() == 2, 8000));
    }

    @Test
    public void aProcedureRunsUntilTheBoardSaysDoneAndTheCodeTakesFourCharacters() {
        Gateway g = gateway();
        // step-by-step learning (function 1) and the board code (function 8)
        TabActivity tab = configuration(g, "302000000000000001", "302100000000000008");
        ListView root = ParametersTest.list(tab, 2);
        assertEquals(103, ((Conf_Menu) root.getAdapter().getItem(0)).getType());
        ParametersTest.tap(root, 0);
        TextView lcd = tab.findViewById(R.id.lblMsgCentr);
        // the board's display while it waits, then when done
        assertTrue(Panel.waitFor(() -> "PP1".equals(lcd.getText().toString()), 8000));
        // The toast comes once the board reports done, and the display then reads PPOK.
        assertTrue(toastIs(tab.getString(R.string.commandOk)));
        assertEquals("PPOK", lcd.getText().toString());
        // Exactly one procedure has run, with the code PP.
        assertEquals(Collections.singletonList("PP"), ControlUnitPanel.procedures(g.cu));

        Panel.waitFor(() -> false, 2500);
        // The earlier commandOk toast is cleared so that toastIs waits for the new one.
        ShadowToast.reset();
        ParametersTest.tap(ParametersTest.list(tab, 2), 1);
        AlertDialog code = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText pin = code.findViewById(R.id.etxtPin);
        pin.setText("12");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two characters are refused, with the format error set on the field.
        assertEquals(tab.getString(R.string.pin_scheda_formatoerrato), String.valueOf(pin.getError()));
        pin.setText("4321");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastIs(tab.getString(R.string.commandOk)));
        // Four digits are accepted and written as the board's code.
        assertEquals("4321", g.cu.password);
    }

    @Test
    public void theAutosetPollsUntilDoneAndReportsMotorErrorsAndTheStop() {
        Gateway g = gateway();
        // An error bit in status byte 5 makes the autoset end in the CMD89_error0 toast without
        // any autoset being run.
        g.cu.status[5] = 0x01;
        TabActivity tab = configuration(g, "302200000000000007");
        ParametersTest.tap(ParametersTest.list(tab, 1), 0);
        assertTrue(toastIs(tab.getString(R.string.CMD89_error0)));
        assertEquals(0, ControlUnitPanel.autosets(g.cu));

        g.cu.status[5] = 0;
        ShadowToast.reset();
        ParametersTest.tap(ParametersTest.list(tab, 1), 0);
        TextView lcd = tab.findViewById(R.id.lblMsgCentr);
        assertTrue(Panel.waitFor(() -> "AUTO1".equals(lcd.getText().toString()), 8000));
        assertTrue(toastIs(tab.getString(R.string.commandOk)));
        // The display ends on AUTOOK, and one autoset is counted.
        assertEquals("AUTOOK", lcd.getText().toString());
        assertEquals(1, ControlUnitPanel.autosets(g.cu));

        // a long autoset, stopped from the screen
        ControlUnitPanel.autosetPolls = 50;
        Panel.waitFor(() -> false, 2500);
        ShadowToast.reset();
        ParametersTest.tap(ParametersTest.list(tab, 1), 0);
        View stop = tab.findViewById(R.id.btnStopAutoset);
        // With 50 polls the autoset is still running when the display reaches step 4, and the stop
        // button shows meanwhile.
        assertTrue(Panel.waitFor(() -> stop.getVisibility() == View.VISIBLE && lcd.getText().toString().startsWith("AUTO4"), 8000));
        stop.performClick();
        assertTrue(toastIs(tab.getString(R.string.commandKo)));
        // The stopped run ends in commandKo and is not added to the count, which stays at 1.
        assertEquals(1, ControlUnitPanel.autosets(g.cu));
    }

    @Test
    public void theMaintenanceThresholdIsSetInStepsFromTheManoeuvresDone() {
        Gateway g = gateway();
        g.cu.manoeuvres = 5000;
        // the maintenance threshold (type 8), off
        TabActivity tab = configuration(g, "302300000000000800");
        ParametersTest.tap(ParametersTest.list(tab, 1), 0);
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment instanceof IntFragment && ((IntFragment) ProgFragment.currFragment).getView() != null, 8000));
        View v = ((IntFragment) ProgFragment.currFragment).getView();
        TextView value = v.findViewById(R.id.txtVal);
        // A threshold that is off shows the param_int_macioff text instead of a number.
        assertEquals(tab.getString(R.string.param_int_macioff), value.getText().toString());
        // 5730 does not fall on a step: the 30 above 5700 are dropped, so the value is rounded
        // down to 5700.
        value.setText("5730");
        tab.findViewById(R.id.txPlus).performClick();
        // 7 steps of 100 from 5000
        assertTrue(Panel.waitFor(() -> g.cu.menu.get(0x3023).substring(4, 12).equals(String.format("%08X", 5700)), 8000));
        ListView back = ParametersTest.list(tab, 1);
        assertTrue(Panel.waitFor(() -> ((Conf_Menu) back.getAdapter().getItem(0)).getValue() == 5700, 8000));
    }


    @Test
    public void anOnOffIsSwitchedAndTheResetCommandBringsTheDefaultsBack() {
        Gateway g = ParametersTest.gatewayWithMenu();
        // a reset entry (function 9) at the root
        ControlUnitPanel.entry(g.cu, 0, "300500000000000009");
        TabActivity tab = Panel.offline(g);
        ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView root = ParametersTest.list(tab, 2);
        // The reset entry is row 1 of the root, listed with type 102.
        assertEquals(102, ((Conf_Menu) root.getAdapter().getItem(1)).getType());
        // the top menu and the submenu both have two rows: the submenu is told by its own fragment
        Object top = ProgFragment.currFragment;
        ParametersTest.tap(root, 0);
        // Waiting for the fragment to change keeps list from returning the top menu's two rows.
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment != top, 5000));
        ListView sub = ParametersTest.list(tab, 2);
        ParametersTest.tap(sub, 1);
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment instanceof BoolFragment && ((BoolFragment) ProgFragment.currFragment).getView() != null, 5000));
        Switch on = ((BoolFragment) ProgFragment.currFragment).getView().findViewById(R.id.swVal);
        assertTrue(on.isChecked());
        on.setChecked(false);
        tab.findViewById(R.id.txPlus).performClick();
        // The on/off's value sits in characters 10 and 11: 01 is on and 00 is off.
        assertTrue(Panel.waitFor(() -> g.cu.menu.get(0x3002).substring(10, 12).equals("00"), 8000));
        assertTrue(Panel.waitFor(() -> ((Conf_Menu) ParametersTest.list(tab, 2).getAdapter().getItem(1)).getValue() == 0, 8000));

        Object submenu = ProgFragment.currFragment;
        // Back returns to the top menu, again recognised by the fragment changing.
        tab.onBackPressed();
        assertTrue(Panel.waitFor(() -> ProgFragment.currFragment != submenu, 5000));
        ParametersTest.tap(ParametersTest.list(tab, 2), 1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The reset asks for confirmation, which is accepted here.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Panel.waitFor(() -> tab.getString(R.string.commandOk).equals(Panel.toast()), 8000));
        // The reset turns the on/off back on, the state it had before it was switched.
        assertEquals("01", g.cu.menu.get(0x3002).substring(10, 12));
    }
}
