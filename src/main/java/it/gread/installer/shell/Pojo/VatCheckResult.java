package it.gread.installer.shell.Pojo;

/**
 * Result of the VAT number check: whether the number is valid and the company data registered
 * for it.
 */
public class VatCheckResult {

    private boolean vatOK;
    private String name;
    private String address;
    private String city;
    private String cap;

    public boolean isVatOK() {
        return vatOK;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCap() {
        return cap;
    }
}
