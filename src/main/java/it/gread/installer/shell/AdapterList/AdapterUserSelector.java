/*
 * Lists CustomerPojo entries as rows with the username as title and the address as subtitle, and
 * marks one chosen row with a check icon. Callers choose that row by setting clickPosition.
 * refreshCustomers replaces the contents of the list it shares with the superclass and redraws.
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

import it.gread.installer.shell.Pojo.CustomerPojo;

import java.util.List;

public class AdapterUserSelector  extends ArrayAdapter<CustomerPojo> {

     Context mcon;
     Resources res;
     /**
      * Position of the row that shows the check. The default -1 matches no row, so no check
      * appears until a caller sets it.
      */
     public int clickPosition =-1;

     private List<CustomerPojo> myrubrica;

    public AdapterUserSelector(Context context, int textViewResourceId, List customers){
        super(context, textViewResourceId, customers);

        mcon =  context;
        myrubrica = customers;
    }

    /**
     * Clears and refills the list that also backs the superclass, so customers must be a different
     * list object from the one held.
     */
    public void refreshCustomers(List<CustomerPojo>  customers){
        myrubrica.clear();
        myrubrica.addAll(customers);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        View itemView = li.inflate(R.layout.list_customer, null);

        CustomerPojo item = getItem(position);

        TextView custTitle = (TextView) itemView.findViewById(R.id.listTitle);
        TextView  custInfo  = (TextView) itemView.findViewById(R.id.listsubTitle);

        custTitle.setText(item.getUsername());
        // The address can be null. The subtitle is then set to an empty string instead.
        if(item.getAddress() != null) custInfo.setText(item.getAddress());
        else custInfo.setText("");

        TextView indicator = itemView.findViewById(R.id.iconIndicator);
        Typeface font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        indicator.setText(res.getString(R.string.icon_fa_check));
        indicator.setTypeface(font);

        // GONE rather than INVISIBLE frees the icon's space on every row that is not chosen.
        if(clickPosition == position)   indicator.setVisibility(View.VISIBLE);
        else indicator.setVisibility(View.GONE);

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        custTitle.setTypeface(AvenirRegular);
        custInfo.setTypeface(AvenirRegular);

        return itemView;

    }
}
