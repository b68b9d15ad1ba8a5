package it.gread.installer.shell.Pojo;

/**
 * One customer of the "customers" list: user name and address.
 */
public class CustomerPojo {

    private String username;
    private String address;

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }
}
