/*
 * Shows MGConfig items as rows of the rigaconfigmg layout, with share, upload and use buttons that
 * call back into ConfigListActivity. getView inflates a row once and builds a ViewHolder that
 * styles its text and stores itself in the row's tag. Each bind then sets the name, button
 * visibility and listeners for the current config. remove and changelist both change the list that
 * ArrayAdapter holds, so rows and getItem stay consistent.
 */
package it.gread.installer.mybeninca.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.SaveConfInSchedaActivity;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class MGConfigAdapter extends ArrayAdapter<MGConfig>{
    ConfigListActivity activity;
    List<MGConfig> listMG;
    Typeface custom_font,icon;
    /**
     * When true, btnUseScheda is shown; otherwise it is made invisible.
     */
    boolean fromdig;
    public MGConfigAdapter(ConfigListActivity context, List<MGConfig> objects, boolean dig){
        super(context,R.layout.rigaconfigmg,objects);
        activity=context;
        listMG = objects;
        fromdig=dig;
    }
    public void remove(int pos){
        MGConfig mg= getItem(pos);
        // Local configs are handed to deleteoffline and the list is left unchanged here; server
        // configs go to deleteOnline, then are dropped from the list and the rows redrawn.
        if(!mg.isFromserver()) {
            activity.deleteoffline(mg);
        }else {
            activity.deleteOnline(mg);
            listMG.remove(pos);
            this.notifyDataSetChanged();
        }
    }
    /**
     * ArrayAdapter keeps the list passed to its constructor, so the new configs are copied into
     * that list and getItem and remove see the same rows.
     */
    public void changelist(List<MGConfig> objects){
        // Copying first matters when objects is listMG itself: without the copy, clear would empty
        // the source and addAll would add nothing.
        List<MGConfig> copy = new ArrayList<>(objects);
        listMG.clear();
        listMG.addAll(copy);
        this.notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder mViewHolder = null;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.rigaconfigmg, parent, false);
            // The holder loads fonts through this static field, which is cleared again so that it
            // does not keep the activity.
            ViewHolder.activity=activity;
            mViewHolder = new ViewHolder(v);
            ViewHolder.activity=null;
        } else {
            // A recycled row already carries the holder that its constructor stored in the tag.
            mViewHolder = (ViewHolder) v.getTag();
        }

        final MGConfig mgconf = getItem(position);
        mViewHolder.lblName.setText(mgconf.getName());
        // Listeners are set again on every bind because a recycled row would otherwise still act
        // on the config it showed before.
        mViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareFile(mgconf);
            }
        });
        // Configs already on the server hide the upload button; both branches set visibility
        // because a recycled row keeps its last state.
        if(mgconf.isFromserver()){
            mViewHolder.btnUpload.setVisibility(View.GONE);
        }else{
            mViewHolder.btnUpload.setVisibility(View.VISIBLE);
        }
        mViewHolder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveonServer(mgconf);
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the row's layout.
        if(fromdig){
            mViewHolder.btnUseScheda.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.btnUseScheda.setVisibility(View.INVISIBLE);
        }
        mViewHolder.btnUseScheda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SaveConfInSchedaActivity.class);
                // MGConfig goes into the intent as an extra, so it must be Serializable or
                // Parcelable for this putExtra call to compile.
                intent.putExtra("configintet",mgconf);
                activity.startActivity(intent);
            }
        });
        return v;

    }

    /**
     * Holds a row's views; its static activity field must be set before construction because the
     * constructor reads assets and resources through it.
     */
    static class ViewHolder {
        public static Activity activity;
        TextView lblName;
        Button btnUpload;
        Button btnShare;
        Button btnUseScheda;
        ConstraintLayout llyMGW;

        ViewHolder(View v) {
            lblName = (TextView) v.findViewById(R.id.lblNome);
            btnShare = (Button) v.findViewById(R.id.btnIconShare);
            btnUpload = (Button) v.findViewById(R.id.btnIconSyncro);
            btnUseScheda = (Button) v.findViewById(R.id.btnIconMettiScheda);
            llyMGW = (ConstraintLayout) v.findViewById(R.id.ly_rigaConfMg);

            List<View> vv = Functions.getAllChildren(v);
            // Each newly inflated row loads its own three typefaces from assets.
            Typeface icon = Typeface.createFromAsset(activity.getAssets(), "fonts/fa_solid_900.ttf");
            Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextBold.ttf");
            Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
            btnShare.setTextColor(activity.getResources().getColorStateList(R.color.btn_text_black));
            btnUpload.setTextColor(activity.getResources().getColorStateList(R.color.btn_text_black));
            btnUseScheda.setTextColor(activity.getResources().getColorStateList(R.color.btn_text_black));
            for (int i = 0; i < vv.size(); i++) {
                Object currentChild = vv.get(i);
                if (currentChild instanceof TextView) {
                    TextView textView = (TextView) currentChild;
                    String id = activity.getResources().getResourceEntryName(textView.getId());
                    // Only the "icon" test ignores case; "Bold" must match exactly, and the icon
                    // font wins when a name has both.
                    if (id.toLowerCase().contains("icon")) {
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
            // Stored in the tag so getView can reuse this holder when the row is recycled.
            v.setTag(this);
        }
    }



}
