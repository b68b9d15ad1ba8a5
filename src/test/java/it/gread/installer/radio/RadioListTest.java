/*
 * Tests the screen listing the installer's radio lists, reached through Session.radioLists. A
 * search by serial narrows the lists. When no list holds the serial, the add buttons appear: it
 * can go into a chosen list or into a new one, the new one only after warnings about other owners.
 * The tests also cover swipe deletion, the filter's input rules, and an import mode in which a tap
 * leads to SaveConfInSchedaActivity.
 */
package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.SaveConfInSchedaActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Pojo.RadioList;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class RadioListTest {

    @Before
    public void setUp() {
        Session.start();
    }

    /**
     * Types the text into the filter box and presses the search icon, which starts the search.
     */
    static void filter(RadioListActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.txtFiltro)).setText(text);
        screen.findViewById(R.id.btnCercaIcon).performClick();
    }

    static int rows(RadioListActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.lv_Radios)).getAdapter().getItemCount();
    }

    @Test
    public void listsAreShownFilteredBySerialAndOpenOnTap() {
        Session.listWith(Session.me, "Garage", 0, "00001A2B");
        Session.listWith(Session.me, "Condominio", 1, "00009999", "0000AAAA");
        RadioListActivity screen = Session.radioLists();
        RecyclerView rv = screen.findViewById(R.id.lv_Radios);
        assertEquals(2, rows(screen));
        assertEquals("Condominio", Session.row(rv, 1, R.id.txtNameRadio));
        // The second text of a list row shows how many radios it holds: 2 for Condominio.
        assertEquals("2", Session.row(rv, 1, R.id.txtNameRadio2));

        filter(screen, "1a2b");
        // The search writes the padded eight-digit serial back into the box before filtering.
        assertEquals("00001a2b", ((EditText) screen.findViewById(R.id.txtFiltro)).getText().toString());
        Session.until(() -> rows(screen) == 1);
        assertEquals("Garage", Session.row(rv, 0, R.id.txtNameRadio));
        // While some list holds the searched serial, the add buttons stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.lyBtnAdd).getVisibility());

        Session.tapRow(rv, 0);
        Intent next = Session.started(screen);
        assertEquals(RadioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Garage", ((RadioList) next.getSerializableExtra("RadioList")).getMGRL_Name());
    }

    @Test
    public void aSerialNoListHoldsIsAddedToTheListPicked() {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 1, "00001A2B");
        RadioListActivity screen = Session.radioLists();

        filter(screen, "abc");
        Session.until(() -> rows(screen) == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyBtnAdd).getVisibility());
        screen.findViewById(R.id.btnAddInList).performClick();
        Spinner lists = screen.findViewById(R.id.spinListe);
        // Only position 1 is fixed as Garage. Choosing it starts the add without any further
        // button.
        assertEquals("Garage", lists.getAdapter().getItem(1));
        lists.setSelection(1);

        Session.until(() -> garage.radios.size() == 2 && rows(screen) == 1);
        Radios.Radio added = garage.radios.get(1);
        assertEquals("00000abc", added.MGRD_Serial_Str);
        // The new radio takes the padded filter serial and the encoding of the list it joined.
        assertEquals(1, added.MGRD_Encoding);
    }

    @Test
    public void aSerialHeldElsewhereGoesIntoANewListAfterBothWarnings() {
        // The other account may persist from an earlier test, so it is looked up before being
        // added.
        Accounts.Installer other = Accounts.find("other.installer@example.com");
        if (other == null) {
            other = Accounts.add("other.installer@example.com", "pwd");
        }
        Session.listWith(other, "Theirs", 0, "0000BEEF");
        Radios.Radio onGateway = new Radios.Radio();
        onGateway.MGRD_Serial_Str = "0000BEEF";
        onGateway.proup = "GW0042";
        // The serial is held both in another installer's list and on a gateway named GW0042, which
        // leads to two warnings.
        Radios.gateways.computeIfAbsent(other.id, k -> new ArrayList<>()).addAll(Radios.addRadios(null, onGateway, 1));
        RadioListActivity screen = Session.radioLists();

        filter(screen, "BEEF");
        Session.until(() -> rows(screen) == 0);
        screen.findViewById(R.id.btnNewList).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.txtSeriale)).setText("Nuova");
        ((androidx.appcompat.app.AlertDialog) named).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The first warning ends with the gateway's name and the second with the other installer's
        // address. Confirming both creates the new list holding the serial.
        Session.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog plants = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) plants.findViewById(android.R.id.message)).getText().toString().endsWith(":\nGW0042"));
        plants.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.idle(100);
        AlertDialog installers = ShadowAlertDialog.getLatestAlertDialog();
        // The identity check proves that a second dialog appeared, rather than the first being
        // read again.
        assertTrue(installers != plants);
        assertTrue(((TextView) installers.findViewById(android.R.id.message)).getText().toString().endsWith("\nother.installer@example.com"));
        installers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Session.until(() -> Radios.of(Session.me).size() == 1 && rows(screen) == 1);
        Radios.RadioList made = Radios.of(Session.me).get(0);
        assertEquals("Nuova", made.MGRL_Name);
        assertEquals("0000BEEF", made.radios.get(0).MGRD_Serial_Str);
    }

    @Test
    public void aScannedEncodingOtherThanTheListsIsRefused() throws Exception {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 0, "00001A2B");
        RadioListActivity screen = Session.radioLists();

        screen.findViewById(R.id.btnQrqicon).performClick();
        // This code uses the keys SN and e. Its serial still arrives padded to 00C0FFEE.
        Session.scan(screen, "https://radio.example/add?SN=C0FFEE&e=2&t=5");
        assertEquals("00C0FFEE", ((EditText) screen.findViewById(R.id.txtFiltro)).getText().toString());
        Session.until(() -> rows(screen) == 0);
        screen.findViewById(R.id.btnAddInList).performClick();
        ((Spinner) screen.findViewById(R.id.spinListe)).setSelection(1);

        String refused = screen.getString(R.string.Radio_Msg_MergeRadioListErrorEncoding);
        // Encoding 2 differs from Garage's 0, so the add is refused with a toast and Garage keeps
        // its one radio.
        Session.until(() -> refused.equals(Session.toast()));
        assertEquals(1, garage.radios.size());
    }

    @Test
    public void swipingAListDeletesIt() {
        Session.listWith(Session.me, "Garage", 0, "00001A2B");
        Session.listWith(Session.me, "Condominio", 0);
        RadioListActivity screen = Session.radioLists();

        // Row 0 is Garage, the first list made, so only Condominio remains.
        Session.swipeAndTapButton(screen.findViewById(R.id.lv_Radios), 0);
        Session.until(() -> rows(screen) == 1);
        assertEquals(1, Radios.of(Session.me).size());
        assertEquals("Condominio", Radios.of(Session.me).get(0).MGRL_Name);
    }

    @Test
    public void theFilterTakesHexOnlyAndPadsShortSerials() {
        Session.listWith(Session.me, "Garage", 0, "00001A2B");
        RadioListActivity screen = Session.radioLists();
        EditText box = screen.findViewById(R.id.txtFiltro);
        String wrong = screen.getString(R.string.AddRadioInfo_ErrorSerialFormat);

        // 12345678 and the non-hex 12G are both flagged, and the box keeps 12G while the single
        // row stays. 0123456789 is kept as typed and matches no list, and an empty search shows
        // every list again.
        filter(screen, "12345678");
        assertEquals(wrong, String.valueOf(box.getError()));
        filter(screen, "12G");
        assertEquals(wrong, String.valueOf(box.getError()));
        assertEquals("12G", box.getText().toString());
        assertEquals(1, rows(screen));

        filter(screen, "0123456789");
        assertEquals("0123456789", box.getText().toString());
        Session.until(() -> rows(screen) == 0);
        filter(screen, "");
        Session.until(() -> rows(screen) == 1);
    }

    @Test
    public void inImportModeATapOpensTheSaveScreen() {
        Radios.RadioList garage = Session.listWith(Session.me, "Garage", 0, "00001A2B");
        Session.login();
        // The importListInscheda extra asks for import mode, so the activity is built directly
        // after login instead of through the main menu.
        Intent asked = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RadioListActivity.class);
        asked.putExtra("importListInscheda", true);
        RadioListActivity screen = Robolectric.buildActivity(RadioListActivity.class, asked).setup().get();
        Session.until(() -> ((RecyclerView) screen.findViewById(R.id.lv_Radios)).getAdapter() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.txPlus).getVisibility());

        Session.tapRow(screen.findViewById(R.id.lv_Radios), 0);
        Session.idle(50);
        // The tap first asks for confirmation in a dialog. Accepting it requests
        // SaveConfInSchedaActivity with the list's id as fromListaRadio.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // peek leaves the intent queued, so AppStart.follow can still open that screen afterwards.
        Intent next = Session.peek(screen);
        assertEquals(SaveConfInSchedaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(garage.MGRL_Id, next.getLongExtra("fromListaRadio", -1));
        assertEquals(SaveConfInSchedaActivity.class, AppStart.follow(screen, 0).getClass());
    }
}
