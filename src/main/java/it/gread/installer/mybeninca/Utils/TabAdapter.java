/*
 * Feeds a FragmentStatePagerAdapter with four fragments that the caller builds and passes in, and
 * picks one by page position: DiagnosticaFragment at 0, ProgFragment at 1, ErrFragment at 2 and
 * FwFragment at any other position. The page count is the ntab value given to the constructor, not
 * the number of fragments held.
 */
package it.gread.installer.mybeninca.Utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import it.gread.installer.mybeninca.Activity.MiniGW.DiagnosticaFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.ErrFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.FwFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.ProgFragment;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;

public class TabAdapter extends FragmentStatePagerAdapter {
    TabActivity activity;
    int ntab;
    ProgFragment prf;
    ErrFragment erf;
    DiagnosticaFragment dgf;
    FwFragment fwf;

    public TabAdapter(FragmentManager fm, TabActivity activity, int ntab, ProgFragment prf, ErrFragment erf,DiagnosticaFragment dgf, FwFragment fwf) {
        super(fm);
        this.ntab = ntab;
        this.activity = activity;
        this.prf = prf;
        this.erf = erf;
        this.dgf = dgf;
        this.fwf = fwf;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 3 and above all fall to the final else, so every one of them gets the same
        // FwFragment instance.
        if (position == 0) {
            return dgf;

        } else if (position == 1) {
            return prf;
        }
        else if (position == 2) {
            return erf;
        } else return fwf;
    }

    @Override
    public int getCount() {
        return ntab;
    }
}
