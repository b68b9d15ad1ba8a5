/*
 * Shows the contacts screen. Each TextView under the contacts layout gets a font picked from its
 * resource id name, then the custom action bar gets its title and back icon, and a country text is
 * taken from a string array. Opening this screen also sets the shared global seat value to France,
 * and any code that reads ConstantsGlobal.sede afterwards will see that value.
 */
package it.gread.installer.mybeninca.Activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.util.List;

public class ContactsActivity extends AppCompatActivity {

    TextView lblAction;
    TextView backicon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        View vi = findViewById(R.id.lyContacs);

        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900.ttf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        List<View> children = Functions.getAllChildren(vi);
        for (int i = 0; i < children.size(); i++) {
            View v = children.get(i);
            if (v instanceof TextView) {
                TextView view = (TextView) v;
                // The font follows the view's id name: a name containing Icon gets the solid icon
                // font, otherwise one containing Bold gets the bold font, and anything else gets
                // the regular one. Icon is checked first, so an id such as txtIconBold gets the
                // icon font.
                String name = getResources().getResourceEntryName(view.getId());
                if (name.contains("Icon"))
                    ((TextView) vi.findViewById(view.getId())).setTypeface(font);
                else if (name.contains("Bold"))
                    ((TextView) vi.findViewById(view.getId())).setTypeface(bold);
                else
                    ((TextView) vi.findViewById(view.getId())).setTypeface(regular);
            }
        }


        init();
    }


    /**
     * INIZIALIZZAZIONE
     */
    private void init() {
        // Must run first, because it assigns lblAction, which the next line uses.
        setupToolbar();
        lblAction.setText(this.getString(R.string.contatti_title));
        backicon = findViewById(R.id.back);
        Typeface fontFamily = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(fontFamily);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        backicon.setTypeface(font);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ConstantsGlobal.sede = "France";
        // The position of France in the global sedi list selects the matching entry of
        // contatti_info1, so both must list the countries in the same order.
        int index = ConstantsGlobal.sedi.indexOf(ConstantsGlobal.sede);
        TextView txtNazione = findViewById(R.id.txtNazione);

        txtNazione.setText(getResources().getStringArray(R.array.contatti_info1)[index]);
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The custom view replaces the standard title area, and its action_bar_title view is
        // looked up at the end of this method.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);
        lblAction = findViewById(R.id.action_bar_title);

    }

}
