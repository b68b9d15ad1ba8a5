/*
 * Exercises the news screen opened from the Products menu. One test serves news through Documents
 * and checks that only the entry in the app's language is listed, with its row's fields and image,
 * and that a tap opens its page. The other test points the service somewhere that cannot answer
 * and expects the error toast and the screen closing. setUp hosts the app and logs in before each
 * test.
 */
package it.gread.installer.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.NewsActivity;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Activity.Products;
import mellebex.benincaInstaller.R;
import standin.Documents;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The main menu reached by setUp, so each test starts with a logged-in session.
     */
    Products products;

    @Before
    public void setUp() {
        AppStart.host();
        products = Screens.login();
    }

    /**
     * Reads a TextView inside a list row built by the adapter, as opposed to Screens.text, which
     * reads from an activity.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theNewsOfTheLanguageAreListedAndATapOpensTheLink() throws Exception {
        // News is added in two languages, yet only the English item is expected in the list. The
        // count of 1 asserted below depends on the app filtering by its current language.
        Documents.news("en", "New gate motor", "Products", "2026-12-01 10:00:00", "A quieter motor for sliding gates.");
        Documents.news("it", "Nuovo motore", "Prodotti", "2026-12-01 10:00:00", "Un motore più silenzioso.");

        NewsActivity news = (NewsActivity) Screens.tap(products, products.findViewById(R.id.llyNews));
        // Polls while the loading indicator is visible, up to 250 rounds of 20 ms, about five
        // seconds. The loop sleeps so the background fetch can progress, then runs the main looper
        // so its result reaches the UI.
        for (int i = 0; i < 250 && news.loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, news.lvNews.getAdapter().getCount());
        View row = Screens.row(news, R.id.an_ListNews, 0);
        assertEquals("New gate motor", text(row, R.id.rn_lblTitle));
        assertEquals("Products", text(row, R.id.rn_lblLogo));
        // The row shows only the day part of the timestamp given to Documents.news; the time is
        // dropped.
        assertEquals("2026-12-01", text(row, R.id.rn_lblDate));
        assertEquals("A quieter motor for sliding gates.", text(row, R.id.rn_lblTesto));
        ImageView image = row.findViewById(R.id.rn_imageView);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Clicking the row should start an ACTION_VIEW intent carrying the news item's page link,
        // which Robolectric records as the next started activity.
        row.performClick();
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8180/news/page/1", open.getDataString());

        // Advancing ten seconds of looper time and finding the screen still open separates success
        // from the failure path below, where the same delay closes it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(news.isFinishing());
    }

    @Test
    public void withoutTheNewsServiceTheScreenClosesAfterTenSecondsWithItsToast() throws Exception {
        // The news service is redirected to port 1 on the loopback address, where the request
        // fails.
        Constants.newsService = "http://127.0.0.1:1/news";
        NewsActivity news = (NewsActivity) Screens.tap(products, products.findViewById(R.id.llyNews));
        // The error toast appears only after ten seconds of main-looper time, and by then the
        // activity has started finishing.
        assertEquals(news.getString(R.string.prodotti_ErroreGetNews),
                Screens.toastOf(() -> ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)));
        assertTrue(news.isFinishing());
    }
}
