/*
 * Gathers chunked JSON replies of MTM rows into FNOMTMRowDataFromJson objects and net totals. Each
 * chunk is a JSON array whose last element carries a "dc" flag. processData stores every chunk
 * and, once dc is 1, walks all stored chunks, turning each object except the trailing flag into a
 * row. The net MTM and overall gain/loss fields are overwritten by each object, so they end with
 * the values of the last one. getList then filters the collected rows by exchange code. The byte
 * constructor only reads dc from a chunk and stores nothing, while the list constructor adopts an
 * existing list by reference.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.ValueConversion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FNOMTMDataFromJSON { 
	
	ArrayList<FNOMTMRowDataFromJson> list = new ArrayList<FNOMTMRowDataFromJson>();
	double totalExpVal = 0, netMtmVal = 0,netDerMtmVal = 0,netComMtmVal = 0;
	/**
	 * Flag of the latest chunk seen; 1 marks the final chunk of a batch.
	 */
	int dc=0;
	/**
	 * Scratch reference reused by getList.
	 */
	FNOMTMRowDataFromJson fnomtmRowDataFromJson;

	private double netDerOverallGainLoss=0,netComOverallGainLoss=0,netCurOverallGainLoss=0,netCurMtmVal=0;
	/**
	 * Created on the first processData call and never cleared here, so each dc==1 pass walks every
	 * chunk stored since this object was built.
	 */
	ArrayList<JSONArray> jsonArrays;

	
	public FNOMTMDataFromJSON(byte[] msgData)
	{
		try
		{
			list.clear();
			
			JSONArray jsonArray=JSONByteProccessing.byteArrToJsonArray(msgData);
			// The flag is read from the last element; an empty array gives index -1, which throws
			// and is reported through onError.
			dc=jsonArray.getJSONObject(jsonArray.length()-1).getInt("dc");

		}catch (Exception e) {	
			GlobalClass.onError("Error in FNO_MTM_DataFromJSON ",e);
		}	
	}

	public FNOMTMDataFromJSON(ArrayList<FNOMTMRowDataFromJson> list) {
		try
		{
			this.list=list;
		}catch (Exception e) {	
			GlobalClass.onError("Error in FNO_MTM_DataFromJSON ",e);
		}	

	}
	
	/** Collects the received chunk; rows of all chunks are parsed once the last one (dc==1) arrives. */
	public void processData(byte[] msgData) 
	{
		try
		{
			JSONArray jsonArray=JSONByteProccessing.byteArrToJsonArray(msgData);
			// The flag is read before the chunk is stored, so the check below reflects this chunk.
			dc=jsonArray.getJSONObject(jsonArray.length()-1).getInt("dc");
			addJsonArraysInList(jsonArray);

			FNOMTMRowDataFromJson fnomtmRowDataFromJson;
			if (dc==1) 
			{
				for (JSONArray array : jsonArrays) {
					// Stops one short of the end to skip the trailing dc object; a 4-element chunk
					// yields rows from indices 0 to 2.
					for (int i = 0; i < array.length()-1; i++) {
						JSONObject obj=array.getJSONObject(i);

						// These values are assigned, not summed, so after the loop they hold those
						// of the last object across all chunks.
						netDerMtmVal=ValueConversion.stringToDouble(obj.getString("netdmtm"));
						netComMtmVal=ValueConversion.stringToDouble(obj.getString("netcommtm"));
						netCurMtmVal=ValueConversion.stringToDouble(obj.getString("netcurmtm"));
						
						
						netDerOverallGainLoss=ValueConversion.stringToDouble(obj.getString("netdoverallgainloss"));
						netComOverallGainLoss=ValueConversion.stringToDouble(obj.getString("netcomoverallgainloss"));
						netCurOverallGainLoss=ValueConversion.stringToDouble(obj.getString("netcuroverallgainloss"));
						
						
						// The row constructor swallows its own parse errors, so an object with a
						// missing key is still added, holding whatever fields it parsed.
						fnomtmRowDataFromJson=new FNOMTMRowDataFromJson(obj);
						
						list.add(fnomtmRowDataFromJson);
						
					}
				}
			}
			
		}catch (JSONException e) {	
			GlobalClass.onError("Error in FNO_MTM_DataFromJSON ",e);
		}	
		
	}
	
	private void addJsonArraysInList(JSONArray jsonarray) {
		if (jsonArrays==null) {
			jsonArrays=new ArrayList<JSONArray>();
		}
		jsonArrays.add(jsonarray);
	}
	
	public int getDc() {
		return dc;
	}
	
	/**
	 * Returns a new list each call with the rows whose exch equals the argument exactly; a row
	 * whose exch failed to parse holds 0.
	 */
	public ArrayList<FNOMTMRowDataFromJson> getList(int exch){
		ArrayList<FNOMTMRowDataFromJson> exchnglist=new ArrayList<FNOMTMRowDataFromJson>();
		for (int i = 0; i < list.size(); i++) {
			fnomtmRowDataFromJson=list.get(i);
			if (fnomtmRowDataFromJson.getExch()==exch) {
				exchnglist.add(list.get(i));
			}
			
		}
		return exchnglist;
	}
	
	public double getTotalExpVal() {
		return totalExpVal;
	}
	
	public double getNetMtmVal() {
		return netMtmVal;
	}
	
	public double getNetDerMtmVal() {
		return netDerMtmVal;
	}

	public double getNetComMtmVal() {
		return netComMtmVal;
	}

	public double getNetDerOverallGainLoss() {
		return netDerOverallGainLoss;
	}

	public void setNetDerOverallGainLoss(double netDerOverallGainLoss) {
		this.netDerOverallGainLoss = netDerOverallGainLoss;
	}

	public double getNetComOverallGainLoss() {
		return netComOverallGainLoss;
	}

	public void setNetComOverallGainLoss(double netComOverallGainLoss) {
		this.netComOverallGainLoss = netComOverallGainLoss;
	}

	public double getNetCurOverallGainLoss() {
		return netCurOverallGainLoss;
	}

	public void setNetCurOverallGainLoss(double netCurOverallGainLoss) {
		this.netCurOverallGainLoss = netCurOverallGainLoss;
	}

	public double getNetCurMtmVal() {
		return netCurMtmVal;
	}

	public void setNetCurMtmVal(double netCurMtmVal) {
		this.netCurMtmVal = netCurMtmVal;
	}

	

	
}
