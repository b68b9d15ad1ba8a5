/*
 * Plain data holder with no logic beyond getters and setters. No field carries a SerializedName
 * annotation, so under Gson's default naming each JSON key is the field name exactly as spelled,
 * and renaming a field changes the JSON. Several fields, such as the id, username, password,
 * device id, language and the consent flags, have setters only: they are written to be sent and
 * are never read back through this class.
 */
package it.gread.installer.mybeninca.Pojo;

/**
 * The installer's account and profile. Gson sends it to sign up, to save the profile and to renew
 * the consents, and fills it from the login reply ("installer"). companyType and companyRole are
 * set as ints but kept as Object: read back from JSON they are Doubles, so callers parse
 * toString(). They stay null when the reply has none.
 */
public class User {

    /**
     * Primitive fields default to 0 or false when a JSON reply leaves them out, while String
     * fields stay null.
     */
    private long id;
    private String username;
    private String password;
    private String deviceId;
    private String country;
    private String countryCode;
    private String postalCode;
    private String company;
    /**
     * Sent and read under the upper-case key "VAT" because the key follows the field name.
     */
    private String VAT;
    private String name;
    private String surname;
    private int job;
    private String companyAddress;
    private String city;
    private String phone;
    private String lang;
    private boolean verifiedVAT;
    private boolean flagMarketing;
    /**
     * The key is this field name as spelled, so any correction to the spelling has to be matched
     * on the other side of the JSON.
     */
    private boolean flagNewslwtter;
    private boolean flagParter;
    private boolean flagProfiliazione;
    /**
     * Example: setCompanyType(2) stores an Integer, whose toString() is "2". Read back from JSON,
     * the same value arrives as the Double 2.0, whose toString() is "2.0", so callers have to
     * handle both forms.
     */
    private Object companyType;
    private Object companyRole;

    public User() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVAT() {
        return VAT;
    }

    public void setVAT(String VAT) {
        this.VAT = VAT;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public int getJob() {
        return job;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setVerifiedVAT(boolean verifiedVAT) {
        this.verifiedVAT = verifiedVAT;
    }

    public void setFlagMarketing(boolean flagMarketing) {
        this.flagMarketing = flagMarketing;
    }

    public void setFlagNewslwtter(boolean flagNewslwtter) {
        this.flagNewslwtter = flagNewslwtter;
    }

    public void setFlagParter(boolean flagParter) {
        this.flagParter = flagParter;
    }

    public void setFlagProfiliazione(boolean flagProfiliazione) {
        this.flagProfiliazione = flagProfiliazione;
    }

    public Object getCompanyType() {
        return companyType;
    }

    /**
     * The int is autoboxed to an Integer when it is stored in the Object field.
     */
    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public Object getCompanyRole() {
        return companyRole;
    }

    public void setCompanyRole(int companyRole) {
        this.companyRole = companyRole;
    }
}
