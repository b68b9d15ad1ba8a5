/*
 * Serves two screens with one RecyclerView adapter. The constructor that is used decides which
 * typed activity field and which item list get set, and the other pair stays null. Binding picks
 * its branch by testing whether radios is set, and the counting method uses the same test. Fonts
 * are loaded once per adapter and applied once per view holder.
 */
package it.gread.installer.mybeninca.Utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Pojo.RadioFull;
import it.gread.installer.mybeninca.Pojo.RadioList;

import java.util.List;

/**
 * One row per radio list (RadioListActivity: name and number of radios) or per radio of a list
 * (RadioActivity: name and serial). A tap hands the row's item to the screen's clicketItem.
 */
public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.ViewHolder> {

    /**
     * Holds whichever screen built the adapter, so the fonts can be loaded from its assets.
     */
    Activity activity;
    RadioActivity radioActivity;
    RadioListActivity radioListActivity;
    List<RadioFull> radios;
    List<RadioList> radioLists;
    Typeface bold, custom_font, icon;

    public RadioListAdapter(RadioActivity mactivity, List<RadioFull> items) {
        // The chained assignment sets both the general field and the typed one that the click
        // listener calls.
        activity = radioActivity = mactivity;
        radios = items;
        // Called only after activity has been set, because setFonts reads the assets through it.
        setFonts();
    }

    public RadioListAdapter(RadioListActivity mactivity, List<RadioList> items) {
        activity = radioListActivity = mactivity;
        radioLists = items;
        setFonts();
    }

    private void setFonts() {
        bold = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(activity.getAssets(), "fonts/fontawesome-webfont.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated against the parent without attaching it, so the row's layout parameters apply
        // and RecyclerView adds the view itself.
        View lineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_row, parent, false);
        ViewHolder holder = new ViewHolder(lineView);
        // The typefaces are set here rather than in onBindViewHolder because they are the same for
        // every item.
        holder.txtNameRadio.setTypeface(bold);
        holder.txtNameRadio2.setTypeface(custom_font);
        holder.iconRadio.setTypeface(icon);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A null radios means the adapter was built for the list screen. When both lists are null,
        // getItemCount returns 0, so this method is not called.
        if (radios != null) {
            final RadioFull item = radios.get(i);
            viewHolder.txtNameRadio.setText(item.getMGRD_Name());
            viewHolder.txtNameRadio2.setText(item.getMGRD_Serial_Str());
            viewHolder.lyRowRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is final so the listener can use it. A fresh listener is set on
                    // each bind, so a recycled row reports its current item.
                    radioActivity.clicketItem(item);
                }
            });
        } else {
            final RadioList item = radioLists.get(i);
            viewHolder.txtNameRadio.setText(item.getMGRL_Name());
            // The count is turned into a String first, because setText with an int would treat it
            // as a resource id.
            viewHolder.txtNameRadio2.setText(String.valueOf(item.getNumRadio()));
            viewHolder.lyRowRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioListActivity.clicketItem(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (radios != null) return radios.size();
        if (radioLists != null) return radioLists.size();
        return 0;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Each view is looked up once per
     * holder instead of once per bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View lyRowRadio;
        TextView txtNameRadio, txtNameRadio2, iconRadio;

        ViewHolder(View mview) {
            super(mview);
            lyRowRadio = mview.findViewById(R.id.lyRowRadio);
            txtNameRadio = mview.findViewById(R.id.txtNameRadio);
            txtNameRadio2 = mview.findViewById(R.id.txtNameRadio2);
            iconRadio = mview.findViewById(R.id.iconRadio);
        }
    }
}
