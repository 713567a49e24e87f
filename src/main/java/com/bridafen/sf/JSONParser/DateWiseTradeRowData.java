/*
 * Holds one message row for the date-wise list: text, timestamp, the month and day derived from
 * it, a tag, an id, a client code, a checked flag and a favourite tag. Set the time with
 * setDateTime before reading month or day, because only that setter fills them.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.dateutil.DateUtil;

import java.util.regex.Pattern;

public class DateWiseTradeRowData {
	private long dateTime;
	private String month;
	private int day;
	private int tag=0;
	private String msg;
	private boolean isChecked;
	private int msgId;
	private String clientCode;
	private int favtag=0;
	
	public int getFavtag() {
		return favtag;
	}
	public void setFavtag(int favtag) {
		this.favtag = favtag;
	}
	
	public DateWiseTradeRowData(){
		isChecked=false;
	}
	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	
	public String getMsg() {
		return msg;
	}
	/** Returns the part of the message after the last '|' separator. */
	public String getMsgBody()
	{
		try
		{
			// Pattern.quote makes '|' literal, since a bare "|" regex would split between every
			// character; "A|B|C" gives "C", text without '|' gives itself, and "|" gives an empty
			// array, which the length check below covers.
			String arr[]=msg.split(Pattern.quote("|"));
			
			if (arr.length-1>=0) {
				return arr[arr.length-1];
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
		// The month is upper-cased so that month grouping compares consistently, and the day text
		// is trimmed before parseInt, which throws NumberFormatException out of this setter on
		// non-digit text.
		month=DateUtil.getMonthText(dateTime).toUpperCase();
		day=Integer.parseInt(DateUtil.getDayText(dateTime).trim());
		
	}


	public String getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getTag() {
		return tag;
	}
	public void setTag(int msgTag) {
		tag = msgTag;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	
	
}
