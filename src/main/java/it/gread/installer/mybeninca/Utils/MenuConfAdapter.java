/*
 * Turns a list of Conf_Menu entries into list rows, each with a name, a description, a value label
 * and an arrow or warning icon. getView reuses rows through a ViewHolder kept in the row's tag,
 * then fills them in one of two modes fixed at construction. In error mode only a warning icon
 * shows, for entries whose value is 1; otherwise the value label is formatted by the entry's type.
 * getItem and getCount read the listmenu field, so updateData and resetErrors act on the same list
 * the rows show.
 */
package it.gread.installer.mybeninca.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.Pojo.Conf_Menu;

import java.util.List;

public class MenuConfAdapter extends ArrayAdapter<Conf_Menu> {

    List<Conf_Menu> listmenu;
    Typeface  crystal, custom_font, icon;
    int idlvl;
    Context context;
    /**
     * Set once in the constructor; true puts every row into warning-icon mode and hides its value
     * label.
     */
    boolean isError;

    /**
     * The three typefaces are loaded from assets once here so getView only applies them; the font
     * files must be present under assets/fonts.
     */
    public MenuConfAdapter(@NonNull Context context, List<Conf_Menu> listmenu, boolean isError) {
        super(context, R.layout.riga_menu, listmenu);
        this.listmenu = listmenu;
        this.context=context;
        crystal = Typeface.createFromAsset(getContext().getAssets(), "fonts/liquidcrystal.ttf");
        custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        this.isError = isError;
    }

    @Nullable
    @Override
    public Conf_Menu getItem(int position) {
        // Reads listmenu rather than the list handed to the superclass, so after updateData the
        // new list is used; position must be within 0..size-1.
        return listmenu.get(position);
    }

    @Override
    public int getCount() {return listmenu == null ?  0 : listmenu.size(); }

    public void resetErrors()
    {
        // Sets every value to 0. In error mode a row shows its warning only when the value is 1,
        // so after this call and the redraw all warnings are hidden.
        for(int i = 0; i< listmenu.size(); i++)
            listmenu.get(i).setValue(0L);
        notifyDataSetChanged();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // A fresh row is inflated and its ViewHolder stores itself as the tag; a reused row gets
        // the holder back from that tag and keeps whatever visibility and text the last bind left.
        if (rowView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            rowView = layoutInflater.inflate(R.layout.riga_menu, parent, false);
            holder = new ViewHolder(rowView);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final Conf_Menu conf_menu = getItem(position);
        String valore="";

        // A null name or description is replaced with an empty string on the entry itself, so the
        // model changes, not only the row.
        if (conf_menu.getName() == null)
            conf_menu.setName("");
        if (conf_menu.getSdesc() == null)
            conf_menu.setSdesc("");

        holder.lblName.setText(conf_menu.getName());
        holder.lblName.setTypeface(crystal);
        holder.lblDescr.setText(conf_menu.getSdesc());

        holder.lblFreccia.setTypeface(icon);
        holder.lblValore.setTypeface(custom_font);
        holder.lblDescr.setTypeface(custom_font);

        if(isError)
        {
            // In error mode the value is never shown; the arrow label is turned into the
            // exclamation glyph in colorUser and is visible only for a value of exactly 1.
            holder.lblValore.setVisibility(View.GONE );
            holder.lblFreccia.setText(context.getResources().getString(R.string.icon_fa_exclamation));
            holder.lblFreccia.setTextColor(context.getResources().getColor(R.color.colorUser));
            if(conf_menu.getValue() == 1L)
                holder.lblFreccia.setVisibility(View.VISIBLE);
            else
                holder.lblFreccia.setVisibility(View.GONE);
        }
        else
        {
            // Both labels are made visible first because types 0, 7 and 9 hide one of them, and a
            // reused row would otherwise keep that hidden state.
            holder.lblValore.setVisibility(View.VISIBLE);
            holder.lblFreccia.setVisibility(View.VISIBLE);
            try {
                // Example: type 1 with value 50 shows "50 %", type 2 with value 30 shows "30 s",
                // type 3 shows "30", and type 5 shows the on string for 1 and the off string for
                // any other value.
                switch (conf_menu.getType()) {
                    case 0:
                        holder.lblValore.setVisibility((View.GONE));
                        break;
                    case 1:
                        valore = "" + conf_menu.getValue() + " %";
                        holder.lblValore.setText(valore);
                        break;
                    case 2:
                        valore = "" + conf_menu.getValue() + " s";
                        holder.lblValore.setText(valore);
                        break;
                    case 3:
                        valore = "" + conf_menu.getValue();
                        holder.lblValore.setText(valore);
                        break;
                    case 5:
                        if (conf_menu.getValue() == 1L)
                            valore = context.getResources().getString(R.string.tab_bool_on);
                        else
                            valore = context.getResources().getString(R.string.tab_bool_off);
                        holder.lblValore.setText(valore);
                        break;
                    case 6:
                        // value names are looked up as string resources "param_name_<value>"
                        valore = "param_name_"+conf_menu.getValue();
                        // getIdentifier returns 0 when no "param_name_<value>" string exists.
                        // getString then throws, so the label is cleared for that row.
                        valore =  context.getResources().getString(context.getResources().getIdentifier(valore, "string", context.getPackageName()));
                        holder.lblValore.setText(valore);
                        break;
                    case 7://solo numerico senza frecce
                        valore = "" + conf_menu.getValue();
                        holder.lblValore.setText(valore);
                        holder.lblFreccia.setVisibility(View.GONE);
                        break;
                    case 8:
                        // Type 8 decides by the default, not the value: a default of 0 shows the
                        // off string, any other default prints the value as a number.
                        if(conf_menu.getDef() == 0L)
                            valore = context.getResources().getString(R.string.tab_bool_off);
                        else
                            valore = "" + conf_menu.getValue();
                        holder.lblValore.setText(valore);
                        break;
                    case 9://solo abilitazione
                            if (conf_menu.getValue() == 1L)
                                valore = context.getResources().getString(R.string.tab_bool_on);
                            else
                                valore = context.getResources().getString(R.string.tab_bool_off);
                        holder.lblValore.setText(valore);
                        holder.lblFreccia.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                // Any exception while formatting, such as the failed type 6 lookup, empties only
                // the value label; name and description stay filled.
                holder.lblValore.setText("");
            }
        }
        return rowView;
    }

    /**
     * Swaps only the list reference that getItem and getCount read; nothing here calls
     * notifyDataSetChanged, so rows change when the caller notifies the adapter.
     */
    public void updateData(List<Conf_Menu> stati) {
        this.listmenu = stati;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row; the constructor stores
     * the holder as the row's tag, which getView reads back for reused rows.
     */
    static class ViewHolder{
        TextView lblName, lblValore, lblFreccia, lblDescr;
        ConstraintLayout llyMenu;

        ViewHolder(View item){
            lblName =  item.findViewById(R.id.lblName);
            lblValore =  item.findViewById(R.id.lblVal);
            lblFreccia =  item.findViewById(R.id.lblFreccia);
            lblDescr =  item.findViewById(R.id.lblDescr);
            llyMenu =  item.findViewById(R.id.llyMenu);
            item.setTag(this);
        }
    }


}
