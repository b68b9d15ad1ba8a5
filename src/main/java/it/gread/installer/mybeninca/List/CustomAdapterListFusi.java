/*
 * Binds each string of the list to a row inflated from the given layout resource, reusing recycled
 * rows.
 */
package it.gread.installer.mybeninca.List;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import java.util.List;

/**
 * Time zone rows: the zone's display name in lblFuso and a "next" arrow in iconNextFuso.
 */
public class CustomAdapterListFusi extends ArrayAdapter<String> {

    int resource;
    Typeface custom_font, icon;

    public CustomAdapterListFusi(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.resource = resource;
        // Both fonts are loaded once per adapter instead of once per row.
        this.custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextRegular.ttf");
        this.icon = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Typefaces are set only on a newly inflated row, since a recycled row keeps them.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            ((TextView) view.findViewById(R.id.lblFuso)).setTypeface(custom_font);
            ((TextView) view.findViewById(R.id.iconNextFuso)).setTypeface(icon);
        }
        TextView lblFuso = (TextView) view.findViewById(R.id.lblFuso);
        // The text is set on every call because a recycled row still shows the item it held
        // before.
        lblFuso.setText(getItem(position));
        return view;
    }
}
