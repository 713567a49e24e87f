/*
 * Defines the Realm-persisted notification record as plain fields with getters and setters.
 * doInsert fills each field and the query and delete helpers in RealM_DBOperations filter on them.
 */
package com.bridafen.sf.RealmDB;

import io.realm.RealmObject;

public class Notification extends RealmObject {

    private int id;
    private String cCode;

    private int type;
    private String message;
    /**
     * Every listing query sorts on this field newest first, and deleteHistory compares it against
     * a DateUtil date number to find old rows.
     */
    private long mtime;
    private String mobileno;
    private int tag;
    /**
     * Starts at 0 on insert; updatetable changes it, and a nonzero value given to
     * getAllNotification keeps only rows whose favtag equals that value.
     */
    private int favtag;

    /**
     * Realm needs a public no-argument constructor to create instances of this class.
     */
    public Notification() { }

    public int getFavtag() {
        return favtag;
    }

    public void setFavtag(int favtag) {
        this.favtag = favtag;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getcCode() {
        return cCode;
    }

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
