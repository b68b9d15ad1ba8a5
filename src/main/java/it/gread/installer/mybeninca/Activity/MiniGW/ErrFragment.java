/*
 * Lists the controller's errors in a ListView through a MenuConfAdapter built from
 * StatoMG.getErrList, and refreshes that list from status snapshots. The activity set through
 * setActivity supplies the initial list, the current status in onResume and the UI thread for
 * setValues.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.MenuConfAdapter;
import it.gread.installer.shell.Pojo.Conf_Menu;

public class ErrFragment extends BaseFragment {

    ListView lv;
    MenuConfAdapter ma;
    TabActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_err, parent, false);

        lv=(ListView) v.findViewById(R.id.lvErr);

        // Falls back from the fragment context to the host activity and then to the stored
        // TabActivity. With none of them, the list gets no adapter and later refreshes do nothing.
        Context c=getContext();
        if(c==null) c=getActivity();
        if(c==null && activity!=null) c=activity;
        if(c==null) return v;

        ma = new MenuConfAdapter(c, StatoMG.getErrList(activity),true);
        lv.setAdapter(ma);

        return v;
    }

    /**
     * Delegates to the adapter. Before the view exists ma is null, and the exception is swallowed.
     */
    public void resetErrors() {
        try {

            ma.resetErrors();
        }catch (Exception ex){}
    }

    @Override
    public void saveRes(String res) {

    }

    @Override
    public void error() {

    }

    @Override
    public Conf_Menu saveData() {
        return null;
    }

    @Override
    public void setActivity(TabActivity a) {
        activity=a;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only once the adapter exists, using the current status from the activity's
        // miniGW.
        if(ma!=null)
        setValues(activity.getMiniGW().getStatoMG());

    }

    @Override
    public void setValues(final StatoMG ms) {
        // Posted to the UI thread so callers on other threads can update the list. A null snapshot
        // throws inside and is only logged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(ma!=null) {
                        ma.updateData(ms.getListErr());
                        ma.notifyDataSetChanged();

                    }
                }catch (Exception ex){
                    Log.d("ErrFrmt",ex.toString());
                }

            }
        });

    }
}
