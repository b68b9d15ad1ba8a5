package it.gread.installer.radio;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import mellebex.benincaInstaller.R;
import standin.Radios;

@RunWith(RobolectricTestRunner.class)
public class RadioListTest {

    @Before
    public void setUp() {
        Session.start();
    }

    @Test
    public void browse() throws Exception {
        Radios.addList(Session.me, "Condominio");
        RadioListActivity screen = Session.radioLists();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        RecyclerView rv = screen.findViewById(R.id.lv_Radios);
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
