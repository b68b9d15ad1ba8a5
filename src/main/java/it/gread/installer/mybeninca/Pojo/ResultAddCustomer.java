/*
 * Adds to ResultModels the customer id that Gson reads from the JSON key IdCustomer; it stays 0
 * when the key is absent.
 */
package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.SerializedName;

public class ResultAddCustomer extends ResultModels {

    @SerializedName("IdCustomer")
    private long idCustomer;

    public ResultAddCustomer() {
    }

    public long getIdCustomer() {
        return idCustomer;
    }

    public void setIdCustomer(long idCustomer) {
        this.idCustomer = idCustomer;
    }

}
