/*
 * Tests gateway authorisation requests. The first test goes from the gateway list to the request
 * screen, where the chosen duration is sent for the logged-in user and the owner's mail is shown.
 * The second starts from the connect screen's typed serial and must see the request refused, with
 * the screen kept open, when the service does not know the serial or the owner's mail is not
 * valid. Gateways holds the served gateway entries and records each request sent in authRequests.
 */
package it.gread.installer.gateways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.MiniGW.MGAuth;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.NewCompExpList;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import mellebex.benincaInstaller.R;
import standin.Gateways;

@RunWith(RobolectricTestRunner.class)
public class GatewayAuthTest {

    @Test
    public void anAuthorisationRequestGoesToTheOwnerForTheChosenDuration() {
        Activity products = Steps.login();
        // Two entries share the serial: one for the logged-in user and one for the owner, which
        // carries the Mail the request is addressed to. The list is expected to show a single row.
        Gateways.add(Steps.USER, "MGD4E5F6", "Garage", "Anna Verdi (*)", 0);
        Gateways.add("anna@casa.it", "MGD4E5F6", "Garage", "Anna Verdi", 1).addProperty("Mail", "anna@casa.it");

        products.findViewById(R.id.llyProgDign).performClick();
        MGListActivity list = (MGListActivity) AppStart.follow(products, 0);
        ListView lv = list.findViewById(R.id.lv_Mgw);
        assertTrue(Steps.waitFor(() -> GatewayListTest.rows(lv) == 1, 10000));
        // Clicking the row opens MGAuth with the gateway's serial already filled in.
        lv.performItemClick(null, 0, 0);
        Activity auth = AppStart.follow(list, 0);
        assertEquals(MGAuth.class, auth.getClass());
        assertEquals("MGD4E5F6", ((EditText) auth.findViewById(R.id.txtSeriale)).getText().toString());

        ((Spinner) auth.findViewById(R.id.spin_auth)).setSelection(6);
        auth.findViewById(R.id.btnAskAuth).performClick();
        assertTrue(Steps.waitFor(auth::isFinishing, 10000));
        // On success the screen finishes, and its toast appends the owner's mail to the sent
        // message.
        assertEquals(auth.getString(R.string.MGAuth_reqSent) + " anna@casa.it", Steps.toast());
        JsonObject request = Gateways.authRequests.get(0);
        assertEquals(Steps.USER, request.get("User").getAsString());
        assertEquals(6, request.get("IdAuthDuration").getAsInt());
    }

    @Test
    public void aSerialTheServiceDoesNotKnowOrAnOwnerWithoutMailIsRefusedAndTheScreenStays() {
        Steps.login();
        // The owner's Mail value has no valid address form, which the second request must reject.
        Gateways.add("luca@box.it", "MGBB0022", "Box", "Luca Bianchi", 1).addProperty("Mail", "luca at box");
        // the gateway connect screen asks the authorisation for the serial typed, in upper case
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), QrCodeView.class).putExtra(NewCompExpList.INTENT_ISMG, true);
        Activity qr = Robolectric.buildActivity(QrCodeView.class, fromList).setup().get();
        ((EditText) qr.findViewById(R.id.editSeriale)).setText("zz0011");
        qr.findViewById(R.id.btnAskAuth).performClick();
        Activity auth = AppStart.follow(qr, 0);
        assertEquals("ZZ0011", ((EditText) auth.findViewById(R.id.txtSeriale)).getText().toString());

        // A serial unknown to the service gives Auth_ErrorNotInBeMOVE and leaves MGAuth open.
        auth.findViewById(R.id.btnAskAuth).performClick();
        assertTrue(Steps.waitFor(() -> auth.getString(R.string.Auth_ErrorNotInBeMOVE).equals(Steps.toast()), 10000));
        assertFalse(auth.isFinishing());

        ((EditText) qr.findViewById(R.id.editSeriale)).setText("mgbb0022");
        qr.findViewById(R.id.btnAskAuth).performClick();
        Activity auth2 = AppStart.follow(qr, 0);
        // A known serial whose owner has an invalid mail gives MGAuth_invalidMail. Neither refusal
        // records a request.
        auth2.findViewById(R.id.btnAskAuth).performClick();
        assertTrue(Steps.waitFor(() -> auth2.getString(R.string.MGAuth_invalidMail).equals(Steps.toast()), 10000));
        assertFalse(auth2.isFinishing());
        assertTrue(Gateways.authRequests.isEmpty());
    }
}
