/*
 * Holds one scrip rate alert as the raw strings it was built from and converts them on each read.
 * Numeric and boolean getters pass the stored string through ObjectHolder.alertHandler, and date
 * getters format the resulting int with DateUtil. Setters only replace the stored string and
 * nothing is cached, so the next getter call reflects the new value. getKey, getMsg and isEnable
 * combine several fields to pick an identifier, a display message and whether the alert counts as
 * enabled.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.www.ObjectHolder;

import java.util.Date;

public class StructScripRateAlertResp {
  //scrip rate alert data
        private String localid;   
        private String id ; //alert id
        private String clientcode  ; //client code
        private String scripcode ; //scrip code
        private String scripname ; //scrip name
        private String exch ; //exchange
        private String rate ; //rate
        private String comment ; //comment
        private String condition; //condition
        private String sent ;	//alert status 
        private String expiry ; //expiry
        private String msg ; //message
        private String date ; //date
        private String createdate; //create date
        private String alertsetdate ;//alert set date
        /**
         * Boolean flag text, read through alertHandler.getBoolean by both isActive and isEnable.
         */
        private String active ;
  /**
   * 
   * @param localid  local alert id
   * @param id alert id
   * @param clientcode set clientcode 
   * @param scripcode  set scripcode
   * @param scripname  set scripname
   * @param exch  set exchange
   * @param rate  set rate
   * @param comment  set comment
   * @param condition set condition
   * @param status  set status
   * @param expiry  set expiry
   * @param msg set msg
   * @param date set date
   * @param createdate set createdate
   * @param alertsetdate  set alertsetdate
   * @param active  set active
   */
    public StructScripRateAlertResp(
                            String localid,   
                            String id,
                            String clientcode  ,	
                            String scripcode , 
                            String scripname ,	
                            String exch , 	
                            String rate , 
                            String comment , 
                            String condition,
                            String status ,	
                            String expiry , 
                            String msg , 		
                            String date , 	
                            String createdate,
                            String alertsetdate ,
                            String active
            ) {
           
                this.localid = localid;
                this.id = id;
                this.clientcode = clientcode;
                this.scripcode = scripcode;
                this.scripname = scripname;
                this.exch = exch;
                this.rate = rate;
                this.comment = comment;
                this.condition = condition;
                // The status argument is kept in the field named sent, which getStatus and
                // setStatus read and write.
                this.sent = status;
                this.expiry = expiry;
                this.msg = msg;
                this.date = date;
                this.createdate = createdate;
                this.alertsetdate = alertsetdate;
                this.active = active;
       
    }

    /**
     * Prefers the alert id once it parses to a positive number and otherwise falls back to the
     * local id. For example, id 57 gives 57, while id 0 with local id 3 gives 3.
     */
    public long getKey(){
    return this.getId()>0?this.getId():this.getLocalid(); 
    }
    public long getLocalid() {
        return ObjectHolder.alertHandler.getLong(localid);
    }

    /**
     * A new local id changes getKey only while the id field does not parse to a positive value.
     */
    public void setLocalid(String localid) {
        this.localid = localid;
    }
    public long getId() {
        return ObjectHolder.alertHandler.getLong(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientcode() {
        return clientcode;
    }

    public void setClientcode(String clientcode) {
        this.clientcode = clientcode;
    }

    public int getScripcode() {
        return ObjectHolder.alertHandler.getInt(scripcode);
    }

    public void setScripcode(String scripcode) {
        this.scripcode = scripcode;
    }

    public String getScripname() {
        return scripname;
    }

    public void setScripname(String scripname) {
        this.scripname = scripname;
    }

    public int getExch() {
        return ObjectHolder.alertHandler.getInt(exch);
    }

    public void setExch(String exch) {
        this.exch = exch;
    }

    public double getRate() {
        return ObjectHolder.alertHandler.getDouble(rate);
    }
     public String getStrRate() {
        // Goes through getRate, so the text is formatted from the parsed double rather than from
        // the stored string.
        return Formatter.getTwoDigitFormatter(this.getRate());
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
  public int getCondition() {
        return ObjectHolder.alertHandler.getInt(condition);
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }


    public int getStatus() {
        return ObjectHolder.alertHandler.getInt(sent);
    }

    public void setStatus(String status) {
        this.sent = status;
    }

    public int getExpiry() {
        return ObjectHolder.alertHandler.getInt(expiry);
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getMsg() {
        // A status of 0 replaces the stored msg with a generated text naming the scrip and the
        // parsed rate; any other status returns msg as stored.
        return getStatus()==0 ?"Alert set for scrip "+getScripname()+" Rate :"+getRate():msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStrDate() {
        // The date string is parsed to an int and formatted as ddMMMyy HH:mm:ss; no getter returns
        // the raw date text.
        return DateUtil.dateFormatter(ObjectHolder.alertHandler.getInt(date), "ddMMMyy HH:mm:ss");
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Unlike getStrCreatedate, this returns the parsed int itself rather than formatted text.
     */
    public int getCreatedate() {
        return ObjectHolder.alertHandler.getInt(createdate);
    }

        public String getStrCreatedate(){
            return DateUtil.dateFormatter(ObjectHolder.alertHandler.getInt(createdate), "ddMMMyy HH:mm:ss");
        }
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getAlertSetDate() {
        return DateUtil.dateFormatter(ObjectHolder.alertHandler.getInt(alertsetdate),"ddMMMyy HH:mm:ss");
    }
        public String getAlertSetDateTime() {
            // Returns the same text as getAlertSetDate, since both format with the ddMMMyy
            // HH:mm:ss pattern.
            return DateUtil.dateFormatter(ObjectHolder.alertHandler.getInt(alertsetdate),"ddMMMyy HH:mm:ss");
        }

    public void setAlertSetDate(String alertsetdate) {
        this.alertsetdate = alertsetdate;
    }
    public void setActive( String active) {
       this.active=active;
    }
    /**
     * Both sides use ddMMMyy, so they match all day. On any other day this returns false without
     * reading active.
     */
    public boolean isEnable() {
        //enabled only when the formatted alert set date matches the current one
        
        return DateUtil.dateFormatter(ObjectHolder.alertHandler.getInt(alertsetdate), "ddMMMyy").equalsIgnoreCase(DateUtil.dateFormatter(new Date(), "ddMMMyy")) ? ObjectHolder.alertHandler.getBoolean(active) : false;
    }
    /**
     * Reads only the active flag with no date check, so it can be true on days when isEnable
     * returns false.
     */
    public boolean isActive() {
        return ObjectHolder.alertHandler.getBoolean(active);
    }

}
