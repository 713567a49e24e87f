/*
 * Keeps the user's rate alerts in an insertion-ordered map, loaded from shared preferences under
 * "alertMap" when the handler is built. It sends create, delete and list requests for alerts
 * through SendDataToServer on THREAD_POOL_EXECUTOR. Server replies arrive as JSON through
 * setData(byte[]), which stores each alert in memory and in preferences. A locally built request
 * is added to the map at once by setData(StructScripRateAlertReq). The map is split by status into
 * pending alerts and triggered notifications, and the checks enforce the count limits.
 */
package com.bridafen.sf.handler;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.structure.StructAlertListReq;
import com.bridafen.sf.req.structure.StructDeleteRateAlertReq;
import com.bridafen.sf.req.structure.StructScripRateAlertReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructScripRateAlertResp;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class RateAlertHandler implements ReqSent
{
	/**
	 * Keyed by getKey() of each alert. A LinkedHashMap, so the lists come back in insertion order.
	 */
	private LinkedHashMap<Long, StructScripRateAlertResp> notificationMap;
	/**
	 * These limits are enforced only by isMaxLimitReached and isRateSetTwiceForSameScrip, each of
	 * which also shows a toast.
	 */
	private int maxAlertAllowed = 20;
	private int maxAlertAllowedInSingleScrip = 2;
	
	public RateAlertHandler()
	{
		notificationMap = ObjectHolder.sharedPref.getScripAlertMap("alertMap");			
	}
	
	public void sendAlertDataReq(boolean getAll)
	{		
		try
		{
			// With getAll false, this becomes the largest createdate held, or stays 0 if the map
			// is empty. With createdates 3 and 7 it sends 7.
			int date = 0;
			if (!getAll)
			{
				for (long locid : notificationMap.keySet())
				{
					StructScripRateAlertResp e = notificationMap.get(locid);
					if (e.getCreatedate() > date)
					{
						date = e.getCreatedate();
					}
				}
			}
			else
			{
				// A full refresh first empties both the map and the stored "alertMap", then asks
				// with date 0.
				removeAllFromHm();
			}
			StructAlertListReq alertListReq = new StructAlertListReq();
			alertListReq.clientCode.setValue(ObjectHolder.sharedPref.getValue(
					SharedPref.SELECTED_CLIENT_CODE, ""));
			alertListReq.date.setValue(date);
			SendDataToServer sendDataToServer = new SendDataToServer(
					GlobalClass.mainContext, this,MsgConstant.SEND_RATE_ALERT_DATA_REQ,
					alertListReq.data.getByteArr(MsgConstant.SEND_RATE_ALERT_DATA_REQ));
			sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e)
		{
			GlobalClass.onError("Error in ", e);
		}
	}
	
	public void setData(byte[] data)
	{		
		try
		{
			// Each array element is turned back into a string and parsed by Gson into one alert.
			// If any element fails, the alerts before it are kept and the rest are skipped.
			JSONArray jsarr = getJsonArr(data);

			for (int i = 0; i < jsarr.length(); i++)
			{
				String response = jsarr.getJSONObject(i).toString();
				Gson gson = new Gson();
				setData(gson.fromJson(response, StructScripRateAlertResp.class));
			}
		} catch (Exception e)
		{
			GlobalClass.onError("Error in ", e);
		}
	}
	
	public void setData(StructScripRateAlertResp st1)
	{
		// An alert with a server id replaces any entry keyed by its local id, the entry a local
		// request may have added. It is then stored under getKey().
		if (st1.getId() != 0)
		{
			if (notificationMap.containsKey(st1.getLocalid()))
			{
				notificationMap.remove(st1.getLocalid());
			}
		}
		
		// Persisted before it is put in memory. Alerts added by the request overload skip this
		// step and exist only in the map.
		ObjectHolder.sharedPref.storeScripAlertMap("alertMap", st1);
		notificationMap.put(st1.getKey(), st1);
	}
	
	public void setData(StructScripRateAlertReq s)
	{
		// Every numeric field is turned into a string for the response constructor. alertSetDate
		// fills two positions, and one position is an empty string.
		StructScripRateAlertResp st1 = new StructScripRateAlertResp(""
				+ s.localId.getValue(), "" + s.id.getValue(),
				s.clCode.getValue(), "" + s.scripCode.getValue(),
				s.scripName.getValue(), "" + s.exch.getValue(), ""
						+ s.rate.getValue(), s.comment.getValue(), ""
						+ s.condition.getValue(), "" + s.status.getValue(), ""
						+ s.expiry.getDateInNumber(), "", ""
						+ s.alertSetDate.getDateInNumber(), ""
						+ s.createDate.getDateInNumber(), ""
						+ s.alertSetDate.getDateInNumber(), ""
						+ s.active.getValue());
		notificationMap.put(st1.getKey(), st1);

	}
	
	private JSONArray getJsonArr(byte[] data)
	{
		JSONArray jsarr = new JSONArray();
		try
		{
			String response = new String(data);
			JSONArray mainArray = new JSONArray(response);
			// Copies every element except the last. For a 4-element reply, elements 0 to 2 are
			// kept. A parse failure returns an empty array.
			for (int i = 0; i < mainArray.length() - 1; i++)
			{
				jsarr.put(i, mainArray.get(i));
			}
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}

		return jsarr;
	}
	
	public ArrayList<StructScripRateAlertResp> getAlertList()
	{
		ArrayList<StructScripRateAlertResp> al = new ArrayList<StructScripRateAlertResp>();
		try
		{
			for (long locid : notificationMap.keySet())
			{
				StructScripRateAlertResp e = notificationMap.get(locid);
				// Status 0 marks a pending alert. getNotificationList takes all the others.
				if (e.getStatus() == 0)
				{
					al.add(e);
				}
			}
		} catch (Exception e)
		{
			GlobalClass.onError("Error in ", e);
			
		}
		
		return al;

	}
	
	public ArrayList<StructScripRateAlertResp> getNotificationList()
	{
		ArrayList<StructScripRateAlertResp> al = new ArrayList<StructScripRateAlertResp>();
		try
		{
			for (long locid : notificationMap.keySet())
			{
				StructScripRateAlertResp e = notificationMap.get(locid);
				if (e.getStatus() != 0)
				{
					al.add(e);
				}
			}
		} catch (Exception e)
		{
			GlobalClass.onError("Error in ", e);
		}
		
		return al;

	}
	@Override
	public void reqSent(int reqCode)
	{
		
	}
	
	public void sendAlertReq(long id, long localId, GroupScripDetails scripDetails,
			float selectedRate, String comment, int condition,boolean active, String exchTag, String groupName)
	{
		try
		{
			String scripName = scripDetails.scripName.getValue();
			// A name with a comma is rewritten as exchTag, a hyphen, then the trimmed text after
			// the first comma, so "Foo, Bar" with tag "T" becomes "T-Bar". The exchange code and
			// expiry are then parsed from this rewritten name.
			if(scripName.contains(",")){
				String[] scripNameArr = scripName.split(",");
				scripName = exchTag+"-"+scripNameArr[1].trim(); 
			}
			StructScripRateAlertReq structScripRateAlertReq = new StructScripRateAlertReq();
			structScripRateAlertReq.id.setValue(id);
			structScripRateAlertReq.localId.setValue(localId);
			structScripRateAlertReq.clCode.setValue(ObjectHolder.sharedPref.getValue(
					SharedPref.SELECTED_CLIENT_CODE, ""));
			structScripRateAlertReq.scripCode.setValue(scripDetails.scripCode.getValue());
			structScripRateAlertReq.scripName.setValue(scripName);
			structScripRateAlertReq.rate.setValue(selectedRate);
			structScripRateAlertReq.condition.setValue(condition);
			structScripRateAlertReq.comment.setValue(comment);
			structScripRateAlertReq.exch.setValue(Exchange
					.getExchCodeFromScripName(scripName));
			structScripRateAlertReq.expiry.setValue((int) Exchange
					.getExpiryFromScripName(scripName));			
			structScripRateAlertReq.active.setValue(active);
			SendDataToServer sendDataToServer = new SendDataToServer(
					GlobalClass.mainContext,
					RateAlertHandler.this,
					MsgConstant.SCRIP_ALERT_REQ,
					structScripRateAlertReq.data
							.getByteArr(MsgConstant.SCRIP_ALERT_REQ));
			sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// The success toast appears as soon as the request is queued, before any server reply.
			GlobalClass.showCustomToast(GlobalClass.mainContext,"Alert set for "+structScripRateAlertReq.scripName.getValue()+" at "+
					Formatter.getTwoDigitFormatter(structScripRateAlertReq.rate.getValue()) +" sucessfully");
			// Records the alert on the shared ObjectHolder.alertHandler, not necessarily this
			// instance. It goes in with the request's local id so a later server reply can replace
			// it.
			ObjectHolder.alertHandler.setData(structScripRateAlertReq);
		}
		catch (Exception e)
		{
			GlobalClass.onError("Error in", e);
		}
	}
	
	public void removeFromHM(long id)
	{
		notificationMap.remove(id);
		// Clears the whole stored "alertMap" entry, not just this alert.
		ObjectHolder.sharedPref.removeAlertHMFromSharedPref("alertMap");
	}
	
	public void removeFromHMUsingLocalId(long id)
	{
		try
		{
			// Matches on each alert's localid rather than the map key. It removes at most one
			// alert.
			for (long l : notificationMap.keySet())
			{
				StructScripRateAlertResp obj = notificationMap.get(l);
				if(obj.getLocalid() == id)
				{
					notificationMap.remove(l);
					ObjectHolder.sharedPref.removeAlertHMFromSharedPref("alertMap");
					// stop iterating: the key set was just modified
					break;
				}
			}
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName().toString()+" ", e);
		}
	}
	
	public void sendDeleteAlertReq(int type, long id, String ids)
	{
		try
		{
			StructDeleteRateAlertReq structDeleteRateAlertReq = new StructDeleteRateAlertReq();
			structDeleteRateAlertReq.clCode.setValue(ObjectHolder.sharedPref.getValue(
					SharedPref.SELECTED_CLIENT_CODE, ""));
			structDeleteRateAlertReq.id.setValue(id);
			// The type argument goes into the tag field. ids is passed through as given.
			structDeleteRateAlertReq.tag.setValue(type);
			structDeleteRateAlertReq.ids.setValue(ids);
			SendDataToServer sendDataToServer = new SendDataToServer(
					GlobalClass.mainContext,this,MsgConstant.SEND_DELETE_RATE_ALERT_REQ, structDeleteRateAlertReq.data
					.getByteArr(MsgConstant.SEND_DELETE_RATE_ALERT_REQ));
			sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
			GlobalClass.onError("Error in ", e);
		}
	}
	
	public void removeAllFromHm()
	{
		this.notificationMap.clear();
		ObjectHolder.sharedPref.removeAlertHMFromSharedPref("alertMap");
	}
	
	public boolean isAlertExists(GroupScripDetails scripDetails, float rate,int condition)
	{
		boolean isExist = false;
		for (long l : notificationMap.keySet())
		{
			StructScripRateAlertResp obj = notificationMap.get(l);
			// Matches on name ignoring case, on rate as a float and on condition. The loop does
			// not stop at a match, so each matching alert shows its own toast.
			if (obj.getScripname().equalsIgnoreCase(scripDetails.scripName.getValue()) && (float) obj.getRate() == rate && obj.getCondition() == condition)
			{
				GlobalClass.showCustomToast(GlobalClass.mainContext,"You have already set an alert in "+scripDetails.scripName.getValue()+" with same rate");
				isExist = true;
			}
		}
		return isExist;
	}
	
	public boolean isMaxLimitReached()
	{
		// True once the map holds 20 or more alerts, counting both pending alerts and
		// notifications.
		if(notificationMap.size() == maxAlertAllowed || notificationMap.size() > maxAlertAllowed)
		{
			GlobalClass.showCustomToast(GlobalClass.mainContext, "You have reached maximum limit of setting rate alert!");
			return true;
		}
		return false;
	}
	
	public boolean isRateSetTwiceForSameScrip(GroupScripDetails scripDetails)
	{
		int count = 0;
		for (long l : notificationMap.keySet())
		{
			StructScripRateAlertResp obj = notificationMap.get(l);
			// Counts every stored alert for this scrip code whatever its status. Two or more
			// trigger the limit.
			if(obj.getScripcode() == scripDetails.scripCode.getValue())
				count++;
		}
		
		if(count >= maxAlertAllowedInSingleScrip)
		{
			GlobalClass.showCustomToast(GlobalClass.mainContext,"You have reached maximum limit of setting rate alert in this scrip!");
			return true;
		}
		return false;
	}
	
	public int getInt(String num)
	{
		if (num == null || num.equalsIgnoreCase(""))
			return 0;
		// Commas are not stripped here, so "1,000" throws NumberFormatException. getDouble and
		// getLong do strip them.
		return Integer.parseInt(num);
	}
	
	public boolean getBoolean(String bool)
	{
		if (bool == null || bool.equalsIgnoreCase(""))
			return false;
		// "1" and "0" map to true and false. Any other string goes to Boolean.parseBoolean, so
		// "TRUE" gives true and "yes" gives false.
		if (bool.equalsIgnoreCase("1")) {
			bool = "true";
		} else if (bool.equalsIgnoreCase("0")) {
			bool = "false";
		}
		return Boolean.parseBoolean(bool);
	}
	
	public double getDouble(String num)
	{
		if (num.equalsIgnoreCase(""))
			return 0.0;
		// "1,234.5" becomes 1234.5 once the commas are removed.
		return Double.parseDouble(num.replaceAll(",", ""));
	}
	
	public long getLong(String num)
	{
		if (num.equalsIgnoreCase(""))
			return 0;
		// "12,000" becomes 12000. A decimal string such as "1.5" throws NumberFormatException.
		return Long.parseLong(num.replaceAll(",", ""));
	}
}
