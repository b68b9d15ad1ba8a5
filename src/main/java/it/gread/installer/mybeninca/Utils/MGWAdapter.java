/*
 * Shows MiniGW gateways as rows of the rigamgw layout: name and serial, a three-line description,
 * and a lock glyph whose icon and colour follow the auth flag. getItem and remove work on the list
 * passed to the constructor, the same one ArrayAdapter holds. getView builds a ViewHolder on first
 * inflation, which styles the row's TextViews and stores itself in the tag for reuse.
 */
package it.gread.installer.mybeninca.Utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.MiniGW;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class MGWAdapter extends ArrayAdapter<MiniGW> {

    Typeface custom_font,icon;
    Activity activity;
    List<MiniGW> listMG;

    public MGWAdapter(Activity context, List<MiniGW> objects){
        super(context,R.layout.rigamgw,objects);
        activity=context;
        listMG = objects;
    }

    @Override
    public MiniGW getItem(int position) {
            // Reads straight from listMG, the same list the superclass holds.
            return listMG.get(position);
    }

    public void remove(int pos){
        MiniGW mg= getItem(pos);
        // The request address is two string resources followed by the serial as a query parameter;
        // serial MG1234 ends it with ?serial=MG1234.
        String serverAddress =activity.getResources().getString(R.string.uriWebService)+
                activity.getResources().getString(R.string.uri_DeleteMGWFromUser)+"?serial="+mg.getSeriale();
        // The thread is started but not awaited, so the row is removed and redrawn at once,
        // whatever the server later answers.
        ThreadMG addMgW = new ThreadMG(activity,serverAddress, 266, "");
        addMgW.start();
        listMG.remove(pos);
        this.notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder mViewHolder = null;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.rigamgw, parent, false);
            // The holder's constructor reads fonts and resources through this static field, so it
            // is set only around that call and reset to null afterwards.
            ViewHolder.activity=activity;
            mViewHolder = new ViewHolder(v);
            ViewHolder.activity=null;
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }

        MiniGW mgw = getItem(position);

        // A serial beginning with MG is shown without those two letters, so name Gate and serial
        // MG1234 give "Gate (1234)"; other serials are shown in full.
        if(mgw.getSeriale().startsWith("MG"))
            mViewHolder.lblName.setText(mgw.getName() + " (" + mgw.getSeriale().substring(2) +")");
        else
            mViewHolder.lblName.setText(mgw.getName() + " (" + mgw.getSeriale() +")");

        // Null parts become empty but both newlines are always kept, so the label has three lines:
        // PLAN_Name A, null NomeProp and PLIN_Note N give "A\n\nN".
        String desc ="";
        desc+=(mgw.getPLAN_Name()==null)?"":mgw.getPLAN_Name();
        desc+="\n";
        desc+=(mgw.getNomeProp()==null)?"":mgw.getNomeProp();
        desc+="\n";
        desc+=(mgw.getPLIN_Note()==null)?"":mgw.getPLIN_Note();

        mViewHolder.lblDesc.setText(desc);

        // An isAuth() of exactly 1 shows the unlock glyph in the accent colour, and any other
        // value shows the lock glyph in black; both are set on every bind so recycled rows do not
        // keep the old state.
        mViewHolder.lblLockUnlock.setText(mgw.isAuth()==1?activity.getResources().getString(R.string.icon_fa_usrunlock):activity.getResources().getString(R.string.icon_fa_usrlock));
        mViewHolder.lblLockUnlock.setTextColor(mgw.isAuth()==1?activity.getResources().getColor(R.color.colorAccent):activity.getResources().getColor(R.color.colorBlackBeninca));
        return v;
    }

    static class ViewHolder {
        public static Activity activity;
        TextView lblName;
        TextView lblDesc;
        TextView lblFreccia;
        TextView lblLockUnlock;
        ConstraintLayout llyMGW;

        /**
         * Relies on ViewHolder.activity having been set by the adapter just before construction.
         */
        ViewHolder(View v) {
            lblName = (TextView) v.findViewById(R.id.lblNome);
            lblDesc = (TextView) v.findViewById(R.id.lblDesc);
            lblFreccia = (TextView) v.findViewById(R.id.lblIconFreccia);
            lblLockUnlock = (TextView) v.findViewById(R.id.lblIconLockUnlock);
            llyMGW = (ConstraintLayout) v.findViewById(R.id.ly_rigaMGW);

            List<View> vv = Functions.getAllChildren(v);
            Typeface icon = Typeface.createFromAsset(activity.getAssets(), "fonts/fa_solid_900.ttf");
            Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextBold.ttf");
            Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
            for (int i = 0; i < vv.size(); i++) {
                Object currentChild = vv.get(i);
                if (currentChild instanceof TextView) {
                    TextView textView = (TextView) currentChild;
                    String id = activity.getResources().getResourceEntryName(textView.getId());
                    // Here "Icon" is matched case-sensitively and checked before "Bold".
                    if (id.contains("Icon")) {
                        TextView tx = (TextView) v.findViewById(textView.getId());
                        tx.setTypeface(icon);
                    } else if (id.contains("Bold")) {
                        TextView tx = (TextView) v.findViewById(textView.getId());
                        tx.setTypeface(bold);
                    } else {
                        TextView tx = (TextView) v.findViewById(textView.getId());
                        tx.setTypeface(custom_font);
                    }
                }
            }
            v.setTag(this);
        }
    }


}
