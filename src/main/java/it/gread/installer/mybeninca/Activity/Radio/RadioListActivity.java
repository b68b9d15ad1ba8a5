/*
 * Shows the user's radio lists from a web service, filters them by a serial number that is typed
 * or read from a QR code, and adds that serial to an existing or new list. getRadioList fills the
 * RecyclerView and, when no filter is active, the spinner of target lists. Picking a list or
 * creating one sends a serial check whose reply goes through parseCheckRadio, possibly via warning
 * dialogs, to postRadio; doneUpdate then reloads the list. The steps share state in fields:
 * serial, selectedList, encoding and qrcType are set early and read later by postRadio. In import
 * mode (importListInscheda), tapping a list offers to pass its id to SaveConfInSchedaActivity, and
 * the add, delete and plus controls are hidden.
 */
package it.gread.installer.mybeninca.Activity.Radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.BaseActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.SaveConfInSchedaActivity;
import it.gread.installer.mybeninca.Activity.QrCodeScanner;
import it.gread.installer.mybeninca.Pojo.RadioFull;
import it.gread.installer.mybeninca.Pojo.RadioList;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.mybeninca.Utils.RadioListAdapter;
import it.gread.installer.mybeninca.Utils.SwipeHelper;
import it.gread.installer.shell.RestConsumer.ThreadMG;
import it.gread.installer.shell.Utils.Functions;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RadioListActivity extends BaseActivity
{
	RadioListActivity activity;
	EditText txtFiltro;
	/**
	 * Lists from the last successful load, in the order the RecyclerView shows them; the swipe
	 * delete button indexes into this list by row position.
	 */
	List<RadioList> radioLists;
	RecyclerView lsRadio;
	RadioListAdapter adapterRadioList;
	ConstraintLayout lyBtnAdd;
	/**
	 * Current serial filter, already padded to eight characters; null means every list is
	 * requested and the spinner is rebuilt.
	 */
	String filtro;
	Typeface bold_font;
	Typeface custom_font;
	Spinner spinListe;
	/**
	 * listIds and listEnc run parallel to the spinner items. Index 0 is the placeholder with -1 in
	 * both, and index i holds the id and encoding of list i-1. Both keep the values from the last
	 * unfiltered load.
	 */
	List<Long> listIds;
	List<Integer> listEnc;

	String serial;
	/**
	 * Target list for the add: an id taken from listIds, or -2 when the user creates a new list
	 * named newLisName.
	 */
	long selectedList;
	/**
	 * encoding comes from a scanned QR code and, when it parses as an int, overrides the list's
	 * encoding in postRadio; lsplants and lsinst hold the two parts of the serial-check warning.
	 */
	String encoding, lsplants, lsinst;
	String newLisName;
	/**
	 * While false, edits to txtFiltro keep encoding and qrcType; the QR handler clears it while it
	 * writes into the field.
	 */
	boolean cleancrcdata = true;
	ActionBar actionBar;
	TextView backicon, lblAction, plus;
	/**
	 * Matches one or more hex digits only, so the filter placed in the URL has no other
	 * characters.
	 */
	Pattern patern = Pattern.compile("^\\p{XDigit}+$");

	/**
	 * Code type sent with the new radio; it is 1 unless a QR code carries a type that parses as an
	 * int.
	 */
	int qrcType;
	boolean importListInscheda;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_list);
		importListInscheda = getIntent().getBooleanExtra("importListInscheda", false);
		setUpGui();
		activity = this;
		lyBtnAdd = (ConstraintLayout) findViewById(R.id.lyBtnAdd);
		filtro = null;
		txtFiltro = (EditText) findViewById(R.id.txtFiltro);
		txtFiltro.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (cleancrcdata)
				{
					encoding = null;
					qrcType = 1;
				}

			}
		});

		getRadioList();
	}

	public void btnFiltra(View v)
	{
		filtra();
	}

	/**
	 * Checks and normalises the typed serial, writes the result back into the field, then reloads
	 * the list with it as the filter.
	 */
	private void filtra()
	{
		String temp = "";
		if (txtFiltro.getText().toString().length() > 0)
		{
			// A serial of eight or more characters must start with '0': "12345678" is rejected,
			// while "0123456789" passes and is kept unpadded.
			if (txtFiltro.getText().toString().length() >= 8 && !(txtFiltro.getText().toString().charAt(0) == '0'))
			{
				txtFiltro.setError(getResources().getString(R.string.AddRadioInfo_ErrorSerialFormat));
				return;
			}

			if (!patern.matcher(String.valueOf(txtFiltro.getText().toString())).matches())
			{
				txtFiltro.setError(getResources().getString(R.string.AddRadioInfo_ErrorSerialFormat));
				return;
			}

			// Left-pads with zeros to eight characters: "1A3F" has length 4, so four zeros give
			// "00001A3F".
			for (int i = txtFiltro.getText().toString().length(); i < 8; i++)
				temp = "0" + temp;
		}
		filtro = temp + txtFiltro.getText().toString();
		// Writing the padded value back fires the TextWatcher, which clears QR data unless
		// cleancrcdata is false.
		txtFiltro.setText(filtro);
		// An empty field gives an empty filter, which is turned into null so getRadioList asks for
		// every list.
		if(filtro.isEmpty())
			filtro = null;
		getRadioList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 is SaveConfInSchedaActivity started from clicketItem; its result code 12
		// closes this screen too.
		if (requestCode == 10)
		{
			if (resultCode == 12)
			{
				finish();
			}
		}
		else if (requestCode == 5)
		{
			// Request 5 is the QR scanner; the previous encoding and type are dropped before the
			// new code is read.
			String result = null;
			if (data != null)
				result = data.getStringExtra("QRCODE_RESULT");
			encoding = null;
			qrcType = 1;
			if (result != null && !result.isEmpty())
			{
				try
				{
					// The code is read as a URI query. The serial is taken from SN, S or s, the
					// encoding from encoding, e or E, and the type from type, t or T; the first
					// name present wins.
					Uri uri = Uri.parse(result);
					if (uri != null)
					{
						// Set so that the setText and filtra calls below do not run the watcher's
						// reset.
						cleancrcdata = false;
						String check = uri.getQueryParameter("SN");
						if (check == null)
							check = uri.getQueryParameter("S");
						if (check == null)
							check = uri.getQueryParameter("s");
						// A code without a serial leaves the field as it was, but its encoding and
						// type are still read.
						if (check != null && !check.isEmpty())
						{
							txtFiltro.setText(check);
							filtra();
						}
						try
						{
							encoding = uri.getQueryParameter("encoding");
							if (encoding == null)
								encoding = uri.getQueryParameter("e");
							if(encoding == null)
								encoding = uri.getQueryParameter("E");

							try {
								String qctype = uri.getQueryParameter("type");
								if(qctype == null)
									qctype = uri.getQueryParameter("t");
								if(qctype == null)
									qctype = uri.getQueryParameter("T");
								// parseInt throws on a missing or non-numeric type, and the catch
								// falls back to 1.
								qrcType = Integer.parseInt(qctype);
							}
							catch (Exception e)
							{
								qrcType = 1;
							}

						}
						catch (Exception e)
						{
						}
						cleancrcdata = true;
						// Returning here skips the raw-text fallback below.
						return;
					}

				}
				catch (Exception e)
				{

				}
				// Reached when reading the URI throws; the scanned text goes into the field as it
				// is, without being filtered.
				txtFiltro.setText(result);
			}

		}
	}

	public void btnQrcode(View v)
	{
		Intent intent = new Intent(this, QrCodeScanner.class);
		startActivityForResult(intent, 5);
	}

	/**
	 * Shows the loading panel and requests the lists, adding the padded filter as the filtro query
	 * parameter when one is set.
	 */
	public void getRadioList()
	{
		showloading();
		String uri_getRadioList = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_GetRadioList);
		if (filtro != null)
			uri_getRadioList += "?filtro=" + filtro;

		ThreadMG threadMG = new ThreadMG(this, uri_getRadioList, 274, null);
		threadMG.start();

	}

	/**
	 * Expects the response description to hold a JSON array of RadioList. On a failed call, only
	 * the loading panel is hidden and the screen keeps its previous contents.
	 */
	public void parseRadioList(Response response)
	{
		hideloading();
		if (response == null || response.getHttpCode() != HttpURLConnection.HTTP_OK || response.getOutputBody().getCode() != 0)
		{
			return;
		}

		Type listType = new TypeToken<List<RadioList>>()
		{
		}.getType();
		radioLists = new Gson().fromJson(response.getOutputBody().getDesc(), listType);

		adapterRadioList = new RadioListAdapter(activity, radioLists);

		// The spinner of target lists is rebuilt only on an unfiltered load, so it offers every
		// list instead of only the filter's matches.
		if(filtro == null || filtro.isEmpty()) {
			List<String> listItems = new ArrayList<>();
			listIds = new ArrayList<>();
			listEnc = new ArrayList<>();
			listItems.add(getResources().getString(R.string.RadioList_AddInList_SelectList));
			listIds.add(-1L);
			listEnc.add(-1);
			for (int i = 0; i < radioLists.size(); i++) {
				listItems.add(radioLists.get(i).getMGRL_Name());
				listIds.add(radioLists.get(i).getMGRL_Id());
				listEnc.add(radioLists.get(i).getMGRL_Encoding());

			}
			final float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding: at density 2.0, 5 dp gives (int)10.5 = 10 px,
			// and 10 dp gives 20 px.
			final int pixelsH = (int) (5 * scale + 0.5f);
			final int pixelsW = (int) (10 * scale + 0.5f);

			ArrayAdapter<String> adapterAcc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listItems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);

					// The placeholder row uses the bold font, and the list rows use the regular
					// one.
					if (position == 0) {
						((TextView) v).setTypeface(bold_font);
					} else {
						((TextView) v).setTypeface(custom_font);
					}
					((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					((TextView) v).setPadding(pixelsW, pixelsH, pixelsW, pixelsH);
					return v;

				}

				@Override
				public View getDropDownView(int position, View convertView,
											ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					if (position == 0) {
						((TextView) v).setTypeface(bold_font);
					} else {
						((TextView) v).setTypeface(custom_font);
					}
					((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					((TextView) v).setPadding(pixelsW, pixelsH, pixelsW, pixelsH);
					return v;
				}
			};
			// View changes are posted to the UI thread, so this method can be called from another
			// thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					spinListe.setAdapter(adapterAcc);
					spinListe.setSelection(0);

					spinListe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
												   int position, long id) {
							// The placeholder does nothing, which also stops the reset to 0 below
							// from sending a second request.
							if (position == 0) return;
							selectedList = listIds.get(position);
							showloading();

							// The serial is whatever the field holds now, normally the padded
							// filter. It is checked against the chosen list before being added.
							serial = txtFiltro.getText().toString();
							String uri_addRadioSerial = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_CheckRadioSerial);
							String urichk = uri_addRadioSerial + "?serial=" + serial + "&qty=1&MGRL_ID=" + selectedList + "&proup=";
							ThreadMG threadMG = new ThreadMG(activity, urichk, 279, null);
							// Resetting to 0 lets the same list be picked again later.
							spinListe.setSelection(0);
							threadMG.start();

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							spinListe.setSelection(0);


						}
					});

				}
			});
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				lsRadio.setLayoutManager(new GridLayoutManager(activity, 1));
				lsRadio.setAdapter(adapterRadioList);
				// The add button appears only when a serial filter matched no list and the screen
				// is not in import mode.
				if (filtro != null && radioLists.size() <= 0 && !importListInscheda)
					lyBtnAdd.setVisibility(View.VISIBLE);
				else
					lyBtnAdd.setVisibility(View.GONE);
			}
		});
	}

	public void showloading()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideloading()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			}
		});

	}

	/**
	 * In import mode, asks for confirmation and then opens SaveConfInSchedaActivity for the tapped
	 * list; otherwise opens RadioActivity with the list as an extra.
	 */
	public void clicketItem(RadioList listRadio)
	{
		if (importListInscheda)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
					builder1.setMessage(getResources().getString(R.string.MG_addRadioList_PopupText));
					builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							Intent intent = new Intent(activity, SaveConfInSchedaActivity.class);
							// The list id is passed as fromListaRadio; a result code of 12 from
							// that screen finishes this one in onActivityResult.
							intent.putExtra("fromListaRadio", listRadio.getMGRL_Id());
							startActivityForResult(intent, 10);
							dialog.dismiss();
						}
					});
					builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});

					final AlertDialog alert11 = builder1.create();
					alert11.show();
					TextView messageText = (TextView) alert11.getWindow().findViewById(android.R.id.message);
					Button positive = (Button) alert11.getWindow().findViewById(android.R.id.button1);
					Button negative = (Button) alert11.getWindow().findViewById(android.R.id.button2);
					messageText.setTypeface(custom_font);
					positive.setTypeface(custom_font);
					negative.setTypeface(custom_font);
				}
			});

		}
		else
		{
			Intent intent = new Intent(this, RadioActivity.class);
			intent.putExtra("RadioList", listRadio);
			startActivity(intent);
		}
	}

	/**
	 * Asks for the name of a new list, then starts the serial check with MGRL_ID=-1. Setting
	 * selectedList to -2 tells postRadio to send the name along with the radio.
	 */
	public void btnAddInNewLIst(View v)
	{
		androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(activity);

		TextView title = new TextView(activity);
		title.setText(getResources().getString(R.string.RadioList_NewList_Title));

		bold_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
		Typeface light_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
		title.setTypeface(bold_font);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// These padding values are raw pixels, not dp.
		title.setPadding(60, 20, 0, 10);
		title.setTextColor(getResources().getColor(R.color.btn_text_black));
		alert.setCustomTitle(title);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_insertseriale, null);
		TextView lblMsgSeriale = (TextView) view.findViewById(R.id.lblMsgSeriale);
		lblMsgSeriale.setVisibility(View.GONE);
		final EditText input = (EditText) view.findViewById(R.id.txtSeriale);
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		input.setHint(getResources().getString(R.string.AddRadioList_NomeHint));

		alert.setView(view);
		input.setTypeface(light_font);
		lblMsgSeriale.setTypeface(light_font);
		alert.setPositiveButton(getResources().getString(R.string.RadioList_NewList_BtnCrea), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				newLisName = input.getText().toString();
				selectedList = -2L;
				showloading();
				serial = txtFiltro.getText().toString();
				String uri_addRadioSerial = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_CheckRadioSerial);
				String urichk = uri_addRadioSerial + "?serial=" + serial + "&qty=1&MGRL_ID=-1&proup=";
				ThreadMG threadMG = new ThreadMG(activity, urichk, 279, null);
				threadMG.start();
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.RadioList_NewList_BtnAnnulla), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		androidx.appcompat.app.AlertDialog alertDialog = alert.show();
		// Restyling the buttons is best effort; if it fails, the buttons keep the default font.
		try{
			Button positive = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
			Button negative = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);
			positive.setTypeface(light_font);
			negative.setTypeface(light_font);
		}catch (Exception e)
		{

		}

	}

	public void btnSelectList(View item)
	{
		// A size above 1 means at least one real list besides the placeholder; listIds stays null
		// until an unfiltered load succeeds.
		if(listIds != null && listIds.size() > 1) {
			spinListe.performClick();
		}
		else
		{
			Functions.sendToastError(this, getResources().getString(R.string.RadioList_EmptyList));
		}
	}

	/**
	 * Code 0 lets the serial be added directly, and code -1 carries a warning in the description.
	 * A failed call or any other code shows the save error.
	 */
	public void parseCheckRadio(Response response)
	{
		hideloading();
		if (response == null || response.getHttpCode() != HttpURLConnection.HTTP_OK)
		{
			Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_Save));
			return;
		}

		if (response.getOutputBody().getCode() == 0)
		{
			postRadio();
		}
		else if (response.getOutputBody().getCode() == -1)
		{
			String description = response.getOutputBody().getDesc();
			if (description != null && !description.isEmpty())
			{
				lsinst = lsplants = null;
				// "plants#installers": a leading '#' means only the installers part is present
				String[] msg = description.split("#");
				// Examples: "A#B" gives plants A and installers B. "#B" splits into "" and "B", so
				// plants is empty and only the installers dialog is shown. "A" gives plants only.
				if (msg != null && msg.length > 0)
				{
					if (msg.length == 1)
					{
						if (description.startsWith("#"))
							lsinst = msg[0];
						else
							lsplants = msg[0];
					}
					else
					{
						lsplants = msg[0];
						lsinst = msg[1];
					}

					// The plants warning comes first; its Continue button leads on to the
					// installers warning when there is one.
					if (lsplants != null && !lsplants.isEmpty())
					{
						showSerials_other_plants();
						return;
					}
					else if (lsinst != null && !lsinst.isEmpty())
					{
						showSerials_other_installer();
						return;
					}
				}
				// A description with no usable part, such as "#", which splits into no elements,
				// is added without asking.
				postRadio();
			}
			else
			{
				postRadio();
			}
		}
		else
		{
			Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_Save));
		}

	}

	/**
	 * Cancel in this dialog or the installer one only closes it, so nothing is added.
	 */
	private void showSerials_other_plants()
	{
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(getResources().getString(R.string.AddRadioInfo_PopupotherPlant) + ":\n" + lsplants);

		builder1.setPositiveButton(getResources().getString(R.string.AddRadioInfo_PopupContinuare), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (lsinst == null || lsinst.isEmpty())
				{
					postRadio();
				}
				else
				{
					showSerials_other_installer();
				}
			}
		});
		builder1.setNegativeButton(getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();

			}
		});
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Fonts are set after show(), so the message and button views are looked up in the
				// displayed dialog.
				final AlertDialog alert11 = builder1.create();
				alert11.show();
				TextView messageText = (TextView) alert11.getWindow().findViewById(android.R.id.message);
				Button positive = (Button) alert11.getWindow().findViewById(android.R.id.button1);
				Button negative = (Button) alert11.getWindow().findViewById(android.R.id.button2);
				messageText.setTypeface(custom_font);
				positive.setTypeface(custom_font);
				negative.setTypeface(custom_font);

			}
		});

	}

	/**
	 * Last confirmation before the add; Continue calls postRadio.
	 */
	private void showSerials_other_installer()
	{
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(getResources().getString(R.string.AddRadioInfo_PopupotherInst) + "\n" + lsinst);
		builder1.setPositiveButton(getResources().getString(R.string.AddRadioInfo_PopupContinuare), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				postRadio();
			}
		});
		builder1.setNegativeButton(getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();

			}
		});
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final AlertDialog alert11 = builder1.create();
				alert11.show();
				TextView messageText = (TextView) alert11.getWindow().findViewById(android.R.id.message);
				Button positive = (Button) alert11.getWindow().findViewById(android.R.id.button1);
				Button negative = (Button) alert11.getWindow().findViewById(android.R.id.button2);
				messageText.setTypeface(custom_font);
				positive.setTypeface(custom_font);
				negative.setTypeface(custom_font);

			}
		});

	}

	/**
	 * Sends the add request with serial, target list and encoding as a JSON RadioFull body.
	 */
	public void postRadio()
	{
		showloading();
		String uri_addRadioSerial = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_AddRadioSerial);
		int encodi = 0;
		if (selectedList >= 0)
		{
			try
			{
				// indexOf returns -1 for an id that is not in listIds; get(-1) then throws, and
				// the encoding stays 0. For -2, no lookup is made.
				encodi = listEnc.get(listIds.indexOf(selectedList));
			}
			catch (Exception e)
			{
				encodi = 0;
			}
		}
		// A QR encoding overrides the list's: list encoding 2 with a scanned "5" sends 5, while a
		// non-numeric value keeps 2.
		if (encoding != null)
		{
			try
			{
				encodi = Integer.parseInt(encoding);
			}
			catch (Exception e)
			{
			}

		}
		RadioFull putData = new RadioFull(encodi, qrcType);
		putData.setMGRD_Serial_Str(serial);
		putData.setMGRI_MGRL_Id(selectedList);
		// For a new list, the name entered in the dialog goes in the radio's name field.
		if (selectedList == -2L)
			putData.setMGRD_Name(newLisName);

		String urichk = uri_addRadioSerial + "?qty=1&proup=";
		Gson gson = new Gson();
		String json = gson.toJson(putData);
		ThreadMG threadMG = new ThreadMG(activity, urichk, 278, json);
		threadMG.start();

	}

	/**
	 * Success reloads the list so the added serial shows up. Code -1 with description "-2" gets
	 * its own encoding message, and every other case shows the generic save error.
	 */
	public void doneUpdate(Response response)
	{
		hideloading();
		if (response == null || response.getHttpCode() != HttpURLConnection.HTTP_OK)
		{
			Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_Save));
			return;
		}

		if (response.getOutputBody().getCode() == 0)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					getRadioList();

				}
			});
			return;
		}
		else if (response.getOutputBody().getCode() == -1)
		{
			// -2: encoding mismatch
			if ("-2".equals(response.getOutputBody().getDesc()))
			{
				Functions.sendToastError(activity, getResources().getString(R.string.Radio_Msg_MergeRadioListErrorEncoding));
				return;
			}
		}
		Functions.sendToastError(activity, getResources().getString(R.string.miniGW_error_Save));

	}

	private void setUpGui()
	{

		lsRadio = (RecyclerView) findViewById(R.id.lv_Radios);
		if (!importListInscheda)
		{
			// Swipe-to-delete is offered only outside import mode. The button's pos indexes
			// radioLists, so it relies on the adapter showing radioLists in the same order.
			new SwipeHelper(this, lsRadio)
			{
				@Override
				public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons)
				{
					underlayButtons.add(new UnderlayButton(activity, getResources().getString(R.string.icon_fa_trash), 0, Color.parseColor("#FF3C30"), new SwipeHelper.UnderlayButtonClickListener()
					{
						@Override
						public void onClick(int pos)
						{
							SwipeHelper.setswipedPos(-1);
							long id = radioLists.get(pos).getMGRL_Id();
							showloading();
							// The id of the swiped list goes in the key parameter of the delete
							// call.
							String uri = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_DeleteRadioList) + "?key=" + id;
							ThreadMG threadMG = new ThreadMG(activity, uri, 276, null);
							threadMG.start();
						}
					}));
				}
			};
		}
		View ly = findViewById(R.id.lyradiolist);
		Typeface bold_face = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
		bold_font = bold_face;
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

		Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900_2.ttf");
		// Fonts are chosen by resource entry name: ids containing "icon" get the icon font, ids
		// containing "bold" get the bold font, and all others get the regular font.
		List<View> textViews = Functions.getAllChildren(ly);
		for (int i = 0; i < textViews.size(); i++)
		{
			if (textViews.get(i) instanceof TextView)
			{
				TextView v = (TextView) textViews.get(i);
				String id = getResources().getResourceEntryName(v.getId());
				if (id.toLowerCase().contains("icon"))
				{
					TextView t = (TextView) ly.findViewById(v.getId());
					t.setTypeface(icon_font);
				}
				else if (id.toLowerCase().contains("bold"))
				{
					TextView t = (TextView) ly.findViewById(v.getId());
					t.setTypeface(bold_face);

				}
				else
				{
					TextView t = (TextView) ly.findViewById(v.getId());
					t.setTypeface(custom_font);
				}
			}
		}

		// setting actionbar
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		lblAction = (TextView) findViewById(R.id.action_bar_title);
		lblAction.setText(getResources().getString(R.string.RadioListTitle));
		backicon = (TextView) findViewById(R.id.back);
		lblAction.setTypeface(custom_font);
		backicon.setTypeface(icon_font);
		plus = (TextView) findViewById(R.id.txPlus);
		if (importListInscheda)
		{
			plus.setVisibility(View.GONE);
		}
		else
		{
			plus.setVisibility(View.VISIBLE);
		}
		plus.setTypeface(icon_font);
		backicon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		// The plus opens AddRadioListActivity; onResume reloads the lists when the user returns.
		plus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, AddRadioListActivity.class);
				activity.startActivity(intent);

			}
		});
		spinListe = (Spinner) findViewById(R.id.spinListe);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getRadioList();
	}
}
