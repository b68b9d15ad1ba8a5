/*
 * Gson holder for a response whose customers key is an array of CustomerPojo. The array stays null
 * if the key is absent.
 */
package it.gread.installer.shell.Pojo;

import com.google.gson.annotations.SerializedName;

public class ResultCustomers {

    @SerializedName("customers")
    private CustomerPojo[] customers;


    public CustomerPojo[] getCustomers() {
        return customers;
    }

    public void setCustomers(CustomerPojo[] customers) {
        this.customers = customers;
    }
}
