/*
 * Imports a configuration file picked through the system chooser. The import screen is reached
 * through the list's "+", the chooser result is faked with a file Uri in the cache dir, and the
 * screen checks the text before its save button stores it locally and on the server under the name
 * typed. The second test feeds it files it refuses and shows that save does nothing until both a
 * valid file and a name are given.
 */
package it.gread.installer.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ImportConfActivity;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import mellebex.benincaInstaller.R;
import standin.Configs;
import standin.Gateways;

@RunWith(RobolectricTestRunner.class)
public class ImportConfigTest {

    @After
    public void leave() {
        Steps.leave();
    }

    /** The attach button opens the system chooser; the system hands back the file picked (a file Uri). */
    static void pick(ImportConfActivity screen, String fileName, byte[] content) throws Exception {
        // The attach button must start an ACTION_CHOOSER for a result wrapping ACTION_GET_CONTENT;
        // the file is written first so the screen can read it once the result comes back as if
        // from that chooser.
        screen.findViewById(R.id.btnIconAllega).performClick();
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(screen.getCacheDir(), fileName);
        Files.write(picked.toPath(), content);
        Shadows.shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * Unlike the board's list, this configuration list opens the import screen straight from "+",
     * with no dialog in between.
     */
    static ImportConfActivity importScreen(Activity products) {
        ConfigListActivity list = Steps.configList(products);
        list.findViewById(R.id.txPlus).performClick();
        return (ImportConfActivity) AppStart.follow(list, 0);
    }

    @Test
    public void aPickedFileIsCheckedRenamedSavedAndUploaded() throws Exception {
        Activity products = Steps.login();
        ImportConfActivity screen = importScreen(products);
        int before = ConfigListActivity.lsConfigs.size();
        // The picked file uses CRLF line ends and carries its own name, Vecchio.
        pick(screen, "cancello.becfg", ("Vecchio\r\n11\r\n" + Steps.CU7 + "\r\n01000101020304050607\r\n030002005E\r\n020001A1B2C3D40001").getBytes(StandardCharsets.UTF_8));
        assertEquals("cancello.becfg", ((TextView) screen.findViewById(R.id.txtSeleFW)).getText().toString());

        ((EditText) screen.findViewById(R.id.txtNameCnf)).setText("Importata");
        screen.findViewById(R.id.btnFw2).performClick();
        assertTrue(Steps.waitFor(screen::isFinishing, 10000));

        MGConfig made = ConfigListActivity.lsConfigs.get(before);
        // Lines are kept in order but rejoined with \n, and the first line is replaced by the name
        // typed.
        String expected = "Importata\n11\n" + Steps.CU7 + "\n01000101020304050607\n030002005E\n020001A1B2C3D40001";
        File file = new File(new File(screen.getFilesDir(), "ConfDir"), made.getPath());
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(expected, Gateways.files.get(made.getPath()));
        assertEquals("Importata", Configs.find(Steps.USER, made.getPath()).get("Name").getAsString());
        assertTrue(made.isFromserver());
    }

    @Test
    public void filesOfAnotherFormatOrTooBigAreRefused() throws Exception {
        Activity products = Steps.login();
        ImportConfActivity screen = importScreen(products);
        String error = screen.getString(R.string.MGLoadConfig_erroreFile);
        // 2,000,001 bytes of '0', one byte over two million, refused for its size alone.
        byte[] big = new byte[2 * 1000 * 1000 + 1];
        Arrays.fill(big, (byte) '0');
        // Refused in turn: a flag line of 12, a data line starting 05, and a file holding only the
        // name line.
        String[] wrong = {"Nome\n12\n" + Steps.CU7 + "\n01000101020304050607", "Nome\n10\n" + Steps.CU7 + "\n05000101020304050607", "Nome"};
        for (int i = 0; i < wrong.length + 1; i++) {
            ShadowToast.reset();
            pick(screen, "conf" + i + ".becfg", i < wrong.length ? wrong[i].getBytes(StandardCharsets.UTF_8) : big);
            assertEquals(error, Steps.toast());
            // A bad format leaves the label empty, while the oversized file, on the fourth pass (i
            // equal to wrong.length), still shows its name; all four show the same toast.
            assertEquals(i < wrong.length ? "" : "conf" + i + ".becfg", ((TextView) screen.findViewById(R.id.txtSeleFW)).getText().toString());
        }
        // nothing valid picked: the import does nothing
        ((EditText) screen.findViewById(R.id.txtNameCnf)).setText("Nome");
        screen.findViewById(R.id.btnFw2).performClick();
        // Polls an always-false condition for 500 ms only to let any background save run before
        // checking that nothing happened.
        Steps.waitFor(() -> false, 500);
        assertFalse(screen.isFinishing());
        assertTrue(Gateways.files.isEmpty());

        // a good file without a name: the name is asked for
        pick(screen, "buono.becfg", ("Nome\n10\n" + Steps.CU7 + "\n01000101020304050607").getBytes(StandardCharsets.UTF_8));
        ((EditText) screen.findViewById(R.id.txtNameCnf)).setText("");
        screen.findViewById(R.id.btnFw2).performClick();
        // A valid file without a name sets the field's error and uploads nothing.
        assertTrue(((EditText) screen.findViewById(R.id.txtNameCnf)).getError() != null);
        assertTrue(Gateways.files.isEmpty());
    }
}
