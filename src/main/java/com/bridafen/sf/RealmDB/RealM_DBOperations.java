/*
 * Provides static helpers that read, insert, update and delete Notification rows in the default
 * Realm. Each method gets Realm.getDefaultInstance() and calls refresh() first, so its query sees
 * the latest committed data. Reads return RealmResults sorted newest first by mtime, and each
 * writer makes its changes inside one transaction. Rows are tied to a user by substring matching
 * on a lower-cased mobile number or client code. Exceptions are caught and logged, and the query
 * methods return null when they fail.
 */
package com.bridafen.sf.RealmDB;

import android.content.Context;
import android.database.SQLException;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;

public class RealM_DBOperations {


    /**
     * Returns rows of the given type whose mobileno contains the lower-cased number from
     * GlobalClass.getCCode_Mob, newest first. A favtag of 0 applies no favourite filter, and any
     * other value keeps only rows whose favtag equals it, so favtag 1 returns just rows set to 1
     * by updatetable. It returns null if anything throws, including a null mobile number.
     */
    public static RealmResults<Notification> getAllNotification(int type, int favtag) {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            String mobileNo = GlobalClass.getCCode_Mob();
            if (favtag == 0)
                return realm.where(Notification.class).equalTo(DBFields.type, type)
                        .contains(DBFields.mobileno, mobileNo.toLowerCase())
                        .sort(DBFields.mtime, Sort.DESCENDING)
                        .findAll();
            else
                return realm.where(Notification.class).equalTo(DBFields.type, type)
                        .equalTo(DBFields.favtag, favtag)
                        .contains(DBFields.mobileno, mobileNo.toLowerCase())
                        .sort(DBFields.mtime, Sort.DESCENDING)
                        .findAll();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Searches rows of one type whose mobileno contains the given number and whose message
     * contains msg, ignoring case, newest first. It returns null if the query throws, for example
     * on a null mobileNo.
     */
    public static RealmResults<Notification> getAllNotification(int type, String mobileNo, String msg) {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            if (type ==Variables.RESEARCH_NOTIFICATIONS || type==Variables.RATE_ALERT_NOTIFICATION)
                return realm.where(Notification.class).equalTo(DBFields.type, type)
                        .contains(DBFields.mobileno, mobileNo.toLowerCase())
                        .contains(DBFields.message, msg, Case.INSENSITIVE)
                        .sort(DBFields.mtime, Sort.DESCENDING).findAll();
            else
                return realm.where(Notification.class).equalTo(DBFields.type, type)
                        .contains(DBFields.mobileno, mobileNo.toLowerCase())
                        .contains(DBFields.message, msg, Case.INSENSITIVE)
                        .sort(DBFields.mtime, Sort.DESCENDING).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Builds an unmanaged Notification with favtag 0 and copies it into Realm in its own
     * transaction. The stored mobile number comes from shared preferences, or is empty if unset,
     * rather than from a parameter. msgTime is saved as LAST_MSG_TIME only after a successful
     * commit, so a failed insert leaves that preference unchanged.
     */
    public static void doInsert(String message,
                                long msgTime,
                                int type, int msgID,
                                final Context context, int tag,
                                String clientCode) {
        try {

            String mobileNo = ObjectHolder.sharedPref.getValue(SharedPref.MOBILE_NO, "");
            // Normalised so the lower-cased substring match in msgNotExists can find it. A null
            // clientCode throws here and nothing is stored.
            clientCode = clientCode.trim().toLowerCase();

            Notification notification = new Notification();
            notification.setcCode(clientCode);
            notification.setMobileno(mobileNo);
            notification.setId(msgID);
            notification.setMtime(msgTime);
            notification.setTag(tag);
            notification.setType(type);
            notification.setMessage(message);
            notification.setFavtag(0);

            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            // Realm cannot begin a transaction while one is already open on the thread, so any
            // pending one is committed first.
            if (realm.isInTransaction())
                realm.commitTransaction();
            realm.beginTransaction();
            realm.copyToRealm(notification);
            realm.commitTransaction();

            ObjectHolder.sharedPref.storeData(SharedPref.LAST_MSG_TIME, "" + msgTime);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }

    }


    /**
     * Sets favtag on every row of the given type and id whose mobileno contains the current user's
     * lower-cased number. If no row matches, the transaction commits with no change.
     */
    public static void updatetable(int type, String mobileNo, int msgId, int favtag) {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            String mobNo = GlobalClass.getCCode_Mob();
            RealmResults<Notification> result = realm.where(Notification.class).equalTo(DBFields.type, type)
                    .equalTo(DBFields.id, msgId)
                    .contains(DBFields.mobileno, mobNo.toLowerCase())
                    .findAll();
            realm.beginTransaction();
            for (Notification c : result) {
                c.setFavtag(favtag);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }



    /**
     * Returns true unless some row's cCode contains the lower-cased cCode and its id equals id.
     * doInsert stores codes lower-cased, so "AB12" finds a row saved from "ab12". If the query
     * throws, the exception is logged and true is returned, so the caller treats the message as
     * new.
     */
    public static boolean msgNotExists(Context context, int id,String cCode) {
        boolean notExists = true;
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            Notification result =realm.where(Notification.class).contains(DBFields.cCode, cCode.toLowerCase()).equalTo(DBFields.id, id).findFirst();
            if (result != null) {
                notExists = false;
            }
        } catch (Exception e) {
            WebLog.log(e);
        }
        return notExists;

    }

    /**
     * Unlike getAllNotification, this applies no user filter: it returns every row of the type
     * whose message contains msg, ignoring case, newest first, or null on failure.
     */
    public static RealmResults<Notification> searchMsg(int type, String msg) {
        try {

            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            return realm.where(Notification.class)
                    .contains(DBFields.message, msg, Case.INSENSITIVE)
                    .equalTo(DBFields.type, type)
                    .sort(DBFields.mtime, Sort.DESCENDING).findAll();

        } catch (Exception e) {
            WebLog.log(e);
            return null;
        }
    }


    /**
     * Purges research notifications whose mtime is earlier than the retention cutoff, where the
     * retention in days is read from preferences with a default of 15. With 15 days, the cutoff is
     * the current date moved back 15 days on the calendar.
     */
    public static void deleteHistory() {

        try {

            // Out-of-range retention settings fall back to 7 days
            int days = ObjectHolder.sharedPref.getValue(GlobalClass.DeleteHistory, 15);
            if (days < 0 || days > 91)
                days = 7;

            Calendar limitDate = Calendar.getInstance();
            limitDate.add(Calendar.DAY_OF_YEAR, -days);

            DBHelper.openDB(MainActivity.mainContext);

            Realm realm = Realm.getDefaultInstance();
            realm.refresh();

            // The cutoff is converted with DateUtil.toDateNumber because mtime is
            // compared against it directly.
            long setLimit = DateUtil.toDateNumber(limitDate.getTime());

            RealmResults<Notification> result = realm.where(Notification.class)
                    .lessThan(DBFields.mtime, setLimit)
                    .equalTo(DBFields.type, Variables.RESEARCH_NOTIFICATIONS).findAll();
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.beginTransaction();
            for (Notification c : result) {
                c.deleteFromRealm();
            }
            realm.commitTransaction();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Removes every row whose id equals the given id, across all types and users, in one
     * transaction.
     */
    public static void delete(long id, String mobileNo) {
        try {

            Realm realm = Realm.getDefaultInstance();
            realm.refresh();

            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.beginTransaction();
            realm.where(Notification.class).equalTo(DBFields.id, id).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }


    /**
     * For research notifications this deletes only rows whose favtag equals msgId; for any other
     * type it deletes every row of that type. For example, msgId 0 with RESEARCH_NOTIFICATIONS
     * clears research rows still at the favtag value 0 given on insert.
     */
    public static void deleteAll(int type, String number, int msgId) {
        try {

            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            RealmResults<Notification> result;
            if (type == Variables.RESEARCH_NOTIFICATIONS) {
                result = realm.where(Notification.class).equalTo(DBFields.type, type)
                        .equalTo(DBFields.favtag, msgId)
                        .findAll();
            } else {
                result = realm.where(Notification.class).equalTo(DBFields.type, type)
                        .findAll();
            }
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
            realm.beginTransaction();
            for (Notification c : result)
                c.deleteFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
