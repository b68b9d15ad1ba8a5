/*
 * Adds to ResultModels the product id Gson reads from the JSON key IdProduct; it stays 0 when the
 * key is missing.
 */
package it.gread.installer.mybeninca.Pojo;

import com.google.gson.annotations.SerializedName;

public class ResultAddProduct extends ResultModels {

    @SerializedName("IdProduct")
    private long idProduct;

    public ResultAddProduct() {
    }

    public long getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(long idProduct) {
        this.idProduct = idProduct;
    }

}
