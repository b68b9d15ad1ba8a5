/*
 * Robolectric tests that drive the installer app's task screens: the task list, the task detail
 * editor, and the contact and plant pickers that the editor opens. Each test first calls customer
 * to log in a fresh installer and seed one contact with one plant holding two installations, then
 * adds tasks through Tasks.add and opens the list with taskList. Screens are reached by clicking a
 * view and taking the started activity from AppStart.follow, and picker results go back through
 * TestSession.giveResult. Checks read list rows through cell, or the Tasks.tasks map, which the
 * tests expect saves and deletes to reach. Screens may update asynchronously, so most checks poll
 * with TestSession.until instead of asserting at once.
 */
package it.gread.installer.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import it.gread.installer.AppStart;
import it.gread.installer.customers.TestSession;
import it.gread.installer.mybeninca.Activity.ImpInstActivity;
import it.gread.installer.mybeninca.Activity.InterventiActivity;
import it.gread.installer.mybeninca.Activity.InterventoDetailActivity;
import it.gread.installer.mybeninca.Pojo.Intervento;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Rubrica;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;
import standin.Tasks;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    Products menu;
    Accounts.Installer me;
    Customers.Installation gate, garage;

    /**
     * Builds a local-time timestamp for the given number of days from now, at hour:00:00, in the
     * form yyyy-MM-ddTHH:mm:ss with no zone; for example, inDays(-10, 9) gives ten days ago at
     * 09:00:00.
     */
    static String inDays(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(c.getTime());
    }

    /** A logged-in installer with one customer, a plant with a hub and a ProUP, all in the local store. */
    void customer(String user) {
        menu = TestSession.login(user);
        me = Accounts.find(user);
        Customers.Contact c = Customers.contact(me, "Mario Rossi", "3331234567", "mario@example.com");
        Customers.Plant villa = Customers.plant(c, "Villa", "Via Roma 1");
        // Installation 1 has serial 24001, which the filter test searches for; installation 2 is
        // the Garage that the new-task test picks as row 2 of the plant list.
        gate = Customers.installation(villa, 1, "Cancello", "24001");
        garage = Customers.installation(villa, 2, "Garage", "MG777");
        // The sync comes after all the seeding, so it is given the contact, the plant and both
        // installations.
        TestSession.syncLocal(menu, user);
    }

    /**
     * Opens the list from the menu and waits up to 5000 ms for the adapter to hold exactly rows
     * rows; taskList(0) waits for an empty list rather than returning before loading ends.
     */
    InterventiActivity taskList(int rows) {
        menu.findViewById(R.id.llyInterventi).performClick();
        InterventiActivity list = (InterventiActivity) AppStart.follow(menu, 0);
        ListView lv = list.findViewById(R.id.lv_Interventi);
        TestSession.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows, 5000);
        return list;
    }

    static String cell(ListView lv, int row, int id) {
        // A fresh row view built with no convertView reflects the adapter's current data, not
        // whatever row is on screen.
        View v = lv.getAdapter().getView(row, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theTaskListShowsTheRangesTasksWithTheirInstallationsAndFiltersThem() {
        customer("olga@example.com");
        Tasks.add(me, gate, "Revisione", inDays(2, 9), 60, 2, 1, 2, "");
        Tasks.add(me, garage, "Taratura", inDays(3, 9), 30, 1, 1, 1, "");
        // This task starts ten days back, so taskList(2) shows it to be outside the list's
        // starting range; it only appears once the start date is moved 20 days back.
        Tasks.add(me, gate, "Vecchio", inDays(-10, 9), 30, 1, 3, 1, "");

        InterventiActivity list = taskList(2);
        ListView lv = list.findViewById(R.id.lv_Interventi);
        assertEquals("Revisione", cell(lv, 0, R.id.lblNomeInterventoBold));
        assertEquals("Villa", cell(lv, 0, R.id.lblImpIntervento));
        assertEquals("Cancello", cell(lv, 0, R.id.lblInstIntervento));
        // Opening the list is expected to fill the static lookups: three states, with the priority
        // at index 1 reading "High".
        assertEquals(3, Intervento.listState.size());
        assertEquals("High", Intervento.listPriority.get(1).getLGTR_Text());

        // an earlier start from the date picker, then a filter on the hub's serial
        list.findViewById(R.id.lblDa).performClick();
        // The start date dialog is an alert dialog whose content view is the DatePicker itself, so
        // setting that picker and pressing the positive button sets the date.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -20);
        ((DatePicker) dialog.getView()).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        TestSession.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(from.getTime()), ((TextView) list.findViewById(R.id.lblDa)).getText().toString());
        ((EditText) list.findViewById(R.id.txtFiltro)).setText("24001");
        list.findViewById(R.id.btnCercaIcon).performClick();
        // With the wider range and the serial filter, only the two gate tasks remain, the older
        // "Vecchio" first; the garage's "Taratura" drops out.
        TestSession.until(() -> lv.getAdapter().getCount() == 2 && cell(lv, 0, R.id.lblNomeInterventoBold).equals("Vecchio"), 5000);
        assertEquals("Revisione", cell(lv, 1, R.id.lblNomeInterventoBold));

        // Swiping away row 0 ("Vecchio") must remove it both from the list and from the store,
        // taking three tasks down to two.
        TestSession.swipe(lv, 0);
        TestSession.until(() -> lv.getAdapter().getCount() == 1 && Tasks.tasks.size() == 2, 5000);
        assertEquals("Revisione", cell(lv, 0, R.id.lblNomeInterventoBold));
    }

    @Test
    public void aNewTaskGetsItsContactInstallationDateDurationAndLookupsAndIsAdded() {
        customer("paolo@example.com");
        InterventiActivity list = taskList(0);
        list.findViewById(R.id.txPlus).performClick();
        InterventoDetailActivity task = (InterventoDetailActivity) AppStart.follow(list, 0);
        ((EditText) task.findViewById(R.id.txtIntName)).setText("Collaudo");

        task.findViewById(R.id.btnRubricaIcon).performClick();
        Rubrica book = (Rubrica) AppStart.follow(task, 0);
        ListView contacts = book.findViewById(R.id.list_view_customer);
        TestSession.until(() -> contacts.getAdapter().getCount() == 1, 5000);
        // The seeded contact is the only row, so position 0 is Mario Rossi.
        shadowOf(contacts).performItemClick(0);
        TestSession.giveResult(book, task);
        TestSession.until(() -> ((TextView) task.findViewById(R.id.txtNameProp)).getText().toString().equals("Mario Rossi"), 5000);

        task.findViewById(R.id.btnNameInstIcon).performClick();
        ImpInstActivity plants = (ImpInstActivity) AppStart.follow(task, 0);
        ListView rows = plants.findViewById(R.id.list_view);
        // Three rows are expected: the plant Villa and then its two installations.
        TestSession.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 5000);
        // Picking the plant row must leave the picker open; only an installation row returns a
        // result.
        shadowOf(rows).performItemClick(0);
        assertFalse("a plant row is no installation", plants.isFinishing());
        shadowOf(rows).performItemClick(2);
        TestSession.giveResult(plants, task);
        TestSession.until(() -> ((TextView) task.findViewById(R.id.txtNameInst)).getText().toString().equals("Garage"), 5000);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        task.findViewById(R.id.txtDataInstrop).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker appears only after the date has been confirmed, so the test waits for it
        // before reading the latest dialog.
        TestSession.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 2000);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is always true just lets pending work run for about 100 ms before the
        // fields are read.
        TestSession.until(() -> true, 100);
        ((EditText) task.findViewById(R.id.txtDurata)).setText("90");
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(shown.format(day.getTime()) + " 23:15", ((TextView) task.findViewById(R.id.txtDataInstrop)).getText().toString());
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Start 23:15 plus 90 minutes crosses midnight: 23:15 + 1:30 = 00:45, so the end time
        // falls on the next day.
        assertEquals(shown.format(day.getTime()) + " 00:45", ((TextView) task.findViewById(R.id.txtFine)).getText().toString());

        ((Spinner) task.findViewById(R.id.spinnerTipo)).setSelection(2);
        ((Spinner) task.findViewById(R.id.spinnerStato)).setSelection(1);
        ((Spinner) task.findViewById(R.id.spinnerPriority)).setSelection(2);
        ((EditText) task.findViewById(R.id.txtNote)).setText("portare il telecomando");
        task.findViewById(R.id.checkOk).performClick();
        TestSession.until(task::isFinishing, 5000);

        assertEquals(task.getString(R.string.msg_saved), TestSession.lastToast());
        // The store starts empty for this installer, so the first value is the only task added.
        Tasks.Task added = Tasks.tasks.values().iterator().next();
        assertEquals("Collaudo", added.name);
        assertEquals(garage.id, added.installation);
        // The stored date keeps the ISO form used by inDays, so the chosen time shows up as
        // T23:15:.
        assertTrue(added.date, added.date.contains("T23:15:"));
        assertEquals(90, added.minutes);
        assertEquals(2, added.type);
        assertEquals(1, added.state);
        assertEquals(2, added.priority);
        assertEquals("portare il telecomando", added.note);
    }

    @Test
    public void anOpenedTaskIsUpdated() {
        customer("rita@example.com");
        Tasks.Task t = Tasks.add(me, gate, "Revisione", inDays(2, 9), 60, 2, 1, 2, "");
        InterventiActivity list = taskList(1);
        // Row 0 is the only seeded task, so its detail screen should show the contact and
        // installation reached through its gate.
        shadowOf((ListView) list.findViewById(R.id.lv_Interventi)).performItemClick(0);
        InterventoDetailActivity task = (InterventoDetailActivity) AppStart.follow(list, 0);
        assertEquals("Mario Rossi", ((TextView) task.findViewById(R.id.txtNameProp)).getText().toString());
        assertEquals("Cancello", ((TextView) task.findViewById(R.id.txtNameInst)).getText().toString());
        assertEquals(2, ((Spinner) task.findViewById(R.id.spinnerTipo)).getSelectedItemPosition());

        ((EditText) task.findViewById(R.id.txtDurata)).setText("120");
        task.findViewById(R.id.checkOk).performClick();
        TestSession.until(task::isFinishing, 5000);
        // The task t returned by Tasks.add is the same object that is checked here, and the size
        // check shows that the save updated it instead of adding a second task.
        assertEquals(120, t.minutes);
        assertEquals(1, Tasks.tasks.size());
    }

    @Test
    public void aTaskIsDeletedFromItsScreenAfterConfirmation() {
        customer("sara@example.com");
        Tasks.add(me, gate, "Revisione", inDays(2, 9), 60, 2, 1, 2, "");
        InterventiActivity list = taskList(1);
        shadowOf((ListView) list.findViewById(R.id.lv_Interventi)).performItemClick(0);
        InterventoDetailActivity task = (InterventoDetailActivity) AppStart.follow(list, 0);

        task.findViewById(R.id.btnIconDelete).performClick();
        // The negative button cancels the delete, so the task must still be stored before the
        // second attempt.
        TestSession.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Tasks.tasks.size());
        task.findViewById(R.id.btnIconDelete).performClick();
        TestSession.press(DialogInterface.BUTTON_POSITIVE);
        TestSession.until(task::isFinishing, 5000);
        assertTrue(Tasks.tasks.isEmpty());
    }

    @Test
    public void anIncompleteTaskIsMarkedAndNotSentAndInstallationsNeedAContact() {
        customer("teo@example.com");
        InterventiActivity list = taskList(0);
        list.findViewById(R.id.txPlus).performClick();
        InterventoDetailActivity task = (InterventoDetailActivity) AppStart.follow(list, 0);

        task.findViewById(R.id.btnNameInstIcon).performClick();
        // With no contact chosen, the plant button must only show an error toast; the next started
        // intent is null or has no component, so no picker opens.
        assertEquals(task.getString(R.string.error_OpenPlantList), TestSession.lastToast());
        android.content.Intent next = shadowOf(task).getNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null);

        ((EditText) task.findViewById(R.id.txtDurata)).setText("un'ora");
        task.findViewById(R.id.checkOk).performClick();
        TestSession.until(() -> true, 300);
        for (int id : new int[]{R.id.txtIntName, R.id.txtNameProp, R.id.txtNameInst, R.id.txtDataInstrop, R.id.txtDurata,
                R.id.lblErrType, R.id.lblErrStato, R.id.lblErrPrio}) {
            // The field's resource name is the failure message, so a failing run names the field
            // that has no error set.
            assertNotNull(task.getResources().getResourceEntryName(id), ((TextView) task.findViewById(id)).getError());
        }
        assertFalse(task.isFinishing());
        assertTrue(Tasks.tasks.isEmpty());
    }

    @Test
    public void aTaskRemovedMeanwhileIsNotSavedAndTheScreenSaysSo() {
        customer("ugo@example.com");
        Tasks.add(me, gate, "Revisione", inDays(2, 9), 60, 2, 1, 2, "");
        InterventiActivity list = taskList(1);
        shadowOf((ListView) list.findViewById(R.id.lv_Interventi)).performItemClick(0);
        InterventoDetailActivity task = (InterventoDetailActivity) AppStart.follow(list, 0);
        // The task is removed after its screen has opened, so saving is expected to fail with the
        // error_Save toast, keep the screen open and add nothing back.
        Tasks.clear();

        task.findViewById(R.id.checkOk).performClick();
        TestSession.until(() -> task.getString(R.string.error_Save).equals(TestSession.lastToast()), 5000);
        assertFalse(task.isFinishing());
        assertTrue(Tasks.tasks.isEmpty());
    }
}
