/*
 * Tests the customer, plant and installation form that opens after a hub is connected, and what
 * that form stores in the local SQLite database through SqliteDelegate. connectHub drives the QR
 * screen with a typed serial, the phone's Wi-Fi and the PIN to reach NewHubSettings. The tests
 * then either fill the form by hand or pick a saved customer and installation from the address
 * book and plant screens. They look up the saved plant by hub serial and ConstantsGlobal.userId.
 * One test covers validation: a malformed email, a missing name, and an email that Customers
 * already holds.
 */
package it.gread.installer.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.ImpInstActivity;
import it.gread.installer.mybeninca.Activity.NewHubSettings;
import it.gread.installer.mybeninca.Activity.QrCodeView;
import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;

/** Job 4: link a newly connected hub to a customer, a plant and an installation, saved in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class HubCustomerTest {

    @Before
    public void setUp() {
        HubSession.freshHub();
        // Empties the contacts Customers knows, so no email counts as already known unless a test
        // adds one.
        Customers.clear();
    }

    @After
    public void tearDown() {
        HubSession.leave();
    }

    /** Connects the hub by its typed serial and PIN and returns the settings screen it opens. */
    static NewHubSettings connectHub() {
        // Reuses ConnectHubTest's helpers; the order matters, since the phone is on the hub's
        // network before the serial button is pressed and the PIN is entered after.
        QrCodeView qr = ConnectHubTest.openQrCodeView();
        ((EditText) qr.findViewById(R.id.editSeriale)).setText(HubSession.SERIAL);
        // The network name is HOOP_ followed by the serial.
        ConnectHubTest.phoneOnWifi("HOOP_" + HubSession.SERIAL);
        qr.findViewById(R.id.btnSeriale).performClick();
        ConnectHubTest.enterPin(HubSession.PIN);
        return (NewHubSettings) AppStart.follow(qr, 0);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aNewCustomerPlantAndInstallationAreSavedForTheHub() {
        NewHubSettings settings = connectHub();
        // The hub name field starts out holding the serial.
        assertEquals(HubSession.SERIAL, ((EditText) settings.findViewById(R.id.txtName)).getText().toString());
        type(settings, R.id.etxtNomeCliente, "Mario Rossi");
        type(settings, R.id.etxtEmailUser, "mario.rossi@example.org");
        type(settings, R.id.etxtPhone, "3331234567");
        type(settings, R.id.etxtPLANName, "Villa Rossi");
        type(settings, R.id.etxtPLINName, "Cancello nord");
        settings.findViewById(R.id.checkOk).performClick();
        // The save finishes the screen only after its work completes; waitFor does not fail on
        // timeout, so the result code assert below is what catches a save that never ends.
        HubSession.waitFor(settings::isFinishing, 5000);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(HubSession.text(R.string.msg_saved), HubSession.lastToast());
        SqliteDelegate db = new SqliteDelegate(settings);
        PlantWithInst saved = db.getPlantAndInstByHubSerial(HubSession.SERIAL, ConstantsGlobal.userId);
        assertEquals("Villa Rossi", saved.getPLAN_Name());
        assertEquals("Cancello nord", saved.getPLIN_Name());
        assertEquals(1, saved.getPLIN_PLIT_Id());
        // The customer is fetched by the local customer id that the saved plant points to.
        PlantContact customer = db.getContatto(saved.getPLAN_PLCN_IdLocal());
        assertEquals("Mario Rossi", customer.getPLCN_NameProp());
        assertEquals("mario.rossi@example.org", customer.getPLCN_Mail());
    }

    @Test
    public void requiredFieldsAndAnEmailTheServerKnowsAreFlagged() {
        NewHubSettings settings = connectHub();
        // Adds this email as a known contact of the installer account, so the second save meets an
        // email that is already registered.
        Customers.contact(Accounts.find("installer@example.org"), "Anna Bianchi", "3330000000", "anna.bianchi@example.org");
        type(settings, R.id.etxtNomeCliente, "");
        type(settings, R.id.etxtEmailUser, "not-an-email");
        settings.findViewById(R.id.checkOk).performClick();
        // With a malformed email only the email error is set; the empty name has no error yet, so
        // the email is checked first.
        assertEquals(HubSession.text(R.string.errorEmail), ((EditText) settings.findViewById(R.id.etxtEmailUser)).getError().toString());
        assertNull(((EditText) settings.findViewById(R.id.etxtNomeCliente)).getError());

        type(settings, R.id.etxtEmailUser, "anna.bianchi@example.org");
        settings.findViewById(R.id.checkOk).performClick();
        EditText email = settings.findViewById(R.id.etxtEmailUser);
        // A well-formed email is checked against the known contacts, so the test waits for the
        // error to appear. The email then carries emailFounded and the name carries errorEmpty.
        HubSession.waitFor(() -> email.getError() != null, 5000);
        assertEquals(HubSession.text(R.string.newhub_message_emailFounded), email.getError().toString());
        assertEquals(HubSession.text(R.string.errorEmpty), ((EditText) settings.findViewById(R.id.etxtNomeCliente)).getError().toString());
        // Nothing is saved for SERIAL while the form is refused.
        assertNull(new SqliteDelegate(settings).getPlantAndInstByHubSerial(HubSession.SERIAL, ConstantsGlobal.userId));
    }

    @Test
    public void aCustomerAndPlantPickedFromTheListsGetTheHub() {
        NewHubSettings settings = connectHub();
        SqliteDelegate db = new SqliteDelegate(settings);
        // A customer, its plant and an installation are first written straight into SQLite,
        // chained by the local ids that each save returns, so the pickers have something to list.
        PlantContact c = new PlantContact();
        c.setPLCN_Id(-1);
        c.setPLCN_NameProp("Luigi Verdi");
        c.setPLCN_Mail("luigi.verdi@example.org");
        c.setPLCN_Phone("3339876543");
        long customerId = db.saveCustomer(c, 0);
        Plant p = new Plant();
        p.setPLAN_Id(-1);
        p.setPLAN_Name("Capannone");
        p.setPLAN_PLCN_IdLocal(customerId);
        long plantId = db.savePlant(p, 0);
        PlantInstallation inst = new PlantInstallation();
        inst.setPLIN_Id(-1);
        inst.setPLIN_PLIT_Id(1);
        inst.setPLIN_PLAN_IdLocal(plantId);
        inst.setPLIN_Name("Ingresso");
        // The installation carries a serial other than SERIAL; after the final save the plant is
        // found by SERIAL.
        inst.setPLIN_Serial("23999");
        db.savePlantInst(inst, 0);

        // The address book picker returns the customer.
        settings.getUsers(null);
        // The picker handler is called with a null view, and the intent it starts must target
        // Rubrica.
        Intent toRubrica = shadowOf(settings).getNextStartedActivity();
        assertEquals(Rubrica.class.getName(), toRubrica.getComponent().getClassName());
        // Returns the customer's local id under EXTRA_SESSION_IDCUSTOMER, as the address book
        // would; the form then fills in the customer's name.
        shadowOf(settings).receiveResult(toRubrica, Activity.RESULT_OK, new Intent().putExtra("EXTRA_SESSION_IDCUSTOMER", customerId));
        EditText name = settings.findViewById(R.id.etxtNomeCliente);
        HubSession.waitFor(() -> "Luigi Verdi".equals(name.getText().toString()), 5000);

        // The plant list of that customer (the plant, then its installations), a tap on the installation.
        settings.getImpianti(null);
        // Unlike getNextStartedActivity above, peek leaves the intent queued; the intent is kept
        // so the plant screen's result can be delivered against it.
        Intent toPlants = shadowOf(settings).peekNextStartedActivity();
        ImpInstActivity plants = (ImpInstActivity) AppStart.follow(settings, 0);
        ListView list = plants.findViewById(R.id.list_view);
        HubSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000);
        // Taps row 1, the installation under the plant in row 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Hands the plant screen's result code and intent back to the form, which fills in the
        // plant and installation names.
        shadowOf(settings).receiveResult(toPlants, shadowOf(plants).getResultCode(), shadowOf(plants).getResultIntent());
        EditText plantName = settings.findViewById(R.id.etxtPLANName);
        HubSession.waitFor(() -> "Ingresso".equals(((EditText) settings.findViewById(R.id.etxtPLINName)).getText().toString()), 5000);
        assertEquals("Capannone", plantName.getText().toString());

        settings.findViewById(R.id.checkOk).performClick();
        HubSession.waitFor(settings::isFinishing, 5000);
        PlantWithInst saved = db.getPlantAndInstByHubSerial(HubSession.SERIAL, ConstantsGlobal.userId);
        assertNotNull(saved);
        // The saved record reuses the picked plant and its customer rather than creating new ones.
        assertEquals(plantId, saved.getPLAN_IdLocal());
        assertEquals(customerId, saved.getPLAN_PLCN_IdLocal());
    }
}
