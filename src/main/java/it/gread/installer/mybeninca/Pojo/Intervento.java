/*
 * Models one intervention tied to an installation id, with type, priority and state ids, a
 * duration in minutes, a name, a note and a date, plus linked plant, contact and installation
 * objects. The date lives in two places: TKAN_Date keeps the string as received and getTKAN_Date
 * parses it, while startDate is set as a Date and is what getJsonForServer formats. Three nested
 * classes each pair an id with a text, and static lists of them are shared by every instance.
 */
package it.gread.installer.mybeninca.Pojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Intervento {

    long TKAN_Id;
    long TKAN_PLIN_Id;
    long TKAN_Minutes;
    long TKAN_TKTP_Id;
    long TKAN_TKPR_Id;
    long TKLG_TKST_Id;
    String TKAN_Name;
    String TKAN_Note;
    String TKAN_Date;

    Date startDate;
    /**
     * Linked objects are held by reference and are not written by getJsonForServer, which sends
     * only the installation id TKAN_PLIN_Id.
     */
    Plant plant;
    PlantContact plantContact;
    PlantInstallation plantInstallation;

    /**
     * Pairs a type id with its text. StateIntervento and PriorityIntervento below follow the same
     * shape for state and priority ids.
     */
    public static class TypeIntervento {

        long TKTP_Id;
        String LGTR_Text;

        public long getTKTP_Id() {
            return TKTP_Id;
        }

        public void setTKTP_Id(long TKTP_Id) {
            this.TKTP_Id = TKTP_Id;
        }

        public String getLGTR_Text() {
            return LGTR_Text;
        }

        public void setLGTR_Text(String LGTR_Text) {
            this.LGTR_Text = LGTR_Text;
        }
    }

    public static class StateIntervento {

        long TKST_Id;
        String LGTR_Text;

        public long getTKST_Id() {
            return TKST_Id;
        }

        public void setTKST_Id(long TKST_Id) {
            this.TKST_Id = TKST_Id;
        }

        public String getLGTR_Text() {
            return LGTR_Text;
        }

        public void setLGTR_Text(String LGTR_Text) {
            this.LGTR_Text = LGTR_Text;
        }
    }

    public static class PriorityIntervento {

        long TKPR_Id;
        String LGTR_Text;

        public long getTKPR_Id() {
            return TKPR_Id;
        }

        public void setTKPR_Id(long TKPR_Id) {
            this.TKPR_Id = TKPR_Id;
        }

        public String getLGTR_Text() {
            return LGTR_Text;
        }

        public void setLGTR_Text(String LGTR_Text) {
            this.LGTR_Text = LGTR_Text;
        }
    }

    /**
     * These lists are static, so one set is shared across all instances. Nothing in this class
     * fills them, so they stay null until assigned.
     */
    public static List<TypeIntervento> listType;
    public static List<StateIntervento> listState;
    public static List<PriorityIntervento> listPriority;

    public long getTKAN_Id() {
        return TKAN_Id;
    }

    public void setTKAN_Id(long TKAN_Id) {
        this.TKAN_Id = TKAN_Id;
    }

    public long getTKAN_PLIN_Id() {
        return TKAN_PLIN_Id;
    }

    public void setTKAN_PLIN_Id(long TKAN_PLIN_Id) {
        this.TKAN_PLIN_Id = TKAN_PLIN_Id;
    }

    public long getTKAN_Minutes() {
        return TKAN_Minutes;
    }

    public void setTKAN_Minutes(long TKAN_Minutes) {
        this.TKAN_Minutes = TKAN_Minutes;
    }

    public long getTKAN_TKTP_Id() {
        return TKAN_TKTP_Id;
    }

    public void setTKAN_TKTP_Id(long TKAN_TKTP_Id) {
        this.TKAN_TKTP_Id = TKAN_TKTP_Id;
    }

    public long getTKAN_TKPR_Id() {
        return TKAN_TKPR_Id;
    }

    public void setTKAN_TKPR_Id(long TKAN_TKPR_Id) {
        this.TKAN_TKPR_Id = TKAN_TKPR_Id;
    }

    public long getTKLG_TKST_Id() {
        return TKLG_TKST_Id;
    }

    public void setTKLG_TKST_Id(long TKLG_TKST_Id) {
        this.TKLG_TKST_Id = TKLG_TKST_Id;
    }

    public String getTKAN_Name() {
        return TKAN_Name;
    }

    public void setTKAN_Name(String TKAN_Name) {
        this.TKAN_Name = TKAN_Name;
    }

    public String getTKAN_Note() {
        return TKAN_Note;
    }

    public void setTKAN_Note(String TKAN_Note) {
        this.TKAN_Note = TKAN_Note;
    }

    public Date getTKAN_Date() {
        // Creating the formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. The pattern has no zone, so the string is read in the default time zone.
        SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date data = requestFormat.parse(this.TKAN_Date);
            return data;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTKAN_DateStr() {
        return this.TKAN_Date;
    }

    public void setTKAN_Date(String TKAN_Date) {
        this.TKAN_Date = TKAN_Date;
    }

    /**
     * Sets startDate only, leaving the TKAN_Date string and getTKAN_Date unchanged. This is the
     * value getJsonForServer sends.
     */
    public void setTKAN_DateDateTime(Date TKAN_Date) {
        this.startDate = TKAN_Date;
    }

    public PlantContact getPlantContact() {
        return plantContact;
    }

    public void setPlantContact(PlantContact plantContact) {
        this.plantContact = plantContact;
    }

    public Plant getPlant() {
        return plant;
    }

    public void setPlant(Plant plant) {
        this.plant = plant;
    }

    public PlantInstallation getPlantInstallation() {
        return plantInstallation;
    }

    public void setPlantInstallation(PlantInstallation plantInstallation) {
        this.plantInstallation = plantInstallation;
    }

    /**
     * Builds a flat JSON string with the TKAN and TKLG keys, and returns null if org.json raises a
     * JSONException.
     */
    public String getJsonForServer() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("TKAN_Id",getTKAN_Id());
            jObj.put("TKAN_Name",getTKAN_Name());
            jObj.put("TKAN_PLIN_Id",getTKAN_PLIN_Id());
            SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Formats startDate rather than the TKAN_Date string, so setTKAN_DateDateTime must
            // have been called first. Using the same pattern as getTKAN_Date keeps the text form
            // consistent both ways.
            jObj.put("TKAN_Date",writeFormat.format(startDate));
            jObj.put("TKAN_Minutes",getTKAN_Minutes());
            jObj.put("TKAN_TKTP_Id",getTKAN_TKTP_Id());
            jObj.put("TKAN_TKPR_Id",getTKAN_TKPR_Id());
            jObj.put("TKLG_TKST_Id",getTKLG_TKST_Id());
            jObj.put("TKAN_Note",getTKAN_Note());

            return jObj.toString();
        } catch (JSONException e) {
            return null;
        }
    }


}
