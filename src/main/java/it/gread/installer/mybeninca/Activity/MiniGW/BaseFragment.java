package it.gread.installer.mybeninca.Activity.MiniGW;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Pojo.StatoMG;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.Functions;

import org.json.JSONObject;

/**
 *
 * BaseFragment abstract class
 *  for create Configuration MiniGW fragment
 */
public abstract class BaseFragment extends Fragment {

    /* View Fragment */
    View view;

    /* Object Font for set different kind of fonts*/
    public Typeface custom_font;
    public Typeface crystal;
    public Typeface icon;

    /* Boolean for discovery if element saved correctly */
    public static boolean SAVEDELEMENT = false;

    /*************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fonts are loaded here, so subclasses can use them in provideYourFragmentView, which runs
        // later from onCreateView.
        super.onCreate(savedInstanceState);
        icon = Typeface.createFromAsset(getActivity().getAssets(),"fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextRegular.ttf");
        crystal = Typeface.createFromAsset(getContext().getAssets(), "fonts/liquidcrystal.ttf");
    }

    /**
     * Method that init all element of the fragment
     * @param inflater LayoutInflater
     * @param parent ViewGroup
     * @param savedInstanceState Bundle
     * @return View  */
    public abstract View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    /**
     * The first inflated view is cached and returned on every later call. provideYourFragmentView
     * runs once per instance, so the widgets and their state survive when the fragment is
     * reattached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View fragmentView;
        if (view != null){
            fragmentView = view;
        }else {
            view = provideYourFragmentView(inflater, parent, savedInstanceState);
            fragmentView = view;
        }
        return fragmentView;
    }

    /**
     *  Method for set Activity info to the Fragment
     * @param activity TabActivity
     */
    public abstract void setActivity(TabActivity activity);

    /**
     * Method for for set values into Fragment
     * @param stato StatoMG
     */
    public abstract void setValues(StatoMG stato);

    /**
     * Method that returns the data that has been set by the user
     * inside the Fragment
     * @return Conf_Menu
     */
    public abstract Conf_Menu saveData();

    /**
     * Method that handles the response of the data saving
     * @param res String
     */
    public abstract void saveRes(String res);

    /**
     *  Method that handles errors
     */
    public abstract void error();

    /**
     *  Method that checks if the save response is correct
     * @param res String
     * @return boolean
     */
    public boolean okrSave(String res){
        // A null or empty response counts as a failed save and shows the error toast.
        if(res == null){
            msgErrorSave();
            return false;
        }else if(res.isEmpty()){
            msgErrorSave();
            return false;
        }
        // A parse error or a missing "p" key throws, shows the error toast and returns false.
        try{
            JSONObject resJo = new JSONObject(res);
            if(!resJo.has("res")){
                msgErrorSave();
                return false;
            }
            // Only the code Constants.proUpOKint is accepted.
            int resN = resJo.getInt("res");
            if(resN != Constants.proUpOKint){
                msgErrorSave();
                return false;
            }
            // If "p" has at least 4 characters, characters 2 and 3 equal to "00" mean failure. For
            // example, "AB00CD" fails and "AB01CD" passes. A shorter "p" is not checked.
            if(resJo.getString("p").length() > 3){
                String pcc = resJo.getString("p").substring(2, 4);
                if(pcc.equals("00")){
                    msgErrorSave();
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            msgErrorSave();
            return false;
        }
    }
    /**
     *  Method that shows the save error message
     */
    public void msgErrorSave(){
        Functions.sendToastError(getActivity(), getResources().getString(R.string.commandKo));
    }

}
