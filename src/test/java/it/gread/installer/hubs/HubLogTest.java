/*
 * Checks the operation log that connecting a hub writes to SQLite. After the connect, getLogFIFO
 * returns the entry for SERIAL and none has been sent yet. A later login sends it, and then it is
 * removed locally. The connect repeats the steps of HubCustomerTest.connectHub, while the login is
 * done by hand on a newly built Login screen. The sent entry carries the installer's account, the
 * hub serial, the hub name Casa set by HubSession.freshHub, and log type 11.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Database.SqliteDelegate;
import mellebex.benincaInstaller.R;
import standin.Hubs;

/** Job 7: the operation log that a hub connect writes is sent after the next login and then removed. */
@RunWith(RobolectricTestRunner.class)
public class HubLogTest {

    @Before
    public void setUp() {
        HubSession.freshHub();
        // Empties the sent-log list so the count of 1 at the end comes from this login alone.
        Hubs.logs.clear();
    }

    @After
    public void tearDown() {
        HubSession.leave();
    }

    @Test
    public void theConnectLogIsSentAtTheNextLoginAndRemoved() {
        QrCodeView qr = ConnectHubTest.openQrCodeView();
        ((EditText) qr.findViewById(R.id.editSeriale)).setText(HubSession.SERIAL);
        ConnectHubTest.phoneOnWifi("HOOP_" + HubSession.SERIAL);
        qr.findViewById(R.id.btnSeriale).performClick();
        ConnectHubTest.enterPin(HubSession.PIN);
        AppStart.follow(qr, 0);
        SqliteDelegate db = new SqliteDelegate(qr);
        // The entry is stored locally for SERIAL, and none has been sent yet.
        assertEquals(HubSession.SERIAL, db.getLogFIFO().getSerial());
        assertEquals(0, Hubs.logs.size());

        // Login is built directly instead of going through the splash screen as HubSession.login
        // does.
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usrusr)).setText("installer@example.org");
        ((EditText) login.findViewById(R.id.pswrdd)).setText("Secret-123");
        login.findViewById(R.id.lin).performClick();
        assertEquals(Products.class, AppStart.await(login, 10000).getClass());
        // The entry leaves the local queue only after Products is reached, so the wait comes after
        // the screen check.
        HubSession.waitFor(() -> db.getLogFIFO() == null, 5000);

        assertNull(db.getLogFIFO());
        assertEquals(1, Hubs.logs.size());
        Hubs.Log sent = Hubs.logs.get(0);
        assertEquals("installer@example.org", sent.installer);
        assertEquals(HubSession.SERIAL, sent.entry.get("serial").getAsString());
        assertEquals("Casa", sent.entry.get("hubName").getAsString());
        assertEquals(11, sent.entry.get("typeLog").getAsInt());
    }
}
