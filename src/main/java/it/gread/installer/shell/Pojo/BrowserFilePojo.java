/*
 * One browser list entry built from a JSON object, answering BrowserPojo's name, type and URL from
 * its item fields.
 */
package it.gread.installer.shell.Pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFilePojo extends BrowserPojo {
    String id,item_type,item_name,item_url ;

    public BrowserFilePojo(JSONObject obj) {
        super();
        // Keys are read in order. A missing key is printed and stops the reading, leaving that
        // field and the ones after it null.
        try {
            id = obj.getString("id");
            item_type = obj.getString("item_type");
            item_name = obj.getString("item_name");
            item_url = obj.getString("item_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getId() {
        return id;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_url() {
        return item_url;
    }


    @Override
    public String getName() {
        return item_name;
    }

    @Override
    public int getType() {
        // Only an item_type exactly equal to FILE gives 1, and any other text gives 2. item_type
        // must be non-null here.
        if (item_type.compareTo("FILE") == 0)
            return 1;
        else
            return 2;
    }

    @Override
    public String getUrl() {
        return item_url;
    }

}
