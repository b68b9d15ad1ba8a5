/*
 * Drives the app's demo mode end to end under Robolectric. demoHome logs in, taps the demo tile on
 * the main menu and returns Home with the global demo flag set. One test adds a 433 device and
 * edits an existing demo device. The other walks the hub set-up screens, from serial entry through
 * wireless, mode, time zone and hub settings, then hands each finished screen's result back up the
 * stack with giveBack. Both tests end by checking that the hub object received nothing, so every
 * change stays on the phone.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Fuso;
import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.Modality;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.NewDisp433;
import it.gread.installer.mybeninca.Activity.NewHubSettings;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.mybeninca.Activity.Settings868;
import it.gread.installer.mybeninca.Activity.Wireless;
import it.gread.installer.mybeninca.List.ExpandableListDataHubHome;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Hub;

/** Job 8: demo mode from the main menu: demo hubs, local add and edit, a demo hub set up. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    /**
     * The hub is reset for each test; these tests only read what it received, which must stay
     * empty in demo mode.
     */
    Hub hub;

    @Before
    public void setUp() {
        // Clears the app's static fields (PIN, refresh flag, list data, demo flag) and resets the
        // hub, because they would otherwise carry over between tests run in the same process.
        hub = HubSession.freshHub();
    }

    @After
    public void tearDown() {
        // Turns the demo flag and the other globals off again, so a later test does not start in
        // demo mode.
        HubSession.leave();
    }

    /**
     * Shared by both tests. The assert on ConstantsGlobal.demo fails the test at once if the demo
     * tile did not switch the app into demo mode.
     */
    static Home demoHome() {
        Activity products = HubSession.login();
        products.findViewById(R.id.llyDemo).performClick();
        Home home = (Home) AppStart.follow(products, 0);
        AppStart.follow(home, 100);
        assertTrue(ConstantsGlobal.demo);
        return home;
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void giveBack(Activity from, Activity to) {
        // Fails if the screen did not finish after its OK, so a screen left open is caught here
        // rather than by a later, less clear assert.
        assertTrue(from.isFinishing());
        // Rebuilds the starting intent from the two classes and delivers the finished screen's
        // result code, with no data, to the screen that started it.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), null);
    }

    @Test
    public void demoHubsAreShownAndADeviceIsAddedAndEditedLocally() {
        Home home = demoHome();
        // The demo Home holds three hubs as groups; the set-up test expects a fourth one once it
        // has created a hub.
        assertEquals(3, home.expandableListView.getExpandableListAdapter().getGroupCount());
        // Garage is one of the demo devices, and it is edited further down.
        assertTrue(AddDeviceTest.listed(home, "Garage"));

        // Chooses the 433 group on the new-component list, then confirms the instruction screen to
        // reach the add form.
        NewCompExpList newComp = AddDeviceTest.chooseGroup(home, NewCompExpList.POS433);
        NewDisp433 add = (NewDisp433) AddDeviceTest.confirmInstructions(newComp);
        ((EditText) add.findViewById(R.id.etxtNomeDisp)).setText("Telecomando demo");
        ((Spinner) add.findViewById(R.id.spinnerCat)).setSelection(2);
        add.findViewById(R.id.checkOk).performClick();
        // Passes the result back through the component list to Home; the follow on Home runs it
        // again before the new name is searched for.
        AddDeviceTest.backToHome(add, newComp, home);
        AppStart.follow(home, 100);
        assertTrue(AddDeviceTest.listed(home, "Telecomando demo"));

        // Opens Garage's settings through the gear icon of its row.
        Settings868 edit = (Settings868) EditDeviceTest.openSettings(home, "Garage");
        ((EditText) edit.findViewById(R.id.etxtNomeDisp)).setText("Box");
        edit.findViewById(R.id.checkOk).performClick();
        // In demo mode the save finishes the screen with the demoVersion toast, and the hub's
        // received list confirms that nothing was sent.
        assertTrue(edit.isFinishing());
        assertEquals(HubSession.text(R.string.demoVersion), HubSession.lastToast());
        assertTrue(hub.received().isEmpty());
    }

    @Test
    public void theDemoSetUpPathCreatesAHub() {
        Home home = demoHome();
        // The hub group leads through its instruction screen to the QR / serial screen.
        NewCompExpList newComp = AddDeviceTest.chooseGroup(home, NewCompExpList.POSHUB);
        QrCodeView qr = (QrCodeView) AddDeviceTest.confirmInstructions(newComp);
        ((EditText) qr.findViewById(R.id.editSeriale)).setText("99");
        qr.findViewById(R.id.btnSeriale).performClick();

        // Unlike HubCustomerTest.connectHub, no phone Wi-Fi and no PIN are set up before the
        // serial button; the next screen is still Wireless.
        Wireless wireless = (Wireless) AppStart.follow(qr, 0);
        ExpandableListView networks = wireless.findViewById(R.id.expandableListView);
        // waitFor does not fail on timeout, so if the three networks never appear, the
        // getChildView call below is where the test breaks.
        HubSession.waitFor(() -> networks.getExpandableListAdapter().getGroupCount() == 3, 5000);
        // Builds the first network's child row from the adapter, types the password into it and
        // taps its confirm.
        View network = networks.getExpandableListAdapter().getChildView(0, 0, true, null, networks);
        ((EditText) network.findViewById(R.id.expandedListItem)).setText("password1");
        network.findViewById(R.id.txtConfirm).performClick();

        Modality modality = (Modality) AppStart.follow(wireless, 0);
        ExpandableListView modes = modality.findViewById(R.id.expandableListView);
        // Confirms the first mode in the list.
        modes.getExpandableListAdapter().getChildView(0, 0, true, null, modes).findViewById(R.id.txtConfirmMod).performClick();

        Fuso fuso = (Fuso) AppStart.follow(modality, 0);
        ListView zones = fuso.findViewById(R.id.listViewFuso);
        // Clicks the fourth time zone, passing position and id 3 along with a row view built by
        // the adapter.
        zones.performItemClick(zones.getAdapter().getView(3, null, zones), 3, 3);

        NewHubSettings settings = (NewHubSettings) AppStart.follow(fuso, 0);
        ((EditText) settings.findViewById(R.id.txtName)).setText("Negozio");
        settings.findViewById(R.id.checkOk).performClick();
        // The first OK, with a name but no PIN, must be refused with errorEmpty shown on the PIN
        // field.
        assertEquals(HubSession.text(R.string.errorEmpty), ((android.widget.TextView) settings.findViewById(R.id.etxtPin)).getError().toString());
        ((android.widget.TextView) settings.findViewById(R.id.etxtPin)).setText("4321");
        settings.findViewById(R.id.checkOk).performClick();

        // Every screen in the chain finished after its OK, so results go back innermost first, in
        // the reverse of the order the screens were started, ending at Home.
        giveBack(settings, fuso);
        giveBack(fuso, modality);
        giveBack(modality, wireless);
        giveBack(wireless, qr);
        giveBack(qr, newComp);
        giveBack(newComp, home);
        AppStart.follow(home, 100);
        // The new hub is the fourth group and is stored under the key "4" with the typed name and
        // PIN. The hub object still received nothing.
        assertEquals(4, home.expandableListView.getExpandableListAdapter().getGroupCount());
        HubObj created = ExpandableListDataHubHome.getHub("4");
        assertEquals("Negozio", created.getNameHub());
        assertEquals("4321", created.getPin());
        assertTrue(hub.received().isEmpty());
    }
}
