package it.gread.installer.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Configs;
import standin.Gateways;

@RunWith(RobolectricTestRunner.class)
public class ConfigListTest {

    @After
    public void leave() {
        Steps.leave();
    }

    /**
     * Builds row pos as a fresh view from the list's adapter and reads its lblNome label, so names
     * are checked without scrolling or layout.
     */
    static String name(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.lblNome)).getText().toString();
    }

    @Test
    public void theListShowsServerAndLocalConfigurationsSharesUploadsAndDeletesThem() throws Exception {
        Activity products = Steps.login();
        Steps.serverConfig("Condominio", "1_20240101120000", "Condominio\n10\n" + Steps.CU7 + "\n0100010203040506070809\n0402");
        Steps.serverConfig("Villa (*)", "1_20240101130000", "Villa (*)\n01\n" + Steps.CU7 + "\n0300010063\n0200011122334455");
        File local = Steps.localConfig(products, ConstantsGlobal.userId + "_20240202100000", "Garage\n10\n" + Steps.CU7 + "\n0100010203040506070809");

        ConfigListActivity list = Steps.configList(products);
        ListView lv = list.findViewById(R.id.lv_Configs);
        // Row 0 is the first server entry and row 2 the local file; row 1, Villa (*), is the entry
        // whose swipe is refused later.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Condominio", name(lv, 0));
        assertEquals("Garage", name(lv, 2));

        // share: a .becfg copy through the FileProvider
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnIconShare).performClick();
        // The share button starts a chooser for a result; its EXTRA_INTENT holds the send intent,
        // whose stream is a content Uri naming a copy kept under ConfShareDir.
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(list).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("Condominio.becfg"));
        assertTrue(new File(new File(list.getFilesDir(), "ConfShareDir"), "Condominio.becfg").exists());

        // upload the local one
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.btnIconSyncro).performClick();
        String path = local.getName();
        // On the server the uploaded file is keyed by the local file name, userId plus the
        // timestamp; the upload finishes asynchronously, hence the polling.
        assertTrue(Steps.waitFor(() -> Gateways.files.containsKey(path), 10000));
        assertEquals("Garage", Configs.find(Steps.USER, path).get("Name").getAsString());
        assertTrue(Steps.waitFor(() -> ConfigListActivity.lsConfigs.get(2).isFromserver(), 5000));

        // someone else's configuration stays
        Steps.swipe(lv, 1);
        assertEquals(list.getString(R.string.delete_notPermitted), Steps.toast());
        assertNotNull(Configs.find(Steps.USER, "1_20240101130000"));

        // a server configuration is deleted on the server and here
        Steps.swipe(lv, 0);
        // Listed server entries are also kept as files in ConfDir, so deleting row 0 must remove
        // this copy too; the list then shrinks to 2 while the screen stays open.
        File saved = new File(new File(list.getFilesDir(), "ConfDir"), "1_20240101120000");
        assertTrue(Steps.waitFor(() -> !saved.exists(), 10000));
        assertNull(Configs.find(Steps.USER, "1_20240101120000"));
        assertEquals(2, lv.getAdapter().getCount());
        assertFalse(list.isFinishing());
    }
}
