/*
 * Robolectric tests of the gateway list opened from the main menu, and of the configuration sync
 * it runs. Each test logs in, seeds the Gateways service (gateway records, configuration entries,
 * and file texts keyed by path), taps the menu entry and follows the screen it starts. The list is
 * checked for its rows, its filter, swipe deletion and where a tap leads. The sync is judged by
 * the files under the app's ConfDir once MGListActivity.gotcnfs is set. The helpers config, local
 * and read seed server configurations, write local copies and read them back.
 */
package it.gread.installer.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGAuth;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.Gateways;
import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class GatewayListTest {

    /**
     * Returns -1 while no adapter is set, so a wait on a row count simply keeps polling on a list
     * not yet loaded.
     */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void theListShowsFiltersOpensAndDeletesTheInstallersGatewaysAndSyncsTheConfigurations() throws Exception {
        Activity products = Steps.login();
        // Tapping the first gateway (last argument 1) opens its screens and tapping the second (0)
        // asks for authorisation. The second is also the one whose swipe is refused, while the
        // third can be deleted.
        Gateways.add(Steps.USER, "MGA1B2C3", "Cancello", "Mario Rossi", 1);
        Gateways.add(Steps.USER, "MGD4E5F6", "Garage", "Anna Verdi (*)", 0);
        Gateways.add(Steps.USER, "MG778899", "Box", "Luca Bianchi", 0);
        // One server configuration: its Path names both the stored text and the local file, and
        // FileVr is its version.
        JsonObject conf = new JsonObject();
        conf.addProperty("Id", 1);
        conf.addProperty("Name", "Condominio");
        conf.addProperty("Path", "1_20240101120000");
        conf.addProperty("FileVr", 2);
        Gateways.configsOf(Steps.USER).add(conf);
        // The text the service returns when this path is downloaded.
        Gateways.files.put("1_20240101120000", "Condominio\n10\n0142525A\n0402\n");

        products.findViewById(R.id.llyProgDign).performClick();
        MGListActivity list = (MGListActivity) AppStart.follow(products, 0);
        ListView lv = list.findViewById(R.id.lv_Mgw);
        assertTrue(Steps.waitFor(() -> rows(lv) == 3, 10000));
        // A row shows the name with the serial in brackets, minus its MG prefix: MGA1B2C3 is shown
        // as A1B2C3.
        assertEquals("Cancello (A1B2C3)", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lblNome)).getText().toString());

        // the saved configuration reaches ConfDir
        assertTrue(Steps.waitFor(() -> MGListActivity.gotcnfs, 10000));
        // Once gotcnfs is set, the configuration sits under ConfDir, named by its Path, holding
        // the service's text exactly.
        File saved = new File(new File(list.getFilesDir(), "ConfDir"), "1_20240101120000");
        assertEquals("Condominio\n10\n0142525A\n0402\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // filter
        ((EditText) list.findViewById(R.id.txtFiltro)).setText("garage");
        // The filter is applied by the search button. Lowercase "garage" matching the row named
        // "Garage" shows it ignores case.
        list.findViewById(R.id.btnCercaIcon).performClick();
        assertTrue(Steps.waitFor(() -> rows(lv) == 1, 10000));

        // someone else's gateway can't be removed
        Steps.swipe(lv, 0);
        // Swiping row 0 of the filtered list, the second gateway, only shows the refusal toast;
        // its record stays on the service.
        assertEquals(list.getString(R.string.delete_notPermitted), ShadowToast.getTextOfLatestToast());
        assertNotNull(Gateways.find(Steps.USER, "MGD4E5F6"));

        // tap on a gateway not authorised: request the authorisation
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // getNextStartedActivity removes the intent it returns, so the later check for TabActivity
        // sees only the next start.
        Intent auth = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(MGAuth.class.getName(), auth.getComponent().getClassName());
        // The authorisation screen gets the full serial, prefix included.
        assertEquals("MGD4E5F6", auth.getStringExtra("serialint"));

        // the full list again; swipe removes the installer's own gateway
        ((EditText) list.findViewById(R.id.txtFiltro)).setText("");
        list.findViewById(R.id.btnCercaIcon).performClick();
        assertTrue(Steps.waitFor(() -> rows(lv) == 3, 10000));
        // Row 2 of the full list is the third gateway. The wait covers both the service deletion
        // and the list reload down to two rows.
        Steps.swipe(lv, 2);
        assertTrue(Steps.waitFor(() -> Gateways.find(Steps.USER, "MG778899") == null && rows(lv) == 2, 10000));

        // tap on an authorised gateway: its screens, online
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // After the deletion, row 0 is the authorised first gateway, which opens TabActivity
        // marked online while the list stays open.
        Intent tab = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("MGA1B2C3", tab.getStringExtra("MGW_SERIAL"));
        assertTrue(tab.getBooleanExtra("MGW_ISONLINE", false));
        assertFalse(list.isFinishing());
    }

    /**
     * Adds a server configuration named after its path, with no Id. Its text ends in "04" followed
     * by the version, so the local copies below can carry comparable last lines.
     */
    static JsonObject config(String path, int version, boolean toDelete) {
        JsonObject c = new JsonObject();
        c.addProperty("Name", path);
        c.addProperty("Path", path);
        c.addProperty("FileVr", version);
        c.addProperty("IsToDelete", toDelete);
        Gateways.configsOf(Steps.USER).add(c);
        // Example: config("1_older", 3, false) stores "1_older\n10\n0142525A\n043\n".
        Gateways.files.put(path, path + "\n10\n0142525A\n04" + version + "\n");
        return c;
    }

    static void local(File dir, String path, String text) throws Exception {
        // mkdirs first, because ConfDir need not exist before the first sync.
        dir.mkdirs();
        Files.write(new File(dir, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void localConfigurationsAreKeptReplacedOrDeletedAsTheServiceSays() throws Exception {
        Activity products = Steps.login();
        File dir = new File(products.getFilesDir(), "ConfDir");
        config("1_older", 3, false);
        config("1_newer", 2, false);
        config("1_same", 2, false);
        config("1_broken", 2, false);
        config("1_gone", 2, true);
        // 1_older ends in 041 against server version 3, 1_newer ends in 045 against 2, and 1_same
        // ends in 042 against 2. 1_broken lacks that last line, and 1_gone is flagged IsToDelete
        // on the server.
        local(dir, "1_older", "mine\n10\n0142525A\n041\n");
        local(dir, "1_newer", "mine\n10\n0142525A\n045\n");
        local(dir, "1_same", "mine\n10\n0142525A\n042\n");
        local(dir, "1_broken", "mine\n10\n0142525A\n");
        local(dir, "1_gone", "mine\n10\n042\n");

        products.findViewById(R.id.llyProgDign).performClick();
        AppStart.follow(products, 0);
        assertTrue(Steps.waitFor(() -> MGListActivity.gotcnfs, 10000));
        // a configuration changed on the server replaces the older copy; a newer or equal copy is kept
        assertEquals("1_older\n10\n0142525A\n043\n", read(new File(dir, "1_older")));
        assertEquals("mine\n10\n0142525A\n045\n", read(new File(dir, "1_newer")));
        assertEquals("mine\n10\n0142525A\n042\n", read(new File(dir, "1_same")));
        // A local copy with no version line is replaced by the server text.
        assertEquals("1_broken\n10\n0142525A\n042\n", read(new File(dir, "1_broken")));
        // IsToDelete removes the local file even though a copy existed.
        assertFalse(new File(dir, "1_gone").exists());
        // Four of the five stay listed; the deleted one is left out.
        assertEquals(4, ConfigListActivity.lsConfigs.size());
    }

    @Test
    public void aConfigurationRefusedOnceAfterTenOthersIsAskedForAgain() throws Exception {
        Activity products = Steps.login();
        // Eleven configurations, so 1_c10 comes after ten others.
        for (int k = 0; k < 11; k++) {
            config("1_c" + k, 2, false);
        }
        // the server refuses the last download once, as for a token that it takes a moment to know
        AtomicBoolean refused = new AtomicBoolean();
        WebService ws = WebService.start();
        // Only the first request for 1_c10 gets a 401: getAndSet flips the flag, so any later
        // request gets the stored text as JSON.
        ws.route("/api/DownloadConfig", r -> "1_c10".equals(r.query.get("path")) && !refused.getAndSet(true)
                ? new WebService.Reply(401, new byte[0], "text/plain") : WebService.Reply.json(Gateways.files.get(r.query.get("path"))));
        try {
            products.findViewById(R.id.llyProgDign).performClick();
            AppStart.follow(products, 0);
            assertTrue(Steps.waitFor(() -> MGListActivity.gotcnfs, 10000));
        } finally {
            Gateways.register(ws);
        }
        // The file holds the server text, so the refused download was asked for again.
        assertEquals("1_c10\n10\n0142525A\n042\n", read(new File(new File(products.getFilesDir(), "ConfDir"), "1_c10")));
    }
}
