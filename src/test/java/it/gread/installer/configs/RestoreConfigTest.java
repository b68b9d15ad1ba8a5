package it.gread.installer.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.CreateConfigActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.SaveConfInSchedaActivity;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Configs;
import standin.Gateway;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class RestoreConfigTest {

    @After
    public void leave() {
        Steps.leave();
    }

    /** The "write to board" button of a row of the board's configuration list. */
    static SaveConfInSchedaActivity writeToBoard(ConfigListActivity list, int row) {
        ListView lv = list.findViewById(R.id.lv_Configs);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.btnIconMettiScheda).performClick();
        return (SaveConfInSchedaActivity) AppStart.follow(list, 0);
    }

    static AlertDialog dialogShown(long millis) {
        // Remembers the latest dialog so one shown earlier is not taken for the new one, then
        // waits until a different dialog is showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), millis));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void nearTheBoardABackedUpConfigurationRestoredLeavesTheSameEntries() {
        Activity products = Steps.login();
        Gateway g = Gateway.add("C0FFEE");
        g.cu.menu.put(1, "000101020304050607");
        g.cu.menu.put(2, "000211121314151617");
        g.cu.phones.put(1, "0001A1B2C3D40001");
        g.cu.phones.put(2, "0002E5F6A7B80001");
        // Copies taken before the backup, because the board's maps are changed afterwards and
        // compared with these at the end.
        Map<Integer, String> menu = new TreeMap<>(g.cu.menu);
        Map<Integer, String> phones = new TreeMap<>(g.cu.phones);
        // through the gateway's Wi-Fi (offline): backup, then restore after the board changed
        ConfigListActivity list = Steps.nearBoardConfigList(products, "c0ffee");
        CreateConfigActivity create = CreateConfigTest.createScreen(list);
        ((EditText) create.findViewById(R.id.txtName)).setText("Prima");
        create.findViewById(R.id.btnOk).performClick();
        assertTrue(Steps.waitFor(create::isFinishing, 15000));

        // the board changes afterwards
        g.cu.menu.put(1, "0001FFFFFFFFFFFFFF");
        g.cu.phones.remove(2);
        g.cu.phones.put(7, "0007000000000001");

        int row = ConfigListActivity.lsConfigs.size() - 1;
        SaveConfInSchedaActivity restore = writeToBoard(list, row);
        assertEquals("Prima", ((TextView) restore.findViewById(R.id.lblNameBold)).getText().toString());
        restore.findViewById(R.id.btnFw3).performClick();
        // phones on the board: overwrite them
        AlertDialog overwrite = dialogShown(10000);
        assertEquals(restore.getString(R.string.miniGW_error_SovrascrivereTel), message(overwrite));
        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Steps.waitFor(() -> restore.getString(R.string.MGRestoreConfig_ok).equals(Steps.toast()), 20000));
        // Equal maps mean phone 7 was cleared and phone 2 written back, not merely the backed-up
        // entries added.
        assertEquals(menu, g.cu.menu);
        assertEquals(phones, g.cu.phones);
    }

    @Test
    public void anotherBoardIsRefusedAnotherFirmwareAskedAndPhonesNotWrittenListed() {
        Activity products = Steps.login();
        Gateway g = Steps.board("A1B2C3");
        // The stored header is Steps.CU7, BRAINY24 at 01.05, followed by one menu line, a "03"
        // line and two phone lines.
        Steps.serverConfig("Cancello", "1_20240101120000", "Cancello\n11\n" + Steps.CU7 + "\n01000101020304050607\n0300020062\n020001A1B2C3D40001\n020003C3C3C3C30001");
        g.cu.phones.clear();
        ConfigListActivity list = Steps.boardConfigList(products, "A1B2C3");

        // another control unit: refused, nothing written
        g.cu.name = "BRAINY";
        SaveConfInSchedaActivity restore = writeToBoard(list, 0);
        restore.findViewById(R.id.btnFw3).performClick();
        assertTrue(Steps.waitFor(() -> restore.getString(R.string.miniGW_error_SchedaNonComp).equals(Steps.toast()), 10000));
        assertEquals("000101020304050607", g.cu.menu.get(1));
        assertTrue(g.cu.phones.isEmpty());

        // the same control unit with another firmware: asked; "no" writes nothing
        g.cu.name = "BRAINY24";
        // Same name as in CU7 but a different version: the firmware question appears, and its
        // negative button leaves the phones empty.
        g.cu.version = "01.06";
        restore.findViewById(R.id.btnFw3).performClick();
        AlertDialog fw = dialogShown(10000);
        assertEquals(restore.getString(R.string.miniGW_error_FWNonComp), message(fw));
        fw.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(g.cu.phones.isEmpty());

        // "yes": menus and phones written; the phone the board refuses is listed
        Function<String, String> write = g.cu.frames.get("8D");
        // Wraps the board's 8D handler so that the write of the phone line starting 020003 is
        // answered 8D00, while every other write goes through the original handler.
        g.cu.frames.put("8D", d -> d.startsWith("020003") ? "8D00" : write.apply(d));
        restore.findViewById(R.id.btnFw3).performClick();
        fw = dialogShown(10000);
        fw.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = dialogShown(20000);
        assertEquals(restore.getString(R.string.MGRestoreConfig_errorTelNotAdd) + "\n03C3C3C3", message(failed));
        assertEquals("000101020304050607", g.cu.menu.get(1));
        // Only the accepted phone is stored, at slot 1, and the screen stays open on the error
        // dialog.
        assertEquals(1, g.cu.phones.size());
        assertEquals("0001A1B2C3D40001", g.cu.phones.get(1));
        assertFalse(restore.isFinishing());
    }

    @Test
    public void aRadioListIsWrittenToTheBoardAndLinkedToIt() {
        Activity products = Steps.login();
        Gateway g = Steps.board("A1B2C3");
        g.cu.phones.clear();
        // a list of the installer's with two 2-key radios, as the radio screens leave it on the web service
        Radios.RadioList l = Radios.addList(Accounts.find(Steps.USER), "Condominio");
        Radios.Radio r = new Radios.Radio();
        r.MGRD_Serial_Str = "A1A1A1A0";
        r.MGRD_Encoding = 1;
        r.MGRI_Channel1 = "01";
        r.MGRI_Channel2 = "02";
        r.MGRI_Channel3 = "";
        r.MGRI_Channel4 = "";
        Radios.addRadios(l, r, 2);
        ConfigListActivity list = Steps.boardConfigList(products, "A1B2C3");
        // as the radio lists screen opens it, in import mode, for the list tapped
        SaveConfInSchedaActivity restore = Robolectric.buildActivity(SaveConfInSchedaActivity.class,
                new Intent(list, SaveConfInSchedaActivity.class).putExtra("fromListaRadio", l.MGRL_Id)).setup().get();
        assertTrue(Steps.waitFor(restore::isFinishing, 20000));
        assertEquals(12, Shadows.shadowOf(restore).getResultCode());
        assertEquals("Condominio", ((TextView) restore.findViewById(R.id.lblNameBold)).getText().toString());
        // Each radio becomes one phone entry; the two differ only in the serial, A1A1A1A0 then
        // A1A1A1A1.
        assertEquals("[09A1A1A1A001020F0F01, 09A1A1A1A101020F0F01]", g.cu.phones.values().toString());
        assertTrue(Steps.waitFor(() -> Long.valueOf(l.MGRL_Id).equals(Configs.radioLinks.get("MGA1B2C3")), 5000));
    }
}
