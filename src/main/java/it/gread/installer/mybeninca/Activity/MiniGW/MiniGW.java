/*
 * Serializable data holder for one gateway: identity, plant and contact ids, firmware fields,
 * installation details, a password and a StatoMG runtime state. Instances come from Gson in
 * parseFromserver, from a partial JSON object in the second constructor, or empty from the first.
 * Each path ends with a StatoMG freshly built from an Activity, replacing anything Gson may have
 * set. updSetting copies the editable installation fields from another instance, and getUpdPaylod
 * turns the object back into JSON without statoMG and pwd.
 */
package it.gread.installer.mybeninca.Activity.MiniGW;

import android.app.Activity;

import com.google.gson.Gson;

import it.gread.installer.mybeninca.Pojo.StatoMG;

import java.io.Serializable;

import org.json.JSONObject;

public class MiniGW implements Serializable {
    /**
     * Field names double as JSON keys, because Gson maps keys onto fields by their exact names by
     * default. Renaming a field changes both what parseFromserver reads and what getUpdPaylod
     * writes.
     */
    private String Name;
    private String Descr;
    /**
     * Only the JSON constructor sets this to true, and only when "Seriale" is present. Gson may
     * also set it from an "online" key.
     */
    boolean online;
    private String pwd;

    private String Seriale,PLAN_Name,PLIN_Name,PLIN_Note;
    private long Id, IdState;
    private long IdPlant;
    private long IdPlantInst, IdContact;
    private String FWVersion;

    private String FwCentrale;

    private String NomeCentrale;

    public String getFwCentrale() {
        return FwCentrale;
    }

    public void setFwCentrale(String fwCentrale) {
        FwCentrale = fwCentrale;
    }

    public String getNomeCentrale() {
        return NomeCentrale;
    }

    public void setNomeCentrale(String nomeCentrale) {
        NomeCentrale = nomeCentrale;
    }

    /**
     * Gson fills fields whose names match keys, ignores unknown keys and leaves missing ones at
     * null, 0 or false. The statoMG is then rebuilt from act, so any "statoMG" key in the input is
     * discarded.
     */
    public static MiniGW parseFromserver(JSONObject obj, Activity act)
    {
        Gson g= new Gson();
        MiniGW res = g.fromJson(obj.toString(),MiniGW.class);
        res.setNewStatoMG(act);
        return res;
    }
    /**
     * Copies 22 installation, contact and plant fields, nulls included. Id, Seriale, IdState,
     * FWVersion, BootVersion, FwCentrale, NomeCentrale, online, pwd, Auth, LogAccess and statoMG
     * keep their current values.
     */
    public void updSetting(MiniGW m)
    {
        setAltezza(m.getAltezza());
        setData(m.getData());
        setDescr(m.getDescr());
        setIndirizzo(m.getIndirizzo());
        setLunghezza(m.getLunghezza());
        setMail(m.getMail());
        setName(m.getName());
        setNFotocellule(m.getNFotocellule());
        setNomeAnte(m.getNomeAnte());
        setNomeProp(m.getNomeProp());
        setNSettori(m.getNSettori());
        setNTastiere(m.getNTastiere());
        setPeso(m.getPeso());
        setCoordinate(m.getCoordinate());
        setPathFoto(m.getPathFoto());
        setPresenzaBordi(m.getPresenzaBordi());
        setIdPlant(m.getIdPlant());
        setIdContact(m.getIdContact());
        setIdPlantInst(m.getIdPlantInst());
        setPLAN_Name(m.getPLAN_Name());
        setPLIN_Name(m.getPLIN_Name());
        setPLIN_Note(m.getPLIN_Note());
    }

    private int Auth;

    /**
     * Returns the raw int held in Auth, not a boolean.
     */
    public int isAuth() {
        return Auth;
    }

    public void setAuth(int auth) {
        Auth = auth;
    }

    /**
     * Serializes with Gson, which leaves out null fields by default, then removes the statoMG and
     * pwd keys. If any step throws, the result is the empty string rather than partial JSON.
     */
    public String getUpdPaylod()
    {
        Gson g= new Gson();
        String res="";
        try {
            JSONObject json = new JSONObject(g.toJson(this));
            json.remove("statoMG");
            json.remove("pwd");
            res=json.toString();
        } catch (Exception e)
        {

        }
        return res;

    }


    /**
     * Only statoMG is set; every other field keeps its Java default.
     */
    public MiniGW(Activity act) {
        statoMG=new StatoMG(act);
    }

    /**
     * Fields are read only when "Seriale" is present; in that case the object is marked online and
     * Name, Descr, Id and LogAccess are taken when present, with LogAccess falling back to false.
     * A value of the wrong type, such as "Id":"abc", throws inside the try, stops the remaining
     * reads and keeps the fields already set.
     */
    public MiniGW(JSONObject json, final Activity act) {
        this.statoMG=new StatoMG(act);
        try {
            if (json.has("Seriale")) {
                this.setSeriale(json.getString("Seriale"));
                this.setOnline(true);
                if(json.has("Name"))
                    this.setName(json.getString("Name"));
                if(json.has("Descr"))
                    this.setDescr(json.getString("Descr"));
                if(json.has("Id"))
                    this.setId(json.getLong("Id"));
                if(json.has("LogAccess"))
                    this.setLogAccess(json.getBoolean("LogAccess"));
                else this.setLogAccess(false);

            }

        } catch (Exception e){}
    }
    //Gestione Stato MiniGW

    private StatoMG statoMG;
    /**
     * Replaces the current state with a new one built from act, discarding whatever it held.
     */
    public void setNewStatoMG(Activity act)
    {
       statoMG=new StatoMG(act);
    }

    public StatoMG getStatoMG() {
        return statoMG;
    }
    private boolean LogAccess;

    // Fine gestione stato MiniGW
    //Funzioni


    public boolean isLogAccess() {
        return LogAccess;
    }

    public void setLogAccess(boolean logAccess) {
        LogAccess = logAccess;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd=pwd;
    }

    // fine funzioni


    private String Indirizzo;
    /**
     * Installation details are all held as String, so Gson, updSetting and getUpdPaylod pass them
     * through without numeric parsing.
     */
    private String Lunghezza;
    private String Altezza;
    private String Peso;
    private String NomeAnte;
    private String NFotocellule;
    private String NSettori;
    private String NTastiere;
    private String PresenzaBordi;
    private String PathFoto;
    private String Coordinate;
    /**
     * BootVersion is the only field on this line that updSetting does not copy.
     */
    private String Mail,BootVersion,Data,NomeProp;

    /**
     * Unlike setNewStatoMG, this installs the given instance, which may be null.
     */
    public void setStatoMG(StatoMG statoMG){
        this.statoMG = statoMG;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        this.Id = id;
    }

    public String getSeriale() {
        return Seriale;
    }

    public void setSeriale(String seriale) {
        Seriale = seriale;
    }

    public long getIdState() {
        return IdState;
    }

    public void setIdState(long idState) {
        IdState = idState;
    }

    public String getFWVersion() {
        return FWVersion;
    }

    public void setFWVersion(String FWVersion) {
        this.FWVersion = FWVersion;
    }

    public String getBootVersion() {
        return BootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.BootVersion = bootVersion;
    }

    public String getNomeProp() {

        return NomeProp;
    }

    public void setNomeProp(String nomeProp) {
        NomeProp = nomeProp;
    }

    public String getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        Indirizzo = indirizzo;
    }

    public String getMail() {
        return Mail;
    }

    public void setMail(String mail) {
        Mail = mail;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getLunghezza() {
        return Lunghezza;
    }

    public void setLunghezza(String lunghezza) {
        Lunghezza = lunghezza;
    }

    public String getAltezza() {
        return Altezza;
    }

    public void setAltezza(String altezza) {
        Altezza = altezza;
    }

    public String getPeso() {
        return Peso;
    }

    public void setPeso(String peso) {
        Peso = peso;
    }

    public String getNomeAnte() {
        return NomeAnte;
    }

    public void setNomeAnte(String nomeAnte) {
        NomeAnte = nomeAnte;
    }

    public String getNFotocellule() {
        return NFotocellule;
    }

    public void setNFotocellule(String NFotocellule) {
        this.NFotocellule = NFotocellule;
    }

    public String getNSettori() {
        return NSettori;
    }

    public void setNSettori(String NSettori) {
        this.NSettori = NSettori;
    }

    public String getNTastiere() {
        return NTastiere;
    }

    public void setNTastiere(String NTastiere) {
        this.NTastiere = NTastiere;
    }

    public String getPresenzaBordi() {
        return PresenzaBordi;
    }

    public void setPresenzaBordi(String presenzaBordi) {
        PresenzaBordi = presenzaBordi;
    }

    public String getPathFoto() {
        return PathFoto;
    }

    public void setPathFoto(String pathFoto) {
        PathFoto = pathFoto;
    }

    public String getCoordinate() {
        return Coordinate;
    }

    public void setCoordinate(String coordinate) {
        Coordinate = coordinate;
    }

    public long getIdPlant() {
        return IdPlant;
    }

    public void setIdPlant(long idPlant) {
        IdPlant = idPlant;
    }

    public long getIdContact() {
        return IdContact;
    }

    public void setIdContact(long idContact) {
        IdContact = idContact;
    }

    public long getIdPlantInst() {
        return IdPlantInst;
    }

    public void setIdPlantInst(long idPlantInst) {
        IdPlantInst = idPlantInst;
    }

    public String getPLAN_Name() {
        return PLAN_Name;
    }

    public void setPLAN_Name(String PLAN_Name) {
        this.PLAN_Name = PLAN_Name;
    }

    public String getPLIN_Name() {
        return PLIN_Name;
    }

    public void setPLIN_Name(String PLIN_Name) {
        this.PLIN_Name = PLIN_Name;
    }

    public String getPLIN_Note() {
        return PLIN_Note;
    }

    public void setPLIN_Note(String PLIN_Note) {
        this.PLIN_Note = PLIN_Note;
    }
}
