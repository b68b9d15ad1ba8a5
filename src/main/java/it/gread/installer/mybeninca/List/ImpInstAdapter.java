/*
 * Shows a flat list that mixes plants and their installations in the raw_imp_inst row layout. A
 * row whose PLIN_IdLocal is negative stands for a plant and shows its name and address. Other rows
 * are installations, indented, with name, serial and a type label. Removing a row also asks
 * ImpInstActivity to delete the plant or installation it stands for.
 */
package it.gread.installer.mybeninca.List;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.ImpInstActivity;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class ImpInstAdapter extends ArrayAdapter<PlantWithInst> {

    ImpInstActivity mcon;
    List<PlantWithInst> insts;
    Typeface custom_font;
    Typeface bold;
    Resources res;
    TextView iconNextFuso;

    /**
     * Fonts are loaded once from assets; the list is kept as insts and also passed to
     * ArrayAdapter, and getItem and getPosition read insts directly.
     */
    public ImpInstAdapter(ImpInstActivity con, List<PlantWithInst> objects) {
        super(con, R.layout.raw_imp_inst, objects);
        mcon = con;
        insts = objects;
        this.custom_font = Typeface.createFromAsset(con.getAssets(), "fonts/AvenirNextRegular.ttf");
        this.bold = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextBold.ttf");

    }

    @Override
    public PlantWithInst getItem(int position) {
        return insts.get(position);
    }

    @Override
    public int getPosition(PlantWithInst object) {
        return insts.indexOf(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.raw_imp_inst, null);

            // Fonts are set only when a row is first inflated, chosen by each text view's resource
            // entry name: names containing Icon keep their font, names containing Bold get the
            // bold font, and all others get the regular font.
            for (View childView : Functions.getAllChildren(view)) {
                if (childView instanceof TextView) {
                    TextView textView = (TextView) childView;
                    String resourceName = mcon.getResources().getResourceEntryName(
                            textView.getId());
                    if (resourceName.contains("Icon")) {
                        continue;
                    } else if (resourceName.contains("Bold")){
                        TextView textViewBold = (TextView) view.findViewById(textView.getId());
                        textViewBold.setTypeface(bold);
                    }else {
                        TextView textViewNew = (TextView) view.findViewById(textView.getId());
                        textViewNew.setTypeface(custom_font);
                    }


                }
            }
        }
        PlantWithInst inst = getItem(position);

        TextView lblSopraBold = (TextView)view.findViewById(R.id.lblSopraBold);
        TextView lblSotto = (TextView)view.findViewById(R.id.lblSotto);
        TextView lblTipo = (TextView)view.findViewById(R.id.lblTipo);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lblSopraBold.getLayoutParams();

        // A negative installation id marks a plant-only row, with a left margin equal to the top
        // margin and no type label.
        if(inst.getPLIN_IdLocal() < 0){
            layoutParams.leftMargin = layoutParams.topMargin;
            lblSopraBold.setText(inst.getPLAN_Name());
            lblSotto.setText(inst.getPLAN_Address());
            lblTipo.setVisibility(View.GONE);

        }else{
            // Installations are indented to three times the top margin, e.g. a top margin of 8 px
            // gives a left margin of 24 px; deriving it from topMargin on every bind keeps
            // recycled rows from adding indent again.
            layoutParams.leftMargin = layoutParams.topMargin * 3;
            lblSopraBold.setText(inst.getPLIN_Name());
            // A null or empty serial shows the placeholder "SN: ---".
            lblSotto.setText(inst.getPLIN_Serial() != null && !inst.getPLIN_Serial().isEmpty() ? "SN: " + inst.getPLIN_Serial() : "SN: ---");

            // Type ids 1, 2 and 3 map to the hub, ProUP and not-connected labels; any other id
            // shows "---".
            if(inst.getPLIN_PLIT_Id() == 1){
                lblTipo.setText(mcon.getResources().getString(R.string.PlantList_tipoHub));
            }else if(inst.getPLIN_PLIT_Id() == 2){
                lblTipo.setText(mcon.getResources().getString(R.string.PlantList_tipoProUP));
            }else if(inst.getPLIN_PLIT_Id() == 3){
                lblTipo.setText(mcon.getResources().getString(R.string.PlantList_tipoNotConnected));
            }else {
                lblTipo.setText("---");
            }

            lblTipo.setVisibility(View.VISIBLE);

        }

        lblSopraBold.setLayoutParams(layoutParams);


        return view;
    }

    /**
     * Removes the row from the list and refreshes before calling the activity, which deletes by
     * plant id for plant rows and by installation id otherwise.
     */
    public void remove(int position) {
        PlantWithInst inst = getItem(position);
        insts.remove(position);
        notifyDataSetChanged();
        if(inst.getPLIN_IdLocal() < 0){
            mcon.deletePlant((inst.getPLAN_IdLocal()));
        }else{
            mcon.deleteInstallazione(inst.getPLIN_IdLocal());
        }
    }

}
