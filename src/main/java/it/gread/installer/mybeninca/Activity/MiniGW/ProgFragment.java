/*
 * Hosts the menu pages of the configuration tab: each time its view is made, it places a new
 * top-level MenuFragment, given level 0 under idlvlBundle, in fragment_container. The static
 * strings are shared bundle keys and the fragment name, and currFragment records the page last
 * resumed, which MultiFragment sets. Its own save and status callbacks do nothing, and saveData
 * returns null.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.shell.Pojo.Conf_Menu;

public class ProgFragment extends BaseFragment {

    public final static String fragName = "FragConfigure";
    public final static String itemBundle = "menuConfB";
    public final static String idlvlBundle = "idlvl";
    TabActivity activity;
    FragmentManager fm;
    /**
     * Static, so there is one value for the whole process; pages such as MultiFragment write it in
     * onResume.
     */
    public static Fragment currFragment;

    public void setActivity(TabActivity ac) {
        activity = ac;
    }
    
    /**
     * This host has no value of its own, so it returns null instead of a Conf_Menu.
     */
    public Conf_Menu saveData() {
        return null;
    }

    @Override
    public void setValues(StatoMG st) {

    }

    @Override
    public void saveRes(String response) {

    }

    @Override
    public void error() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View provideYourFragmentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_prog,parent,false);
        MenuFragment f = new MenuFragment();
        // The menu is handed the same TabActivity before it is attached.
        f.setActivity(activity);
        Bundle bundle = new Bundle();
        bundle.putInt(ProgFragment.idlvlBundle, 0);
        f.setArguments(bundle);


        // A view made again, when the pager brings the page back, starts from the top menu: the
        // levels and the top menu left by the earlier view are taken out, not stacked up.
        getFragmentManager().popBackStack(MenuFragment.fragName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, f);
        // commit only schedules the transaction, so the menu appears after this method has
        // returned the view.
        transaction.commit();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
