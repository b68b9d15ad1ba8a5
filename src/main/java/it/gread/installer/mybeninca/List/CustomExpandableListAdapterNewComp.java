/*
 * Binds the list of things that can be added into an expandable list for NewCompExpList. Each
 * group row shows a title and a chevron. Each child row shows a detail string and a button whose
 * label and enabled state depend on the group's position and on the addDisabled and isMg flags.
 * Binding a group row also hides the activity's loading panel. Children are found through the
 * group's title, so every title needs an entry in the detail map.
 */
package it.gread.installer.mybeninca.List;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.NewCompExpList;

import java.util.HashMap;
import java.util.List;

/**
 * One group per thing that can be added (hub, ProUp, then the device kinds), each with one child
 * holding its description and a button. The button runs NewCompExpList.doAction for the group
 * position: "connect" for the hub and ProUp groups, "confirm" for the device groups, which stay
 * disabled while addDisabled is set (never for an MG hub).
 */
public class CustomExpandableListAdapterNewComp extends BaseExpandableListAdapter {
    Typeface icon;
    Typeface custom_font;
    /**
     * Kept as NewCompExpList so the child buttons can call doAction and group binding can find the
     * activity's loading panel.
     */
    private NewCompExpList context;
    private List<String> expandableListTitle;
    private HashMap<String, List<String>> expandableListDetail;
    /**
     * Read on every bind, so a change shows from the next redraw of the list.
     */
    public boolean addDisabled;
    /**
     * Fixed at construction. When it is true, every button is enabled whatever addDisabled says.
     */
    private boolean isMg;

    public CustomExpandableListAdapterNewComp(NewCompExpList context, List<String> expandableListTitle,
                                              HashMap<String, List<String>> expandableListDetail,
                                              Boolean addDisabled, boolean isMg) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        // Guards against unboxing a null Boolean: null and false both leave adding enabled.
        this.addDisabled = addDisabled != null && addDisabled;
        this.isMg = isMg;
        this.icon = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextRegular.ttf");
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String text = (String) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the mode list's child layout, so the same view ids are looked up below.
            convertView = layoutInflater.inflate(R.layout.list_item_modalita, null);
        }
        TextView textMod = (TextView) convertView.findViewById(R.id.textMod);
        textMod.setTypeface(custom_font);
        textMod.setText(text);

        TextView txtConfirm = (TextView) convertView.findViewById(R.id.txtConfirmMod);
        txtConfirm.setTypeface(custom_font);
        // Matched by position rather than by title, so the order of the title list has to agree
        // with NewCompExpList's POSHUB and POSPROUP constants.
        boolean isConnect = listPosition == NewCompExpList.POSHUB || listPosition == NewCompExpList.POSPROUP;
        txtConfirm.setText(isConnect ? R.string.newcomp_btn_connect : R.string.newcomp_btn_Conferma);

        // Example: for a device group with addDisabled true and isMg false, this gives false, so
        // the button is disabled and drawn at 40% opacity. With isMg true, the same group is
        // enabled. The hub and ProUp groups are always enabled.
        boolean enabled = isConnect || isMg || !addDisabled;
        txtConfirm.setEnabled(enabled);
        // setEnabled stops the button's clicks and the alpha value gives the dimmed look. Both are
        // set on every bind, so a recycled row never keeps the previous row's state.
        txtConfirm.setAlpha(enabled ? 1f : 0.4f);
        // The listener is attached even when the button is disabled; a disabled view does not
        // deliver the click.
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listPosition is final so this listener can use it. The activity decides what to
                // do from the group's position alone.
                context.doAction(listPosition);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String title = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        TextView iconGroup = (TextView) convertView.findViewById(R.id.iconWifi);
        TextView txtIndicator = (TextView) convertView.findViewById(R.id.iconIndicator);

        if (isExpanded) {
            txtIndicator.setText(R.string.icon_fa_chevron_down);
        } else {
            txtIndicator.setText(R.string.icon_next);
        }
        iconGroup.setVisibility(View.GONE);

        listTitleTextView.setTypeface(custom_font);
        listTitleTextView.setText(title);
        txtIndicator.setTypeface(icon);

        // NewCompExpList shows the loading panel on a group tap; the list redraws its groups once
        // the group has opened or closed, so the panel goes away here.
        View loadingPanel = context.findViewById(R.id.loadingPanel);
        if (loadingPanel != null) loadingPanel.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are plain positions.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
