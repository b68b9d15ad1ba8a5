/*
 * Covers the PDF documents flow. Opening a catalogue from the Products menu shows its page count,
 * stores the reading day and shares the file through a content provider. The cached PDFs are
 * deleted when the first login of a new day sees an older stored reading day. When the Login
 * screen's PDF button has no file, the reader closes with the login error toast. The helpers
 * pdfOpenedOn and tasksDone set up the stored day and wait for the background clearing that login
 * starts.
 */
package it.gread.installer.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import it.gread.installer.AppStart;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import mellebex.benincaInstaller.R;
import standin.Documents;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    @Before
    public void setUp() {
        AppStart.host();
    }

    @Test
    public void theReaderShowsThePageCountAndSharesTheFileThroughTheProvider() {
        Products products = Screens.login();
        // A 4-page PDF named "Gate catalogue" is placed in the catalogues folder "2026". The title
        // below is name, current page and total: "Gate catalogue 1 / 4".
        Documents.pdf(Documents.folder(Documents.catalogues, "2026"), "Gate catalogue", 4);
        Activity top = Screens.tap(products, products.findViewById(R.id.llyCataloghi));
        // The first row of the catalogue list is the folder, and the first row inside it is the
        // PDF, so two taps reach the reader.
        Activity folder = Screens.tap(top, Screens.row(top, R.id.ad_lvDocumentazione, 0));
        Activity reader = Screens.tap(folder, Screens.row(folder, R.id.ad_lvDocumentazione, 0));
        assertEquals("Gate catalogue 1 / 4", Screens.text(reader, R.id.action_bar_title));
        // The reader records the day a PDF was read, which the login's daily clearing reads.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                PreferenceManager.getDefaultSharedPreferences(reader).getInt("pdf_giorno", -1));

        // The plus button opens a share chooser. The SEND intent nested in EXTRA_INTENT must carry
        // the PDF type, a content URI under the app's provider with the space in the file name
        // encoded as %20, and the document name as text.
        reader.findViewById(R.id.txPlus).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(321, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("content://mellebex.benincaInstaller.provider/files/PDFDir/Gate%20catalogue",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("Gate catalogue", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Writes the year, month and day of a simulated last PDF reading into default preferences,
     * under the same keys the reader writes. commit() makes the write synchronous, so the next
     * login sees it.
     */
    static void pdfOpenedOn(Context app, Calendar day) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("pdf_anno", day.get(Calendar.YEAR))
                .putInt("pdf_mese", day.get(Calendar.MONTH))
                .putInt("pdf_giorno", day.get(Calendar.DAY_OF_MONTH)).commit();
    }

    /** Waits for the AsyncTasks queued so far. */
    static void tasksDone() throws InterruptedException {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in submission order. A countdown
        // queued now therefore runs only after every task queued before it, including the clearing
        // started by login. The wait fails the test after five seconds.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void theCachedPdfsAreClearedAtTheFirstLoginOfADay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fake cached PDF is placed in the app's PDFDir, the directory the clearing empties.
        File cached = new File(app.getFileStreamPath("PDFDir"), "Old manual");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "%PDF-1.4".getBytes());

        Calendar today = Calendar.getInstance();
        // With the stored day set to today, login must keep the cached file.
        pdfOpenedOn(app, today);
        Screens.login();
        tasksDone();
        assertTrue(cached.exists());

        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Moving the stored day back by one makes this login the first of a new day, so the cached
        // file must be gone after its task ends.
        pdfOpenedOn(app, yesterday);
        Screens.login();
        tasksDone();
        assertFalse(cached.exists());
    }

    @Test
    public void theLoginPdfButtonGivesTheReaderNoFileAndItCloses() throws Exception {
        final Login login = Screens.loginScreen();
        final Activity[] reader = new Activity[1];
        // The reader is started with no file, shows the login error toast and finishes. Both the
        // call and the follow to the started reader run inside toastOf, so the toast is captured
        // from their actions.
        assertEquals(login.getString(R.string.login_message_errorlogin), Screens.toastOf(() -> {
            login.btnpdf(null);
            reader[0] = AppStart.follow(login, 0);
        }));
        assertTrue(reader[0].isFinishing());
    }
}
