/*
 * Tests the documentation and video browser reached from the main menu. A tap on a menu tile
 * fetches nodes from the document service seeded through Documents, and DocumentazioneActivity
 * lists folders and files. A PDF downloads into a PDFDir cache and opens in pdfReaderActivity,
 * while a video opens in YouTubePalyerActivity's WebView. The tests also cover the three-character
 * search rule and the error toasts. Screens does the tapping, waiting and row reading, and each
 * test starts from the Products menu left by setUp.
 */
package it.gread.installer.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.DocumentazioneActivity;
import it.gread.installer.mybeninca.Activity.YouTubePalyerActivity;
import it.gread.installer.mybeninca.Activity.pdfReaderActivity;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Products;
import mellebex.benincaInstaller.R;
import standin.Documents;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The main menu left by setUp, from which every test starts its navigation.
     */
    Products products;

    @Before
    public void setUp() {
        // Starts the app's host before logging in, so the login screen has a server to reach.
        AppStart.host();
        products = Screens.login();
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.listTitleItemDocumentazione)).getText().toString();
    }

    /**
     * The icon is a text glyph, so it is compared with string resources rather than images.
     */
    static String icon(View row) {
        return ((TextView) row.findViewById(R.id.iconItemDocumentazione)).getText().toString();
    }

    @Test
    public void foldersOpenAndAPdfIsDownloadedOnceThenOpenedFromTheCache() {
        Documents.Node manuals = Documents.folder(Documents.documentation, "Manuals");
        Documents.Node manual = Documents.pdf(manuals, "Gate motor manual", 3);

        Activity top = Screens.tap(products, products.findViewById(R.id.llyDocumentazione));
        assertEquals(DocumentazioneActivity.class, top.getClass());
        assertEquals(products.getString(R.string.prodotti_title_Documentazione), Screens.text(top, R.id.action_bar_title));
        View folderRow = Screens.row(top, R.id.ad_lvDocumentazione, 0);
        assertEquals("Manuals", name(folderRow));
        // The next-arrow glyph marks the row as a folder.
        assertEquals(products.getString(R.string.icon_next), icon(folderRow));

        Activity folder = Screens.tap(top, folderRow);
        assertEquals("Manuals", Screens.text(folder, R.id.action_bar_title));
        View pdfRow = Screens.row(folder, R.id.ad_lvDocumentazione, 0);
        assertEquals(products.getString(R.string.icon_pdf), icon(pdfRow));

        assertEquals(pdfReaderActivity.class, Screens.tap(folder, pdfRow).getClass());
        // The cached file is named after the document's title, inside the PDFDir folder.
        File cached = new File(products.getFileStreamPath("PDFDir"), "Gate motor manual");
        assertTrue(cached.exists());
        assertEquals(1, manual.downloads);

        // A second tap on the same PDF opens it from the cache, so the download count stays at 1.
        Activity again = Screens.tap(folder, Screens.row(folder, R.id.ad_lvDocumentazione, 0));
        assertEquals(pdfReaderActivity.class, again.getClass());
        assertEquals(1, manual.downloads);
    }

    @Test
    public void aSearchNeedsThreeCharactersAndListsTheFilesFoundBelowTheFolder() throws Exception {
        Documents.Node manuals = Documents.folder(Documents.documentation, "Manuals");
        Documents.pdf(manuals, "Gate motor manual", 2);
        Documents.pdf(manuals, "Wiring diagram", 1);
        Documents.pdf(Documents.folder(Documents.catalogues, "2026"), "Accessories manual", 1);

        final Activity top = Screens.tap(products, products.findViewById(R.id.llyDocumentazione));
        final EditText field = top.findViewById(R.id.ad_txtSearch);
        assertEquals(View.VISIBLE, field.getVisibility());
        // Two characters are too few: a toast appears and no search request reaches the service.
        field.setText("ma");
        assertEquals(top.getString(R.string.ad_cerca3caratteri),
                Screens.toastOf(() -> top.findViewById(R.id.ad_btnSearch).performClick()));
        assertTrue(Documents.searches.isEmpty());

        field.setText("MANUAL");
        Activity results = Screens.tap(top, top.findViewById(R.id.ad_btnSearch));
        // The query is sent as typed, in capitals.
        assertEquals(Arrays.asList("MANUAL"), Documents.searches);
        assertEquals("MANUAL", Screens.text(results, R.id.action_bar_title));
        // Only one match: the diagram does not match, and the other manual lies under the
        // catalogues folder, not below this one.
        assertEquals(1, ((android.widget.ListView) results.findViewById(R.id.ad_lvDocumentazione)).getAdapter().getCount());
        assertEquals("Gate motor manual", name(Screens.row(results, R.id.ad_lvDocumentazione, 0)));
        // A results screen offers no further search.
        assertEquals(View.GONE, results.findViewById(R.id.ad_txtSearch).getVisibility());

        // The plus control on the results screen just closes it.
        results.findViewById(R.id.txPlus).performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void aVideoPageLoadsInThePlayer() {
        Documents.Node clip = Documents.video(Documents.folder(Documents.videos, "Installation"), "Sliding gate set-up");

        Activity root = Screens.tap(products, products.findViewById(R.id.llyVideo));
        assertEquals(products.getString(R.string.prodotti_title_Video), Screens.text(root, R.id.action_bar_title));
        Activity folder = Screens.tap(root, Screens.row(root, R.id.ad_lvDocumentazione, 0));
        // The root's folders open without an id, and no search is offered there.
        assertEquals(View.GONE, folder.findViewById(R.id.ad_txtSearch).getVisibility());
        View row = Screens.row(folder, R.id.ad_lvDocumentazione, 0);
        assertEquals(products.getString(R.string.icon_youtube), icon(row));

        Activity player = Screens.tap(folder, row);
        assertEquals(YouTubePalyerActivity.class, player.getClass());
        assertEquals("Sliding gate set-up", Screens.text(player, R.id.ay_action_bar_title));
        WebView web = player.findViewById(R.id.ay_youtubeView);
        // The player loads a page whose address ends with the video node's id.
        assertEquals("http://127.0.0.1:8180/docs/watch/" + clip.id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anUnreachableServiceOrAnItemGoneFromItIsReported() throws Exception {
        String service = Constants.docService;
        // Points the service at port 1 on the local host, where nothing listens, so the fetch
        // fails.
        Constants.docService = "http://127.0.0.1:1";
        assertEquals(products.getString(R.string.prodotti_ErroreGetFTPNode),
                Screens.toastOf(() -> products.findViewById(R.id.llyDocumentazione).performClick()));
        // After the failure the loading panel is hidden again and no screen is started.
        assertEquals(View.GONE, products.findViewById(R.id.loadingPanel).getVisibility());
        Intent next = shadowOf(products).getNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null);

        // Restores the service address, a static field, before the second half of the test.
        Constants.docService = service;
        Documents.Node manuals = Documents.folder(Documents.documentation, "Manuals");
        Documents.pdf(manuals, "Gate motor manual", 2);
        Activity top = Screens.tap(products, products.findViewById(R.id.llyDocumentazione));
        final Activity folder = Screens.tap(top, Screens.row(top, R.id.ad_lvDocumentazione, 0));
        // The folder is removed after its listing loaded, so the row still shows but its download
        // fails.
        Documents.remove(manuals);

        final View pdfRow = Screens.row(folder, R.id.ad_lvDocumentazione, 0);
        assertEquals(products.getString(R.string.prodotti_ErroreDownload), Screens.toastOf(pdfRow::performClick));
        assertEquals(View.GONE, folder.findViewById(R.id.ad_loadingPanel).getVisibility());

        ((EditText) folder.findViewById(R.id.ad_txtSearch)).setText("gate");
        Activity results = Screens.tap(folder, folder.findViewById(R.id.ad_btnSearch));
        // A search below the removed folder shows the service's not-found message, which quotes
        // the folder's id.
        assertEquals("Folder " + manuals.id + " not found", Screens.text(results, R.id.ad_lblMsg));
    }
}
