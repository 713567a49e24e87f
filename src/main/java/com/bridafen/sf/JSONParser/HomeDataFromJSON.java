/*
 * Holds portfolio summary figures (purchase and market value, per-segment balances, investment,
 * today's and overall gain/loss, and an investment level) parsed from one JSON object. The
 * JSONObject constructor fills them directly. The chunked path works differently: the byte
 * constructor reads only the dc flag, and processData, once a chunk's flag is 1, takes that
 * chunk's first element as the summary. getJSONString returns the text of whichever object was
 * parsed, which can be turned back into a JSONObject for the first constructor.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.connection.JSONByteProccessing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataFromJSON {
	/**
	 * All figures start at 0; a parse failure partway leaves earlier fields with new values and
	 * later ones at their old values.
	 */
	double purchaseValue,currentMktValue,bseCashLedger,nseCashLedger,derivatives
	,mfss,commodity,currency,slb,investment,todaysgainloss,overallgainloss,pertodaysgainloss;
	int dc=0,investlvl;
	private JSONObject jsonObject;
	
	/**
	 * Failures are swallowed silently: a missing key or non-numeric text stops parsing at that
	 * field, and the object is kept by reference.
	 */
	public HomeDataFromJSON(JSONObject jsonObject) {
		try {
			this.jsonObject=jsonObject;
			
			// Values arrive as numeric strings. Note that "totaldaysgain" feeds todaysgainloss and
			// "totaloverallgain" feeds overallgainloss.
			purchaseValue = Double.parseDouble(jsonObject.getString("purchasevalue"));
			currentMktValue = Double.parseDouble(this.jsonObject.getString("currentmktvalue"));
			bseCashLedger = Double.parseDouble(this.jsonObject.getString("bsecash"));
			nseCashLedger = Double.parseDouble(this.jsonObject.getString("nsecash"));
			derivatives = Double.parseDouble(this.jsonObject.getString("derivatives"));
			mfss = Double.parseDouble(this.jsonObject.getString("mfss"));
			commodity = Double.parseDouble(this.jsonObject.getString("commodity"));
			currency = Double.parseDouble(this.jsonObject.getString("currency"));
			slb = Double.parseDouble(this.jsonObject.getString("slb"));
			investment = Double.parseDouble(this.jsonObject.getString("investment"));
			todaysgainloss = Double.parseDouble(this.jsonObject.getString("totaldaysgain"));
			overallgainloss = Double.parseDouble(this.jsonObject.getString("totaloverallgain"));
			pertodaysgainloss = Double.parseDouble(this.jsonObject.getString("pertodaysgainloss"));
			investlvl = Integer.parseInt(this.jsonObject.getString("investlvl"));
			
		} catch (Exception e) {
		}
	}
	/**
	 * Leaves jsonObject null, so call getJSONString only after processData has handled a chunk
	 * whose dc is 1.
	 */
	public HomeDataFromJSON(byte[] msgData)
	{
		try
		{
			JSONArray jsonArray=JSONByteProccessing.byteArrToJsonArray(msgData);
			dc=jsonArray.getJSONObject(jsonArray.length()-1).getInt("dc");

		}catch (Exception e) {	
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}	
	}
	
	public void processData(byte[] msgData)
	{
		try {
			JSONArray jsonArray=JSONByteProccessing.byteArrToJsonArray(msgData);
			
			// The flag is in the last element; an empty array throws JSONException, which is
			// reported.
			dc=jsonArray.getJSONObject(jsonArray.length()-1).getInt("dc");
			
			if (dc==1) {
				// Only the first element of the final chunk is read, so [summary, {dc:1}] yields
				// summary. Chunks with dc other than 1 are not kept.
				jsonObject=jsonArray.getJSONObject(0);
			    
				purchaseValue = Double.parseDouble(jsonObject.getString("purchasevalue"));
			    currentMktValue = Double.parseDouble(jsonObject.getString("currentmktvalue"));
			    bseCashLedger = Double.parseDouble(jsonObject.getString("bsecash"));
			    nseCashLedger = Double.parseDouble(jsonObject.getString("nsecash"));
			    derivatives = Double.parseDouble(jsonObject.getString("derivatives"));
			    mfss = Double.parseDouble(jsonObject.getString("mfss"));
			    commodity = Double.parseDouble(jsonObject.getString("commodity"));
			    currency = Double.parseDouble(jsonObject.getString("currency"));
			    slb = Double.parseDouble(jsonObject.getString("slb"));
			    investment = Double.parseDouble(jsonObject.getString("investment"));
			    todaysgainloss = Double.parseDouble(jsonObject.getString("totaldaysgain"));
			    overallgainloss = Double.parseDouble(jsonObject.getString("totaloverallgain"));
			    pertodaysgainloss = Double.parseDouble(jsonObject.getString("pertodaysgainloss"));
			    investlvl = Integer.parseInt(jsonObject.getString("investlvl"));
			    
			}
		} catch (JSONException e) {
			GlobalClass.onError("",e);
		}
		
		
	}
	
	public int getDc() {
		return dc;
	}
	
	public String getJSONString() {
		return jsonObject.toString();
	}
	
	public double getPurchaseValue() {
		return purchaseValue;
	}
	public double getCurrentMktValue() {
		return currentMktValue;
	}
	public double getBseCashLedger() {
		return bseCashLedger;
	}
	public double getNseCashLedger() {
		return nseCashLedger;
	}
	public double getDerivatives() {
		return derivatives;
	}
	public double getCommodity() {
		return commodity;
	}
	public double getCurrency() {
		return currency;
	}
	public double getMfss() {
		return mfss;
	}
	public double getSlb() {
		return slb;
	}
	public double getInvestment() {
		return investment;
	}
	public double getTodaysgainloss() {
		return todaysgainloss;
	}
	public double getOverallgainloss() {
		return overallgainloss;
	}
	public double getPertodaysgainloss() {
		return pertodaysgainloss;
	}
	public int getInvestlvl() {
		return investlvl;
	}
}
