/*
 * Turns a list of Intervento items into rows of the raw_intervento layout. The constructor loads
 * three typefaces and a date formatter once. getView styles each newly inflated row by the
 * resource names of its TextViews, then fills the name, date, plant and installation labels for
 * the item at that position. remove drops the item from the list shared with ArrayAdapter, redraws
 * the rows and then asks InterventiActivity to delete it by id.
 */
package it.gread.installer.mybeninca.Utils;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.InterventiActivity;
import it.gread.installer.mybeninca.Pojo.Intervento;
import it.gread.installer.shell.Utils.Functions;

import java.text.SimpleDateFormat;
import java.util.List;

public class AdapterInterventi extends ArrayAdapter<Intervento> {

    private List<Intervento> interventi;
    InterventiActivity mcon;
    Typeface custom_font,bold,icon;
    SimpleDateFormat formatter;
    /**
     * Fonts and the formatter are built once here and reused for every row; the formatter prints
     * day/month/four-digit year followed by 24-hour time.
     */
    public AdapterInterventi(InterventiActivity context, int resource, List<Intervento> objects) {
        super(context, resource, objects);
        mcon=context;
        this.interventi=objects;
        custom_font = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        bold = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextBold.ttf");
        icon = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v =convertView;
        // Typefaces are set only when a row is first inflated; a recycled convertView keeps the
        // fonts it already has.
        if(v==null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            v= layoutInflater.inflate(R.layout.raw_intervento,null);
            List<View>vv= Functions.getAllChildren(v);
            for(int i=0;i< vv.size();i++){
                Object currentChild = vv.get(i);
                if (currentChild instanceof TextView) {
                    TextView textView = (TextView) currentChild;
                    String id=mcon.getResources().getResourceEntryName(textView.getId());
                    // Every TextView in the layout needs an id, since getResourceEntryName throws
                    // for one without. The match is case-sensitive and "Icon" is tested first, so
                    // a name containing both words gets the icon font.
                    if(id.contains("Icon")){
                        TextView tx= (TextView) v.findViewById(textView.getId()) ;
                        tx.setTypeface(icon);
                    }
                    else if(id.contains("Bold")){
                        TextView tx= (TextView) v.findViewById(textView.getId()) ;
                        tx.setTypeface(bold);
                    }else{
                        TextView tx= (TextView) v.findViewById(textView.getId()) ;
                        tx.setTypeface(custom_font);
                    }
                }
            }

        }

        TextView lbnome= v.findViewById(R.id.lblNomeInterventoBold);
        TextView data= v.findViewById(R.id.lblDataIntervento);
        TextView imp= v.findViewById(R.id.lblImpIntervento);
        TextView inst= v.findViewById(R.id.lblInstIntervento);

        Intervento i= getItem(position);
        lbnome.setText(i.getTKAN_Name());
        // A TKPR id of 2 colours the name red and any other value uses the primary colour; both
        // branches are needed so a recycled row does not keep an earlier red.
        if(i.getTKAN_TKPR_Id()==2){
            lbnome.setTextColor(mcon.getResources().getColor(R.color.colorRed));
        }else{
            lbnome.setTextColor(mcon.getResources().getColor(R.color.colorPrimary));
        }

        try{
            data.setText(formatter.format(i.getTKAN_Date()));
        }catch (Exception e){
            data.setText(i.getTKAN_DateStr());
        }
        imp.setText(i.getPlant().getPLAN_Name());
        inst.setText(i.getPlantInstallation().getPLIN_Name());


        return v;
    }
    /**
     * The item is read before removal so its id is still known after the list shifts; because
     * ArrayAdapter holds this same list, the redraw already leaves the row out before the activity
     * deletes it.
     */
    public void remove(int pos){
        Intervento i= getItem(pos);
        interventi.remove(pos);
        this.notifyDataSetChanged();
        mcon.deleteIntervento(i.getTKAN_Id());
    }
}
