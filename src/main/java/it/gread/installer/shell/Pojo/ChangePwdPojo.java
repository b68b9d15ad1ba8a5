/*
 * LoginPojo plus the old password, which Gson reads and writes under the JSON key OldPassword.
 */
package it.gread.installer.shell.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePwdPojo extends LoginPojo {

    @Expose
    @SerializedName("OldPassword")
    private String oldPwd;

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

}
