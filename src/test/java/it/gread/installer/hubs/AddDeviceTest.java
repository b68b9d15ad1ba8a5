/*
 * Robolectric tests for adding a device to a hub, going from Home's "+" through NewCompExpList and
 * its instructions dialog to NewDisp433, NewDisp868 or NewDispLocal. On that screen the test
 * pairs, tests, names and saves the device, then checks what the Hub object stored and, for the
 * 433 case, that Home lists it. setUp builds a fresh hub on firmware 1.2.0 with one 433 remote
 * named "Cancello" and remembers the session's serial and PIN; tearDown calls HubSession.leave.
 * The helpers must run in order: chooseGroup opens the group, confirmInstructions needs the dialog
 * that opened, and backToHome needs the finished device screen.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.NewDisp433;
import it.gread.installer.mybeninca.Activity.NewDisp868;
import it.gread.installer.mybeninca.Activity.NewDispLocal;
import mellebex.benincaInstaller.R;
import standin.Hub;

/** Job 5: add a 433, 868, wired 485 or local device from Home's "+"; the new device shows on Home. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * The hub the screens talk to; tests read stored devices and received commands from it.
     */
    Hub hub;

    @Before
    public void setUp() {
        hub = HubSession.freshHub();
        hub.fw = "1.2.0";
        // With "Cancello" already at serial 1, the next 433 remote saved is expected at serial 2.
        hub.add(Hub.RADIO_433, 1, 0, "Cancello", 1, 1);
        HubSession.rememberHub(HubSession.SERIAL, HubSession.PIN);
    }

    @After
    public void tearDown() {
        HubSession.leave();
    }

    /** Home "+" → NewCompExpList; the group's confirm; returns the list (the dialog, if any, is open). */
    static NewCompExpList chooseGroup(Home home, int group) {
        // The first follow yields NewCompExpList. getChildView with a null convertView builds a
        // fresh row whose confirm button carries the adapter's click handler.
        home.findViewById(R.id.txPlus).performClick();
        NewCompExpList newComp = (NewCompExpList) AppStart.follow(home, 0);
        ExpandableListView list = newComp.findViewById(R.id.expandableListView);
        list.getExpandableListAdapter().getChildView(group, 0, true, null, list)
                .findViewById(R.id.txtConfirmMod).performClick();
        // The started activity is not returned, because callers reach the instructions dialog
        // through newComp. When a check fails (no free channel, wrong PIN), no dialog is shown.
        AppStart.follow(newComp, 0);
        return newComp;
    }

    /** The instructions dialog's OK: the device screen. */
    static Activity confirmInstructions(NewCompExpList newComp) {
        // findFragmentByTag returns null if no instructions dialog is shown, so this helper may
        // only run after chooseGroup opened one.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) newComp).getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        dialog.getDialog().findViewById(R.id.connect).performClick();
        return AppStart.follow(newComp, 0);
    }

    /** Passes a finished screen's result back up: device screen → NewCompExpList → Home. */
    static void backToHome(Activity device, NewCompExpList newComp, Home home) {
        // No data intent is passed, only result codes: the device screen's code goes to newComp,
        // which must then finish, and newComp's own code goes on to Home.
        shadowOf(newComp).receiveResult(new Intent(newComp, device.getClass()), shadowOf(device).getResultCode(), null);
        assertTrue(newComp.isFinishing());
        shadowOf(home).receiveResult(new Intent(home, NewCompExpList.class), shadowOf(newComp).getResultCode(), null);
    }

    /**
     * Fragments are matched on their "section_number" argument, so section 1 is channel 1's page.
     * An AssertionError is thrown when no fragment carries that number, for example before the
     * pager has created it.
     */
    static View page(Activity a, int section) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("section_number") == section) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + section);
    }

    /**
     * Spinners are set by position index, not by value.
     */
    static void fill(View page, int nameId, String name, int catId, int cat, int commId, int comm) {
        ((EditText) page.findViewById(nameId)).setText(name);
        ((Spinner) page.findViewById(catId)).setSelection(cat);
        ((Spinner) page.findViewById(commId)).setSelection(comm);
    }

    /**
     * Only group 0 of Home's list is scanned, comparing each child's name through
     * HomeTest.childName.
     */
    static boolean listed(Home home, String name) {
        for (int i = 0; i < home.expandableListView.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (name.equals(HomeTest.childName(home, i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a433RemoteIsPairedTestedSavedAndShownOnHome() {
        Home home = HubSession.home();
        NewCompExpList newComp = chooseGroup(home, NewCompExpList.POS433);
        NewDisp433 add = (NewDisp433) confirmInstructions(newComp);

        ((Spinner) add.findViewById(R.id.spinnerComm)).setSelection(1);
        // Pairing and testing each report through a toast that is checked right away, so both run
        // synchronously here.
        add.findViewById(R.id.btnAccoppia).performClick();
        assertEquals(HubSession.text(R.string.ok_StartAcc433), HubSession.lastToast());
        add.findViewById(R.id.btnTest).performClick();
        assertEquals(HubSession.text(R.string.ok_Test433), HubSession.lastToast());
        ((EditText) add.findViewById(R.id.etxtNomeDisp)).setText("Telecomando");
        ((Spinner) add.findViewById(R.id.spinnerCat)).setSelection(3);
        // checkOk saves the device and is expected to finish the screen.
        add.findViewById(R.id.checkOk).performClick();
        assertTrue(add.isFinishing());

        Hub.Device saved = hub.device("Telecomando");
        assertEquals(Hub.RADIO_433, saved.kind);
        assertEquals(2, saved.serial);
        // After comm position 1 and category 3 were selected, the saved device is expected to have
        // type 2 and cat 3.
        assertEquals(2, saved.type);
        assertEquals(3, saved.cat);
        backToHome(add, newComp, home);
        // The result of waitFor is ignored; the assertion after it fails if Home never listed the
        // name within 5 s.
        HubSession.waitFor(() -> listed(home, "Telecomando"), 5000);
        assertTrue(listed(home, "Telecomando"));
    }

    @Test
    public void an868DeviceIsPairedFoundTestedAndSavedOnBothChannels() {
        // A serial in nearby868 is a device in pairing mode near the hub, so pairing on channel 1
        // finds it.
        hub.nearby868.add(868123L);
        Home home = HubSession.home();
        NewCompExpList newComp = chooseGroup(home, NewCompExpList.POS868);
        NewDisp868 add = (NewDisp868) confirmInstructions(newComp);
        View ch1 = page(add, 1), ch2 = page(add, 2);

        ch1.findViewById(R.id.btnAccoppia).performClick();
        assertEquals(HubSession.text(R.string.ok_StartAcc868), HubSession.lastToast());
        fill(ch1, R.id.etxtNomeDispF1, "Luce giardino", R.id.spinnerCat1, 5, R.id.spinnerComm1, 1);
        fill(ch2, R.id.etxtNomeDispF2, "Luce portico", R.id.spinnerCat2, 5, R.id.spinnerComm2, 1);
        ch1.findViewById(R.id.btnTest).performClick();
        // The 868 test result arrives later, so the toast is polled for up to 3 s before the
        // assert.
        HubSession.waitFor(() -> HubSession.text(R.string.ok_Test868).equals(HubSession.lastToast()), 3000);
        assertEquals(HubSession.text(R.string.ok_Test868), HubSession.lastToast());
        add.findViewById(R.id.checkOk).performClick();
        assertTrue(add.isFinishing());

        // Both channel names are saved as separate devices, one on channel 1 and one on channel 2.
        assertEquals(868123L, hub.device("Luce giardino").serial);
        assertEquals(1, hub.device("Luce giardino").channel);
        assertEquals(2, hub.device("Luce portico").channel);
        assertEquals(Hub.RADIO_868, hub.device("Luce portico").kind);
    }

    @Test
    public void aLocalOutputIsTestedAndSavedOnItsChannel() {
        Home home = HubSession.home();
        NewCompExpList newComp = chooseGroup(home, NewCompExpList.POSGENRALDISP);
        NewDispLocal add = (NewDispLocal) confirmInstructions(newComp);
        // Only channel 2's page is used, and the saved device must carry that channel.
        View ch2 = page(add, 2);

        fill(ch2, R.id.etxtNomeDispF2, "Luce scala", R.id.spinnerCat2, 5, R.id.spinnerComm2, 1);
        ch2.findViewById(R.id.btnTest).performClick();
        HubSession.waitFor(() -> HubSession.text(R.string.ok_Test868).equals(HubSession.lastToast()), 3000);
        assertEquals(HubSession.text(R.string.ok_Test868), HubSession.lastToast());
        add.findViewById(R.id.checkOk).performClick();
        assertTrue(add.isFinishing());

        Hub.Device saved = hub.device("Luce scala");
        assertEquals(51, saved.id);
        assertEquals(Hub.LOCAL, saved.kind);
        assertEquals(2, saved.channel);
    }

    @Test
    public void a485DeviceIsPairedOverTheWireAndSaved() {
        // The wired group reuses NewDisp868 with ISWIRED true, and pairing takes the serial from
        // the same nearby868 list.
        hub.nearby868.add(485007L);
        Home home = HubSession.home();
        NewCompExpList newComp = chooseGroup(home, NewCompExpList.POS485);
        NewDisp868 add = (NewDisp868) confirmInstructions(newComp);
        assertTrue(add.getIntent().getBooleanExtra("ISWIRED", false));
        View ch1 = page(add, 1);

        ch1.findViewById(R.id.btnAccoppia).performClick();
        fill(ch1, R.id.etxtNomeDispF1, "Barriera", R.id.spinnerCat1, 2, R.id.spinnerComm1, 1);
        ch1.findViewById(R.id.btnTest).performClick();
        add.findViewById(R.id.checkOk).performClick();
        assertTrue(add.isFinishing());
        assertEquals(485007L, hub.device("Barriera").serial);
    }

    @Test
    public void a433RemoteNeedsAFreeChannelAndAn868NeedsASuccessfulTest() {
        // Serials 2 to 8 plus "Cancello" at 1 make eight 433 remotes. Choosing the 433 group then
        // toasts endChannels, and no instructions dialog opens.
        for (int ser = 2; ser <= 8; ser++) {
            hub.add(Hub.RADIO_433, ser, 0, "Remote " + ser, 1, 1);
        }
        Home home = HubSession.home();
        NewCompExpList newComp = chooseGroup(home, NewCompExpList.POS433);
        assertEquals(HubSession.text(R.string.endChannels), HubSession.lastToast());
        assertNull(((FragmentActivity) newComp).getSupportFragmentManager().findFragmentByTag("fragment_instructions"));

        // No 868 device is in pairing mode near the hub: the test fails and nothing can be saved.
        newComp.finish();
        NewCompExpList again = chooseGroup(home, NewCompExpList.POS868);
        NewDisp868 add = (NewDisp868) confirmInstructions(again);
        View ch1 = page(add, 1);
        ch1.findViewById(R.id.btnAccoppia).performClick();
        fill(ch1, R.id.etxtNomeDispF1, "Luce", R.id.spinnerCat1, 5, R.id.spinnerComm1, 1);
        ch1.findViewById(R.id.btnTest).performClick();
        // nearby868 is empty, so the test fails with error_Test; saving then toasts errorEmptyAcc,
        // and no "Luce" is stored.
        HubSession.waitFor(() -> HubSession.text(R.string.error_Test).equals(HubSession.lastToast()), 3000);
        add.findViewById(R.id.checkOk).performClick();
        HubSession.waitFor(() -> HubSession.text(R.string.newdisp_message_errorEmptyAcc).equals(HubSession.lastToast()), 3000);
        assertEquals(HubSession.text(R.string.newdisp_message_errorEmptyAcc), HubSession.lastToast());
        assertNull(hub.device("Luce"));
    }

    @Test
    public void noDeviceCanBeAddedToAHubWhosePinIsWrong() {
        // Remembering "0000" instead of the hub's PIN leaves Home with no devices in group 0. The
        // 868 group then opens no dialog and never sends "acc_868".
        HubSession.rememberHub(HubSession.SERIAL, "0000");
        Home home = HubSession.home();
        assertEquals(0, home.expandableListView.getExpandableListAdapter().getChildrenCount(0));

        NewCompExpList newComp = chooseGroup(home, NewCompExpList.POS868);
        assertNull(((FragmentActivity) newComp).getSupportFragmentManager().findFragmentByTag("fragment_instructions"));
        assertTrue(hub.received().indexOf("acc_868") < 0);
    }
}
