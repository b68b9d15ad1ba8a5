/*
 * Holds one configuration file entry: ids, a name, a path, the file content as a string, a version
 * number and two flags. The flags tell whether the entry came from the server and whether it is
 * marked for deletion. Implementing Serializable lets instances go through Java serialization with
 * every field included.
 */
package it.gread.installer.mybeninca.Pojo;

import java.io.Serializable;

public class MGConfig implements Serializable {
    private long Id;
    private String Name;
    private String Path;
    private long ITAN_Id;
    private boolean fromserver;
    private String flecontent;
    /**
     * The accessors for this flag are isToDelete and setToDelete, without the Is of the field
     * name.
     */
    private boolean IsToDelete;
    private int FileVr;

    /**
     * This is an explicit no-argument constructor, and all fields start at 0, null or false.
     */
    public MGConfig() {
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public long getITAN_Id() {
        return ITAN_Id;
    }

    public void setITAN_Id(long ITAN_Id) {
        this.ITAN_Id = ITAN_Id;
    }

    public boolean isFromserver() {
        return fromserver;
    }

    public void setFromserver(boolean fromserver) {
        this.fromserver = fromserver;
    }

    public String getFlecontent() {
        return flecontent;
    }

    public void setFlecontent(String flecontent) {
        this.flecontent = flecontent;
    }

    public boolean isToDelete() {
        return IsToDelete;
    }

    public void setToDelete(boolean toDelete) {
        IsToDelete = toDelete;
    }

    public int getFileVr() {
        return FileVr;
    }

    public void setFileVr(int fileVr) {
        FileVr = fileVr;
    }
}
