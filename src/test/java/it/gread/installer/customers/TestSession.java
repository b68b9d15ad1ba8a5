package it.gread.installer.customers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.Activity.CustomerDetails;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Customers;
import standin.Tasks;

/** Shared steps of the customers and tasks tests: log in, wait, hand back a picker's result, swipe a row. */
public class TestSession {

    /** Clears the stand-in's memory and logs a new installer in through Login; returns the main menu. */
    public static Products login(String user) {
        AppStart.host();
        Customers.clear();
        Tasks.clear();
        Accounts.add(user, "Secret-pwd1");
        // as SplashScreen does on the way to Login
        ConstantsGlobal.android_id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usrusr)).setText(user);
        ((EditText) login.findViewById(R.id.pswrdd)).setText("Secret-pwd1");
        login.findViewById(R.id.lin).performClick();
        Activity next = AppStart.await(login, 15000);
        assertTrue("login reached " + next, next instanceof Products);
        return (Products) next;
    }

    /** Idles the main looper (with background work running) until the condition holds. */
    public static void until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Delivers what a finished picker set to the screen that opened it. */
    public static void giveResult(Activity picker, Activity caller) {
        assertTrue(picker.isFinishing());
        ShadowActivity p = Shadows.shadowOf(picker);
        Shadows.shadowOf(caller).receiveResult(picker.getIntent(), p.getResultCode(), p.getResultIntent());
    }

    /** Drags a list row sideways across most of the list's width, as a finger does. */
    public static void swipe(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 440; x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 480, MotionEvent.ACTION_UP, 440, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The text of the last toast, plain or in the app's own toast view. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null)
            return null;
        View v = t.getView() == null ? null : t.getView().findViewById(R.id.lbltoast);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Presses a button of the dialog on screen. */
    public static void press(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Puts what the server holds for the installer into the app's local store, through the app's own sync. */
    public static void syncLocal(Context context, String user) {
        List<PlantContact> server = new Gson().fromJson(Customers.rubrica(Accounts.find(user)).toString(),
                new TypeToken<List<PlantContact>>() {
                }.getType());
        UtilFunctions.sync_rubrica_from_server(server, new SqliteDelegate(context));
    }

    /** Opens the address book from the main menu and waits for its rows. */
    public static Rubrica addressBook(Products menu, int rows) {
        menu.findViewById(R.id.llygrp).performClick();
        Rubrica book = (Rubrica) AppStart.follow(menu, 0);
        ListView list = book.findViewById(R.id.list_view_customer);
        until(() -> list.getAdapter().getCount() == rows, 5000);
        return book;
    }

    /** Taps a row of the address book and waits until CustomerDetails shows the contact. */
    public static CustomerDetails openCustomer(Rubrica book, int row) {
        Shadows.shadowOf((ListView) book.findViewById(R.id.list_view_customer)).performItemClick(row);
        CustomerDetails details = (CustomerDetails) AppStart.follow(book, 0);
        EditText name = details.findViewById(R.id.etxtNomeCliente);
        until(() -> name.getText().length() > 0, 5000);
        return details;
    }
}
