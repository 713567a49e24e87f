/*
 * Defines the Realm field-name strings that the query code in RealM_DBOperations passes to
 * where(), equalTo(), contains() and sort() when it filters Notification rows.
 */
package com.bridafen.sf.RealmDB;

public class DBFields {


    public final static String type = "type";
    public final static String message = "message";
    public final static String id = "id";
    public final static String mobileno = "mobileno";
    public final static String mtime = "mtime";
    public final static String cCode = "cCode";
    public final static String tag = "tag";
    public final static String favtag = "favtag";



}
