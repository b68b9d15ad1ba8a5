/*
 * Holds a status snapshot decoded from JSON strings whose "p" field carries hex-encoded bytes. The
 * constructor first builds a twelve-entry error list from the Activity's string resources. Each
 * successful updateFromGetStato call rewrites the value flags, the npersi counter, the percentage
 * and the error flags, then calls setError to copy those error flags into the list as 0 or 1.
 * setActive reads a shorter payload into the matching "Active" flags. getnumerr sums the list
 * values, so it counts the error flags that were set by the last setError call.
 */
package it.gread.installer.mybeninca.Pojo;

import android.app.Activity;
import android.util.Log;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.Pojo.Conf_Menu;
import it.gread.installer.shell.Utils.Functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps two parallel sets of flags: a value set written by updateFromGetStato and an "Active" set
 * written by setActive, with both read from the same bit positions of the same bytes.
 */
public class StatoMG implements Serializable {

    /**
     * Each field from open to Blocco changes only through its setter, which updateFromGetStato
     * calls on success. After a failed parse they keep their previous values.
     */
    private boolean open;
    private boolean close;
    private boolean start;
    private boolean pedonale;
    private boolean stop;
    private boolean fineCorsaAM1;
    private boolean fineCorsaCM1;
    private boolean fineCorsaAM2;
    private boolean fineCorsaCM2;
    private boolean fotoAperta;
    private boolean fotoChiusa;
    private boolean Chiuso;
    private boolean Apertura;
    private boolean Aperto;
    private boolean Chiusura;
    private boolean Bar;
    private boolean Blocco;

    /**
     * setActive writes these from bytes 0, 2 and 3 of its payload. ChiusoActive, AperturaActive,
     * ApertoActive and ChiusuraActive are never set by setActive, so they change only through
     * their own setters.
     */
    private boolean openActive;
    private boolean closeActive;
    private boolean startActive;
    private boolean pedonaleActive;
    private boolean stopActive;
    private boolean fineCorsaAM1Active;
    private boolean fineCorsaCM1Active;
    private boolean fineCorsaAM2Active;
    private boolean fineCorsaCM2Active;
    private boolean fotoApertaActive;
    private boolean fotoChiusaActive;
    private boolean ChiusoActive;
    private boolean AperturaActive;
    private boolean ApertoActive;
    private boolean ChiusuraActive;
    private boolean BarActive;
    private boolean BloccoActive;


    /**
     * Set to true only by setActive, once a call has parsed successfully, and it stays true from then on.
     */
    private boolean statoCancelloActive;
    private boolean printRed;
    long timestampLong;
    boolean toShow;

    public int getNpersi() {
        return npersi;
    }

    public void setNpersi(int npersi) {
        this.npersi = npersi;
    }

    /**
     * Filled by updateFromGetStato from four bits of byte 4, so after a decode it is between 0 and
     * 15.
     */
    int npersi;

    /**
     * Adds to the stored value rather than replacing it: 1000 followed by addToTimestamp(500)
     * gives 1500. Long arithmetic wraps silently if the sum passes Long.MAX_VALUE.
     */
    public void addToTimestamp(long toAdd)
    {
        this.timestampLong += toAdd;
    }

    public boolean isToShow() {
        return toShow;
    }

    public void setToShow(boolean toShow) {
        this.toShow = toShow;
    }

    public long getTimestampLong() {
        return timestampLong;
    }

    public void setTimestampLong(long timestampLong) {
        this.timestampLong = timestampLong;
    }

    /**
     * Written only through setTimestamp. Nothing in this class reads it back.
     */
    private Date timestamp;

    public boolean isPrintRed() {
        return printRed;
    }

    public void setPrintRed(boolean printRed) {
        this.printRed = printRed;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isPedonale() {
        return pedonale;
    }

    public void setPedonale(boolean pedonale) {
        this.pedonale = pedonale;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean isFineCorsaAM1() {
        return fineCorsaAM1;
    }

    public void setFineCorsaAM1(boolean fineCorsaAM1) {
        this.fineCorsaAM1 = fineCorsaAM1;
    }

    public boolean isFineCorsaCM1() {
        return fineCorsaCM1;
    }

    public void setFineCorsaCM1(boolean fineCorsaCM1) {
        this.fineCorsaCM1 = fineCorsaCM1;
    }

    public boolean isFineCorsaAM2() {
        return fineCorsaAM2;
    }

    public void setFineCorsaAM2(boolean fineCorsaAM2) {
        this.fineCorsaAM2 = fineCorsaAM2;
    }

    public boolean isFineCorsaCM2() {
        return fineCorsaCM2;
    }

    public void setFineCorsaCM2(boolean fineCorsaCM2) {
        this.fineCorsaCM2 = fineCorsaCM2;
    }

    public boolean isFotoAperta() {
        return fotoAperta;
    }

    public void setFotoAperta(boolean fotoAperta) {
        this.fotoAperta = fotoAperta;
    }

    public boolean isFotoChiusa() {
        return fotoChiusa;
    }

    public void setFotoChiusa(boolean fotoChiusa) {
        this.fotoChiusa = fotoChiusa;
    }

    public boolean isChiuso() {
        return Chiuso;
    }

    public void setChiuso(boolean chiuso) {
        Chiuso = chiuso;
    }

    public boolean isApertura() {
        return Apertura;
    }

    public void setApertura(boolean apertura) {
        Apertura = apertura;
    }

    public boolean isAperto() {
        return Aperto;
    }

    public void setAperto(boolean aperto) {
        Aperto = aperto;
    }

    public boolean isChiusura() {
        return Chiusura;
    }

    public void setChiusura(boolean chiusura) {
        Chiusura = chiusura;
    }

    public boolean isOpenActive() {
        return openActive;
    }

    public void setOpenActive(boolean openActive) {
        this.openActive = openActive;
    }

    public boolean isCloseActive() {
        return closeActive;
    }

    public void setCloseActive(boolean closeActive) {
        this.closeActive = closeActive;
    }

    public boolean isStartActive() {
        return startActive;
    }

    public void setStartActive(boolean startActive) {
        this.startActive = startActive;
    }

    public boolean isPedonaleActive() {
        return pedonaleActive;
    }

    public void setPedonaleActive(boolean pedonaleActive) {
        this.pedonaleActive = pedonaleActive;
    }

    public boolean isStopActive() {
        return stopActive;
    }

    public void setStopActive(boolean stopActive) {
        this.stopActive = stopActive;
    }

    public boolean isFineCorsaAM1Active() {
        return fineCorsaAM1Active;
    }

    public void setFineCorsaAM1Active(boolean fineCorsaAM1Active) {
        this.fineCorsaAM1Active = fineCorsaAM1Active;
    }

    public boolean isFineCorsaCM1Active() {
        return fineCorsaCM1Active;
    }

    public void setFineCorsaCM1Active(boolean fineCorsaCM1Active) {
        this.fineCorsaCM1Active = fineCorsaCM1Active;
    }

    public boolean isFineCorsaAM2Active() {
        return fineCorsaAM2Active;
    }

    public void setFineCorsaAM2Active(boolean fineCorsaAM2Active) {
        this.fineCorsaAM2Active = fineCorsaAM2Active;
    }

    public boolean isFineCorsaCM2Active() {
        return fineCorsaCM2Active;
    }

    public void setFineCorsaCM2Active(boolean fineCorsaCM2Active) {
        this.fineCorsaCM2Active = fineCorsaCM2Active;
    }

    public boolean isFotoApertaActive() {
        return fotoApertaActive;
    }

    public void setFotoApertaActive(boolean fotoApertaActive) {
        this.fotoApertaActive = fotoApertaActive;
    }

    public boolean isFotoChiusaActive() {
        return fotoChiusaActive;
    }

    public void setFotoChiusaActive(boolean fotoChiusaActive) {
        this.fotoChiusaActive = fotoChiusaActive;
    }

    public boolean isChiusoActive() {
        return ChiusoActive;
    }

    public void setChiusoActive(boolean chiusoActive) {
        ChiusoActive = chiusoActive;
    }

    public boolean isAperturaActive() {
        return AperturaActive;
    }

    public void setAperturaActive(boolean aperturaActive) {
        AperturaActive = aperturaActive;
    }

    public boolean isApertoActive() {
        return ApertoActive;
    }

    public void setApertoActive(boolean apertoActive) {
        ApertoActive = apertoActive;
    }

    public boolean isChiusuraActive() {
        return ChiusuraActive;
    }

    public void setChiusuraActive(boolean chiusuraActive) {
        ChiusuraActive = chiusuraActive;
    }

    public boolean isStatoCancelloActive() {
        return statoCancelloActive;
    }

    public void setStatoCancelloActive(boolean statoCancelloActive) {
        this.statoCancelloActive = statoCancelloActive;
    }

    /**
     * Each of these twelve flags is copied by setError into a fixed slot of listErr: VerMtr1 and
     * VerMtr2 go to 0 and 1, EncMtr to 2 and 3, OstMtr to 4 and 5, ComMtr to 6 and 7, FotoAperta
     * and FotoChiusa to 8 and 9, ProtTemp to 10 and AllManutenzione to 11.
     */
    private boolean errVerMtr1;
    private boolean errVerMtr2;
    private boolean errEncMtr1;
    private boolean errEncMtr2;
    private boolean errOstMtr1;
    private boolean errOstMtr2;
    private boolean errComMtr1;
    private boolean errComMtr2;
    private boolean errFotoAperta;
    private boolean errFotoChiusa;
    private boolean AllManutenzione;
    private boolean errProtTemp;
    /**
     * Built by the constructor through getErrList. setError and getnumerr both depend on it being
     * non-null, and setError also needs at least twelve entries in the order getErrList creates
     * them.
     */
    List<Conf_Menu> listErr;

    public boolean isBar() {
        return Bar;
    }

    public void setBar(boolean bar) {
        Bar = bar;
    }

    public boolean isBlocco() {
        return Blocco;
    }

    public void setBlocco(boolean blocco) {
        Blocco = blocco;
    }

    public boolean isBarActive() {
        return BarActive;
    }

    public void setBarActive(boolean barActive) {
        BarActive = barActive;
    }

    public boolean isBloccoActive() {
        return BloccoActive;
    }

    /**
     * Turning the Active flag off also clears Blocco, so a disabled Blocco reads false until the
     * next updateFromGetStato sets it again. A true argument leaves Blocco untouched.
     */
    public void setBloccoActive(boolean bloccoActive) {
        BloccoActive = bloccoActive;
        if (!bloccoActive)
        {
            setBlocco(false);
        }
    }

    public boolean isErrVerMtr1() {
        return errVerMtr1;
    }

    public void setErrVerMtr1(boolean errVerMtr1) {
        this.errVerMtr1 = errVerMtr1;
    }

    public boolean isErrVerMtr2() {
        return errVerMtr2;
    }

    public void setErrVerMtr2(boolean errVerMtr2) {
        this.errVerMtr2 = errVerMtr2;
    }

    public boolean isErrEncMtr1() {
        return errEncMtr1;
    }

    public void setErrEncMtr1(boolean errEncMtr1) {
        this.errEncMtr1 = errEncMtr1;
    }

    public boolean isErrEncMtr2() {
        return errEncMtr2;
    }

    public void setErrEncMtr2(boolean errEncMtr2) {
        this.errEncMtr2 = errEncMtr2;
    }

    public boolean isErrOstMtr1() {
        return errOstMtr1;
    }

    public void setErrOstMtr1(boolean errOstMtr1) {
        this.errOstMtr1 = errOstMtr1;
    }

    public boolean isErrOstMtr2() {
        return errOstMtr2;
    }

    public void setErrOstMtr2(boolean errOstMtr2) {
        this.errOstMtr2 = errOstMtr2;
    }

    public boolean isErrComMtr1() {
        return errComMtr1;
    }

    public void setErrComMtr1(boolean errComMtr1) {
        this.errComMtr1 = errComMtr1;
    }

    public boolean isErrComMtr2() {
        return errComMtr2;
    }

    public void setErrComMtr2(boolean errComMtr2) {
        this.errComMtr2 = errComMtr2;
    }

    public boolean isErrFotoAperta() {
        return errFotoAperta;
    }

    public void setErrFotoAperta(boolean errFotoAperta) {
        this.errFotoAperta = errFotoAperta;
    }

    public boolean isErrFotoChiusa() {
        return errFotoChiusa;
    }

    public void setErrFotoChiusa(boolean errFotoChiusa) {
        this.errFotoChiusa = errFotoChiusa;
    }

    public boolean isAllManutenzione() {
        return AllManutenzione;
    }

    public void setAllManutenzione(boolean allManutenzione) {
        AllManutenzione = allManutenzione;
    }

    public boolean isErrProtTemp() {
        return errProtTemp;
    }

    public void setErrProtTemp(boolean errProtTemp) {
        this.errProtTemp = errProtTemp;
    }

    public List<Conf_Menu> getListErr() {
        return listErr;
    }

    /**
     * A list passed here replaces the one built by getErrList. setError then writes into its first
     * twelve entries and throws IndexOutOfBoundsException if it is shorter. A null list makes
     * setError and getnumerr throw NullPointerException.
     */
    public void setListErr(List<Conf_Menu> listErr) {
        this.listErr = listErr;
    }

    public void setTimestamp(Date toString) {
        this.timestamp = toString;
    }

    /**
     * Set from byte 8 of the status payload. After a decode it lies between 0 and 255.
     */
    private int percApertura;

    public int getPercApertura() {
        return percApertura;
    }

    public void setPercApertura(int percApertura) {
        this.percApertura = percApertura;
    }


    /**
     * Needs an Activity only to load the error names and descriptions. Every flag starts false and
     * every error entry starts at value 0, so getnumerr returns 0 before any update.
     */
    public StatoMG(Activity activity)
    {
        listErr = getErrList(activity);
    }

    /**
     * Returns true only when the whole payload decodes. Any exception is logged and false is
     * returned. The input must be JSON with a string "p" of at least 26 hex characters. All 13
     * bytes are parsed before any setter runs, so a short or non-hex "p" leaves every field
     * unchanged.
     */
    public boolean updateFromGetStato(String get)
    {
        try {
            JSONObject jsonObject = new JSONObject(get);
            // "p" holds the status bytes as hex, two characters per byte
            StringBuilder captured = new StringBuilder(jsonObject.getString("p"));
            int[] actualCaptureInt = new int[13];
            int x;
            int y;
            x = 0;
            for (y = 0; y < 13; y++) {
                // Reads two characters per pass: y = 0 reads positions 0 and 1, and y = 12 reads
                // positions 24 and 25. For example, "1A" parses to 26 and "C8" parses to 200.
                actualCaptureInt[y] = Integer.parseInt(captured.substring(x, x + 2), 16);
                x = x + 2;
            }
            // Only entries 7 down to 4 of byte 0 are read, and they go to open, close, start and
            // pedonale in that order.
            boolean[] actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[0], 8);
            setOpen(actualCapture[7]);
            setClose(actualCapture[6]);
            setStart(actualCapture[5]);
            setPedonale(actualCapture[4]);
            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[2], 8);
            setStop(actualCapture[7]);
            setFotoAperta(actualCapture[6]);
            setFotoChiusa(actualCapture[5]);
            // Entry 4 of byte 2 is skipped. The four FineCorsa flags take entries 3 down to 0.
            setFineCorsaAM1(actualCapture[3]);
            setFineCorsaCM1(actualCapture[2]);
            setFineCorsaAM2(actualCapture[1]);
            setFineCorsaCM2(actualCapture[0]);


            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[3], 8);
            // Bar is set when either entry 7 or entry 6 is true. For example, a byte whose array
            // has only entry 6 true still sets Bar.
            setBar(actualCapture[7] || actualCapture[6]);
            setBlocco(actualCapture[5]);


            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[4], 8);
            setChiuso(actualCapture[7]);
            setApertura(actualCapture[6]);
            setAperto(actualCapture[5]);
            setChiusura(actualCapture[4]);
            // low four bits of this byte form the npersi counter
            double cumul = 0;
            // Weights entry i by 2 to the power i. For example, if entries 0 and 2 are true and
            // entries 1 and 3 are false, cumul is 1 + 4 = 5.
            for( int i= 0; i < 4; i++)
            {
                if(actualCapture[i])
                {
                    cumul += Math.pow(2, i);

                }
            }
            // The cast loses nothing, because cumul is a whole number no greater than 1 + 2 + 4 +
            // 8 = 15.
            setNpersi((int)cumul);


            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[5], 8);
            setErrVerMtr1(actualCapture[7]);
            setErrVerMtr2(actualCapture[6]);
            setErrEncMtr1(actualCapture[5]);
            setErrEncMtr2(actualCapture[4]);
            setErrOstMtr1(actualCapture[3]);
            setErrOstMtr2(actualCapture[2]);
            setErrComMtr1(actualCapture[1]);
            setErrComMtr2(actualCapture[0]);
            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[6], 8);
            setErrFotoAperta(actualCapture[7]);
            setErrFotoChiusa(actualCapture[6]);
            // Only entries 7, 6 and 0 of byte 6 map to flags here.
            setErrProtTemp(actualCapture[0]);
            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[7], 8);
            setAllManutenzione(actualCapture[7]);
            // A value parsed from two hex digits is already between 0 and 255, so the mask keeps
            // that range. "64" gives 100.
            setPercApertura(actualCaptureInt[8] & 0xFF);
            // Runs after every error setter above, so the list reflects this payload rather than
            // the previous one.
            setError();
            return true;
        }
        catch (Exception ex)
        {
            // Only the exception's text goes to the debug log under the tag "err". Callers learn
            // of the failure solely through the false return.
            Log.d("err", ex.toString());
            return false;
        }
    }

    /**
     * Expects JSON whose "p" string holds at least 8 hex characters, decoded as four bytes. The
     * bit positions match updateFromGetStato, so each Active flag lines up with its value flag.
     */
    public void setActive(String get)
    {
        try
        {
            // On malformed JSON the failure is logged, and the Active fields and
            // statoCancelloActive keep their previous values.
            JSONObject jsonObject = new JSONObject(get);
            String captured = jsonObject.getString("p");
            int[] actualCaptureInt = new int[4];
            int x;
            int y;
            x = 0;
            // All four bytes are parsed before any setter runs. A short or non-hex string
            // therefore changes no Active flag and leaves statoCancelloActive as it was.
            for (y = 0; y < 4; y++) {
                actualCaptureInt[y] = Integer.parseInt(captured.substring(x, x + 2), 16);
                x = x + 2;
            }
            boolean[] actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[0], 8);
            setOpenActive(actualCapture[7]);
            setCloseActive(actualCapture[6]);
            setStartActive(actualCapture[5]);
            setPedonaleActive(actualCapture[4]);
            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[2], 8);
            setStopActive(actualCapture[7]);
            setFotoApertaActive(actualCapture[6]);
            setFotoChiusaActive(actualCapture[5]);
            setFineCorsaAM1Active(actualCapture[3]);
            setFineCorsaCM1Active(actualCapture[2]);
            setFineCorsaAM2Active(actualCapture[1]);
            setFineCorsaCM2Active(actualCapture[0]);
            actualCapture = Functions.FromIntToBoolArray(actualCaptureInt[3], 8);
            // setBloccoActive runs before setBarActive, and a false value here also clears Blocco.
            // setBarActive does not touch Bar.
            setBloccoActive(actualCapture[5]);
            setBarActive(actualCapture[6] || actualCapture[7]);
            setStatoCancelloActive(true);
        }
        catch (Exception ex)
        {
            Log.d("err", ex.toString());
        }
    }

    /**
     * Static and builds a fresh list on every call, so each StatoMG owns its own entries. The
     * order of the twelve entries is the index contract that setError uses, so inserting or
     * reordering entries here shifts which flag each slot shows.
     */
    public static List<Conf_Menu> getErrList(Activity activity)
    {
        List<Conf_Menu> toReturn = new ArrayList<>();
        Conf_Menu app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_VerMtr1));
        app.setSdesc(activity.getResources().getString(R.string.error_des_VerMtr1));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_VerMtr2));
        app.setSdesc(activity.getResources().getString(R.string.error_des_VerMtr2));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_EncMtr1));
        app.setSdesc(activity.getResources().getString(R.string.error_des_EncMtr1));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_EncMtr2));
        app.setSdesc(activity.getResources().getString(R.string.error_des_EncMtr2));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_OstMtr1));
        app.setSdesc(activity.getResources().getString(R.string.error_des_OstMtr1));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_OstMtr2));
        app.setSdesc(activity.getResources().getString(R.string.error_des_OstMtr2));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_ComMtr1));
        app.setSdesc(activity.getResources().getString(R.string.error_des_ComMtr1));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_ComMtr2));
        app.setSdesc(activity.getResources().getString(R.string.error_des_ComMtr2));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_FotoOpen));
        app.setSdesc(activity.getResources().getString(R.string.error_des_FotoOpen));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_FotoClose));
        app.setSdesc(activity.getResources().getString(R.string.error_des_FotoClose));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_ProtezioneTermica));
        app.setSdesc(activity.getResources().getString(R.string.error_des_ProtezioneTermica));
        app.setValue(0);
        toReturn.add(app);
        app = new Conf_Menu();
        app.setName(activity.getResources().getString(R.string.error_AllManutenzione));
        app.setSdesc(activity.getResources().getString(R.string.error_des_AllManutenzione));
        app.setValue(0);
        toReturn.add(app);

        return toReturn;
    }

    /**
     * Adds up the entry values. After setError each value is 0 or 1, so the result counts the
     * active error flags, from 0 to 12. With a list set through setListErr, it sums whatever
     * values that list holds.
     */
    public int getnumerr()
    {
        int toReturn = 0;
        for (int i = 0; i< listErr.size(); i++)
        {
            toReturn += listErr.get(i).getValue();
        }

        return toReturn;
    }

    /**
     * Converts each error flag to 1 or 0 in its fixed slot. updateFromGetStato calls it after
     * decoding. Calling it directly after individual error setters updates the list without a new
     * payload.
     */
    public void setError()
    {
        listErr.get(0).setValue(isErrVerMtr1() ? 1 : 0);
        listErr.get(1).setValue(isErrVerMtr2() ? 1 : 0);
        listErr.get(2).setValue(isErrEncMtr1() ? 1 : 0);
        listErr.get(3).setValue(isErrEncMtr2() ? 1 : 0);
        listErr.get(4).setValue(isErrOstMtr1() ? 1 : 0);
        listErr.get(5).setValue(isErrOstMtr2() ? 1 : 0);
        listErr.get(6).setValue(isErrComMtr1() ? 1 : 0);
        listErr.get(7).setValue(isErrComMtr2() ? 1 : 0);
        listErr.get(8).setValue(isErrFotoAperta() ? 1 : 0);
        listErr.get(9).setValue(isErrFotoChiusa() ? 1 : 0);
        listErr.get(10).setValue(isErrProtTemp() ? 1 : 0);
        listErr.get(11).setValue(isAllManutenzione() ? 1 : 0);
    }
}
