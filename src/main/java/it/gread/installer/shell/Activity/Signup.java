/*
 * Runs a signup screen that collects account, company and VAT details and sends them as one JSON
 * user to the registration web service. onCreate builds the views, fills the country and
 * company-type spinners, clears the static consent flags and attaches listeners. Each field is
 * checked when it loses focus, and regUtente checks every field again when the user presses the
 * sign-up control. Leaving a valid VAT field preselects the matching country and starts a
 * background VAT check. resultCHeckVat receives that check's result and stores it for the next
 * submission. Changing the company type rebuilds the role spinner from the Constants.companyRoles
 * row for that type.
 */
package it.gread.installer.shell.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.GDPRActivity;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Pojo.User;
import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.PositionManager;
import it.gread.installer.mybeninca.Utils.UtilFunctions;
import it.gread.installer.shell.Pojo.VatCheckResult;
import it.gread.installer.shell.RestConsumer.AsyncRestCheckEmail;
import it.gread.installer.shell.RestConsumer.AsyncRestSignUp;
import it.gread.installer.shell.RestConsumer.ThreadCallApi;
import it.gread.installer.shell.Utils.AESCrypt;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.Validation;

import java.util.List;
import java.util.Locale;

public class Signup extends AppCompatActivity {
	
	
	/**
	 * Static, so it can be set without a reference to this activity; onCreate resets all six flags
	 * to false, and regUtente refuses to submit unless both TOU and PRIVACY are true.
	 */
	static public boolean TOU; //terms of use
	static public boolean PRIVACY; //privacy checked
	/**
	 * PARTNER, PROFILING, NEWSLETTER and MARKETING are never required; regUtente only copies them
	 * into the user's flags.
	 */
	static public boolean PARTNER;
	static public boolean PROFILING;
	static public boolean NEWSLETTER;
	static public boolean MARKETING;
	/**
	 * Wrappers of the two password fields; a password's visibility toggle is switched off while
	 * that field shows an error and switched back on at the next edit.
	 */
	TextInputLayout textInput1,textInput2;
	TextView sup ,iconPwd1,iconPwd2,iconEmail,iconEmail2,iconPiva, iconBack, term ,iconState  , lblAction, iconRsocial, iconCap;
	TextView iconName, iconSurname, iconJob, iconJob2, iconAddress, iconCity, iconPhone;
	TextView txV_Privacy;
	EditText pswd, pswd2,mail,mail2, piva,r_social, cap;
    EditText name, surname;
    EditText CompanyAddress, City, phone;
	Spinner state, spinnerJobs, spinnerJobs2;
	Activity activity;
	int localApiLevel;
	/**
	 * Country from PositionManager's last known location; setUpSpinner uses it to choose the
	 * default country by matching the displayed names.
	 */
	String country;

    Typeface icon , custom_font, custom_font_bold ;
    /**
     * Guards the sign-up click so that a second click arriving during regUtente does not start
     * another registration.
     */
    boolean doingreg=false;

	/**
	 * Index 0 holds the country names shown in the state spinner, and index 1 holds the codes at
	 * the same positions; regUtente and the VAT focus listener both map spinner positions into
	 * list 1, so the two lists must stay aligned.
	 */
	List<List<String>> spinnerArrayPairs ;
	/**
	 * Stays null until a VAT check returns HTTP 200 with body code 0; regUtente sends verifiedVAT
	 * as false while it is null.
	 */
	VatCheckResult vatCheckResult;
	Resources res;
	LinearLayout lyPiva,lyRsocial, lyPivaRow, lyRsocialRow ;
	/**
	 * Every role label indexed by role id, with the prompt at 0; the role spinner shows only the
	 * ids listed in Constants.companyRoles for the chosen company type.
	 */
	String[] jobs2;

	
	/**
	 * setUpGui must run first, because the spinner setups and every listener below use the views,
	 * res and country it assigns.
	 */
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        activity = this;
	        setUpGui();
	        setUpSpinner();
	        setUpSpinnerJobs();

            TOU = false;
            PRIVACY = false;
            PARTNER = false;
            PROFILING = false;
            NEWSLETTER = false;
            MARKETING =false;

			// Opens GDPRActivity and clears the error that a failed submit leaves on this label.
			term.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent i = new Intent(activity, GDPRActivity.class);
					activity.startActivity(i);
	                term.setError(null);
	     		}
	        });
	        
	        
	        sup.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    // regUtente returns as soon as the async request is started, so the flag only
                    // covers the validation and request setup; the exception is caught so that
                    // doingreg is always reset to false.
                    if (! doingreg) {
                        doingreg=true;
                        try {
                            regUtente();
                        } catch (Exception e) {
                }
                        doingreg=false;
                    }
	            }
	        });

			
			pswd.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Checks only on blur; while the user types, the error is cleared by the text
					// watcher below.
					if (hasFocus == false)
					{
						String pswd1 = pswd.getText().toString();
						if (!Validation.isValidPassword(pswd1))
						{
							String error = res.getString(R.string.errorPwd);
							// The toggle is turned off so that the field shows only the error
							// while it is set.
							textInput1.setPasswordVisibilityToggleEnabled(false);
							pswd.setError(error);
						}
						else{
							pswd.setError(null);
						}
					}
				}
			});

			pswd.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// beforeTextChanged fires before any edit, so the first keystroke after a
						// failed check removes the error and brings back the toggle.
						pswd.setError(null);
						textInput1.setPasswordVisibilityToggleEnabled(true);

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
				
			pswd2.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false)
					{
						String pswd_2=pswd2.getText().toString();
						String pswd_1=pswd.getText().toString();
						// Compares against the first password as it is now; a later change to the
						// first password is not rechecked here, only at submit.
						if (!pswd_1.equals(pswd_2))
						{
						    String error = res.getString(R.string.errorPwd2);
							textInput2.setPasswordVisibilityToggleEnabled(false);
							pswd2.setError(error);
						}
						else{pswd2.setError(null);}
					}
				}
			});
				
			pswd2.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						pswd2.setError(null);
					textInput2.setPasswordVisibilityToggleEnabled(true);

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	        
	        mail.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false)
					{
						String email=mail.getText().toString(); 
						// A badly formed address gets a local error; a well-formed one does not
						// clear the error here, and instead the field is passed to
						// AsyncRestCheckEmail together with a server lookup.
						if (!Validation.isValidEmail(email))
						{
							String error = res.getString(R.string.errorEmail);
							mail.setError(error);
						}
						else
							{
                                String checkMailUrl = res.getString(R.string.uriWebService) + res.getString(R.string.uri_CheckEmail) + "?email=" + Uri.encode(email);
                                // The arguments are URL, body and method, the same order the
                                // signup call uses with a JSON body and POST.
                                new AsyncRestCheckEmail(activity, mail).execute(checkMailUrl, null, "GET");
					}
				}
			}});
	        
	        
	        mail2.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false)
					{
						String email1=mail.getText().toString(); 
						String email2=mail2.getText().toString();
						// Only compares the two fields; the format of the first address is checked
						// by its own listener.
						if (!Validation.isSameEmail(email1, email2))
						{
						    String error = res.getString(R.string.errorEmail2);
							mail2.setError(error);
						}
						else{mail2.setError(null);}
					}
				}
			});
	        
	        
	                
	        cap.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false)
					{
						String cap_ = cap.getText().toString(); 
						// An invalid postal code reuses the generic empty-field message.
						if (!Validation.isValidCap(cap_))
						{
						    String error = res.getString(R.string.errorEmpty);
							cap.setError(error);
						}
						else{cap.setError(null);}
					}
				}
			});
	        
	        r_social.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false)
					{
						String r_social_ = r_social.getText().toString(); 
						// A company name that fails the check gets the generic empty-field
						// message.
						if (!Validation.isValidRSocial(r_social_))
						{
						    String error = res.getString(R.string.errorEmpty);
							r_social.setError(error);
						}
						else{r_social.setError(null);}
					}
				}
			});
			
			//Torna indietro
	        iconBack.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Closes the screen without sending anything.
	            	finish();
	            }
	        });


	    }

	/**
	 * Reads every field and runs all validators first, then either builds and posts a User or
	 * marks each failing field. Fields are marked in a fixed order and each one calls
	 * requestFocus, so the last failing field wins the focus. For example, if both phone and email
	 * fail, the cursor ends on the email field, because email is checked last.
	 */
	private void regUtente() {
		String stato = state.getSelectedItem().toString() ;
		String pswd_1 = pswd.getText().toString();
		String pswd_2 = pswd2.getText().toString();
		String mail_1 = mail.getText().toString();
		String mail_2 = mail2.getText().toString();
		String piva_ = piva.getText().toString();
		String rsociale = r_social.getText().toString();
		String cap_ = cap.getText().toString();

        String name_ = name.getText().toString();
        String surname_ = surname.getText().toString();
        String address_ = CompanyAddress.getText().toString();
        String city_ = City.getText().toString();
        String phone_ = phone.getText().toString();

		boolean psw_1_ok = Validation.isValidPassword(pswd_1);
		boolean email_1_ok = Validation.isValidEmail(mail_1);
		boolean email_2_ok = Validation.isSameEmail(mail_1, mail_2);
		boolean pswd_ok = pswd_1.equals(pswd_2);
		boolean piva_ok = Validation.isValidPiva(piva_);
		boolean cap_ok = Validation.isValidCap(cap_);
		boolean r_social_ok = Validation.isValidRSocial(rsociale);

        boolean name_ok = Validation.isValidName(name.getText().toString());
        boolean surname_ok = Validation.isValidSurname(surname.getText().toString());
        boolean phone_ok = Validation.isValidPhone(phone.getText().toString());

        // Position 0 of both spinners is the prompt label, so a real choice needs a position above
        // 0 in each.
        boolean combo_ok = (spinnerJobs.getSelectedItemPosition() > 0 && spinnerJobs2.getSelectedItemPosition() > 0);

		// All thirteen conditions must hold; address and city are sent as entered, without any
		// check.
		if (psw_1_ok && email_1_ok && email_2_ok && pswd_ok && r_social_ok && cap_ok && piva_ok && TOU && PRIVACY && name_ok
				&& surname_ok && phone_ok && combo_ok)
				{
					//Avvia registrazione
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			User user = new User();
					try
					{
						// The key is the first eight characters of the device id followed by a
						// fixed eight-character suffix. If this block throws, including when the
						// id is shorter than eight characters, the user goes out with no password
						// set.
						AESCrypt aesCrypt = new AESCrypt(ConstantsGlobal.android_id.substring(0,8) + "SECRET00");
						String cryptedPwd = aesCrypt.encrypt(pswd_1);
						user.setPassword(cryptedPwd);
					}
					catch (Exception ex)
					{
						if (ConstantsGlobal._LOG) Log.d("beninca", ex.toString());
					}
					user.setId(0L);
					user.setUsername(mail_1);
					user.setDeviceId(ConstantsGlobal.android_id);
					user.setCountry(stato);
					user.setPostalCode(cap_);
					user.setCompany( rsociale.toString());
					user.setVAT( piva_.toString());

                    user.setName(name_);
                    user.setSurname(surname_);
                    // Job is always 0; the selection is carried by company type and company role
                    // below.
                    user.setJob(0);
                    user.setCompanyAddress(address_);
                    user.setCity(city_);
                    user.setPhone(phone_);

                    // Uses the latest VAT check result, whatever VAT text the field holds now.
                    if (null != vatCheckResult)
					{
						user.setVerifiedVAT(vatCheckResult.isVatOK());
					}
					else
					{
						user.setVerifiedVAT(false);
					}
                    // getSelectedItemPosition returns -1 when nothing is selected, and then no
                    // country code is sent; otherwise position 3, for example, sends the code at
                    // spinnerArrayPairs.get(1).get(3).
                    if (state.getSelectedItemPosition() >= 0)
                    {
                        user.setCountryCode(spinnerArrayPairs.get(1).get(state.getSelectedItemPosition()));
                    }

					// Language as a lowercase code, e.g. a device set to nl_BE sends "nl-BE",
					// nl_NL sends "nl", and fr_BE sends "fr".
					String lang = Locale.getDefault().getLanguage().toLowerCase();
                    if(lang.compareTo("nl")==0 && Locale.getDefault().getCountry().toLowerCase().compareTo("be")==0) //check for nl-BE language (exception)
                    {
                        lang = "nl-BE";
                    }

					user.setLang(lang);

                    user.setFlagMarketing(MARKETING);
                    user.setFlagNewslwtter(NEWSLETTER);
                    user.setFlagParter(PARTNER);
                    user.setFlagProfiliazione(PROFILING);

                    // Company type is sent as the spinner position itself; 0 cannot reach here
                    // because combo_ok requires a position above 0.
                    user.setCompanyType(spinnerJobs.getSelectedItemPosition());
                    // The row is the company-type position and the column is the role spinner
                    // position, the same pair onItemSelected used to build the role list. For
                    // example, type 2 with role position 1 sends Constants.companyRoles[2][1], the
                    // id whose label was shown at that place.
                    user.setCompanyRole(Constants.companyRoles[spinnerJobs.getSelectedItemPosition()][spinnerJobs2.getSelectedItemPosition()]);

					final Gson gson = new Gson();
					String jsonString = gson.toJson(user);

					// The loading panel shown above is not hidden here; the response is handled by
					// AsyncRestSignUp with this activity.
					AsyncRestSignUp asyncSignUp = new AsyncRestSignUp(activity);
					asyncSignUp.execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_RegisterUser),jsonString,"POST");
					return;
				}
		else
		{
			// Marks an empty spinner in red by changing its selected view. The adapter item is
			// left unchanged, so the prompt text comes back when the view is bound again.
			if (!combo_ok)
            {
                if (spinnerJobs2.getSelectedItemPosition() == 0)
                {
                    TextView errorText = (TextView)spinnerJobs2.getSelectedView();
                    // An empty error string still shows the error icon on the view.
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    String error = res.getString(R.string.errorEmpty);
                    errorText.setText(error);
                }
                if (spinnerJobs.getSelectedItemPosition() == 0)
                {
                    TextView errorText = (TextView)spinnerJobs.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    String error = res.getString(R.string.errorEmpty);
                    errorText.setText(error);
                }

            }
            // Both consents are needed; the error is shown on the label that opens GDPRActivity.
            if (TOU == false || PRIVACY == false)
			{
                String error = res.getString(R.string.signup_message_errorTermOfUse);
				term.setError(error);
				term.requestFocus();
			}
			else term.setError(null);


		if (!phone_ok) {
            String error = res.getString(R.string.signup_message_errorPhone);
			phone.setError(error);
			phone.requestFocus();
		}
		else{phone.setError(null);}

		if (!piva_ok) {
            String error = res.getString(R.string.signup_message_errorPiva);
			piva.setError(error);
			piva.requestFocus();
		}
		else{piva.setError(null);}
		
		if (!cap_ok) {  
		    String error = res.getString(R.string.errorEmpty);
			cap.setError(error);
			cap.requestFocus();		
		} else {cap.setError(null);}
		
		if (!r_social_ok) {  
		    String error = res.getString(R.string.errorEmpty);
			r_social.setError(error);
			r_social.requestFocus();
		} else{r_social.setError(null);}

        if (!surname_ok) {  //Surname ERRATO
            String error = res.getString(R.string.signup_message_errorEmpty);
            surname.setError(error);
            surname.requestFocus();
        } else {surname.setError(null);}

		if (!name_ok) {  //Nome ERRATO
		    String error = res.getString(R.string.signup_message_errorEmpty);
			name.setError(error);
			name.requestFocus();
		} else {name.setError(null);}
		
		// The mismatch error is raised only when the first password is valid, so at most one
		// password error appears at a time.
		if (!psw_1_ok) {
		    String error = res.getString(R.string.errorPwd);
			pswd.setError(error);
			pswd.requestFocus();
			// Hides the visibility toggle while the error is showing; the text watcher turns it
			// back on.
			textInput1.setPasswordVisibilityToggleEnabled(false);
        }else{
		    if (!pswd_ok)			{
		        String error = res.getString(R.string.errorPwd2);
				pswd2.setError(error);
				pswd2.requestFocus();
				textInput2.setPasswordVisibilityToggleEnabled(false);
			}
        }
		    
        if (!email_2_ok)
        {
            String error = res.getString(R.string.errorEmail2);
            mail2.setError(error);
            mail2.requestFocus();
        }

        // Checked last, so an invalid email takes the focus over every other failing field.
        if (!email_1_ok) {
            String error = res.getString(R.string.errorEmail);
			mail.setError(error);
			mail.requestFocus();	
		} else{mail.setError(null);} 
		
	}						
		
	}
				

	/**
	 * Sets the layout and action bar, finds every view, applies the fonts and attaches the VAT
	 * input filter and the VAT blur check; it also assigns res and country, which later setup
	 * depends on.
	 */
	private void setUpGui()
	{
        // custom font
   		localApiLevel = UtilFunctions.getApiLevelVersion();
                     
   	    // The two text fonts are for labels and inputs; the icon font is applied only to the icon
   	    // TextViews next to each field.
   	    custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
   	    custom_font_bold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
	    icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
    

		//Setup Actionbar with standard beninca style
		setContentView(R.layout.activity_signup);
        ActionBar actionBarR = getSupportActionBar();
        actionBarR.setHomeButtonEnabled(true);
        actionBarR.setDisplayHomeAsUpEnabled(true);        
        actionBarR.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBarR.setCustomView(R.layout.actionbar);
        actionBarR.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBarR.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // The title TextView comes from the custom action bar layout set just above.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_signup);

		country = PositionManager.getLastKnownLoaction(this);

        // Cached Resources that every listener uses for its error messages.
        res = this.getResources();

		//Prepare GUI components
		sup = (TextView) findViewById(R.id.sup);
		iconBack = (TextView) findViewById(R.id.back);
		term = (TextView) findViewById(R.id.txV_TermService);
		state = (Spinner) findViewById(R.id.state);
        spinnerJobs = (Spinner) findViewById(R.id.spinnerJobs);
        spinnerJobs2 = (Spinner) findViewById(R.id.spinnerJobs2);
		pswd = (EditText) findViewById(R.id.pswrdd);
		pswd2 = (EditText) findViewById(R.id.pswrd2);
		textInput1 = (TextInputLayout) findViewById(R.id.textInput1);
		textInput2 = (TextInputLayout) findViewById(R.id.textInput2);
		mail = (EditText) findViewById(R.id.mail);
           mail2 = (EditText) findViewById(R.id.mailConferma);
		piva = (EditText) findViewById(R.id.piva);

        name = (EditText) findViewById(R.id.name);
        surname = (EditText) findViewById(R.id.surname);
        CompanyAddress = (EditText) findViewById(R.id.CompanyAddress);
        City = (EditText) findViewById(R.id.City);
        phone = (EditText) findViewById(R.id.phone);

		r_social = (EditText) findViewById(R.id.r_sociale);
		cap = (EditText) findViewById(R.id.cap);
		lyPiva = (LinearLayout) findViewById(R.id.lyPiva);
		lyPivaRow = (LinearLayout) findViewById(R.id.lyPivaRow);
		lyRsocial = (LinearLayout) findViewById(R.id.lyRsocial);
		lyRsocialRow = (LinearLayout) findViewById(R.id.lyRsocialRow);
        txV_Privacy = (TextView) findViewById(R.id.lblBoldPrivacy);
        iconCap = (TextView) findViewById(R.id.txVCap);
		iconEmail = (TextView) findViewById(R.id.txVEmail);
		iconEmail2 = (TextView) findViewById(R.id.txVEmailConferma);
		iconPwd1 = (TextView) findViewById(R.id.txVPwd1);
              iconPwd2 = (TextView) findViewById(R.id.txVPwd2);
		iconRsocial = (TextView) findViewById(R.id.txVRsocial);
		iconState = (TextView) findViewById(R.id.txVCountry);
		iconPiva = (TextView) findViewById(R.id.txVPiva);

        iconName = (TextView) findViewById(R.id.txVName);
        iconSurname = (TextView) findViewById(R.id.txVSurname);
        iconJob = (TextView) findViewById(R.id.txVJob);
        iconJob2 = (TextView) findViewById(R.id.txVJob2);
        iconAddress = (TextView) findViewById(R.id.txVCompanyAddress);
        iconCity = (TextView) findViewById(R.id.txVCity);
        iconPhone = (TextView) findViewById(R.id.txVPhone);


		//Set font/icon
		sup.setTypeface(custom_font);
		pswd.setTypeface(custom_font);
		mail.setTypeface(custom_font);
           mail2.setTypeface(custom_font);
		pswd2.setTypeface(custom_font);
		piva.setTypeface(custom_font);
		term.setTypeface(custom_font_bold);
		r_social.setTypeface(custom_font);
		cap.setTypeface(custom_font);
        name.setTypeface(custom_font);
        surname.setTypeface(custom_font);
        CompanyAddress.setTypeface(custom_font);
        City.setTypeface(custom_font);
        phone.setTypeface(custom_font);
        txV_Privacy.setTypeface(custom_font_bold);
        iconCap.setTypeface(icon);
		iconEmail.setTypeface(icon);
		iconEmail2.setTypeface(icon);
		iconPwd1.setTypeface(icon);
              iconPwd2.setTypeface(icon);
		iconRsocial.setTypeface(icon);
		iconState.setTypeface(icon);
		iconPiva.setTypeface(icon);
		lblAction.setTypeface(custom_font);
		iconBack.setTypeface(icon);

        iconName.setTypeface(icon);
        iconSurname.setTypeface(icon);
        iconJob.setTypeface(icon);
        iconJob2.setTypeface(icon);
        iconAddress.setTypeface(icon);
        iconCity.setTypeface(icon);
        iconPhone.setTypeface(icon);


        // Filters typed VAT input one character at a time. It runs only when exactly one character
        // was added (count - before == 1), so deleting or pasting several characters skips it.
        // Below 3 characters, or below 4 when the new character is a letter, the text must be all
        // letters. Longer text must match three letters plus digits, or two letters plus digits
        // with an optional final letter. For example, "IT12A" passes and "IT12AB" has its B
        // removed.
        piva.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean toDelete=false;

                if (count - before == 1) { //one char added
                    int maxLen = 3;
                    if (Character.isLetter(s.charAt(s.length() - 1))) maxLen = 4; //N.B. : check till 4 (only if there is a letter)
                    if (s.length() < maxLen) { //before 3 or 4
                        toDelete = false;
                        //if there is a letters in these positions, report it
                        for (int index = 0; index < s.length(); index++) {
                            // Once a non-letter is seen, toDelete stays true for the rest of the
                            // loop, so any digit in the prefix rejects the new character.
                            if (toDelete == false && Character.isLetter(s.charAt(index))) {
                                toDelete = false;
                            } else
                                toDelete = true;
                        }
                    } else {
                        String regex1 = "^[A-Za-z]{3}[0-9]+$"; //3 letters + numbers
                        String regex2 = "^[A-Za-z]{2}[0-9]+([A-Za-z])?$"; //2 letters + numbers + maybe letter
                        if (s.toString().matches(regex1) || s.toString().matches(regex2)) {
                            toDelete = false;
                        } else toDelete = true;


                    }
                }

                if (toDelete) {
                    StringBuilder b = new StringBuilder(s);
                    // Removes the character just inserted. setText runs this watcher again with
                    // before equal to the old length and count one less, so count - before is -1
                    // and the check is skipped.
                    b.deleteCharAt(start + count - 1);
                    piva.setText(b.toString());
                    try
                    {
                        // Puts the cursor back where the removed character was; any exception from
                        // the selection is ignored.
                        piva.setSelection(start + count - 1);
                    }
                    catch (Exception ex)
                    {}
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // On blur, an invalid VAT shows an error. A valid VAT selects the country whose code
        // equals its first two letters, uppercased, e.g. "it0123" selects the entry coded IT if it
        // is present. It then shows the loading panel and starts the VAT request on a separate
        // thread.
        piva.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    if ( !Validation.isValidPiva(piva.getText().toString()) )
                    {
                        String error_piva = getResources().getString(R.string.signup_message_errorPiva);
                        piva.setError(error_piva);
                    } else
                    {
                        //update the state spinner based on VAT code (if possible)
                        if (spinnerArrayPairs.get(1).contains(piva.getText().toString().toUpperCase().substring(0, 2)))
                        {
                            //present
                            state.setSelection(spinnerArrayPairs.get(1).indexOf(piva.getText().toString().toUpperCase().substring(0, 2)));
                        }
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        String uriAuthentication = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uriAuthCheckVat) + "?vat=" + piva.getText().toString();
                        // 1002 marks this as the VAT check request; resultCHeckVat hides the
                        // loading panel again.
                        ThreadCallApi threadCallApi = new ThreadCallApi(activity
                                , 1002 // VAT check request
                                , null
                                , uriAuthentication);
                        threadCallApi.start();
                    }
                }
            }});

    }

	/**
	 * Can be called off the UI thread, so every view change is posted with runOnUiThread, and the
	 * loading panel is hidden first whatever the outcome. Only HTTP 200 with body code 0 counts as
	 * an answer, and its desc field is parsed as a VatCheckResult. A valid VAT opens a dialog that
	 * offers to fill the company fields. A rejected VAT shows a not-valid toast.
	 */
	public void resultCHeckVat(final Response response)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			}
		});

		if (response != null)
		{
			try
			{
				if (response.getHttpCode() == 200 && response.getOutputBody().getCode() == 0)
				{
					Gson gson = new Gson();
					// Stored even when the VAT is rejected, so a later submit sends verifiedVAT as
					// false rather than leaving it unknown.
					vatCheckResult = gson.fromJson(response.getOutputBody().getDesc(), VatCheckResult.class);

					if (vatCheckResult.isVatOK())
					{
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(getResources().getString(R.string.signup_OK_vat)+" \n"+getResources().getString(R.string.signup_OK_vat_name) + vatCheckResult.getName() +"\n"+ getResources().getString(R.string.signup_OK_vat_indirizzo) + vatCheckResult.getAddress() +"\n"+ getResources().getString(R.string.signup_OK_vat_City) + vatCheckResult.getCity() +"\n"+ getResources().getString(R.string.signup_OK_vat_CAP) + vatCheckResult.getCap() +"\n"+ getResources().getString(R.string.signup_OK_vat_Procedere));
								// Yes copies the registry name, postal code, city and address into
								// the form; the copied values do not pass through the fields' blur
								// checks.
								builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										r_social.setText(vatCheckResult.getName());
										cap.setText(vatCheckResult.getCap());
										City.setText(vatCheckResult.getCity());
										CompanyAddress.setText(vatCheckResult.getAddress());
										dialog.dismiss();
									}
								});
								builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
								// The dialog's message and button views exist only after show, so
								// the fonts are applied here.
								TextView messageText = (TextView)alert.getWindow().findViewById(android.R.id.message);
								Button buttonbutton1 = (Button)alert.getWindow().findViewById(android.R.id.button1);
								Button buttonbutton2 = (Button)alert.getWindow().findViewById(android.R.id.button2);
								messageText.setTypeface(custom_font);
								buttonbutton1.setTypeface(custom_font);
								buttonbutton2.setTypeface(custom_font);
							}
						});
						// Returning here skips the generic error toast at the end.
						return;
					}
					Functions.sendToastError(this, getResources().getString(R.string.signup_error_vat_notvalid));
					return;
				}
			}
			catch (Exception ex)
			{}
		}
		// Reached for a null response, a status other than 200, a nonzero body code, or any
		// exception while parsing or building the dialog.
		Functions.sendToastError(this, getResources().getString(R.string.signup_error_vat));
	}

	/**
	 * Loads the country name and code lists, then selects the located country; defaultPos is -1
	 * when that name is not in the list.
	 */
	private void setUpSpinner(){
        spinnerArrayPairs = UtilFunctions.getLocale();

        List values = spinnerArrayPairs.get(0);

        int defaultPos = values.indexOf(country);

        // Both overrides apply the custom font to the closed view and to the dropdown rows;
        // simple_spinner_item rows are TextViews, so the casts hold.
        ArrayAdapter adapterRole = new ArrayAdapter(this,android.R.layout.simple_spinner_item,values){
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		View v = super.getView(position, convertView, parent);
        		((TextView) v).setTypeface(custom_font);
        		return v;
        		}

        		public View getDropDownView(int position, View convertView, ViewGroup parent) {
        		View v = super.getDropDownView(position, convertView, parent);
        		((TextView) v).setTypeface(custom_font);
        		return v;
        		}};

        adapterRole.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(adapterRole);
        state.setSelection(defaultPos,true);
    }


    /**
     * Builds the company-type spinner and the full role label table, and makes each type selection
     * repopulate the role spinner. Index 0 of both arrays is the prompt, which regUtente treats as
     * no choice.
     */
    private void setUpSpinnerJobs() {
        String[] jobs =
                {
                getResources().getString(R.string.signup_txEdit_CompanyType),
                getResources().getString(R.string.COMPANYTYPE1),
                getResources().getString(R.string.COMPANYTYPE2),
                getResources().getString(R.string.COMPANYTYPE3),
                getResources().getString(R.string.COMPANYTYPE4),
                getResources().getString(R.string.COMPANYTYPE5),
                getResources().getString(R.string.COMPANYTYPE6),
                getResources().getString(R.string.COMPANYTYPE7),
                getResources().getString(R.string.COMPANYTYPE8),
                getResources().getString(R.string.COMPANYTYPE9),
                getResources().getString(R.string.COMPANYTYPE10),
                getResources().getString(R.string.COMPANYTYPE11)
        };


        // Thirteen entries: the prompt at 0 and role ids 1 to 12, indexed by the ids stored in
        // Constants.companyRoles.
        jobs2 =
                new String[13];

        jobs2[0] =getResources().getString(R.string.signup_txEdit_CompanyRole);
        jobs2[1] =getResources().getString(R.string.COMPANYROLE1);
        jobs2[2] =getResources().getString(R.string.COMPANYROLE2);
        jobs2[3] =getResources().getString(R.string.COMPANYROLE3);
        jobs2[4] =getResources().getString(R.string.COMPANYROLE4);
        jobs2[5] =getResources().getString(R.string.COMPANYROLE5);
        jobs2[6] =getResources().getString(R.string.COMPANYROLE6);
        jobs2[7] =getResources().getString(R.string.COMPANYROLE7);
        jobs2[8] =getResources().getString(R.string.COMPANYROLE8);
        jobs2[9] =getResources().getString(R.string.COMPANYROLE9);
        jobs2[10] =getResources().getString(R.string.COMPANYROLE10);
        jobs2[11] =getResources().getString(R.string.COMPANYROLE11);
        jobs2[12] =getResources().getString(R.string.COMPANYROLE12);


        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,jobs){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }};

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJobs.setAdapter(adapter);
        // Runs for every selection, including the prompt at 0 and the initial selection after
        // setAdapter. Setting a new adapter on the role spinner drops any role already chosen.
        spinnerJobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Maps the ids in row i to labels, e.g. if the row were {0, 2, 5} the spinner
                // would show the prompt, ROLE2 and ROLE5, and position 2 would stand for id 5.
                String[] jobs2s = new String[Constants.companyRoles[i].length];
                for (int index=0;index<Constants.companyRoles[i].length;index++)
                {
                    jobs2s[index] = jobs2[Constants.companyRoles[i][index]];
                }

        ArrayAdapter adapter = new ArrayAdapter(activity,android.R.layout.simple_spinner_item,jobs2s){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }};

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJobs2.setAdapter(adapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
