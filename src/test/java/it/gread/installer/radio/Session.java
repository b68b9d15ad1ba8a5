package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.QrCodeScanner;
import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Pojo.RadioType;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Radios;

/** The steps the radio tests share: log in from the app's start, wait for the web calls, scan, swipe. */
class Session {
    static final String USER = "radio.installer@example.com";
    static final String PWD = "Radio-pass1";

    static Accounts.Installer me;

    static void start() {
        AppStart.host();
        Radios.clear();
        RadioType.listTypes = null;
        // else SplashScreen reopens the screen an earlier test left last
        BaseActivity.ActivityToOpen = null;
        me = Accounts.find(USER);
        if (me == null) {
            me = Accounts.add(USER, PWD);
        }
    }

    /** A list of the installer's holding radios with the given serials and encoding. */
    static Radios.RadioList listWith(Accounts.Installer who, String name, int encoding, String... serials) {
        Radios.RadioList l = Radios.addList(who, name);
        for (String s : serials) {
            Radios.Radio r = new Radios.Radio();
            r.MGRD_Serial_Str = s;
            r.MGRD_Encoding = encoding;
            r.MGRI_Channel1 = "01";
            r.MGRI_Channel2 = "02";
            r.MGRI_Channel3 = "03";
            r.MGRI_Channel4 = "04";
            Radios.addRadios(l, r, 1);
            l.MGRL_Encoding = encoding;
        }
        return l;
    }

    /** From SplashScreen through Login to the main menu. */
    static Products login() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity login = AppStart.follow(AppStart.follow(splash, 3000), 0);
        assertEquals(Login.class, login.getClass());
        ((EditText) login.findViewById(R.id.usrusr)).setText(USER);
        ((EditText) login.findViewById(R.id.pswrdd)).setText(PWD);
        login.findViewById(R.id.lin).performClick();
        Activity next = AppStart.await(login, 10000);
        for (int n = 0; n < 5 && !(next instanceof Products); n++) {
            next = AppStart.await(next, 5000);
        }
        assertEquals(Products.class, next.getClass());
        return (Products) next;
    }

    /** The main menu's radio entry, once its lists have arrived. */
    static RadioListActivity radioLists() {
        Products products = login();
        products.findViewById(R.id.llyRadio).performClick();
        RadioListActivity screen = (RadioListActivity) AppStart.follow(products, 0);
        RecyclerView rv = screen.findViewById(R.id.lv_Radios);
        until(() -> rv.getAdapter() != null);
        return screen;
    }

    /** The radios of the list in the given row of the radio lists, once they have arrived. */
    static RadioActivity radiosOf(int row) {
        RadioListActivity lists = radioLists();
        tapRow(lists.findViewById(R.id.lv_Radios), row);
        RadioActivity screen = (RadioActivity) AppStart.follow(lists, 0);
        RecyclerView rv = screen.findViewById(R.id.lv_Radios);
        until(() -> rv.getAdapter() != null);
        return screen;
    }

    /** Lets the background calls and the main looper run until the condition holds, then a little more. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle(20);
        }
        idle(300);
    }

    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) t.getView().findViewById(R.id.lbltoast)).getText().toString();
    }

    /** The texts of one row of a radio list screen, after the list has been laid out. */
    static String row(RecyclerView rv, int pos, int id) {
        layout(rv);
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    static void tapRow(RecyclerView rv, int pos) {
        layout(rv);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.lyRowRadio).performClick();
    }

    static void layout(RecyclerView rv) {
        ShadowLooper.idleMainLooper();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /** Swipes a row to the left with the finger, as far as it goes, and taps the button it uncovers. */
    static void swipeAndTapButton(RecyclerView rv, int pos) {
        layout(rv);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(rv, down, MotionEvent.ACTION_DOWN, 460, y);
        for (int x = 440; x >= 40; x -= 40) {
            touch(rv, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(rv, down, MotionEvent.ACTION_UP, 40, y);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rv.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // the uncovered button sits at the row's right end
        float bx = row.getRight() - 20;
        down = SystemClock.uptimeMillis();
        touch(rv, down, MotionEvent.ACTION_DOWN, bx, y);
        touch(rv, down, MotionEvent.ACTION_UP, bx, y);
    }

    private static void touch(RecyclerView rv, long down, int action, float x, float y) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The caller's QR button has started the scanner: opens it, shows its camera a frame with the text as a QR
     * code, and hands the scanner's result back to the caller as the system would.
     */
    static void scan(Activity caller, String text) throws Exception {
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(QrCodeScanner.class.getName(), asked.intent.getComponent().getClassName());
        QrCodeScanner scanner = Robolectric.buildActivity(QrCodeScanner.class, asked.intent).setup().get();
        int w = 200, h = 200;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < w * h ? (m.get(i % w, i / w) ? 0 : 255) : 128);
        }
        assertTrue(scanner.onFrame(nv21, w, h));
        ShadowActivity s = Shadows.shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        Shadows.shadowOf(caller).receiveResult(asked.intent, s.getResultCode(), s.getResultIntent());
    }

    /** The screen the activity asked for, left for AppStart.follow to open. */
    static Intent peek(Activity a) {
        return Shadows.shadowOf(a).peekNextStartedActivity();
    }

    static Intent started(Activity a) {
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
