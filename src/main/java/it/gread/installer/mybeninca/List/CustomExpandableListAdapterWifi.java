/*
 * Binds an expandable list where each group row shows a network title and each child row is a form
 * for that network: a security spinner, a password field and a confirm button. The child value is
 * parsed as an integer security level. Level 0 hides the password rows and lets confirm proceed
 * without a password. On confirm the adapter either opens the demo screen or stores password and
 * level in the static MGMySocket.configurationsMgw and starts MGConfigActivity. Titles and
 * children come from the list and map given to the constructor or updateAdapter, with child lists
 * keyed by title.
 */
package it.gread.installer.mybeninca.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.MGConfigActivity;
import it.gread.installer.mybeninca.Activity.Modality;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.util.HashMap;
import java.util.List;

public class CustomExpandableListAdapterWifi extends BaseExpandableListAdapter {
    /**
     * Icon font for the glyph text views (password, arrow and group icons); custom_font is the
     * regular font for labels, input and spinner entries.
     */
    Typeface icon;
    Typeface custom_font;
    private Context context;
    private List<String> expandableListTitle;
    private HashMap<String, List<String>> expandableListDetail;
    Resources res;
    /**
     * Security level of the child row bound most recently, written by getChildView on each bind
     * and copied into rowSec for that row's listeners.
     */
    private int intSec =0;

    /**
     * Both fonts are loaded from assets once here, so each row bind only applies them; the title
     * list and detail map are held by reference.
     */
    public CustomExpandableListAdapterWifi(Context context, List<String> expandableListTitle,
                                           HashMap<String, List<String>> expandableListDetail ) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.icon = Typeface.createFromAsset(context.getAssets(),  "fonts/fontawesome-webfont.ttf");
        this.custom_font = Typeface.createFromAsset(this.context.getAssets(), "fonts/AvenirNextRegular.ttf");
        res = context.getResources();
    }

    /**
     * Swaps the backing data without notifying the list; callers must call notifyDataSetChanged
     * for the views to refresh.
     */
    public void updateAdapter(List<String> expandableListTitle,
                              HashMap<String, List<String>> expandableListDetail){
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    /**
     * Looks up the group's title, then that title's child list in the map; a title with no map
     * entry makes the lookup throw.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    /**
     * Ids are only the child's position; hasStableIds returns false, so the list does not rely on
     * them across data changes.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child value is expected to hold a number, for example "0" hides the password rows
        // and any other number shows them.
        Object security = getChild(listPosition, expandedListPosition);
        try {
            intSec = Integer.valueOf(security.toString());
        }catch (Exception e){
            if (ConstantsGlobal._LOG)Log.d("beninca-wifi", e.toString());
        }
        // Captured as a final local so the click and spinner listeners below see this row's level,
        // not whatever intSec holds when they fire later.
        final int rowSec = intSec;

        // Rows are recycled: a non-null convertView is reused, and every view below is re-fetched
        // and reset.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_wifi, null);
        }
        final Spinner spinnerSic = (Spinner) convertView.findViewById(R.id.spinnerSic);

        final TextView txVPwd = convertView.findViewById(R.id.txVPwd);
        txVPwd.setTypeface(icon);

        final TextView iconPWD = convertView.findViewById(R.id.iconPWD);
        iconPWD.setTypeface(icon);

        final TextView arrowSpinnerSic = convertView.findViewById(R.id.arrowSpinnerSic);
        arrowSpinnerSic.setTypeface(icon);

        final TextView txtConfirm = (TextView) convertView.findViewById(R.id.txtConfirm);
        txtConfirm.setTypeface(custom_font);

        /*ocultar barra de contraseña*/

        final LinearLayout lyPwd = convertView.findViewById(R.id.lyPwd);
        final LinearLayout lyRowPwd = convertView.findViewById(R.id.lyRowPwd);

        // Initial visibility: level 0 hides both password layouts, any other level shows them.
        if(intSec == 0){
            hidePwd(lyPwd, lyRowPwd);

        }else{
            showPwd(lyPwd, lyRowPwd);
        }

        final EditText expandedListTextView = (EditText) convertView.findViewById(R.id.expandedListItem);
        final TextInputLayout txInput = (TextInputLayout) convertView.findViewById(R.id.TextInput);
        // Clears the error and text left over from a recycled row, so each network starts with an
        // empty password.
        expandedListTextView.setError(null);
        expandedListTextView.setText("");
        expandedListTextView.setTypeface(custom_font);
        // beforeTextChanged clears the error and turns the visibility toggle back on after
        // validateInput has turned it off.
        expandedListTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                expandedListTextView.setError(null);
                txInput.setPasswordVisibilityToggleEnabled(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open networks skip validation; otherwise an empty password stops here with an
                // error shown on the field.
                if (rowSec == 0 || validateInput(expandedListTextView, txInput)) {
                    // In demo mode nothing is stored: the Modality screen is opened for a result
                    // with request code 7.
                    if (ConstantsGlobal.demo) {
                        Intent intent = new Intent(context, Modality.class);
                        ((Activity) context).startActivityForResult(intent, 7);
                    } else {
                        // Password and level are written to the static configuration object before
                        // MGConfigActivity is started.
                        MGMySocket.configurationsMgw.wifiPwd = expandedListTextView.getText().toString();
                        MGMySocket.configurationsMgw.wifiSecurity = rowSec;
                        Intent intUSB = new Intent(context, MGConfigActivity.class);
                        ((Activity)context).startActivity(intUSB);
                    }
                }
            }
        });

        // Spinner entries come from the wifi_security string array; both the closed view and the
        // dropdown views get custom_font.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(convertView.getContext(),
                android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.wifi_security)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                ((TextView) convertView).setTypeface(custom_font);
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                convertView = super.getDropDownView(position, convertView, parent);
                ((TextView) convertView).setTypeface(custom_font);
                return convertView;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSic.setAdapter(dataAdapter);
        // Picking an entry only toggles password visibility; the chosen position is not stored and
        // does not change rowSec, which the confirm click uses.
        spinnerSic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {

                // Position 0 hides the password rows only for an open network, matching intSec == 0 above.
                if (pos == 0 && rowSec == 0) {
                    hidePwd(lyPwd, lyRowPwd);
                } else {
                    showPwd(lyPwd, lyRowPwd);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each bind resets the spinner to its first entry.
        spinnerSic.setSelection(0);

        return convertView;
    }

    private void showPwd(LinearLayout lyPwd, LinearLayout lyRowPwd){
        lyPwd.setVisibility(View.VISIBLE);
        lyRowPwd.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes both layouts from the row's measurement, so hidden password rows take no space.
     */
    private void hidePwd(LinearLayout lyPwd, LinearLayout lyRowPwd){
        lyPwd.setVisibility(View.GONE);
        lyRowPwd.setVisibility(View.GONE);
    }

    /**
     * Same title-then-map lookup as getChild; a title missing from the map throws.
     */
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

    /**
     * Group rows use the list_group layout; the indicator glyph is chevron-down when expanded and
     * the next icon when collapsed.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Object ob = getGroup(listPosition);
        // Group values are the titles themselves, so the cast to String holds for this adapter's
        // data.
        String ssid = (String) getGroup(listPosition);


        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        final TextView iconwifi = (TextView) convertView
                .findViewById(R.id.iconWifi);
        final TextView txtIndicator = (TextView) convertView
                .findViewById(R.id.iconIndicator);

        if (isExpanded ) {
            txtIndicator.setText(R.string.icon_fa_chevron_down);
        }else{
            txtIndicator.setText(R.string.icon_next);
        }

        listTitleTextView.setTypeface(custom_font);
        listTitleTextView.setText(ssid);

        iconwifi.setTypeface(icon);
        txtIndicator.setTypeface(icon);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Returns false for null or empty text, showing the errorEmpty message and disabling the
     * password toggle; the text watcher re-enables the toggle on the next edit.
     */
    private boolean validateInput(EditText txet, TextInputLayout txInput) {
        if (txet.getText() == null || txet.getText().toString().isEmpty()) {
            txet.setError(res.getString(R.string.errorEmpty));
            txInput.setPasswordVisibilityToggleEnabled(false);
            return false;
        } else {
            return true;
        }
    }
}
