/*
 * Parses one MTM row object into typed fields. Text fields are copied as they stand, while numeric
 * strings go through ValueConversion or Integer.parseInt. Keys are read in order, so the first
 * missing key or unparseable number stops parsing there. The failure is only printed, and the
 * later fields keep their defaults: null for strings and 0 for numbers.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.constants.ValueConversion;

import org.json.JSONObject;

public class FNOMTMRowDataFromJson {
	
	private String seriesName,expiryDate,cpType,symbol;

	private int qty,showMTM,scripCode, exch;
	private double netTradeRate=0,mtm=0;
	private double overallGainLoss=0;

	
	public FNOMTMRowDataFromJson(JSONObject object) 
	{
		try
		{

			// getString throws JSONException for an absent key, which ends parsing at that field.
			seriesName = object.getString("seriesname");
			expiryDate = object.getString("expirydate");
			qty = ValueConversion.stringToInteger(object.getString("qty"));
			netTradeRate = ValueConversion.stringToDouble(object.getString("nettraderate"));
			mtm = ValueConversion.stringToDouble(object.getString("mtm")); 
			overallGainLoss = ValueConversion.stringToDouble(object.getString("overall")); 
			// Integer.parseInt throws on text such as "1.0" or "", and a failure here leaves
			// scripCode, symbol, cpType and exch unset.
			showMTM = Integer.parseInt(object.getString("showmtm"));
			scripCode = Integer.parseInt(object.getString("scripcode"));
			symbol = object.getString("symbol");
			cpType = object.getString("cptype");
			exch = Integer.parseInt(object.getString("exch"));

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getSeriesName() {
		return seriesName;
	}
	
	public int getQty() {
		return qty;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public double getNetTradeRate() {
		return netTradeRate;
	}

	public double getMtm() {
		return mtm;
	}

	public int getShowMTM() {
		return showMTM;
	}

	public int getScripCode() {
		return scripCode;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getCpType() {
		return cpType;
	}
	public int getExch() {
		return exch;
	}
	public double getOverallGainLoss() {
		return overallGainLoss;
	}

	public void setOverallGainLoss(double overallGainLoss) {
		this.overallGainLoss = overallGainLoss;
	}

}
