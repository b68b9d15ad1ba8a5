/*
 * Reads the gateway's event log into LogActivity and exports it. withLog fills the log with three
 * records, taken before and after moving the control unit to 100 and back to 0. The test opens the
 * log from the gateway screen, waits for the records to be listed, saves them as a CSV file and
 * follows the share intent to check its type and content URI.
 */
package it.gread.installer.gwscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.LogActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import mellebex.benincaInstaller.R;
import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @After
    public void leave() {
        Panel.leave();
    }


    static Gateway withLog() {
        Gateway.clear();
        Gateway g = Gateway.add("A1B2C3");
        // Logging is on from this moment, so each record() below stores the control unit's state
        // as it is then.
        g.logOn = true;
        g.logStart = System.currentTimeMillis();
        g.record();
        standin.ControlUnitPanel.move(g.cu, 100);
        g.record();
        standin.ControlUnitPanel.move(g.cu, 0);
        g.record();
        return g;
    }

    @Test
    public void theGatewaysLogIsReadListedAndSharedAsCsv() throws Exception {
        Gateway g = withLog();
        TabActivity tab = Panel.offline(g);

        tab.findViewById(R.id.button2).performClick();
        Activity log = AppStart.follow(tab, 0);
        assertEquals(LogActivity.class, log.getClass());
        RecyclerView list = log.findViewById(R.id.recView);
        // the first record heads the screen, the others are listed
        assertTrue(Panel.waitFor(() -> list.getAdapter().getItemCount() == 2, 15000));

        log.findViewById(R.id.txPlus).performClick();
        // The name joins the log_filename string and the control unit's name, under Logs in the
        // app's files dir; the shared URI must end in this same name.
        File csv = new File(log.getFilesDir(), "Logs/" + (log.getString(R.string.log_filename) + g.cu.name + ".csv"));
        assertTrue(Panel.waitFor(() -> csv.length() > 0, 10000));
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.get(0).contains(g.cu.name));
        // The time label starts the column header row, which is left out; each of the three
        // records is then one line with semicolon-separated fields.
        assertEquals(3, lines.stream().filter(l -> l.matches(".*;.*;.*") && !l.startsWith(log.getString(R.string.log_TIME))).count());

        // handed to the chooser as a text/csv stream through the app's FileProvider
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity hands out each started intent once, so the loop keeps polling
        // until the chooser comes and stores it in the array, since the lambda cannot assign a
        // local.
        assertTrue(Panel.waitFor(() -> {
            Intent i = Shadows.shadowOf(log).getNextStartedActivity();
            if (i != null && Intent.ACTION_CHOOSER.equals(i.getAction())) {
                chooser[0] = i;
            }
            return chooser[0] != null;
        }, 5000));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("mellebex.benincaInstaller.provider", uri.getAuthority());
        assertEquals(csv.getName(), uri.getLastPathSegment());
    }
}
