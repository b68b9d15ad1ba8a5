/*
 * Data item linking a customer id to a product type id with a parameter description. Gson maps the
 * fields to the keys IdCustomer, IdProductType and ParamDesc.
 */
package it.gread.installer.shell.Pojo;

import com.google.gson.annotations.SerializedName;

public class CustomerProductsToUploadPojo {
    @SerializedName("IdCustomer")
	private long idCustomer;
    @SerializedName("IdProductType")
	private int idProductType;
    @SerializedName("ParamDesc")
	private String paramDesc;


	public long getIdCustomer() {
		return idCustomer;
	}

	public void setIdCustomer(long idCustomer) {
		this.idCustomer = idCustomer;
	}


	public int getIdProductType() {
		return idProductType;
	}

	public void setIdProductType(int idProductType) {
		this.idProductType = idProductType;
	}

	public String getParamDesc() {
		return paramDesc;
	}

	public void setParamDesc(String paramDesc) {
		this.paramDesc = paramDesc;
	}
}
