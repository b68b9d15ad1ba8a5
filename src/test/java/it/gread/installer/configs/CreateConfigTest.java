package it.gread.installer.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.CreateConfigActivity;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import mellebex.benincaInstaller.R;
import standin.Configs;
import standin.Gateway;
import standin.Gateways;

@RunWith(RobolectricTestRunner.class)
public class CreateConfigTest {

    @After
    public void leave() {
        Steps.leave();
    }

    /** From the board's configuration list: "+", then "create" in the dialog. */
    static CreateConfigActivity createScreen(ConfigListActivity list) {
        list.findViewById(R.id.txPlus).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return (CreateConfigActivity) AppStart.follow(list, 0);
    }

    @Test
    public void aBoardsMenusAndPhonesAreBackedUpSavedAndUploaded() throws Exception {
        Activity products = Steps.login();
        Gateway g = Steps.board("A1B2C3");
        ConfigListActivity list = Steps.boardConfigList(products, "A1B2C3");
        // New entries are appended to the static lsConfigs, so its size before the save is the
        // index where the new entry lands.
        int before = ConfigListActivity.lsConfigs.size();
        CreateConfigActivity create = createScreen(list);

        // a name is needed
        create.findViewById(R.id.btnOk).performClick();
        // An empty name only sets an error on the field; nothing is saved and the screen stays
        // open.
        assertTrue(((EditText) create.findViewById(R.id.txtName)).getError() != null);

        ((EditText) create.findViewById(R.id.txtName)).setText("Cancello nord");
        create.findViewById(R.id.btnOk).performClick();
        assertTrue(Steps.waitFor(create::isFinishing, 15000));

        MGConfig made = ConfigListActivity.lsConfigs.get(before);
        assertEquals("Cancello nord", made.getName());
        assertTrue(made.isFromserver());
        // With both boxes checked the flag line is 11; the board's 2 phones give a "03" line
        // formatted from 2 and 98, "00020062".
        String expected = "Cancello nord\n11\n" + Steps.CU7
                + "\n01" + g.cu.menu.get(1) + "\n01" + g.cu.menu.get(2)
                + "\n03" + String.format("%04X%04X", 2, 98)
                + "\n02" + g.cu.phones.get(1) + "\n02" + g.cu.phones.get(2);
        File file = new File(new File(create.getFilesDir(), "ConfDir"), made.getPath());
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(expected, Gateways.files.get(made.getPath()));
        JsonObject onServer = Configs.find(Steps.USER, made.getPath());
        // The server record carries the gateway serial, "MG" plus the board's serial.
        assertEquals("MGA1B2C3", onServer.get("Seriale").getAsString());

        // a board without phones: its phone count alone is kept
        g.cu.phones.clear();
        CreateConfigActivity phones = createScreen(list);
        ((CheckBox) phones.findViewById(R.id.ckMenu)).setChecked(false);
        ((EditText) phones.findViewById(R.id.txtName)).setText("Nessun numero");
        phones.findViewById(R.id.btnOk).performClick();
        assertTrue(Steps.waitFor(phones::isFinishing, 15000));
        made = ConfigListActivity.lsConfigs.get(before + 1);
        // With menus off and no phones the flag is 01 and no "01" or "02" lines follow, yet the
        // "03" line is still written, from 0 and 100, "00000064".
        assertEquals("Nessun numero\n01\n" + Steps.CU7 + "\n03" + String.format("%04X%04X", 0, 100), Gateways.files.get(made.getPath()));
    }

    @Test
    public void withMenusOnlyThePhonesAreLeftOutAndAFailingBoardStopsTheBackup() throws Exception {
        Activity products = Steps.login();
        Gateway g = Steps.board("A1B2C3");
        ConfigListActivity list = Steps.boardConfigList(products, "A1B2C3");
        int before = ConfigListActivity.lsConfigs.size();
        CreateConfigActivity create = createScreen(list);
        CheckBox tel = create.findViewById(R.id.ckTel);
        CheckBox menu = create.findViewById(R.id.ckMenu);
        tel.setChecked(false);
        menu.setChecked(false);
        // Unchecking the last checked box turns it back on: with menus already off, phones cannot
        // be turned off as well.
        assertTrue(tel.isChecked());  // one of the two stays on
        menu.setChecked(true);
        tel.setChecked(false);
        ((EditText) create.findViewById(R.id.txtName)).setText("Solo menu");
        create.findViewById(R.id.btnOk).performClick();
        assertTrue(Steps.waitFor(create::isFinishing, 15000));
        MGConfig made = ConfigListActivity.lsConfigs.get(before);
        // Menus only: flag 10, with neither "02" nor "03" lines.
        assertEquals("Solo menu\n10\n" + Steps.CU7 + "\n01" + g.cu.menu.get(1) + "\n01" + g.cu.menu.get(2), Gateways.files.get(made.getPath()));

        // the board does not answer the menu reads: no file, the error shown
        g.cu.frames.remove("0D");
        CreateConfigActivity again = createScreen(list);
        ((EditText) again.findViewById(R.id.txtName)).setText("Rotto");
        again.findViewById(R.id.btnOk).performClick();
        assertTrue(Steps.waitFor(() -> again.getString(R.string.miniGW_error_Backup).equals(Steps.toast()), 15000));
        assertEquals(before + 1, ConfigListActivity.lsConfigs.size());
        assertEquals(1, Gateways.configsOf(Steps.USER).size());
    }
}
