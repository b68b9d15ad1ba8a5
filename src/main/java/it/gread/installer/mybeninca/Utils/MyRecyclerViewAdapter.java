/*
 * Binds a list of StatoMG status snapshots to RecyclerView rows for LogActivity, one row per
 * logged state with its time, input icons, error icons and a gate-state icon. onCreateViewHolder
 * inflates adapter_log, and the ViewHolder caches its labels and assigns fonts by each label's
 * resource name. onBindViewHolder then fills those labels from the row's snapshot. The warning
 * glyphs on the input icons come from the shared TabActivity.miniGW status rather than from the
 * row. Clicks on a row reach the ItemClickListener set through setClickListener, together with the
 * row's adapter position.
 */
package it.gread.installer.mybeninca.Utils;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.LogActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.shell.Utils.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * The rows shown, read by getItemCount, getItem and onBindViewHolder, and replaced by
     * updateList.
     */
    private List<StatoMG> stati;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Created once in the constructor and reused for every row's timestamp.
     */
    SimpleDateFormat formatter;
    long mills;
    /**
     * Source of resources, assets and the context passed to Functions.ColorIcon. The inner
     * ViewHolder reads it too, so it must be set before any holder is created, which the
     * constructor does.
     */
    LogActivity activity;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(LogActivity context, List<StatoMG>  stati) {
        this.mInflater = LayoutInflater.from(context);
        this.stati= stati;
        // The time is split over two lines, hours and minutes above seconds and milliseconds, in
        // the device's default time zone. For example, 14:05:09.345 shows as "14:05\n09.345", and
        // 7 ms shows as "007".
        formatter = new SimpleDateFormat("HH:mm\nss.SSS");
        activity = context;
    }


    // inflates the row layout from xml when needed
    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from adapter_log apply.
        View view = mInflater.inflate(R.layout.adapter_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, int position) {
        // position comes from RecyclerView and lies within 0..getItemCount()-1 of the current
        // stati list.
        StatoMG statoMG = stati.get(position);

        // The lost-entry count shows only when positive: 3 shows "3", while 0 or a negative count
        // clears the label.
        if(statoMG.getNpersi()>0)
            holder.lblLogPersi.setText(""+statoMG.getNpersi());
        else
            holder.lblLogPersi.setText("");
        // Cleared on every bind because a reused holder may still show an old percentage; only the
        // open-state branch below fills it again.
        holder.lblLogPerc.setText("");

        // These checks read the global gateway status in TabActivity.miniGW, not statoMG, so
        // miniGW must be set before the list binds. An input whose active flag is false gets the
        // exclamation glyph on its icon.
        if(!TabActivity.miniGW.getStatoMG().isStartActive())
            holder.lblIconLogPP.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isOpenActive())
            holder.lblIconLogOPEN.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isCloseActive())
            holder.lblIconLogCLOSE.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isPedonaleActive())
            holder.lblIconLogPED.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isStopActive())
            holder.lblIconLogSTOP.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaAM1Active())
            holder.lblIconLogSWO1.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaAM2Active())
            holder.lblIconLogSWO2.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isFotoChiusaActive())
            holder.lblIconLogPHC.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isBarActive())
            holder.lblIconLogBAR.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaCM1Active())
            holder.lblIconLogSWC1.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isFineCorsaCM2Active())
            holder.lblIconLogSWC2.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isFotoApertaActive())
            holder.lblIconLogPHO.setText(activity.getResources().getString(R.string.icon_fa_exclamation));
        if(!TabActivity.miniGW.getStatoMG().isBloccoActive())
            holder.lblIconLogBLOCK.setText(activity.getResources().getString(R.string.icon_fa_exclamation));

        // With the glyphs chosen, each input icon and this row's own logged flag for that input
        // are passed to Functions.ColorIcon together with the activity.
        Functions.ColorIcon(activity, holder.lblIconLogPP, statoMG.isStart());
        Functions.ColorIcon(activity, holder.lblIconLogOPEN, statoMG.isOpen());
        Functions.ColorIcon(activity, holder.lblIconLogCLOSE, statoMG.isClose());
        Functions.ColorIcon(activity, holder.lblIconLogPED, statoMG.isPedonale());
        Functions.ColorIcon(activity, holder.lblIconLogSTOP, statoMG.isStop());
        Functions.ColorIcon(activity, holder.lblIconLogSWO1, statoMG.isFineCorsaAM1());
        Functions.ColorIcon(activity, holder.lblIconLogSWC1, statoMG.isFineCorsaCM1());
        Functions.ColorIcon(activity, holder.lblIconLogSWO2, statoMG.isFineCorsaAM2());
        Functions.ColorIcon(activity, holder.lblIconLogSWC2, statoMG.isFineCorsaCM2());
        Functions.ColorIcon(activity, holder.lblIconLogPHO, statoMG.isFotoAperta());
        Functions.ColorIcon(activity, holder.lblIconLogPHC, statoMG.isFotoChiusa());
        Functions.ColorIcon(activity, holder.lblIconLogBAR, statoMG.isBar());
        Functions.ColorIcon(activity, holder.lblIconLogBLOCK, statoMG.isBlocco());

        // getListErr must hold at least 12 entries, since indices 0 to 11 are read. An entry with
        // value 1 shows its icon in colorUser; INVISIBLE rather than GONE keeps the icon's space,
        // so the row layout does not shift as errors come and go.
        if(statoMG.getListErr().get(0).getValue() == 1L) {
            holder.lblIconLogERR1.setVisibility(View.VISIBLE);
            holder.lblIconLogERR1.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            // setVisibility is called only when the icon is not already INVISIBLE; a holder that
            // already hides it is left untouched.
            if(holder.lblIconLogERR1.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR1.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(1).getValue() == 1L) {
            holder.lblIconLogERR2.setVisibility(View.VISIBLE);
            holder.lblIconLogERR2.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR2.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR2.setVisibility(View.INVISIBLE);
        }
        if(statoMG.getListErr().get(2).getValue() == 1L) {
            holder.lblIconLogERR3.setVisibility(View.VISIBLE);
            holder.lblIconLogERR3.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR3.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR3.setVisibility(View.INVISIBLE);
        }
        if(statoMG.getListErr().get(3).getValue() == 1L) {
            holder.lblIconLogERR4.setVisibility(View.VISIBLE);
            holder.lblIconLogERR4.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR4.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR4.setVisibility(View.INVISIBLE);
        }
        if(statoMG.getListErr().get(4).getValue() == 1L) {
            holder.lblIconLogERR5.setVisibility(View.VISIBLE);
            holder.lblIconLogERR5.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR5.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR5.setVisibility(View.INVISIBLE);
        }
        if(statoMG.getListErr().get(5).getValue() == 1L) {
            holder.lblIconLogERR6.setVisibility(View.VISIBLE);
            holder.lblIconLogERR6.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR6.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR6.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(6).getValue() == 1L) {
            holder.lblIconLogERR7.setVisibility(View.VISIBLE);
            holder.lblIconLogERR7.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR7.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR7.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(7).getValue() == 1L) {
            holder.lblIconLogERR8.setVisibility(View.VISIBLE);
            holder.lblIconLogERR8.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR8.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR8.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(8).getValue() == 1L) {
            holder.lblIconLogERR9.setVisibility(View.VISIBLE);
            holder.lblIconLogERR9.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR9.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR9.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(9).getValue() == 1L) {
            holder.lblIconLogERR10.setVisibility(View.VISIBLE);
            holder.lblIconLogERR10.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR10.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR10.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(11).getValue() == 1L) {
            holder.lblIconLogERR11.setVisibility(View.VISIBLE);
            holder.lblIconLogERR11.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR11.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR11.setVisibility(View.INVISIBLE);
        }

        if(statoMG.getListErr().get(10).getValue() == 1L) {
            holder.lblIconLogERR12.setVisibility(View.VISIBLE);
            holder.lblIconLogERR12.setTextColor(activity.getResources().getColor(R.color.colorUser));
        }else{
            if(holder.lblIconLogERR12.getVisibility() != View.INVISIBLE)
                holder.lblIconLogERR12.setVisibility(View.INVISIBLE);
        }

        // The timestamp is read as epoch milliseconds, which is what Date(long) expects, and is
        // formatted with the shared formatter.
        holder.lblLogtime.setText(formatter.format(new Date(statoMG.getTimestampLong())));
        // Both branches set a colour, so a reused holder never keeps the colour from its previous
        // row.
        if(statoMG.isPrintRed())
            holder.lblLogtime.setTextColor(activity.getResources().getColor(R.color.colorUser));
        else
            holder.lblLogtime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

        // These typefaces are loaded from assets on each bind; custom_font draws the circle glyph
        // and iconFont the two movement glyphs.
        Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/fa_solid_900_2.ttf");
        Typeface another_custom_font = Typeface.createFromAsset(activity.getAssets(),  "fonts/fa-regular-400.ttf");
        Typeface iconFont = Typeface.createFromAsset(activity.getAssets(), "fonts/iconFont.ttf");

        // The state checks run in this order, so a snapshot flagged closed shows the closed circle
        // even if other flags are set. Anything not closed, open or opening falls to the last
        // branch and gets the rotated movement glyph.
        if(statoMG.isChiuso()){
            holder.lblIconLogStato.setText(activity.getResources().getString(R.string.icon_fa_circle));
            Functions.ColorIcon(activity, holder.lblIconLogStato, false);
            holder.lblIconLogStato.setTypeface(custom_font);
        }
        else if(statoMG.isAperto()){
            holder.lblIconLogStato.setText(activity.getResources().getString(R.string.icon_fa_circle));
            Functions.ColorIcon(activity, holder.lblIconLogStato, true);
            holder.lblIconLogStato.setTypeface(custom_font);
            // Only the open state prints the opening percentage, with no percent sign: a value of
            // 40 shows "40".
            holder.lblLogPerc.setText(""+statoMG.getPercApertura());
        }
        else if(statoMG.isApertura()){
            holder.lblIconLogStato.setText(activity.getResources().getString(R.string.icon_mov));
            Functions.ColorIcon(activity, holder.lblIconLogStato, true);
            holder.lblIconLogStato.setTypeface(iconFont);
        }
        else{
            holder.lblIconLogStato.setText(activity.getResources().getString(R.string.icon_mov_ruotata));
            Functions.ColorIcon(activity, holder.lblIconLogStato, true);
            holder.lblIconLogStato.setTypeface(iconFont);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // stati must not be null here, since size() is called on it directly.
        return stati.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ConstraintLayout ly_log;
        TextView lblLogPersi,lblLogtime, lblIconLogStato, lblLogPerc;
        TextView lblIconLogPP, lblIconLogOPEN, lblIconLogCLOSE, lblIconLogPED, lblIconLogSTOP;
        TextView lblIconLogSWO1, lblIconLogSWC1, lblIconLogSWO2, lblIconLogSWC2;
        TextView lblIconLogPHO, lblIconLogPHC, lblIconLogBAR, lblIconLogBLOCK;
        TextView lblIconLogERR1, lblIconLogERR2, lblIconLogERR3, lblIconLogERR4, lblIconLogERR5, lblIconLogERR6, lblIconLogERR7, lblIconLogERR8, lblIconLogERR9, lblIconLogERR10, lblIconLogERR11, lblIconLogERR12;

        /**
         * As an inner class, the holder reads the adapter's activity to load its fonts and to
         * resolve resource names, so it can only be built through this adapter.
         */
        ViewHolder(View itemView) {
            super(itemView);

            Typeface fontA = Typeface.createFromAsset(activity.getAssets(), "fonts/fa_solid_900_2.ttf");
            Typeface fontB = Typeface.createFromAsset(activity.getAssets(),  "fonts/fa-regular-400.ttf");
            Typeface fontC = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextBold.ttf");
            Typeface fontD = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");

            ly_log =  itemView.findViewById(R.id.ly_log);
            lblLogPersi = itemView.findViewById(R.id.lblLogPersi);
            lblLogPerc = itemView.findViewById(R.id.lblLogPerc);
            lblLogtime = itemView.findViewById(R.id.lblLogTime);
            lblIconLogStato = itemView.findViewById(R.id.lblIconLogStato);
            lblIconLogPP = itemView.findViewById(R.id.lblIconLogPP);
            lblIconLogOPEN = itemView.findViewById(R.id.lblIconLogOPEN);
            lblIconLogCLOSE = itemView.findViewById(R.id.lblIconLogCLOSE);
            lblIconLogPED = itemView.findViewById(R.id.lblIconLogPED);
            lblIconLogSTOP = itemView.findViewById(R.id.lblIconLogSTOP);
            lblIconLogSWO1 = itemView.findViewById(R.id.lblIconLogSWO1);
            lblIconLogSWC1 = itemView.findViewById(R.id.lblIconLogSWC1);
            lblIconLogSWO2 = itemView.findViewById(R.id.lblIconLogSWO2);
            lblIconLogSWC2 = itemView.findViewById(R.id.lblIconLogSWC2);
            lblIconLogPHO = itemView.findViewById(R.id.lblIconLogPHO);
            lblIconLogPHC = itemView.findViewById(R.id.lblIconLogPHC);
            lblIconLogBAR = itemView.findViewById(R.id.lblIconLogBAR);
            lblIconLogBLOCK = itemView.findViewById(R.id.lblIconLogBLOCK);

            lblIconLogERR1 = itemView.findViewById(R.id.lblIconLogERR1);
            lblIconLogERR2 = itemView.findViewById(R.id.lblIconLogERR2);
            lblIconLogERR3 = itemView.findViewById(R.id.lblIconLogERR3);
            lblIconLogERR4 = itemView.findViewById(R.id.lblIconLogERR4);
            lblIconLogERR5 = itemView.findViewById(R.id.lblIconLogERR5);
            lblIconLogERR6 = itemView.findViewById(R.id.lblIconLogERR6);
            lblIconLogERR7 = itemView.findViewById(R.id.lblIconLogERR7);
            lblIconLogERR8 = itemView.findViewById(R.id.lblIconLogERR8);
            lblIconLogERR9 = itemView.findViewById(R.id.lblIconLogERR9);
            lblIconLogERR10= itemView.findViewById(R.id.lblIconLogERR10);
            lblIconLogERR11= itemView.findViewById(R.id.lblIconLogERR11);
            lblIconLogERR12= itemView.findViewById(R.id.lblIconLogERR12);

            // The whole row is the click target; onClick below forwards the click.
            itemView.setOnClickListener(this);

            // pick the font of each TextView from its resource id name
            List<View> listChild = Functions.getAllChildren(itemView);
            // Example: lblIconLogPP contains "Icon" and gets fontA, a name containing "Bold" gets
            // fontC, and lblLogTime gets fontD. Every TextView child needs a resource id that
            // getResourceEntryName can resolve.
            for (int i = 0; i < listChild.size(); i++) {
                Object child = listChild.get(i);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    String textViewID = activity.getResources().getResourceEntryName(tv.getId());
                    if (textViewID.contains("Icon"))
                        ((TextView) itemView.findViewById(tv.getId())).setTypeface(fontA);
                    else if (textViewID.contains("Bold"))
                        ((TextView) itemView.findViewById(tv.getId())).setTypeface(fontC);
                    else
                        ((TextView) itemView.findViewById(tv.getId())).setTypeface(fontD);
                }
            }
            // Must follow the loop: lblIconLogStato contains "Icon" and was given fontA there, and
            // this replaces it with fontB.
            lblIconLogStato.setTypeface(fontB);

        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped while no listener is set. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed or the data has changed
            // before layout, and the listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public StatoMG getItem(int id) {
        // id is a row position in the same list used for binding, so a position from onItemClick
        // gives the snapshot shown in that row.
        return stati.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any previous listener; passing null stops click forwarding, because onClick
        // checks for null.
        this.mClickListener = itemClickListener;
    }



    public interface ItemClickListener {
        /**
         * position is the adapter position passed on from ViewHolder.onClick.
         */
        void onItemClick(View view, int position);
    }

    public void updateList(List<StatoMG> stati) {
        // Swaps only the list reference; nothing here notifies RecyclerView, so the caller must
        // call a notify method for the rows to change.
        this.stati = stati;
    }
}
