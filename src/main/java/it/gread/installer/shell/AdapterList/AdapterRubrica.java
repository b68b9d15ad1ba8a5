/*
 * Shows PlantContact entries in a list. Each row has the owner name as a bold title and the mail
 * address below it in the regular face. The adapter and its superclass share one list, so
 * refreshCustomers swaps the contents in place and then asks the list to redraw.
 */
package it.gread.installer.shell.AdapterList;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.PlantContact;

import java.util.List;

public class AdapterRubrica extends ArrayAdapter<PlantContact> {

     Context mcon;
     Resources res;

     private List<PlantContact> myrubrica;

    /**
     * The given list becomes the superclass's backing store and is also kept as myrubrica, so
     * changes made through either reference are what getItem and getCount see.
     */
    public AdapterRubrica(Context context, int textViewResourceId, List rubrica){
        super(context, textViewResourceId, rubrica);

        mcon =  context;
        myrubrica = rubrica;
    }

    /**
     * The held list is emptied before copying, so customers must be a different list object from
     * the one the adapter holds.
     */
    public void refreshCustomers(List<PlantContact>  customers){
        myrubrica.clear();
        myrubrica.addAll(customers);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        View itemView = li.inflate(R.layout.list_customer, null);

        PlantContact item = getItem(position);

        TextView custTitle = (TextView) itemView.findViewById(R.id.listTitle);
        TextView  custInfo  = (TextView) itemView.findViewById(R.id.listsubTitle);

        custTitle.setText(item.getPLCN_NameProp());
        custInfo.setText(item.getPLCN_Mail());

        TextView indicator = itemView.findViewById(R.id.iconIndicator);
        Typeface font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        indicator.setTypeface(font);

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface bold = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextBold.ttf");
        custTitle.setTypeface(bold);
        custInfo.setTypeface(AvenirRegular);

        return itemView;

    }
}
