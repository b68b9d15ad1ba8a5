/*
 * Collects owner, plant, installation and device fields for a gateway, either to configure a new
 * one reached over its Wi-Fi link or to edit one passed in the "mgwint" extra. In edit mode the
 * form is filled from that object and from the local SQLite records matched by serial, and saving
 * sends an update request. In new mode saving first configures the hub over the socket, waits for
 * the phone to leave the hub's network, then posts the configuration with retries. Both save paths
 * end by fetching the address book, whose reply arrives in resApi, is merged into the local
 * database and then opens the gateway list or refreshes TabActivity's shared object. Contact and
 * plant choices come back from other screens through onActivityResult, and a contact name ending
 * with Constants.suffNotMio puts the form into read-only mode. Photos come from the camera into a
 * public Pictures folder or from the system picker, and fromCamera records which of the two.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.ImpInstActivity;
import it.gread.installer.mybeninca.Commands.MGMySocket;
import it.gread.installer.mybeninca.Pojo.HubObj;
import it.gread.installer.mybeninca.Pojo.Plant;
import it.gread.installer.mybeninca.Pojo.PlantContact;
import it.gread.installer.mybeninca.Pojo.PlantInstallation;
import it.gread.installer.mybeninca.Pojo.PlantWithInst;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.FileUtils;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Activity.Rubrica;
import it.gread.installer.shell.Database.SqliteDelegate;
import it.gread.installer.shell.RestConsumer.AsyncRestAddHub;
import it.gread.installer.shell.RestConsumer.ThreadGenealWebApi;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class MGConfigActivity extends ConnectWifiActivity {

    /**
     * Address and port are copied from MGMySocket when the class loads and are passed to every
     * configureHub call in doconfig.
     */
    public static final String ip = MGMySocket.ip;
    public static final int porta = MGMySocket.porta;

    /**
     * True when fileUri points to a photo this screen wrote itself. The image viewer then wraps it
     * through the FileProvider, while a picked image is passed on as its own content URI.
     */
    boolean fromCamera;

    /**
     * Set only by the location button and cleared by setGpsFunction, so a later permission result
     * fills the location field only if the button asked for it.
     */
    boolean updateLatLon=false;
    MGConfigActivity activity;
    TextView backicon, lblAction, checkOk, lblseriale, lblCentrale;
    /**
     * Ids returned by the contact picker (request 15) and the plant picker (request 16). They are
     * -1 when the result carries no id, and getDataImpFromDb skips its lookup unless selectedImp
     * is above zero.
     */
    long selectedUserId, selectedImp, selectedInst;
    public ProgressDialog mWaitingDialog;
    TextView txtNameProp, txtMailrop, txtDataInstrop, txtLungCanc, txtAltCanc, txtPesoCanc, txtNAnteCanc, txtNPhotoImp, txtNSettori, txtNTastiere, txtLocation;
    EditText txtImp, txtInst, txtNote;
    Button btnRubrica, btnNomeImp, btnLocationIcon, btnCamera, btnAllega;
    TextView txtIndProp;
    Spinner spinner_PresBordi;
    ImageView imageview;
    MiniGW miniGW;
    Uri fileUri;
    /**
     * True when the owner name ends with Constants.suffNotMio; the edit form is then shown
     * read-only and the save icon is hidden.
     */
    boolean isNotmio=false;
    SqliteDelegate db;
    PlantContact plantContact;
    Plant plant;
    PlantInstallation plantInstallation;
    SimpleDateFormat dateFormat;
    /**
     * Folder name under the public Pictures directory where camera photos are written.
     */
    static String IMAGE_DIRECTORY_NAME="BeUpPhotos";
    /**
     * Serial with "MG" removed, as used for the local database lookup in loadData; saveOnServer
     * adds the prefix back before sending.
     */
    String seriale;
    FileUtils fileUtils;
    /**
     * Handed to saveOnServer, where a null value marks a first configuration and selects state 3.
     */
    HubObj h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mgconfig);
        activity = this;
        fileUtils = new FileUtils(this);
        setUpGui();
        db = new SqliteDelegate(activity.getBaseContext());
        // The same pattern parses the field's text when the date picker opens and formats the
        // picked date back into the field, so both ends must agree.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");


        // Below API 29 writing the camera photo into the public Pictures folder needs
        // WRITE_EXTERNAL_STORAGE. Request code 1 is shared with the location request, so its
        // result also reaches setGpsFunction, which does nothing unless the location button set
        // updateLatLon.
        if (Build.VERSION.SDK_INT < 29) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        // Edit mode: the gateway arrives serialized in the intent. Without that extra the screen
        // configures the gateway described by ConstantsGlobal.mginfo.
        if (getIntent().hasExtra("mgwint")) {// in edit
            miniGW = (MiniGW) getIntent().getSerializableExtra("mgwint");
            // Removes every "MG" occurrence, so "MG0042" becomes "0042", the key loadData searches
            // with.
            seriale = miniGW.getSeriale().replace("MG", "");

            lblseriale.setText(getResources().getString(R.string.mgw_config_Seriale) + " " + miniGW.getSeriale().replace("MG", ""));
            lblCentrale.setText(getResources().getString(R.string.mgw_config_NomeCtr) + " " + miniGW.getNomeCentrale());

            isNotmio = false;
            // A null owner name leaves isNotmio false, so the form stays editable.
            if (miniGW.getNomeProp() != null)
                isNotmio = miniGW.getNomeProp().endsWith(Constants.suffNotMio);

            setvalue(txtNameProp, miniGW.getNomeProp());
            setvalue(txtMailrop, miniGW.getMail());
            setvalue(txtDataInstrop, miniGW.getData());
            setvalue(txtLungCanc, miniGW.getLunghezza());
            setvalue(txtAltCanc, miniGW.getAltezza());
            setvalue(txtPesoCanc, miniGW.getPeso());
            setvalue(txtNAnteCanc, miniGW.getNomeAnte());
            setvalue(txtNPhotoImp, miniGW.getNFotocellule());
            setvalue(txtNSettori, miniGW.getNSettori());
            setvalue(txtNTastiere, miniGW.getNTastiere());
            setvalue(txtNote, miniGW.getDescr());
            // The stored value is the spinner position as text, "0" or "1" as written by
            // setMinGwValues; a missing or non-numeric value throws here and the spinner keeps its
            // first item.
            try {
                spinner_PresBordi.setSelection(Integer.parseInt(miniGW.getPresenzaBordi()));
            } catch (Exception es) {
            }


            // disableAllViews leaves txtInst enabled, so it is disabled on its own here; hiding
            // checkOk removes the only way to save.
            if (isNotmio) {
                disableAllViews();
                disableView(txtInst);
                checkOk.setVisibility(View.GONE);
            }

            try {
                // The stored path is parsed back into the URI that setMinGwValues saved; a null
                // path throws and the image is cleared.
                fileUri = Uri.parse(miniGW.getPathFoto());
                fromCamera=true;
                // a path not served by the FileProvider means the photo was picked, not taken
                try {
                    FileProvider.getUriForFile(activity, "mellebex.benincaInstaller.provider", new File(fileUri.getPath()));
                }catch (Exception e){
                    fromCamera=false;
                }
                imageview.setImageURI(fileUri);
            } catch (Exception e) {
                imageview.setImageURI(null);
                Log.d("ERRPFOTO", e.toString());
            }

            // Runs after the fields were filled from miniGW, so the contact, plant and
            // installation names found locally overwrite them when a matching record exists.
            loadData();
        } else {

            lblseriale.setText(getResources().getString(R.string.mgw_config_Seriale) + " " + ConstantsGlobal.mginfo.seriale);
            seriale = ConstantsGlobal.mginfo.seriale.replace("MG", "");
            // Any exception while reading TabActivity.miniGW leaves the label with only the
            // caption text.
            try
            {lblCentrale.setText(getResources().getString(R.string.mgw_config_NomeCtr) + " " + TabActivity.miniGW.getNomeCentrale());
            }catch (Exception e){}
            // Stays true until onDestroy sets it back to false.
            Functions.CONFIG = true;
        }

        txtDataInstrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is empty or cannot be parsed, the calendar stays at the current
                // date. DatePickerDialog and Calendar both count months from zero, so monthOfYear
                // goes straight into cal.set.
                final Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(dateFormat.parse(txtDataInstrop.getText().toString()));
                }catch (Exception e){}
                DatePickerDialog dpd = new DatePickerDialog(activity,
                        (view, year, monthOfYear, dayOfMonth) -> {
                            cal.set(year, monthOfYear, dayOfMonth);
                            txtDataInstrop.setText(dateFormat.format(cal.getTime()));
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first empty field; setError with an
                // empty message marks that field with the error icon only.
                if (txtNameProp.getText().toString().length() == 0) {
                    txtNameProp.setError("");
                    return;
                }
                if (txtMailrop.getText().toString().length() == 0) {
                    txtMailrop.setError("");
                    return;
                }
                if (txtImp.getText().toString().length() == 0) {
                    txtImp.setError("");
                    return;
                }
                if (txtInst.getText().toString().length() == 0) {
                    txtInst.setError("");
                    return;
                }


                // When no contact was picked but the typed mail already exists locally, the user
                // either reuses that record or goes on without it. Both buttons end in
                // continueSave, and the return below keeps the save from running twice.
                if (plantContact == null) {
                    PlantContact tmp = db.getContatto(txtMailrop.getText().toString());

                    if (tmp != null) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setMessage(getResources().getString(R.string.newhub_dialog_contactAlreadyExist));

                        alertDialog.setPositiveButton(R.string.newhub_dialog_contactAlreadyExist_buttonUseIt, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                plantContact = tmp;
                                continueSave();
                            }
                        });
                        alertDialog.setNegativeButton(R.string.newhub_dialog_contactAlreadyExist_buttonCreateNew, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                continueSave();
                            }
                        });
                        alertDialog.create().show();
                        return;
                    }

                }
                continueSave();
            }
        });
    }

    /**
     * Re-enables every editable field, including txtInst and the location button; callers then
     * disable again the ones that must stay locked.
     */
    private void enableAllViews() {
        enableView(txtNameProp);
        enableView(txtMailrop);
        enableView(txtDataInstrop);
        enableView(txtLungCanc);
        enableView(txtAltCanc);
        enableView(txtPesoCanc);
        enableView(txtNAnteCanc);
        enableView(txtNSettori);
        enableView(txtNTastiere);
        enableView(txtNPhotoImp);
        enableView(txtNote);
        enableView(spinner_PresBordi);
        enableView(btnCamera);
        enableView(btnAllega);
        enableView(txtImp);
        enableView(txtInst);
        enableView(txtIndProp);
        enableView(txtLocation);
        enableView(btnLocationIcon);
    }

    /**
     * Same list as enableAllViews without txtInst, which callers disable separately when the
     * installation must also be locked.
     */
    private void disableAllViews() {
        disableView(txtNameProp);
        disableView(txtMailrop);
        disableView(txtDataInstrop);
        disableView(txtLungCanc);
        disableView(txtAltCanc);
        disableView(txtPesoCanc);
        disableView(txtNAnteCanc);
        disableView(txtNSettori);
        disableView(txtNTastiere);
        disableView(txtNPhotoImp);
        disableView(txtNote);
        disableView(spinner_PresBordi);
        disableView(btnCamera);
        disableView(btnAllega);
        disableView(txtImp);
        disableView(txtIndProp);
        disableView(txtLocation);
        disableView(btnLocationIcon);
    }

    /**
     * Clears the device fields and returns the spinner to its first item; contact, plant and
     * installation names are left as they are.
     */
    private void resetData() {
        txtDataInstrop.setText("");
        txtLungCanc.setText("");
        txtAltCanc.setText("");
        txtPesoCanc.setText("");
        txtNAnteCanc.setText("");
        txtNSettori.setText("");
        txtNTastiere.setText("");
        txtNPhotoImp.setText("");
        txtNote.setText("");
        spinner_PresBordi.setSelection(0);
    }

    /**
     * getColor(int) exists only from API 23, so older devices get the disabled state without the
     * colour change; only EditText instances are recoloured.
     */
    private void disableView(View v) {
        v.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (v instanceof EditText)
                ((EditText)v).setTextColor(getColor(R.color.colorTabDisabled));
        }
    }

    private void enableView(View v) {
        v.setEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (v instanceof EditText)
                ((EditText)v).setTextColor(getColor(R.color.colorPrimary));
        }
    }
    /**
     * A non-null miniGW means edit mode, which sends an update on a worker thread with no waiting
     * dialog. Otherwise the dialog is shown on the UI thread first, then the blocking
     * configuration runs on a worker thread, and resApi or an error path dismisses it.
     */
    private void continueSave() {
        if (miniGW != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UpdOnServer();
                }
            }).start();
        } else {
            mWaitingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.newHub_message_wait), true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    doconfig();
                }
            }).start();
        }
    }

    /**
     * Runs the database reads on a worker thread and posts every view change back through
     * runOnUiThread.
     */
    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A match by serial and current user hides the contact and plant pickers, since
                // the gateway is already tied to those records.
                PlantWithInst plantWithInst = db.getPlantAndInstByHubSerial(seriale, ConstantsGlobal.userId);
                if (plantWithInst != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnRubrica.setVisibility(View.GONE);
                            btnNomeImp.setVisibility(View.GONE);
                        }
                    });
                    plantContact = db.getContatto(plantWithInst.getPLAN_PLCN_IdLocal());
                    plant = db.getPlant(plantWithInst.getPLAN_IdLocal());
                    plantInstallation = db.getPlantInst(plantWithInst.getPLIN_IdLocal());


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (plantContact != null) {
                                txtNameProp.setText(plantContact.getPLCN_NameProp());
                                txtMailrop.setText(plantContact.getPLCN_Mail());
                            }

                            if (plant != null) {
                                txtImp.setText(plant.getPLAN_Name());
                                txtIndProp.setText(plant.getPLAN_Address());
                                txtLocation.setText(plant.getPLAN_Coords());
                            }

                            if (plantInstallation != null) {
                                txtInst.setText(plantInstallation.getPLIN_Name());

                            }
                        }
                    });

                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 leads to an action, and setGpsFunction checks updateLatLon itself,
        // so granting the storage permission from onCreate changes nothing here.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setGpsFunction();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Clears the flag set for a new configuration in onCreate before the activity goes away.
        Functions.CONFIG=false;
        super.onDestroy();
    }

    /**
     * Consumes the updateLatLon flag once and writes "latitude, longitude" into the field. It
     * returns true only when getGPS gave an array; with no cached location that array holds zeros,
     * so the field shows "0.0, 0.0".
     */
    private boolean setGpsFunction() {

        if (updateLatLon) {
            updateLatLon = false;
            double[] gps = getGPS();
            if (gps != null) {
                try {
                    txtLocation.setText(gps[0] + ", " + gps[1]);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        return false;
    }

    private double[] getGPS() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        Location l = null;

        // Providers are tried from the last entry of the enabled list to the first, and the first
        // one with a cached location wins; no new fix is requested. Without fine or coarse
        // permission it requests fine location under code 1 and returns null.
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                return null;
            }
            l = lm.getLastKnownLocation(providers.get(i));
            if (l != null) break;
        }

        // If no provider had a cached fix, or the provider list was empty, both entries stay 0.0.
        double[] gps = new double[2];
        if (l != null) {
            gps[0] = l.getLatitude();
            gps[1] = l.getLongitude();
        }

        return gps;
    }


    /**
     * Blocks on the REST task, so it must run off the UI thread, as continueSave arranges.
     */
    public void UpdOnServer() {

        try {

            AsyncRestAddHub ars = new AsyncRestAddHub(activity);

            // Copies the form into miniGW before getUpdPaylod builds the request body from it.
            setMinGwValues();

            ars.execute(getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Update), miniGW.getUpdPaylod(), miniGW.getSeriale());

            String ret = ars.get();

            // A "200" reply starts the address-book fetch tagged 2, whose result in resApi
            // refreshes TabActivity's object; any other reply or exception only shows the error
            // toast.
            if (ret.equals(String.valueOf(200))) {
                String url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_getRubrica);
                ThreadGenealWebApi threadGenealWebApi = new ThreadGenealWebApi(activity, url, null, 2, "GET");
                threadGenealWebApi.start();

            } else {
                Functions.sendToastError(activity, getResources().getString(R.string.configurazioneKo));
            }


        } catch (Exception e) {
            Functions.sendToastError(activity, getResources().getString(R.string.configurazioneKo));
        }


    }

    /**
     * Reads every field from the views, so the form must be filled before the call; it runs on the
     * worker threads of both save paths.
     */
    public void setMinGwValues() {
        miniGW.setAltezza(txtAltCanc.getText().toString());
        miniGW.setData(txtDataInstrop.getText().toString());
        miniGW.setDescr(txtNote.getText().toString());
        miniGW.setIndirizzo(txtIndProp.getText().toString());
        miniGW.setLunghezza(txtLungCanc.getText().toString());
        miniGW.setMail(txtMailrop.getText().toString());
        miniGW.setName(txtInst.getText().toString());
        miniGW.setNFotocellule(txtNPhotoImp.getText().toString());
        miniGW.setNomeAnte(txtNAnteCanc.getText().toString());
        miniGW.setNomeProp(txtNameProp.getText().toString());
        miniGW.setNSettori(txtNSettori.getText().toString());
        miniGW.setNTastiere(txtNTastiere.getText().toString());
        miniGW.setPeso(txtPesoCanc.getText().toString());
        miniGW.setCoordinate(txtLocation.getText().toString());
        // The photo path is overwritten only when a photo is set, so an edit without a new photo
        // keeps the stored path.
        if (fileUri != null) {
            miniGW.setPathFoto(fileUri.toString());
        }

        // Stored as the position text "0" or "1", the format onCreate parses back.
        miniGW.setPresenzaBordi(spinner_PresBordi.getSelectedItemPosition() + "");


        // Each record not chosen or not found locally is sent as id -1.
        if (plantContact == null) {
            miniGW.setIdContact(-1L);
        } else {
            miniGW.setIdContact(plantContact.getPLCN_Id());
        }
        if (plant == null) {
            miniGW.setIdPlant(-1L);
        } else {
            miniGW.setIdPlant(plant.getPLAN_Id());
        }
        if (plantInstallation == null) {
            miniGW.setIdPlantInst(-1L);
        } else {
            miniGW.setIdPlantInst(plantInstallation.getPLIN_Id());
        }

        miniGW.setPLAN_Name(txtImp.getText().toString());
        miniGW.setPLIN_Name(txtInst.getText().toString());
        miniGW.setPLIN_Note(txtNote.getText().toString());

    }

    /**
     * Null or empty values leave the view's current text untouched.
     */
    public void setvalue(TextView x, String p) {
        if (p != null && !p.isEmpty()) {
            x.setText(p);
        }
    }

    /**
     * Runs on the worker thread started by continueSave, with the waiting dialog already shown.
     */
    public void doconfig() {


        String seriale = ConstantsGlobal.mginfo.seriale;
        // The installation name is placed in the shared socket configuration before configureHub
        // sends it to the hub.
        MGMySocket.configurationsMgw.nameHub = txtInst.getText().toString();

        int ret = -1, count = 0;


        // configureHub is retried while it returns -1, at most five calls: for example -1, -1, 0
        // stops after the third call with 0.
        while (ret == -1 && count < 5) {
            ret = MGMySocket.configureHub(seriale, ip, porta);
            count++;

        }
        // Result 6 ends the flow with the unauthorised message. Any other value, including -1
        // after five calls, goes on to release the Wi-Fi binding and save on the server.
        if (ret == 6) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWaitingDialog.dismiss();
                }
            });

            Functions.sendToastError(activity, getResources().getString(R.string.diagConfig_anauth));
            return;
        }

        // unbidNetwork and connectToWifi are inherited from ConnectWifiActivity; the binding is
        // dropped before waiting for the phone to change network.
        unbidNetwork();
        connectToWifi = false;
        continueconfig();
    }

    /**
     * Polls once a second until the phone is on a network other than toConnSid and a network is
     * available, giving up after 120 seconds. diff is in whole seconds, so 119,800 ms gives 119
     * and one more poll. The server call is tried either way.
     */
    private void continueconfig() {
        Date d1 = new Date();
        Date d2;
        long diff;
        // wait up to 120 seconds for the phone to leave the hub's network
        while (UtilFunctions.isNetworkDiversoDa(toConnSid, activity) == false || !UtilFunctions.isNetworkAvailable(activity)) {
            d2 = new Date();
            diff = ((d2.getTime() - d1.getTime()) / (1000));
            if (diff >= 120) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
        }
        // A fixed ten-second pause follows, shown with the second waiting message, before the
        // first server request.
        try {
            {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mWaitingDialog.setMessage(getResources().getString(R.string.newHub_message_wait2));
                    }
                });
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                }
                saveOnServer(h, 0);
            }

        } catch (Exception e) {
            Functions.sendToastError(activity, getResources().getString(R.string.configurazioneKo));
            if (mWaitingDialog != null)
                mWaitingDialog.dismiss();
        }
    }

    private void hideLoading() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Recursive retry: a non-200 reply sleeps 500 ms and calls again with count + 1, so counts 0
     * to 5 give up to six requests before the dialog is dismissed and the error toast shown. A 200
     * reply starts the address-book fetch tagged 1, whose resApi result dismisses the dialog and
     * opens the gateway list. The return value is false on every path.
     */
    public boolean saveOnServer(HubObj h, int count) {

        try {

            boolean firstConfig = (h == null);


            // A fresh object replaces miniGW, so this request carries only the form values plus
            // the serial, state and firmware version set below.
            miniGW = new MiniGW(this);
            setMinGwValues();

            miniGW.setSeriale("MG" + ConstantsGlobal.mginfo.seriale);


            AsyncRestAddHub ars = new AsyncRestAddHub(activity);

            Integer idState=null;

            // idState stays null when h is set, so only a first configuration sends state 3.
            if (firstConfig) {//aggiunta

                idState = 3;
            }


            miniGW.setIdState(idState);
            miniGW.setFWVersion(ConstantsGlobal.mginfo.versione);

            Gson gson = new Gson();
            try {
                ars.execute(getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Config), miniGW.getUpdPaylod(), miniGW.getSeriale());

                // get() blocks this worker thread until the task ends; its result is compared with
                // "200" as text.
                String ret = ars.get();

                if (ret.equals(String.valueOf(200))) {
                    String url = activity.getResources().getString(R.string.uriWebService) + activity.getResources().getString(R.string.uri_getRubrica);
                    ThreadGenealWebApi threadGenealWebApi = new ThreadGenealWebApi(activity, url, null, 1, "GET");
                    threadGenealWebApi.start();
                } else {
                    if (count < 5) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                        saveOnServer(h, count + 1);

                    } else {
                        if (mWaitingDialog != null)
                            mWaitingDialog.dismiss();
                        Functions.sendToastError(activity, getResources().getString(R.string.configurazioneKo));

                    }
                }

            } catch (InterruptedException e) {
                if (ConstantsGlobal._LOG)
                    Log.d("beninca", e.toString());
                return false;
            } catch (ExecutionException e) {
                if (ConstantsGlobal._LOG)
                    Log.d("beninca", e.toString());
                if (mWaitingDialog != null)
                    mWaitingDialog.dismiss();
                Functions.sendToastError(activity, getResources().getString(R.string.configurazioneKo));
                return false;
            }


            return false;
        } catch (Exception e) {
            if (mWaitingDialog != null)
                mWaitingDialog.dismiss();
            Functions.sendToastError(activity, getResources().getString(R.string.configurazioneKo));
            return false;
        }

    }


    /**
     * Finds the views, styles them and wires the click handlers; it runs from onCreate before any
     * field is read.
     */
    private void setUpGui() {

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.mgw_config_title_activity));
        checkOk = (TextView) findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);
        backicon = (TextView) findViewById(R.id.back);
        btnCamera = (Button) findViewById(R.id.btnIconCamera);
        btnAllega = (Button) findViewById(R.id.btnIconAllega);
        btnLocationIcon = (Button) findViewById(R.id.btnLocationIcon);
        View root = findViewById(R.id.lyMGConfig);
        Typeface fa = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900.ttf");
        Typeface fontB = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        spinner_PresBordi = (Spinner) findViewById(R.id.spinner_PresBordi);
        imageview = (ImageView) findViewById(R.id.imgImp);

        // Each TextView under lyMGConfig is styled by its resource name: one containing "icon" in
        // any case gets the icon font, else one containing "Bold" gets the bold face, else the
        // regular face.
        List<View> list = Functions.getAllChildren(root);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof TextView) {
                String id = getResources().getResourceEntryName(((TextView) list.get(i)).getId());
                if(id.equals("btnIconCamera")){
                    Log.d("ase","ad");
                }
                if (id.toLowerCase().contains("icon")) {
                    ((TextView) root.findViewById(((TextView) list.get(i)).getId())).setTypeface(font);
                } else {
                    if (id.contains("Bold")) {
                        ((TextView) root.findViewById(((TextView) list.get(i)).getId())).setTypeface(fontB);
                    } else {
                        ((TextView) root.findViewById(((TextView) list.get(i)).getId())).setTypeface(custom_font);
                    }
                }
            }
        }
        txtNameProp = (TextView) findViewById(R.id.txtNameProp);
        txtMailrop = (TextView) findViewById(R.id.txtMailrop);
        txtIndProp = (TextView) findViewById(R.id.txtIndProp);
        txtDataInstrop = (TextView) findViewById(R.id.txtDataInstrop);
        txtLungCanc = (TextView) findViewById(R.id.txtLungCanc);
        txtAltCanc = (TextView) findViewById(R.id.txtAltCanc);
        txtPesoCanc = (TextView) findViewById(R.id.txtPesoCanc);
        txtNAnteCanc = (TextView) findViewById(R.id.txtNAnteCanc);
        txtNPhotoImp = (TextView) findViewById(R.id.txtNPhotoImp);
        txtNSettori = (TextView) findViewById(R.id.txtNSettori);
        txtNTastiere = (TextView) findViewById(R.id.txtNTastiere);
        txtLocation = (TextView) findViewById(R.id.txtLocation);

        txtImp = (EditText) findViewById(R.id.txtNameImp);
        txtInst = (EditText) findViewById(R.id.txtNameInst);
        btnRubrica = (Button) findViewById(R.id.btnRubricaIcon);
        btnNomeImp = (Button) findViewById(R.id.btnNomeImpIcon);
        // Runs after the loop, so the camera button ends up with the other icon font even though
        // its name contains "icon".
        btnCamera.setTypeface(fa);
        checkOk.setTypeface(font);
        backicon.setTypeface(font);
        lblseriale = (TextView) findViewById(R.id.lblSeriale);
        lblCentrale = (TextView) findViewById(R.id.lblCentraleName);
        txtNote = (EditText) findViewById(R.id.txtNote);
        // Request code 15 brings the chosen contact id back to onActivityResult.
        btnRubrica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, Rubrica.class);
                i.putExtra("intent_contact", true);
                i.putExtra(Rubrica.INTENT_HIDE_PLUS, true);
                activity.startActivityForResult(i, 15);
            }
        });

        btnNomeImp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plants are picked per contact, so a contact with a non-negative local id must be
                // chosen first; request code 16 returns the plant and installation ids.
                if (plantContact != null && plantContact.getPLCN_IdLocal() >= 0) {
                    Intent i = new Intent(activity, ImpInstActivity.class);
                    i.putExtra("intent_ret_impinst", true);
                    i.putExtra("EXTRA_SESSION_IDCUSTOMER", plantContact.getPLCN_IdLocal());
                    i.putExtra("EXTRA_SESSION_IDTYPE", 2);
                    activity.startActivityForResult(i, 16);
                } else {
                    Functions.sendToastError(activity, "NO CONTATTO");
                }
            }
        });


        // Looks up the same view as the field set above, by the same id.
        Button btnLocationIcon = (Button) findViewById(R.id.btnLocationIcon);
        btnLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set before the permission check so setGpsFunction acts at once when
                // permission is already granted.
                updateLatLon = true;
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    setGpsFunction();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }

            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // fileUri names a new file in the public Pictures folder; if the folder cannot
                    // be created the null file makes this throw and the photo error toast is
                    // shown.
                    try {
                        // start the image capture Intent
                        fileUri = getOutputMediaFileUri(1);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app receives a FileProvider content URI for the file, since
                        // plain file URIs cannot be shared with other apps from API 24 on; the
                        // result comes back as request code 0.
                        Uri uriFile = FileProvider.getUriForFile(activity, "mellebex.benincaInstaller.provider", new File(fileUri.getPath()));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
                        Functions.CHOOSING = true;
                        startActivityForResult(intent, 0);
                    }catch (Exception e){
                        Log.d("e","e");
                        Functions.sendToastError(activity, getResources().getString(R.string.mgw_config_error_photounauth));
                    }

                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 200);
                }
            }
        });

        btnAllega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery access needs ACCESS_MEDIA_LOCATION from API 29 and READ_EXTERNAL_STORAGE
                // below API 33; on API 29 to 32 both are checked, and the first one missing is
                // requested and ends the click.
                boolean accept = true;
                if (Build.VERSION.SDK_INT >= 29) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        accept = true;
                    } else {
                        accept = false;
                    }
                }
                if(!accept) {
                    Functions.sendToastError(activity,getResources().getString(R.string.mgw_config_error_photounauth));
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, 2);
                    return;
                }


                if (Build.VERSION.SDK_INT < 33) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        accept = true;
                    } else {
                        accept = false;
                    }
                }
                if (!accept) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                } else {
                    Functions.CHOOSING = true;
                    // From API 29 the document picker is used so a persistable permission can be
                    // taken on the returned URI in onActivityResult; earlier versions pick from
                    // the media store. Both return under request code 1.
                    if (Build.VERSION.SDK_INT >= 29) {

                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }

                }
            }
        });

        // Opens the current photo in an external viewer; nothing happens while fileUri is null.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(fileUri!=null) {
                        Intent intentlog = new Intent(Intent.ACTION_VIEW);
                        intentlog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Camera files are re-wrapped as FileProvider URIs with read and write
                        // grants; picked images keep their own content URIs, with the grants added
                        // from API 29.
                        Uri uriFile=fileUri;
                        if(fromCamera) {
                            uriFile = FileProvider.getUriForFile(activity, "mellebex.benincaInstaller.provider", new File(fileUri.getPath()));
                            intentlog.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intentlog.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            grantUriPermission(getApplicationContext().getPackageName(),
                                    fileUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                        }
                        if(Build.VERSION.SDK_INT>=29){
                            intentlog.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intentlog.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            grantUriPermission(getApplicationContext().getPackageName(),
                                    fileUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }


                        intentlog.setDataAndType(uriFile,"image/*");
                        Functions.CHOOSING = true;
                        startActivity(intentlog);
                    }
                }catch (Exception e){
                    Log.d("as","ad");
                }
            }
        });

        // Position 0 is the No entry and 1 the Si entry; that position is what setMinGwValues
        // stores and onCreate restores.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getResources().getString(R.string.mgw_config_hint_PresenzaBordi_No));
        spinnerArray.add(getResources().getString(R.string.mgw_config_hint_PresenzaBordi_Si));

        // The overrides apply the regular face to both the closed spinner and its dropdown rows.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(custom_font);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(custom_font);
                return view;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner_PresBordi.setAdapter(spinnerArrayAdapter);

        spinner_PresBordi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * returning image
     */
    public Uri getOutputMediaFileUri(int type) {
        // Wraps the file from getOutputMediaFile; a null file makes Uri.fromFile throw, which the
        // camera handler catches.
        return Uri.fromFile(getOutputMediaFile(type));
    }


    /**
     * returning image
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder cannot be created.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;

        // Only type 1 yields a file, named IMG_ plus the timestamp with a .jpg extension; the
        // timestamp has one-second resolution.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_"   + timeStamp
                    + ".jpg");

        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Runs the lookup on a worker thread and updates the views on the UI thread.
     */
    private void getDataContactFromDb() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Picking the same contact again keeps the current plant and installation
                // untouched.
                if (plantContact != null && plantContact.getPLCN_IdLocal() == selectedUserId)
                    return;
                plantContact = db.getContatto(selectedUserId);
                plant = null;
                plantInstallation = null;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtImp.setText("");
                        txtInst.setText("");
                        txtIndProp.setText("");
                        txtLocation.setText("");

                        if (plantContact != null) {
                            txtMailrop.setText(plantContact.getPLCN_Mail());
                            txtNameProp.setText(plantContact.getPLCN_NameProp());
                        }


                        // A contact marked with Constants.suffNotMio locks the contact and plant
                        // fields; any other contact re-enables the whole form.
                        if(plantContact !=null && plantContact.getPLCN_NameProp()!=null && plantContact.getPLCN_NameProp().endsWith(Constants.suffNotMio)){
                            disableView(txtMailrop);
                            disableView(txtNameProp);
                            disableView(txtImp);
                            disableView(txtLocation);
                            disableView(txtIndProp);
                            disableView(btnLocationIcon);
                        }else{
                            enableAllViews();
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Loads the picked plant and installation on a worker thread and shows them on the UI thread.
     */
    private void getDataImpFromDb() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // selectedImp is -1 when the picker returned no id, so nothing changes then.
                if (selectedImp > 0) {
                    plant = db.getPlant(selectedImp);
                    plantInstallation = db.getPlantInst(selectedInst);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtInst.setText("");
                            txtImp.setText(plant.getPLAN_Name());
                            txtIndProp.setText(plant.getPLAN_Address());
                            txtLocation.setText(plant.getPLAN_Coords());
                            if (plantInstallation != null) {
                                txtInst.setText(plantInstallation.getPLIN_Name());

                                // With a suffNotMio contact and an installation, the whole form is
                                // locked and resetData clears the device fields.
                                if(plantContact !=null && plantContact.getPLCN_NameProp()!=null && plantContact.getPLCN_NameProp().endsWith(Constants.suffNotMio)){
                                    disableAllViews();
                                    resetData();
                                    disableView(txtInst);
                                    return;
                                }
                            }
                            // Otherwise everything is enabled except the contact and plant fields,
                            // leaving the installation and device data editable.
                            enableAllViews();
                            disableView(txtImp);
                            disableView(txtIndProp);
                            disableView(txtLocation);
                            disableView(btnLocationIcon);
                            disableView(txtMailrop);
                            disableView(txtNameProp);
                            disableView(txtIndProp);
                        }
                    });

                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 0 camera capture, 1 gallery pick, 15 contact picker, 16 plant and
        // installation picker. Exceptions in each case, such as a null data intent, are swallowed.
        switch (requestCode) {

            case 0:
                try {
                    if (resultCode == RESULT_OK) {

                        String type = null;
                        // The MIME type comes from the file extension, so a .jpg path gives
                        // image/jpeg, and is passed to the media scanner so the new photo is
                        // indexed.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.getPath());
                        if (extension != null) {
                            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        }
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{fileUri.getPath()},
                                new String[]{type},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                }
                        );
                        imageview.setImageURI(fileUri);
                        fromCamera=true;
                    }
                } catch (Exception e) {
                }

                break;

            case 1:
                try {
                    if (resultCode == MGConfigActivity.RESULT_OK) {
                        if (data.getData() != null) {
                            fileUri=data.getData();
                            if(Build.VERSION.SDK_INT>=29){
                                // On API 29 and above the document-picker URI gets a persistable
                                // grant, so the path saved in setMinGwValues stays readable after
                                // the app restarts.
                                getContentResolver().takePersistableUriPermission(fileUri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            imageview.setImageURI(fileUri);
                            fromCamera=false;

                        }
                    }

                } catch (Exception e) {

                }
                break;
            case 15:
                try {
                    // -1 when no id came back; getDataContactFromDb then looks that id up in the
                    // local database.
                    selectedUserId = data.getLongExtra("EXTRA_SESSION_IDCUSTOMER", -1);
                    getDataContactFromDb();
                } catch (Exception e) {
                }
                break;

            case 16:
                try {
                    // Both ids default to -1; getDataImpFromDb only acts when the plant id is
                    // above zero.
                    selectedInst = data.getLongExtra("intent_id_int", -1);
                    selectedImp = data.getLongExtra("intent_id_imp", -1);
                    getDataImpFromDb();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Shows the camera file as a small bitmap, rotated to match its EXIF orientation.
     */
    private void previewCapturedImage() {
        try {
            // bimatp factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 8;

            // inSampleSize 8 decodes one pixel in eight along each side, so a 4000 by 3000 photo
            // becomes 500 by 375.
            final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
                    options);

            // Scales to a fixed 500 by 500 square without keeping the aspect ratio, before the
            // EXIF rotation.
            Bitmap bm = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
            bm = imageOreintationValidator(bm, fileUri.getPath());
            imageview.setImageBitmap(bm);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation tag and rotates by 90, 180 or 270 degrees; normal, mirrored or
     * unknown values and unreadable files return the bitmap unchanged.
     */
    private Bitmap imageOreintationValidator(Bitmap bitmap, String path) {

        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a rotated, filtered copy of the source built through a rotation matrix.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {

        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {

            // On OutOfMemoryError the source is recycled, a file under RYB_pic named by the
            // current time is deleted if present, and null is returned.
            source.recycle();

            final String timeStamp_end = android.text.format.DateFormat
                    .format("MM-dd-yy-hh-mm-ss", new java.util.Date().getTime()).toString();

            String fname_end = Environment.getExternalStorageDirectory()
                    + "/RYB_pic/" + timeStamp_end + ".jpg";

            if (fname_end != null) {
                File file = new File(fname_end);

                if (file.exists()) {
                    file.delete();
                }
            }
            err.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Receives the address-book reply. Type 1 comes from saveOnServer and type 2 from UpdOnServer,
     * the same numbers passed to ThreadGenealWebApi there; other types are ignored.
     */
    @Override
    public void resApi(Response response, int type) {
        if(type==1||type==2) {
            if (mWaitingDialog != null)
                mWaitingDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(response.getHttpResponsePayload());
                // ResCode 0 means ResDescr holds the contacts as a JSON array string, which Gson
                // turns into PlantContact objects and sync_rubrica_from_server merges into the
                // local database. Parse failures are only logged, so the steps below still run.
                if (obj.has("ResCode")) {
                    int resCode = obj.getInt("ResCode");
                    if (resCode == 0) {
                        Log.d("RUbica", response.getHttpResponsePayload());
                        List<PlantContact> _contacts = new Gson().fromJson(
                                obj.getString("ResDescr"),
                                new TypeToken<List<PlantContact>>() {
                                }.getType());

                        UtilFunctions.sync_rubrica_from_server(_contacts,db);



                    }
                }
            } catch (Exception ex) {
                Log.d("RUBRICA", ex.toString());
            }
            // Type 1 ends a first configuration: the gateway list opens with CLEAR_TOP, closing
            // the screens above it, and gets the prefixed serial marked online.
            if(type==1) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent(activity, MGListActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("MGW_SERIAL", "MG" + ConstantsGlobal.mginfo.seriale);
                        i.putExtra("MGW_ISONLINE", true);
                        activity.startActivity(i);

                    }
                });
            }else{
                // Pushes the edited miniGW into TabActivity's shared instance through updSetting,
                // then shows the success toast.
                TabActivity.miniGW.updSetting(miniGW);
                Functions.sendToastNormal(activity,getResources().getString(R.string.commandOk));
            }
        }

    }
}
