/*
 * Builds a list of DateWiseTradeRowData from a database cursor, from Realm notification results,
 * or from rate-alert responses filtered by a search string, keeping only the first row for each
 * message id. Each constructor fills the shared list, using msgIdList as the set of ids seen so
 * far. getDistinctMonths then yields the month keys in first-seen order, and getMsgDetails maps
 * each key to its rows, so the two are called in that order. A failure while building is reported
 * through GlobalClass.onError, and the rows added before it stay in the list.
 */
package com.bridafen.sf.JSONParser;

import android.database.Cursor;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.respstructure.StructScripRateAlertResp;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class DateWiseTradesData {
    /**
     * getList returns this same instance, so a caller that edits it also changes what the month
     * grouping methods see.
     */
    ArrayList<DateWiseTradeRowData> list  = new ArrayList<DateWiseTradeRowData>();
    /**
     * Holds boxed Integer ids, and contains scans it linearly, so building is quadratic in the
     * number of rows.
     */
    private ArrayList<Object> msgIdList;
	
	public DateWiseTradesData(Cursor cur)
	{
		try
		{
			list.clear();
			msgIdList=new ArrayList<Object>();
			DateWiseTradeRowData rowData=null;

			if (cur!=null)
			{ 
				while(cur.moveToNext())
				{
					rowData=new DateWiseTradeRowData();
					// Columns are read by position (0 message, 1 time, 2 tag, 3 id, 4 client
					// code), so the query must select them in this order; favtag is not read here
					// and stays 0.
					rowData.setMsg(cur.getString(0));
					rowData.setDateTime(cur.getLong(1));
					rowData.setTag(cur.getInt(2));
					rowData.setMsgId(cur.getInt(3));
					rowData.setClientCode(cur.getString(4));
					// On duplicate ids the first row wins, so ids 5, 7 and 5 keep two rows.
					if (!msgIdList.contains(rowData.getMsgId())) {
						list.add(rowData);
						msgIdList.add(rowData.getMsgId());
					}
					
				}
			}

		}
		catch (Exception e) {
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}	
	}
    public DateWiseTradesData(RealmResults<Notification> data){
        try
        {
            list.clear();
            msgIdList=new ArrayList<Object>();
            DateWiseTradeRowData rowData=null;

            if (data!=null)
            {
                for (int i=0;i<data.size();i++)
                {
                	Notification temp=data.get(i);
                    rowData=new DateWiseTradeRowData();
                    rowData.setMsg(temp.getMessage());
                    rowData.setDateTime(temp.getMtime());
                    rowData.setTag(temp.getTag());
                    rowData.setMsgId(temp.getId());
                    rowData.setClientCode(temp.getcCode());
                    // Only the Realm source fills the favourite tag.
                    rowData.setFavtag(temp.getFavtag());
                    if (!msgIdList.contains(rowData.getMsgId())) {
                        list.add(rowData);
                        msgIdList.add(rowData.getMsgId());
                    }
                }
            }

        }
        catch (Exception e) {
            GlobalClass.onError("Error in PortFolioDataFromJSON",e);
        }
    }	
	public DateWiseTradesData(ArrayList<StructScripRateAlertResp> rateAlertList,String searchQry)
	{
		try
		{
			list.clear();
			msgIdList=new ArrayList<Object>();
			DateWiseTradeRowData rowData=null;

			if (rateAlertList!=null)
			{ 
				for (int i=0;i<rateAlertList.size();i++) 
				{
					StructScripRateAlertResp scripRateAlertStructure = rateAlertList.get(i);
					// The search filter below matches against this composed text, not against the
					// raw scrip name.
					String msg="Alert set for "+Exchange.getExchangeName(scripRateAlertStructure.getExch()) +" : "+scripRateAlertStructure.getScripname()+" at "+ scripRateAlertStructure.getRate();
					
					rowData=new DateWiseTradeRowData();
					rowData.setMsg(msg);
					rowData.setDateTime(scripRateAlertStructure.getCreatedate());
					// The alert id is cast to int and used both as the tag and as the message id.
					rowData.setTag((int)scripRateAlertStructure.getId());
					rowData.setMsgId((int)scripRateAlertStructure.getId());
					rowData.setClientCode(scripRateAlertStructure.getClientcode());
					
					// Matching is a case-insensitive substring test, and an empty query matches
					// every alert. A row that fails the search does not record its id, so a later
					// row with the same id can still pass. A null query throws on the first row,
					// which is reported and leaves the list empty.
					if (!msgIdList.contains(rowData.getMsgId())) 
						if (msg.toLowerCase().contains(searchQry.toLowerCase())) {
							list.add(rowData);
							msgIdList.add(rowData.getMsgId());	
						}
					
				}
			}
		}
		catch (Exception e) {
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}	
	}
	
	public ArrayList<DateWiseTradeRowData> getList() {
		return list;	
	}
        
    /**
     * Builds a new list that keeps the first row for each distinct message text, in the original
     * order; rows with different ids but identical text collapse to one.
     */
    public ArrayList<DateWiseTradeRowData> getRateAlertList() {
    	 ArrayList<String> alertlist=new ArrayList<String>();
    	 ArrayList<DateWiseTradeRowData> retlist=new ArrayList<DateWiseTradeRowData>();
    	 
    	 for (DateWiseTradeRowData rateAlertData : list) {
    		 String msg=rateAlertData.getMsg();
    		 if (!alertlist.contains(msg)) {
    			 alertlist.add(msg);
				retlist.add(rateAlertData);
			}
		}
    	 
		return retlist;	
	}
	/**
	 * Months are trimmed and compared case-sensitively. Because setDateTime upper-cases them, rows
	 * from one month give one key. Returns null only if reading a month throws.
	 */
	public ArrayList<String> getDistinctMonths(){
		try
        {
            if (list!=null)
            {
            	ArrayList<String> distinctmonthlist=new ArrayList<String>();
            	
            	for (int i=0;i<list.size();i++) {
            		if (!distinctmonthlist.contains(list.get(i).getMonth().trim())) {
            			distinctmonthlist.add(list.get(i).getMonth().trim());
					}
				}
            	return distinctmonthlist;
            }
        }catch (Exception e) {
		}
		return null;
	}
	
	public HashMap<String, ArrayList<DateWiseTradeRowData>> getMsgDetails(ArrayList<String> monthlist) 
	{
		try
		{
			// Every requested month gets a list, even an empty one, so callers can look up any key
			// they passed. Matching ignores case after trimming. A repeated key is replaced by an
			// equal fresh list. A null monthlist makes the method return null.
			HashMap<String, ArrayList<DateWiseTradeRowData>> msgdetailsetHashMap=new HashMap<String, ArrayList<DateWiseTradeRowData>>();
			for (int i = 0; i < monthlist.size(); i++) {
				
				ArrayList<DateWiseTradeRowData> datetradesandmsg=new ArrayList<DateWiseTradeRowData>();
				msgdetailsetHashMap.put(monthlist.get(i), datetradesandmsg);
				
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getMonth().trim().equalsIgnoreCase(monthlist.get(i))) {
						datetradesandmsg.add(list.get(j));
					}
				}
			}
			
			return msgdetailsetHashMap;
		}catch (Exception e) {
			return null;
		}
		
		
	}
}
