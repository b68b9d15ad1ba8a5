package it.gread.installer.shell.Pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Folder entry of the documentation browser, read from the same JSON keys as BrowserFilePojo:
 * id, item_name and item_url (the folder's path on the documentation service).
 */
public class BrowserFolderPojo extends BrowserPojo {
    String id, item_name, item_url;

    public BrowserFolderPojo(JSONObject obj) {
        super();
        // A missing key prints the error, and that field and every field after it stay null.
        try {
            id = obj.getString("id");
            item_name = obj.getString("item_name");
            item_url = obj.getString("item_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return item_name;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getUrl() {
        return item_url;
    }
}
