/*
 * Binds a list of mode titles and a map from each title to its detail strings into an expandable
 * list for the Modality screen. Each group row shows a title and an open/closed chevron, and each
 * child row shows one detail string with a confirm button. Both view methods reuse the row view
 * the list hands back and rebind every field on it. Children are found by looking up the group's
 * title in the map, so every title needs an entry there or getChild and getChildrenCount throw a
 * NullPointerException.
 */
package it.gread.installer.mybeninca.List;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.Fuso;
import it.gread.installer.mybeninca.Activity.Modality;

import java.util.HashMap;
import java.util.List;

/**
 * One group per operating mode, with one child holding the mode's description and a confirm
 * button. Confirming a mode goes on to the time zone choice (Fuso) under request code 7, whose
 * result Modality passes back up.
 */
public class CustomExpandableListAdapterModalita extends BaseExpandableListAdapter {
    /**
     * Font Awesome typeface, used only so the group indicator's string resource shows as an icon
     * glyph; custom_font is used for all the plain text.
     */
    Typeface icon;
    Typeface custom_font;
    /**
     * Kept as Modality rather than a plain Context so the confirm button can start the next screen
     * for a result, which comes back to this same activity.
     */
    private Modality context;
    private List<String> expandableListTitle;
    private HashMap<String, List<String>> expandableListDetail;

    public CustomExpandableListAdapterModalita(Modality context, List<String> expandableListTitle,
                                               HashMap<String, List<String>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        // Both fonts are loaded once per adapter from the app's assets rather than once per row.
        this.icon = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextRegular.ttf");
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Looks up the group's title first and then the detail list for that title. A title
        // missing from the map gives a null list here.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // The id is only the child's position, so ids repeat across groups; hasStableIds returning
        // false tells the list not to rely on them.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String text = (String) getChild(listPosition, expandedListPosition);
        // A recycled view is reused as it is, so everything below is set again on every bind.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so any layout parameters on the XML root are dropped.
            convertView = layoutInflater.inflate(R.layout.list_item_modalita, null);
        }
        TextView textMod = (TextView) convertView.findViewById(R.id.textMod);
        textMod.setTypeface(custom_font);
        textMod.setText(text);

        TextView txtConfirmMod = (TextView) convertView.findViewById(R.id.txtConfirmMod);
        txtConfirmMod.setTypeface(custom_font);
        // A new listener is attached on each bind. It uses neither the text nor the positions, so
        // every mode's button starts Fuso with the same bare intent.
        txtConfirmMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Fuso.class);
                context.startActivityForResult(intent, 7);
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

        // The chevron text comes from a string resource and is drawn with the icon font, set
        // below, so it renders as a glyph.
        if (isExpanded) {
            txtIndicator.setText(R.string.icon_fa_chevron_down);
        } else {
            txtIndicator.setText(R.string.icon_next);
        }
        // The Wi-Fi icon in the shared group layout is not used in this list.
        iconGroup.setVisibility(View.GONE);

        listTitleTextView.setTypeface(custom_font);
        listTitleTextView.setText(title);
        txtIndicator.setTypeface(icon);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Returning true lets taps on child rows be delivered.
        return true;
    }
}
