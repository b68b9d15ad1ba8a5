/*
 * Feeds a RecyclerView with one flat list that mixes group header rows and member rows, told apart
 * by the sign of ITGM_Id. Header rows of groups the user owns show two buttons. These open
 * GroupsActivity popups to update the group or add a user, passing the group's id. Member rows
 * show the username above a status line reading owner, active or waiting. Each ViewHolder sets its
 * row's fonts once, when it is created, so binding only changes texts, visibility and click
 * handlers.
 */
package it.gread.installer.shell.AdapterList;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.Activity.GroupsActivity;
import it.gread.installer.shell.Pojo.GroupMemberListItem;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class GroupANDMemberAdapter extends RecyclerView.Adapter<GroupANDMemberAdapter.ViewHolder> {

    GroupsActivity activity;
    Resources res;

    List<GroupMemberListItem> groups;
    Typeface bold,custom_font,icon;

    TextView iconNextFuso;

    public GroupANDMemberAdapter(GroupsActivity mactivity, List<GroupMemberListItem> grp) {
        activity = mactivity;
        groups = grp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout parameters, and RecyclerView attaches the row itself.
        View lineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_group_and_member, parent, false);

        return new ViewHolder(lineView,activity);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Both branches set the visibility of all five views, because RecyclerView reuses holders
        // and one bound as a header may next be bound as a member.
        final GroupMemberListItem item = groups.get(i);

        // A negative ITGM_Id marks a group header. Zero or any positive value is a member row.
        if(item.getITGM_Id()<0){
            // GRUPPO
            if(item.isITGM_IsOwner()){
                viewHolder.btnAddUSerIcon.setVisibility(View.VISIBLE);
                viewHolder.btnChangeGrpIcon.setVisibility(View.VISIBLE);

                // item is final, so each listener captures its own row's group id and name.
                // Rebinding a reused holder replaces both listeners.
                viewHolder.btnChangeGrpIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // POPUP AGGIORNA GRUPPO
                        activity.popUpPostGroup(item.getITGR_Id(),item.getITGR_Name());
                    }
                });

                viewHolder.btnAddUSerIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // POPUP AGGIUNGI USER
                        activity.popUpAddUSer(item.getITGR_Id());
                    }
                });
            }else{
                // INVISIBLE rather than GONE keeps the buttons' space, so the title sits in the
                // same place on every header.
                viewHolder.btnAddUSerIcon.setVisibility(View.INVISIBLE);
                viewHolder.btnChangeGrpIcon.setVisibility(View.INVISIBLE);
            }
            viewHolder.lblBold.setVisibility(View.VISIBLE);
            viewHolder.lblSopra.setVisibility(View.INVISIBLE);
            viewHolder.lblSotto.setVisibility(View.INVISIBLE);
            viewHolder.lblBold.setText(item.getITGR_Name());
        }else{
            // USER
            viewHolder.btnAddUSerIcon.setVisibility(View.INVISIBLE);
            viewHolder.btnChangeGrpIcon.setVisibility(View.INVISIBLE);
            viewHolder.lblBold.setVisibility(View.INVISIBLE);
            viewHolder.lblSopra.setVisibility(View.VISIBLE);
            viewHolder.lblSotto.setVisibility(View.VISIBLE);
            viewHolder.lblSopra.setText(item.getITAN_Username());

            // Owner status wins over the active flag. Otherwise only ITGM_IsActive equal to 1
            // reads as active, and any other value reads as waiting.
            if(item.isITGM_IsOwner()) viewHolder.lblSotto.setText(activity.getResources().getString(R.string.groupMemeber_state_owner));
            else{
                if(item.getITGM_IsActive()==1) viewHolder.lblSotto.setText(activity.getResources().getString(R.string.groupMemeber_state_active));
                else viewHolder.lblSotto.setText(activity.getResources().getString(R.string.groupMemeber_state_waiting));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (groups == null) return 0;
        return groups.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblBold,lblSopra,lblSotto;
        Button btnAddUSerIcon,btnChangeGrpIcon;
        public static Activity activity;


        ViewHolder(View mview,Activity mactivity) {
            super(mview);
            lblBold = mview.findViewById(R.id.lblBold);
            lblSopra = mview.findViewById(R.id.lblSopra);
            lblSotto = mview.findViewById(R.id.lblSottoItalic);
            btnAddUSerIcon = mview.findViewById(R.id.btnAddUserIcon);
            btnChangeGrpIcon = mview.findViewById(R.id.btnChangeGrpIcon);


            // Fonts are set here, once per holder, because the face depends only on each view's id
            // and not on the bound item.
            List<View> allViews = Functions.getAllChildren(mview);

            Typeface icon = Typeface.createFromAsset(mactivity.getAssets(), "fonts/fa_solid_900.ttf");
            Typeface bold = Typeface.createFromAsset(mactivity.getAssets(), "fonts/AvenirNextBold.ttf");
            Typeface AvenirRegular = Typeface.createFromAsset(mactivity.getAssets(), "fonts/AvenirNextRegular.ttf");
            Typeface AvenirItalic = Typeface.createFromAsset(mactivity.getAssets(), "fonts/avenirnextitalic.ttf");

            // pick the font from the resource entry name of each text view
            for (int j =0; j<allViews.size();j++) {
                Object obj= allViews.get(j);
                if (obj instanceof TextView) {
                    TextView tv = (TextView) obj;
                    // The entry name is the id's name in the layout, e.g. lblSottoItalic. Every
                    // TextView in the row needs an id, buttons included since Button is a
                    // TextView, because getResourceEntryName throws for an id it cannot resolve.
                    String name = mactivity.getResources().getResourceEntryName(tv.getId());
                    // The checks run in order, so a name containing both Icon and Bold gets the
                    // icon font. For example, btnAddUserIcon gets fa_solid_900, lblBold gets the
                    // bold face, and lblSopra matches none and gets the regular face.
                    if (name.contains("Icon")) {
                        TextView tmpTV =  mview.findViewById(tv.getId());
                        tmpTV.setTypeface(icon);
                    } else if(name.contains("Bold")){
                        TextView tmpTV = mview.findViewById(tv.getId());
                        tmpTV.setTypeface(bold);
                    } else if(name.contains("Italic")){
                        TextView tmpTV = mview.findViewById(tv.getId());
                        tmpTV.setTypeface(AvenirItalic);
                    } else{
                        TextView tmpTV = mview.findViewById(tv.getId());
                        tmpTV.setTypeface(AvenirRegular);
                    }
                }
            }
            // Stores the holder as the row view's tag, so code holding only the view can reach its
            // fields.
            itemView.setTag(this);
        }
    }
}
