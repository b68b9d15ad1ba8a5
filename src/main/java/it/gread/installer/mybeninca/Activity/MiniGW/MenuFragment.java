/*
 * Shows one level of a configuration menu as a list and acts on each tap according to the entry's
 * type. Type 0 opens a nested MenuFragment one level deeper, and types 1–3, 5 and 6 open an editor
 * fragment. Type 8 starts a two-step flow that ends in startMaci, and types 101–110 run device
 * commands through Functions.sendCmdToCheckCritical. Entries are requested by handing this
 * fragment to TabActivity.getmenu; setMenuList fills the list and error reports a failed load. The
 * nesting depth idlvl comes from the arguments and decides the slider mode on resume and how a
 * failure is shown. Command methods show the activity's loading indicator and call its send
 * methods, and the public end methods close those flows.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.MenuConfAdapter;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment {
    /**
     * Adapter behind lv. It is built over the initially empty menuList and later refreshed through
     * updateData in setMenuList.
     */
    MenuConfAdapter ma;
    ListView lv;
    /**
     * Nesting depth of this menu level. It is 0 for the root, set in onCreate, and is then
     * overwritten from the "idlvl" argument; child menus receive idlvl+1.
     */
    int idlvl;
    /**
     * Tag and back-stack name for every transaction this fragment commits, so nested menus and
     * editors all share one name.
     */
    public static final String fragName="FragConfigureMenu";
    FragmentManager fm;
    TabActivity activity;
    /**
     * List that the item click handler indexes by tap position. setMenuList replaces it as a whole
     * rather than editing it.
     */
    List<Conf_Menu> menuList;
    Button btnerr;
    /**
     * Holds the type-8 entry between typeMaci and startMaci, because the value startMaci needs
     * arrives later through the activity. It is static, so all MenuFragment instances share it,
     * and a second type-8 tap before startMaci runs overwrites it.
     */
    static Conf_Menu macimenu;

    /**
     * May be called from any thread. The field and the adapter are both updated on the UI
     * thread. The item click handler reads this field, so taps index into the list the adapter
     * shows.
     */
    public void setMenuList(List<Conf_Menu> menuList)
    {
        hideeer();
        final List<Conf_Menu> newList=menuList;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MenuFragment.this.menuList=newList;
                ma.updateData(MenuFragment.this.menuList);
                ma.notifyDataSetChanged();
            }
        });
    }
    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Entry whose children this level lists, passed to getmenu. It is null when the arguments are
     * absent or carry no "menuConfB" entry.
     */
    Conf_Menu cm;

    /**
     * Posted to the UI thread so error() can call it from whatever thread reports the failure.
     */
    public void showeer(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnerr.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * Called at the start of every setMenuList, so a successful load clears a retry button left by
     * an earlier failure.
     */
    public void hideeer(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnerr.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Asks the activity to load the children of cm. It passes this fragment so the result comes
     * back through setMenuList or error. Any exception from the request is dropped, which leaves
     * the list and the retry button as they were.
     */
    public void getMenu()
    {

        try {
            this.activity.getmenu(this.cm, MenuFragment.this,false);
        }
        catch (Exception e)
        {

        }


    }
    @Override
    public void setActivity(TabActivity activity) {
        this.activity = activity;
    }
    /**
     * The first onResume skips reloading because provideYourFragmentView already calls getMenu.
     * Later resumes, such as returning from a child pushed on the back stack, reload so changes
     * made there show up.
     */
    boolean firstonresume=true;
    @Override
    public void onResume() {
        super.onResume();
        ProgFragment.currFragment=this;
        // The root level (idlvl 0) switches the activity to slider mode, and every deeper level
        // switches it to non-slider mode.
        if(idlvl==0)
        {
            activity.modeslider=true;
            activity.modeSlider();
        }else
        {
            activity.modeslider=false;
            activity.modeNonSlider();
        }
        // The save action is turned off on every resume. modeNonShowSave is only called while the
        // activity's positiontab is 1.
        activity.showsave=false;
        if(activity.positiontab==1)
        {
            activity.modeNonShowSave();
        }

        if(firstonresume) {
            firstonresume=false;
        } else
        {
            getMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default depth, used if reading the "idlvl" argument fails later.
        idlvl=0;
    }
    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.fragment_menu, parent, false);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fa_solid_900.ttf");
        Typeface fontB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextBold.ttf");
        // Picks a typeface for each TextView in the inflated tree from its resource entry name.
        // "Icon" is checked first, then "Bold", and anything else gets custom_font from
        // BaseFragment. For example, an id named txVIconLock contains "Icon", so it gets the solid
        // icon font even if its name also contained "Bold".
        List<View> allv = Functions.getAllChildren(v);
        for (int i = 0; i < allv.size(); i++) {
            View vi = allv.get(i);
            if(vi instanceof TextView){
                TextView vt= (TextView) vi;
                String drawableName = getResources().getResourceEntryName(vt.getId());
                if (drawableName.contains("Icon")) {
                    ((TextView)v.findViewById(vt.getId())).setTypeface(font);
                }
                else if (drawableName.contains("Bold")) {
                    ((TextView)v.findViewById(vt.getId())).setTypeface(fontB);
                }else
                {
                    ((TextView)v.findViewById(vt.getId())).setTypeface(custom_font);
                }
            }
        }
        Bundle bundle = this.getArguments();
        // With no arguments, bundle is null and getInt throws. The exception is caught, so idlvl
        // keeps the 0 set in onCreate.
        try {
            this.idlvl=bundle.getInt("idlvl");
        } catch (Exception e)
        {

        }
        try {
             // A null bundle or an entry that is not a Conf_Menu lands in the catch and leaves cm
             // null.
             this.cm=(Conf_Menu) bundle.getSerializable("menuConfB");
        } catch (Exception e)
        {
            this.cm=null;
        }


        // Starts with an empty list so the adapter has data before the first load returns.
        this.menuList= new ArrayList<>();
        this.lv = (ListView) v.findViewById(R.id.lvPrgFrg);
        this.btnerr=v.findViewById(R.id.btnErr);
        // The retry button simply repeats the load for the same cm.
        btnerr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMenu();
            }
        });
        ma = new MenuConfAdapter(getContext(), menuList,false);

        // Kept for the click handler and for startMaci, both of which replace the shared
        // fragment_container.
        fm=this.getFragmentManager();
        this.lv.setAdapter(ma);
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                               // Position i indexes menuList, which setMenuList
                                               // keeps in step with what the adapter shows.
                                               final Conf_Menu cm = menuList.get(i);
                                               BaseFragment frg=null;
                                               Bundle b= new Bundle();
                                               // Type 0 passes idlvl+1, so a submenu opened from
                                               // the root gets depth 1. On a load failure that
                                               // child goes back instead of showing the retry
                                               // button.
                                               switch (cm.getType()){
                                                   case 0:
                                                       frg= new MenuFragment();
                                                       b.putSerializable("menuConfB",cm);
                                                       b.putInt("idlvl",idlvl+1);
                                                       break;
                                                   case 5:
                                                       frg= new BoolFragment();
                                                       b.putSerializable("menuConfB",cm);
                                                       break;

                                                   case 1:
                                                   case 2:
                                                   case 3:
                                                       frg= new IntFragment();
                                                       b.putSerializable("menuConfB",cm);
                                                       break;
                                                   case 6:
                                                       frg= new MultiFragment();
                                                       b.putSerializable("menuConfB",cm);
                                                       break;
                                                   // The entry is stashed in macimenu and the value
                                                   // fetch is started. The return skips the transaction
                                                   // below, because startMaci builds it once the value
                                                   // arrives.
                                                   case 8:
                                                       macimenu=cm;
                                                       typeMaci();
                                                       return;
                                                   // Each command type wraps its handler in a Runnable
                                                   // and passes it, with the entry id, to
                                                   // Functions.sendCmdToCheckCritical, which is left to
                                                   // run it. The return skips the fragment transaction.
                                                   case 101:
                                                        {
                                                            final Runnable r=new Runnable() {
                                                                public void run() {
                                                                    cmdCode();
                                                                }
                                                            };
                                                            Functions.sendCmdToCheckCritical(activity,r,cm.getId());

                                                        }
                                                       return;

                                                   case 102:
                                                   {
                                                       final Runnable r = new Runnable() {
                                                           public void run() {
                                                               cmdRST();
                                                           }
                                                       };
                                                       Functions.sendCmdToCheckCritical(activity, r, cm.getId());
                                                   }
                                                       return;
                                                   case 103:
                                                       { final Runnable r=new Runnable() {
                                                           public void run() {
                                                               cmdPP();
                                                           }
                                                       };
                                                           Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                       }
                                                       return;
                                                   case 104:
                                                   { final Runnable r=new Runnable() {
                                                       public void run() {
                                                           cmd2CH();
                                                       }
                                                   };
                                                       Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                   }
                                                   return;
                                                   case 105:
                                                   { final Runnable r=new Runnable() {
                                                       public void run() {
                                                           cmdPED();
                                                       }
                                                   };
                                                       Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                   }
                                                   return;
                                                   case 106:
                                                   { final Runnable r=new Runnable() {
                                                       public void run() {
                                                           cmdCLR();
                                                       }
                                                   };
                                                       Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                   }
                                                   return;
                                                   case 107:
                                                   { final Runnable r=new Runnable() {
                                                       public void run() {
                                                           cmdRTR();
                                                       }
                                                   };
                                                       Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                   }
                                                   return;

                                                   case 108:
                                                   {
                                                       final Runnable r = new Runnable() {
                                                           public void run() {
                                                               cmdAUTO();
                                                           }
                                                       };
                                                       Functions.sendCmdToCheckCritical(activity, r, cm.getId());
                                                   }
                                                   return;

                                                   case 109:
                                                   { final Runnable r=new Runnable() {
                                                       public void run() {
                                                           cmd4CH();
                                                       }
                                                   };
                                                       Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                   }
                                                   return;

                                                   case 110:
                                                   { final Runnable r=new Runnable() {
                                                       public void run() {
                                                           cmdTxChiave();
                                                       }
                                                   };
                                                       Functions.sendCmdToCheckCritical(activity,r,cm.getId());
                                                   }
                                                   return;

                                               }
                                               // Any type not listed in the switch, such as 4 or 7,
                                               // leaves frg null, so the tap does nothing.
                                               if(frg!=null) {
                                                   frg.setArguments(b);
                                                   frg.setActivity(activity);
                                                   // Replacing the container and adding to the back
                                                   // stack means Back returns here, and the resulting
                                                   // onResume reloads the menu.
                                                   FragmentTransaction fragmentTransaction =  fm.beginTransaction();
                                                   fragmentTransaction.replace(R.id.fragment_container, frg, fragName);
                                                   fragmentTransaction.addToBackStack(fragName);
                                                   fragmentTransaction.commit();
                                               }
                                           }
                                       }
        );
        // Initial load for this level. Its result arrives asynchronously through setMenuList or
        // error.
        getMenu();


        return v;
    }

    /**
     * getNMAN runs on a new background thread. The value it produces is expected to come back
     * through startMaci.
     */
    public void typeMaci()
    {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.getNMAN();
                }
            });
            t.start();
    }

    /**
     * Runs on the UI thread and opens an IntFragment in maci mode whose range starts at nman. With
     * nman = 5000, the range becomes min 5000, max 15000, step 100. These values are written into
     * macimenu itself, which is the same object held in menuList.
     */
    public void startMaci(final long nman)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntFragment frg= new IntFragment();
                frg.isMaci(true);
                Bundle b= new Bundle();
                macimenu.setMin(nman);
                macimenu.setMax(nman+10000);
                macimenu.setIncremento(100l);
                b.putSerializable("menuConfB",macimenu);
                frg.setArguments(b);
                frg.setActivity(activity);
                FragmentTransaction fragmentTransaction =  fm.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container,frg, fragName);
                fragmentTransaction.addToBackStack(fragName);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * No state values are applied at this menu level.
     */
    @Override
    public void setValues(StatoMG statoMG) {

    }

    @Override
    public Conf_Menu saveData() {
        return null;
    }

    @Override
    public void saveRes(String res) {

    }

    @Override
    public void error() {
        if(this.idlvl>0)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        } else {
            showeer();
        }
    }

    /**
     * Opens a PIN prompt that sends send8B only for a 4-character entry. Cancel keeps the dialog's
     * default dismiss, since its listener is empty.
     */
    public void cmdCode()
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view= inflater.inflate(R.layout.dialog_pin_confirm_mgw,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final EditText editText = view.findViewById(R.id.etxtPin);
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.diagnostica_PopUpPwdOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getResources().getString(R.string.diagnostica_PopUpPwdCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setTitle(getResources().getString(R.string.diagnostica_PopUpPwdTitle));
        TextView txVIconLock = (TextView) view.findViewById(R.id.txVIconLock);
        txVIconLock.setTypeface(icon);
        TextView tvinfo = view.findViewById(R.id.lblInfoMgwPin);
        tvinfo.setTypeface(custom_font);
        tvinfo.setMovementMethod(new ScrollingMovementMethod());
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The window size is set after show(), because the dialog's window layout is applied only
        // once it is showing.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replacing the positive button's listener after show() stops the dialog from closing on
        // every press. An empty entry is ignored, "123" shows the format error, and "1234" is sent
        // and the dialog is hidden.
        final Button btnCodOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnCodOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText == null || editText.getText() == null || editText.getText().toString().isEmpty())
                    return;
                editText.setError(null);
                if(editText.getText().toString().length()==4)
                {
                    activity.send8B(editText.getText().toString());
                    alertDialog.hide();
                }
                else
                {
                    editText.setError(getResources().getString(R.string.pin_scheda_formatoerrato));
                }
            }
        });
    }

    /**
     * A single listener serves both buttons. which == -1 is DialogInterface.BUTTON_POSITIVE, so
     * only Yes shows the loader and sends send8C, and No just closes the dialog.
     */
    public void cmdRST(){
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == -1) {
                    activity.showActionloading(null,false);
                    activity.send8C();
                }
            }
        };

        AlertDialog.Builder builder_alertdialog = new AlertDialog.Builder(activity);
        builder_alertdialog.setMessage(activity.getResources().getString(R.string.miniGW_confirm_msg))
                .setPositiveButton(activity.getResources().getString(R.string.yes), ocl)
                .setNegativeButton(activity.getResources().getString(R.string.no), ocl)
                .show();
    }

    /**
     * Hides the loader shown when the confirmed reset was sent.
     */
    public void endReset()
    {
        activity.hideActionloading();
    }

    /**
     * Each command method shows the loader and calls send8601 with its own set of four code
     * strings; only the strings differ between them. The first string runs 01 to 07 across cmdPP,
     * cmd2CH, cmdPED, cmd4CH, cmdCLR, cmdRTR and cmdTxChiave.
     */
    public void cmdPP(){
        activity.showActionloading(null,false);
        activity.send8601("01","10","81","11");
    }

    public void cmd2CH(){
        activity.showActionloading(null,false);
        activity.send8601("02","20","82","21");
    }

    public void cmdPED(){
        activity.showActionloading(null,false);
        activity.send8601("03","40","83","41");
    }

    public void cmd4CH(){
        activity.showActionloading(null,false);
        activity.send8601("04","80","84","81");
    }

    public void cmdCLR(){
        activity.showActionloading(null,false);
        activity.send8601("05","08","85","09");
    }

    public void cmdTxChiave(){
        activity.showActionloading(null,false);
        activity.send8601("07","F0","87","F1");
    }

    /**
     * Unlike the other send8601 commands, this one asks for confirmation first. The builder is
     * prepared on the calling thread, while create and show are posted to the UI thread.
     */
    public void cmdRTR(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.miniGW_confirm_msg) );
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.showActionloading(null,false);
                activity.send8601("06","04","86","05");



            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = builder.create();
                dialog.show();
                // android.R.id.message, button1 (positive) and button2 (negative) exist only after
                // show(), so the typefaces are applied here.
                TextView messageText = (TextView) dialog.getWindow().findViewById(android.R.id.message);
                Button b=dialog.getWindow().findViewById(android.R.id.button1);
                Button b1=dialog.getWindow().findViewById(android.R.id.button2);
                messageText.setTypeface(custom_font);
                b.setTypeface(custom_font);
                b1.setTypeface(custom_font);

            }
        });

    }





    /**
     * On a worker thread it waits two seconds, then posts getMenu to the UI thread so the list
     * reflects the new device state. The loader is hidden after the reload is posted, not after it
     * finishes.
     */
    public void end86()
    {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                }catch (Exception e){}
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMenu();
                    }
                });


                activity.hideActionloading();
            }
        });
        t.start();
    }

    /**
     * Unlike the send8601 commands, this one passes true to showActionloading. endAuto hides the
     * loader afterwards.
     */
    public void cmdAUTO(){
        activity.showActionloading(null,true);
        activity.send8901();
    }

    public void endAuto()
    {
        activity.hideActionloading();
    }
}
