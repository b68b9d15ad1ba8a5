/*
 * Shows the current user's groups and their members in one list, and lets the user add or rename
 * groups, add members and delete groups or members through a web service. Each request is started
 * on ThreadGenealWebApi with a code: 1 for the list GET in getGruppi, 2 for every POST or DELETE.
 * resApi branches on those same two codes. A code 1 reply replaces listGroupANDMenbers, and
 * loadlist installs a fresh adapter; a successful code 2 reply calls getGruppi again, so every
 * change ends in a full reload. The list is fetched in onResume, so it reloads each time the
 * screen comes back to the foreground, and the loading overlay shown before each request is hidden
 * as soon as resApi runs.
 */
package it.gread.installer.shell.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.SwipeHelper;
import it.gread.installer.shell.AdapterList.GroupANDMemberAdapter;
import it.gread.installer.shell.Pojo.GroupMemberListItem;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.CustomTFSpan;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Validation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class
GroupsActivity extends BaseActivity {

    /**
     * Self reference for the anonymous listeners and runnables below, where this would mean the
     * inner object; it is set in onCreate before any of them can run.
     */
    GroupsActivity activity;
    RecyclerView listGrdMbr;
    TextView iconBack, lblAction, txPlus;
    Typeface icon;
    Typeface custom_font,custom_font_bold;
    // gestione swipe list
    SwipeHelper swipeHelper;
    // lista gruppi e membri
    GroupANDMemberAdapter adapter;
    /**
     * Flat list mixing group rows (ITGM_Id below zero) and member rows. The swipe handler indexes
     * it by row position, so it must be the same list the adapter on screen was built from.
     */
    List<GroupMemberListItem> listGroupANDMenbers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        activity = this;
        // The layout must already be set, because both setup methods look up views by id.
        setUpGui();
        setUpListView();
    }
    private void setUpGui() {
        custom_font = Typeface.createFromAsset(getAssets(),  "fonts/AvenirNextRegular.ttf");
        custom_font_bold= Typeface.createFromAsset(getAssets(),  "fonts/AvenirNextBold.ttf");
        this.icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface noemal_font_bold = Typeface.createFromAsset(getAssets(),  "fonts/AvenirNextBold.ttf");
        // Actionbar
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar);
        ab.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.title_activity_gruppi));
        // icone
        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.VISIBLE);
        txPlus.setText(getResources().getString(R.string.icon_fa_plus));
        txPlus.setTypeface(icon);
        txPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 opens the dialog in add mode with an empty name, and that -1 is also
                // sent as groupId.
                popUpPostGroup(-1, "");//aggiungi gruppo
            }
        });
        iconBack = (TextView) findViewById(R.id.back);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lblAction.setTypeface(custom_font);
        iconBack.setTypeface(icon);

        View rootView = findViewById(R.id.ly_lyGroups);
        List <View> allChildView = Functions.getAllChildren(rootView);
        // Picks a font for every TextView under ly_lyGroups from its resource entry name. "icon"
        // is matched in any case and checked first; "Bold" is matched only with a capital B. For
        // example, iconTrash gets the icon font, lblBoldTitle gets the bold font, and lblbold gets
        // the regular font.
        for(int i=0; i<allChildView.size(); i++){
            Object elementView =  allChildView.get(i);
            if(elementView instanceof TextView){
                TextView txElement =  ((TextView) elementView);
                String idResource = getResources().getResourceEntryName(txElement.getId());
                if(idResource.toLowerCase().contains("icon")){
                    ((TextView) (rootView.findViewById(txElement.getId())) ).setTypeface(icon);
                }else if(idResource.contains("Bold")){

                    ((TextView) (rootView.findViewById(txElement.getId())) ).setTypeface(noemal_font_bold);
                }else {
                    ((TextView) (rootView.findViewById(txElement.getId())) ).setTypeface(custom_font);
                }
            }
        }

    }
    // imposta lista
    private void setUpListView(){
        listGrdMbr = (RecyclerView) findViewById(R.id.lv_GrpAndMbr);
        // Gives each row the swipe helper asks about a single red trash button, whose click runs
        // the permission checks and then the delete request.
        swipeHelper = new SwipeHelper(this,listGrdMbr) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(activity,  getResources().getString(R.string.icon_fa_trash), 0, Color.parseColor("#FF3C30"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                SwipeHelper.setswipedPos(-1);
                                // pos is a row position, used directly as an index into
                                // listGroupANDMenbers.
                                GroupMemberListItem itemSelected = listGroupANDMenbers.get(pos);
                                // A negative ITGM_Id marks a group row, and only its owner may
                                // delete the group. Any other row is a member row, checked in the
                                // else branch.
                                if(itemSelected.getITGM_Id()< 0){
                                    if(!itemSelected.isITGM_IsOwner()){
                                        Functions.sendToastError(activity, getResources().getString(R.string.deleteGroup_errorNoPermission));
                                        // Nothing is deleted here; the list is refreshed before
                                        // returning so the rows are redrawn.
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                }else{
                                    // Removing your own membership needs no further check. To
                                    // remove someone else, the group row with the same ITGR_Id
                                    // must be owned. For example, if the user swipes a member with
                                    // ITAN_Id 9 in group 3 and group 3's row has IsOwner false,
                                    // the delete is refused.
                                    if(itemSelected.getITGM_ITAN_Id()!= ConstantsGlobal.userId){
                                        // solo il proprietario del gruppo puo' rimuovere altri membri
                                        for (int i = 0 ; i< listGroupANDMenbers.size();i++){
                                            if(listGroupANDMenbers.get(i).getITGM_Id() < 0 && listGroupANDMenbers.get(i).getITGR_Id() == itemSelected.getITGR_Id() && ! listGroupANDMenbers.get(i).isITGM_IsOwner()){
                                                Functions.sendToastError(activity, getResources().getString(R.string.deleteGroupMember_errorNoPermission));
                                                adapter.notifyDataSetChanged();
                                                return;
                                            }
                                        }
                                    }
                                }

                                // Group rows are deleted by group id and member rows by membership
                                // id. A group row with ITGR_Id 7 gives uri_DeleteGroup?key=7; a
                                // member row with ITGM_Id 42 gives uri_DeleteGroupMember?key=42.
                                String url = itemSelected.getITGM_Id()<0 ? activity.getResources().getString(R.string.uriWebService)+activity.getResources().getString(R.string.uri_DeleteGroup)+"?key="+itemSelected.getITGR_Id() :  activity.getResources().getString(R.string.uriWebService)+activity.getResources().getString(R.string.uri_DeleteGroupMember)+"?key="+itemSelected.getITGM_Id();
                                new ThreadGenealWebApi(activity,url,null, 2,"DELETE").start();
                                // Code 2 means resApi reloads the whole list when the delete
                                // succeeds.
                                showloading();
                            }
                        }
                ));
            }
        };

    }
    // chiamta gruppi
    public void getGruppi ( ){
        showloading();
        // The list field keeps the old list, the one the adapter shows, until the response
        // replaces it and loadlist installs a new adapter.
        if (listGroupANDMenbers == null) listGroupANDMenbers = new ArrayList<GroupMemberListItem>();
        String url = activity.getResources().getString(R.string.uriWebService)+activity.getResources().getString(R.string.uri_GetGroGupList);
        // Code 1 makes resApi parse the reply as the full group and member list.
        new ThreadGenealWebApi(activity,url,null, 1,"GET").start();
    }
    // setta lista
    public void loadlist(){
        // The adapter is built on a worker thread, while the RecyclerView is touched only inside
        // runOnUiThread. If the constructor throws, the exception is swallowed and the previous
        // adapter stays on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // crea e riempi adpter lista
                    adapter = new GroupANDMemberAdapter(activity,listGroupANDMenbers);
                    // imposta la lista
                    GroupsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A GridLayoutManager with one span lays the rows out in a single
                            // column.
                            listGrdMbr.setLayoutManager(new GridLayoutManager(activity, 1));
                            listGrdMbr.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public void popUpPostGroup(final long idGorup,final String nameGroup){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // get alert_textbox.xml view
                    LayoutInflater li = LayoutInflater.from(activity);
                    View promptsView = li.inflate(R.layout.alert_textbox, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    // set alert_textbox.xml to alertdialog builder
                    alertDialogBuilder.setView(promptsView);
                    final EditText email = (EditText) promptsView.findViewById(R.id.txtTesto);
                    email.setHint(GroupsActivity.this.getResources().getString(R.string.addGroup_txEdit_NameHint));
                    email.setTypeface(custom_font);

                    String msgTitle = "";
                    // A negative id means a new group; otherwise the dialog is titled for editing
                    // and the field is prefilled with the current name.
                    if(idGorup<0){
                         msgTitle = GroupsActivity.this.getResources().getString(R.string.title_dialog_addGroup);
                    }else{
                        msgTitle = GroupsActivity.this.getResources().getString(R.string.title_dialog_editGroup);
                        email.setText(nameGroup);
                    }

                    CustomTFSpan tfSpanTitle = new CustomTFSpan(custom_font);
                    SpannableString tvTitle = new SpannableString(msgTitle);
                    // Applies custom_font to every character of the title, from 0 to its length.
                    tvTitle.setSpan(tfSpanTitle,0,tvTitle.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        // Left empty on purpose: the real OK handler is attached
                                        // to the button after show().
                                        public void onClick(DialogInterface dialog,int id) {
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            dialog.cancel();
                                        }
                                    }).setTitle(tvTitle);
                    // create alert dialog
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                    // The dialog's buttons can only be fetched after show(). Replacing the OK
                    // button's click listener stops the automatic dismiss, so the dialog stays
                    // open when validation fails.
                    Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    okButton.setTypeface(custom_font);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String stringEmail = email.getText().toString();
                            if(stringEmail.isEmpty()){
                                String msgErrore = GroupsActivity.this.getResources().getString(R.string.title_dialog_errorEmptyName);
                                // The error is shown on the field, and returning keeps the dialog
                                // open for another try.
                                email.setError(msgErrore);                                return;
                            }else{
                                String url = GroupsActivity.this.activity.getResources().getString(R.string.uriWebService)+GroupsActivity.this.activity.getResources().getString(R.string.uri_PostGroup);
                                JSONObject jObjAdd = new JSONObject();
                                try {
                                    // Example bodies: {"groupId":-1,"groupName":"Home"} for a new
                                    // group; with an existing id, the same request carries the
                                    // edited name.
                                    jObjAdd.put("groupId",idGorup);
                                    jObjAdd.put("groupName", stringEmail);
                                } catch (Exception e) {
                                }
                                // chiamata
                                new ThreadGenealWebApi(GroupsActivity.this.activity,url,jObjAdd.toString(), 2,"POST").start();
                                showloading();
                                // The dialog closes as soon as the request starts; the outcome
                                // arrives through resApi.
                                alertDialog.cancel();
                            }
                        }
                    });
                    Button noButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    noButton.setTypeface(custom_font);

                }
            });
    }

    public void popUpAddUSer(final long idGroup){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // get alert_textbox.xml view
                LayoutInflater li = LayoutInflater.from(activity);
                View promptsView = li.inflate(R.layout.alert_textbox, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                // set alert_textbox.xml to alertdialog builder
                alertDialogBuilder.setView(promptsView);
                final EditText email = (EditText) promptsView.findViewById(R.id.txtTesto);
                email.setHint(GroupsActivity.this.getResources().getString(R.string.addGroupMember_txEdit_UsernameHint));
                email.setTypeface(custom_font);
                // Sets an email-address input variation on the field, since the value must pass
                // the email check below.
                email.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

                String msgTitle = GroupsActivity.this.getResources().getString(R.string.title_dialog_addGroupMember);

                CustomTFSpan tfSpanTitle = new CustomTFSpan(custom_font);
                SpannableString tvTitle = new SpannableString(msgTitle);
                tvTitle.setSpan(tfSpanTitle,0,tvTitle.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                }).setTitle(tvTitle);
                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTypeface(custom_font);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String stringEmail = email.getText().toString();
                        // Only text accepted by Validation.isValidEmail is sent; anything else
                        // marks the field with errorUser and keeps the dialog open.
                        if(!Validation.isValidEmail(stringEmail)){
                            String msgErrore = GroupsActivity.this.getResources().getString(R.string.errorUser);
                            email.setError(msgErrore);
                            return;
                        }else{
                            String url = GroupsActivity.this.activity.getResources().getString(R.string.uriWebService)+GroupsActivity.this.activity.getResources().getString(R.string.uri_AddGroupMember);
                            // costruisci richiesta JSON
                            JSONObject jObjAdd = new JSONObject();
                            try {
                                // This body uses the keys groupID and memberUsername. Code 2 means
                                // a successful add reloads the list.
                                jObjAdd.put("groupID",idGroup);
                                jObjAdd.put("memberUsername", stringEmail);
                            } catch (Exception e) { }
                            // chiamata
                            new ThreadGenealWebApi(GroupsActivity.this.activity,url,jObjAdd.toString(), 2,"POST").start();
                            showloading();
                            alertDialog.cancel();
                        }
                    }
                });
                Button noButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                noButton.setTypeface(custom_font);

            }
        });
    }


    public void showloading(){
        // The visibility change is posted to the UI thread, so this can be called from
        // worker-thread callbacks as well.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.log_loading).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideloading(){
        // Posted to the UI thread for the same reason as showloading.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.log_loading).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void resApi(Response childResponse, int code) {
        // The overlay is hidden before parsing, so it goes away on every outcome; a successful
        // code 2 shows it again through getGruppi.
        hideloading();
        switch (code){
            case 1:
                try {
                    // Expected shape: {"ResCode":0,"ResDescr":"[...]"}. ResDescr is read as a
                    // string and parsed by Gson into a list of GroupMemberListItem.
                    JSONObject jsonObject =  new JSONObject(childResponse.getHttpResponsePayload());
                    if(jsonObject.has("ResCode") ){
                        int responsecod = jsonObject.getInt("ResCode");
                        if (responsecod == 0	){
                            Type getFigliType = new TypeToken<List<GroupMemberListItem>>(){}.getType();
                            listGroupANDMenbers = new Gson().fromJson(jsonObject.getString("ResDescr") ,getFigliType);
                            if (ConstantsGlobal._LOG) Log.d("TAG", listGroupANDMenbers.toString());
                            // The return skips the error toast. A missing ResCode, a non-zero
                            // ResCode or any parse exception falls through to the commandKo toast
                            // below.
                            loadlist();
                            return;
                        }
                    }
                }catch (Exception e)
                {
                }
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                break;
            case 2:
                try {
                    JSONObject jsonObject =  new JSONObject(childResponse.getHttpResponsePayload());
                    if(jsonObject.has("ResCode") ){
                        int responsecod = jsonObject.getInt("ResCode");
                        if (responsecod == 0){
                            // A change that succeeded is not patched into the list locally; the
                            // whole list is fetched again.
                            getGruppi();
                            return;
                        }
                    }
                }catch (Exception e)
                {
                }
                Functions.sendToastError(activity, getResources().getString(R.string.commandKo));
                break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate covers both the first display and every return to
        // this screen.
        getGruppi();
    }
}
