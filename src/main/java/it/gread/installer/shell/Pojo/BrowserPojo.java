/*
 * Common shape of browser list entries: display name, numeric type and URL.
 */
package it.gread.installer.shell.Pojo;

public abstract class BrowserPojo {

    public abstract String getName();

    public abstract int getType();

    public abstract String getUrl();


}
