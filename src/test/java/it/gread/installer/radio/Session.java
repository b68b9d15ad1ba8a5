package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.Robolectric;

import it.gread.installer.AppStart;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Pojo.RadioType;
import it.gread.installer.shell.Activity.Login;
import it.gread.installer.shell.Activity.Products;
import it.gread.installer.shell.Activity.SplashScreen;
import mellebex.benincaInstaller.R;
import standin.Accounts;
import standin.Radios;

/** Logs an installer in through the Login screen and opens the radio lists from the main menu. */
class Session {
    static final String USER = "radio.installer@example.com";
    static final String PWD = "Radio-pass1";

    static Accounts.Installer me;

    static void start() {
        AppStart.host();
        Radios.clear();
        RadioType.listTypes = null;
        me = Accounts.find(USER);
        if (me == null) {
            me = Accounts.add(USER, PWD);
        }
    }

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

    static RadioListActivity radioLists() {
        Products products = login();
        products.findViewById(R.id.llyRadio).performClick();
        return (RadioListActivity) AppStart.follow(products, 0);
    }
}
