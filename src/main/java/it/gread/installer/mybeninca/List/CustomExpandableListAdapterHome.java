/*
 * Backs an ExpandableListView whose groups follow the order of a list of (serial, name) pairs and
 * whose children are the devices of the hub that the serial keys in a map. Both collections are
 * held by reference and swapped by updateAdapter, and group and child ids are plain positions.
 * Each row is drawn from its DispoObj: the category picks the icon text, and the open/close state
 * picks blinking or a steady colour through Home.blinkIcon and Functions.ColorIcon. The settings
 * click picks one of three screens by hub kind and device type, passing the device's position, id
 * and hub serial.
 */
package it.gread.installer.mybeninca.List;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.Home;
import it.gread.installer.mybeninca.Activity.MiniGW.MGDeviceActivity;
import it.gread.installer.mybeninca.Activity.Settings433;
import it.gread.installer.mybeninca.Activity.Settings868;
import it.gread.installer.mybeninca.Pojo.DispoObj;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Utils.Functions;

import java.util.HashMap;
import java.util.List;

/**
 * Hubs as groups, titled by hub name, and their devices as children. A child shows the device's
 * category icon coloured by its state (blinking while it moves), its name, and a settings icon
 * that opens the device's settings screen under request code 11, after which Home reloads.
 */
public class CustomExpandableListAdapterHome extends BaseExpandableListAdapter {
    /**
     * Font Awesome face for the settings icon, the hub icon and the expand indicator.
     */
    Typeface icon;
    /**
     * Face whose glyphs draw the device category icons.
     */
    Typeface iconFont;
    Typeface custom_font;
    private Home context;
    /**
     * Group order; first is the hub serial used as the map key and second the name shown as the
     * title.
     */
    private List<Pair<String, String>> expandableListTitle;
    /**
     * Hubs keyed by serial; a title without a hub here gives an empty group.
     */
    private HashMap<String, HubObj> expandableListDetail;

    public CustomExpandableListAdapterHome(Home context, List<Pair<String, String>> expandableListTitle,
                                           HashMap<String, HubObj> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.icon = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconFont.ttf");
        this.custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextRegular.ttf");
    }

    /**
     * Only swaps the references; the caller notifies the list.
     */
    public void updateAdapter(List<Pair<String, String>> expandableListTitle,
                              HashMap<String, HubObj> expandableListDetail) {
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    /**
     * Returns null when no hub is stored under the group's serial, which getChildrenCount turns
     * into zero children.
     */
    private List<DispoObj> getDevices(int listPosition) {
        HubObj hub = expandableListDetail.get(expandableListTitle.get(listPosition).first);
        return hub == null ? null : hub.getDispositivi();
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return getDevices(listPosition).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are positions, so they change whenever the device list changes, and hasStableIds
        // reports false accordingly.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The hub is read beside the device because the click handler needs its kind and serial.
        final DispoObj device = (DispoObj) getChild(listPosition, expandedListPosition);
        final HubObj hub = expandableListDetail.get(expandableListTitle.get(listPosition).first);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated without a parent and reused when the list passes one back.
            convertView = layoutInflater.inflate(R.layout.list_item_home, null);
        }
        TextView iconStateDisp = (TextView) convertView.findViewById(R.id.iconStateDisp);
        TextView lblNomeDisp = (TextView) convertView.findViewById(R.id.lblNomeDisp);
        TextView iconOption = (TextView) convertView.findViewById(R.id.iconOption);

        iconStateDisp.setTypeface(iconFont);
        lblNomeDisp.setTypeface(custom_font);
        iconOption.setTypeface(icon);

        // The category is an index into this array; a category outside it leaves the icon text
        // unchanged.
        String[] categoryIcons = context.getResources().getStringArray(R.array.device_categories_icons);
        if (device.getCategory() >= 0 && device.getCategory() < categoryIcons.length)
            iconStateDisp.setText(categoryIcons[device.getCategory()]);
        lblNomeDisp.setText(device.getName());

        int state = device.getStateOpenClose();
        if (state == Constants.StatesDevice.STATE_OPENING || state == Constants.StatesDevice.STATE_CLOSING) {
            // While a device is opening or closing, Home blinks the icon, keyed by the device id.
            context.blinkIcon(iconStateDisp, device.getIdDevice(), false, false);
        } else {
            boolean open = state == Constants.StatesDevice.STATE_OPEN;
            // Stops a blink left from an earlier moving state, ending on the current colour.
            context.blinkIcon(iconStateDisp, device.getIdDevice(), true, open);
            // Receives whether the state is STATE_OPEN; every other state, unknown included,
            // passes false.
            Functions.ColorIcon(context, iconStateDisp, open);
        }

        iconOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // A hub whose isMG() is true always gets MGDeviceActivity; otherwise 433 devices
                // get Settings433 and every other type gets Settings868, which also needs the
                // channel.
                if (hub.isMG()) {
                    intent = new Intent(context, MGDeviceActivity.class);
                } else if (device.getType() == Constants.TYPE_433) {
                    intent = new Intent(context, Settings433.class);
                } else {
                    intent = new Intent(context, Settings868.class);
                    intent.putExtra("EXTRA_SESSION_CANALE", device.getCanale());
                }
                // The child position, device id and hub serial let the opened screen find this
                // device again.
                intent.putExtra("EXTRA_SESSION_EXPLISTPOS", expandedListPosition);
                intent.putExtra("EXTRA_SESSION_DEVID", device.getIdDevice());
                intent.putExtra("EXTRA_SESSION_SERIALHUB", hub.getSerial());
                // Started from Home with request code 11, so Home's result handler sees the
                // return.
                context.startActivityForResult(intent, 11);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        List<DispoObj> devices = getDevices(listPosition);
        // Zero when the group's hub is missing, so the list asks for no children of that group.
        return devices == null ? 0 : devices.size();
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
        Pair<String, String> title = expandableListTitle.get(listPosition);
        HubObj hub = expandableListDetail.get(title.first);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        TextView iconHub = (TextView) convertView.findViewById(R.id.iconWifi);
        TextView txtIndicator = (TextView) convertView.findViewById(R.id.iconIndicator);

        // A downward chevron while expanded, the next arrow while collapsed.
        if (isExpanded) {
            txtIndicator.setText(R.string.icon_fa_chevron_down);
        } else {
            txtIndicator.setText(R.string.icon_next);
        }

        String[] hubIcons = context.getResources().getStringArray(R.array.hub_categories_icons);
        // A missing hub, or an icon index outside the array, leaves the hub icon unchanged.
        if (hub != null && hub.getIconHub() >= 0 && hub.getIconHub() < hubIcons.length)
            iconHub.setText(hubIcons[hub.getIconHub()]);

        listTitleTextView.setTypeface(custom_font);
        // A hub without a name is shown by its serial.
        listTitleTextView.setText(title.second != null && !title.second.isEmpty() ? title.second : title.first);
        iconHub.setTypeface(icon);
        txtIndicator.setTypeface(icon);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Children are selectable so that the list delivers child clicks.
        return true;
    }
}
