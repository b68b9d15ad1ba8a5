/*
 * This screen creates, edits and deletes one customer contact. It keeps a local SQLite copy in
 * step with a remote web service. onCreate reads the local id from the intent, builds the UI, then
 * loads the contact on a background thread. A save first validates the fields and, for a new
 * contact, looks up an existing one by email. It then writes the row locally and POSTs the contact
 * as JSON. A delete sends a DELETE only for a contact marked as synced. Both requests answer
 * through resApi, split by message id 1 (save) or 2 (delete), and the shared fields c, idCustomer
 * and posting carry state between these steps.
 */
package it.gread.installer.shell.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.ImpInstActivity;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Validation;

import org.json.JSONObject;

/**
 * Dettaglio cliente: creazione, modifica ed eliminazione del contatto
 */
public class CustomerDetails extends BaseActivity {

    EditText etxtNomeCliente,etxtPhone,etxtEmailUser;
    TextView iconNameCustomer,iconPhone,iconEmailUser,iconBack,btnProdotti,iconDelete,checkOkicon, lblAction, txPlus;
    BaseActivity activity;
    /**
     * c is the contact being edited and stays null for a new customer until continueSave builds
     * it; tmpCtn holds a contact with the same email found during save.
     */
    PlantContact c, tmpCtn;
    SqliteDelegate db;
    /**
     * Local database id of the customer; -1 means no local row exists yet, and it becomes the
     * value returned by saveCustomer or the id of an existing contact chosen in the dialog.
     */
    long idCustomer;
    boolean finishAfterSave;
    /** True from a post of the contact until its answer comes back. */
    volatile boolean posting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        activity=this;
        db=new SqliteDelegate(activity);
        // With no extra the id is -1, which every later check treats as a new customer.
        idCustomer = getIntent().getLongExtra("EXTRA_SESSION_IDCUSTOMER", -1);
        // Only a screen opened for a new customer closes itself after a successful save; an edit
        // stays open.
        finishAfterSave = idCustomer < 0;
        // setUpGui must run first, because the data callback writes into the views it looks up.
        setUpGui();
        setUpData();
    }

    /**
     * Apro i prodotti del cliente
     */
    public void getProdotti(View I) {
        Intent intent = new Intent(activity, ImpInstActivity.class);
        // Passes the local id, not the server id, to the products screen.
        intent.putExtra("EXTRA_SESSION_IDCUSTOMER",idCustomer);
        startActivity(intent);
    }

    /**
     * Save data
     */
    public void saveData(){
        // Validation runs on the UI thread because it sets error markers on the fields; the
        // database lookup then moves to a background thread.
        if(validation()) {
            //verifica esistenza contatto
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The duplicate check happens only when no contact is loaded, so editing an
                    // existing contact never triggers it.
                    if (c == null) {
                        // Looks up an existing contact by the typed email, for example a second
                        // customer entered with an address already stored.
                        tmpCtn=db.getContatto(etxtEmailUser.getText().toString());
                        if (tmpCtn != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(getResources().getString(R.string.newhub_dialog_contactAlreadyExist));
                                    builder.setPositiveButton(R.string.newhub_dialog_contactAlreadyExist_buttonUseIt, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Adopting the found contact also takes its local id,
                                            // so continueSave goes down the update path instead of
                                            // inserting a new row.
                                            c = tmpCtn;
                                            idCustomer = tmpCtn.getPLCN_IdLocal();
                                            continueSave();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.newhub_dialog_contactAlreadyExist_buttonCreateNew, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Leaves c null and idCustomer unchanged, so a new,
                                            // separate row is saved even though the email already
                                            // exists.
                                            continueSave();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });
                            // Returning here stops the thread from saving; only a dialog button
                            // continues the save, so continueSave runs once.
                            return;
                        }
                    }
                    continueSave();
                }
            }).start();
        }
    }

    /**
     * Synchronized because it can be reached from the background thread or from a dialog button on
     * the UI thread. It builds or updates c, writes it locally, then starts the POST.
     */
    private synchronized void continueSave(){
        //creazio contatto se non c'era
        if (c == null) {
            c = new PlantContact();
            // A server id of 0 marks a contact not yet known to the web service; resApi later
            // stores the real id.
            c.setPLCN_Id(0L);
        }
        //aggiorno i dati del contatto
        c.setPLCN_Phone(etxtPhone.getText().toString());
        c.setPLCN_Mail(etxtEmailUser.getText().toString());
        c.setPLCN_NameProp(etxtNomeCliente.getText().toString());
        // The first save of a new customer inserts a row and keeps its local id. Any later save,
        // such as a retry after an error, updates that same row instead of inserting again.
        if (idCustomer < 0) {
            idCustomer = db.saveCustomer(c, 0);
        }else{
            db.updateCustomer(c, 0, c.getPLCN_Id());
        }
        // A second post while the first is pending would create the contact twice on the server.
        if (posting && c.getPLCN_Id() == 0)
            return;
        // Set before the request starts and cleared in resApi on both success and failure, so a
        // later save can post again.
        posting = true;

        //invio nuvola
        String json = new Gson().toJson(c);
        String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_PostPlantContact);
        // Message id 1 routes the answer to the save branch of resApi.
        ThreadGenealWebApi th = new ThreadGenealWebApi(activity, url, json, 1, "POST");
        th.start();
    }
    /**
     * Delete del cliente
     */
    private void deleteUser() {
        // Asks for confirmation first; the panel, request and local delete happen only on the
        // positive button.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getResources().getString(R.string.titleDeleteUSer));
        alert.setMessage(getResources().getString(R.string.messageDeleteUserDialog_Rubrica));
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Delete su nuvola
                activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A synced contact (sync 1) is deleted on the server first, using its
                        // server id as key. Its local row is removed only when resApi gets a
                        // success code. An unsynced contact is deleted locally at once.
                        if(c.getSync()==1) {
                            String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_DeletePlantContact) + "?key=" + c.getPLCN_Id();
                            ThreadGenealWebApi th = new ThreadGenealWebApi(activity, url, null, 2, "DELETE");
                            th.start();
                        }else{
                            db.deleteCustomer(c);
                            finish();
                        }
                    }
                }).start();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public boolean validation() {
        // All three checks run before any error is set, so every bad field is marked at once. For
        // example, an empty name with a valid phone and a bad email flags two fields and returns
        // false.
        boolean flagUser = !etxtNomeCliente.getText().toString().isEmpty(),
                flagTelefono = Validation.isValidPhone(etxtPhone.getText().toString()),
                flagEmail = Validation.isValidEmail(etxtEmailUser.getText().toString());

        if (flagUser == true)
            etxtNomeCliente.setError(null);
        else
            etxtNomeCliente.setError(getResources().getString(R.string.errorUser));

        if (flagTelefono == true)
            etxtPhone.setError(null);
        else
            etxtPhone.setError(getResources().getString(R.string.errorPhone));

        if (flagEmail == true)
            etxtEmailUser.setError(null);
        else
            etxtEmailUser.setError(getResources().getString(R.string.errorEmail));

        if (flagUser && flagTelefono && flagEmail)
            return true;
        else
            return false;
    }

    /**
     * Setup dati
     */
    private void setUpData() {
        //info cliente
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The read runs off the UI thread, and all view changes are posted back with
                // runOnUiThread. When no contact comes back, the else branch sets the screen up
                // for a new customer.
                c = db.getContatto(idCustomer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(c!=null) {
                            etxtNomeCliente.setText(c.getPLCN_NameProp());
                            lblAction.setText(c.getPLCN_NameProp());
                            etxtPhone.setText(c.getPLCN_Phone());
                            etxtEmailUser.setText(c.getPLCN_Mail());
                            // A name ending with the suffNotMio constant makes the contact
                            // read-only. The fields are disabled and the delete and save icons are
                            // hidden.
                            if (c.getPLCN_NameProp()!=null && c.getPLCN_NameProp().endsWith(Constants.suffNotMio)) {
                                iconDelete.setVisibility(View.GONE);
                                //disabilito i campi...tipo readOnly e nascondo il checkbox
                                etxtNomeCliente.setEnabled(false);
                                etxtPhone.setEnabled(false);
                                etxtEmailUser.setEnabled(false);
                                txPlus.setVisibility(View.GONE);
                                checkOkicon.setVisibility(View.GONE);
                                // Returning here also keeps the products button in its layout
                                // state, since the code below that shows it is skipped.
                                return;
                            }else{
                                iconDelete.setVisibility(View.VISIBLE);
                            }
                            TextView btnProdotti=(TextView)findViewById(R.id.btnProdotti);
                            btnProdotti.setVisibility(View.VISIBLE);
                        }else{
                            //nuovo cliente
                            lblAction.setText(getResources().getString(R.string.customerDetails_txEdit_newCustomer));
                            iconDelete.setVisibility(View.GONE);
                            TextView btnProdotti=(TextView)findViewById(R.id.btnProdotti);
                            btnProdotti.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Setup layout globale
     */
    private void setUpGui() {

        //Setup toolbar
        ActionBar mActionBar = getSupportActionBar();
        // Replaces the default action bar with a custom layout whose title, back, save and plus
        // views are looked up below.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar);
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#000000"));
        mActionBar.setBackgroundDrawable(cd);
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_home);
        checkOkicon=(TextView)findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        txPlus=(TextView)findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);
        //////////////////////////////////////////////////////////////////////////////////+
        etxtNomeCliente = (EditText) findViewById(R.id.etxtNomeCliente);
        etxtPhone = (EditText) findViewById(R.id.etxtPhone);
        etxtEmailUser = (EditText) findViewById(R.id.etxtEmailUser);
        iconBack=(TextView)findViewById(R.id.back);
        btnProdotti=(TextView)findViewById(R.id.btnProdotti);

        iconNameCustomer=(TextView)findViewById(R.id.iconNameCustomer);
        iconPhone=(TextView)findViewById(R.id.iconPhone);
        iconEmailUser=(TextView)findViewById(R.id.iconEmailUser);
        iconDelete=(TextView)findViewById(R.id.iconDelete);
        //Typeface base
        Typeface font = Typeface.createFromAsset(this.getAssets(),"fonts/AvenirNextRegular.ttf");
        //Typeface icon font
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");

        //setto i font
        etxtNomeCliente.setTypeface(font);
        etxtPhone.setTypeface(font);
        etxtEmailUser.setTypeface(font);
        lblAction.setTypeface(font);
        iconBack.setVisibility(View.VISIBLE);
        btnProdotti.setTypeface(font);

        // The icon views use the icon font, so their text renders as glyphs, while the fields and
        // title use the base font.
        iconNameCustomer.setTypeface(iconFont);
        iconPhone.setTypeface(iconFont);
        iconEmailUser.setTypeface(iconFont);
        iconDelete.setTypeface(iconFont);
        checkOkicon.setTypeface(iconFont);
        iconBack.setTypeface(iconFont);
        //setto le action

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //eliminazione cliente
        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new customer has no contact yet, so the delete icon does nothing until one is
                // loaded.
                if(c!=null)
                    deleteUser();
            }
        });


        //salvataggio
        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

    }

    @Override
    public void resApi(Response res, int msgId) {
        // Each branch hides the loading panel through runOnUiThread, so the view change happens on
        // the UI thread whichever thread calls resApi.
        if (msgId == 1) {
            //spegni circle
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            try {
                // Success needs a JSON payload with ResCode 0. A missing code, any other code or a
                // parse exception all fall through to the error toast below.
                JSONObject obj = new JSONObject(res.getHttpResponsePayload());
                if (obj.has("ResCode") && obj.getInt("ResCode") == 0) {
                    Functions.sendToastNormal(activity, getResources().getString(R.string.msg_saved));
                    if(obj.has("Id")){
                        long id=obj.getLong("Id");
                        // The contact is reloaded by local id, marked as synced with the server id
                        // from the reply, then reloaded again. After this, c carries the new
                        // server id and later saves update instead of creating.
                        c=db.getContatto(idCustomer);
                        db.setCustomerSync(c.getPLCN_IdLocal(), id);//sync del cliente
                        c=db.getContatto(idCustomer);
                    }
                    // Clearing the flag before the possible finish lets another save post after
                    // this answer.
                    posting = false;
                    // Only a new-customer screen closes after saving; the finish is posted to the
                    // UI thread.
                    if(finishAfterSave)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomerDetails.this.finish();
                            }
                        });
                    return;
                }
            } catch (Exception e) {
                Log.d("TAG", e.toString());
            }
            // Reached on any failure, so a failed post never leaves the flag set and the user can
            // save again.
            posting = false;
            Functions.sendToastError(this, getResources().getString(R.string.error_save_generic));
        }else if (msgId == 2){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //spegni circle
                    try {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            try {
                JSONObject obj = new JSONObject(res.getHttpResponsePayload());
                if (obj.has("ResCode") && obj.getInt("ResCode") == 0) {
                    // The local row is removed only after the server confirms the delete, and the
                    // screen then closes.
                    db.deleteCustomer(c);
                    finish();
                    return;
                }
            } catch (Exception e) {
            }
            // Any failed delete leaves both the local row and the screen in place.
            Functions.sendToastError(this, getResources().getString(R.string.Error_DeleteProduct));
        }
    }
}
