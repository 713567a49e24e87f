/*
 * Holds one trade row from a JSON object, keeping clientcode, scripname, buy and sell quantity and
 * rate, and ttype exactly as the JSON strings, with no numeric conversion.
 */
package com.bridafen.sf.JSONParser;

import org.json.JSONObject;

public class RealTimeTradeRowDataJson {
	
	private String clientcode,scripname,buyqty,buyrate,sellqty,sellrate,ttype;

	public RealTimeTradeRowDataJson(JSONObject obj)
	{
		// If any key is missing, the trace is printed, and that field and all later ones stay
		// null.
		try
		{

			clientcode = obj.getString("clientcode");
			scripname = obj.getString("scripname");
			buyqty = obj.getString("buyqty");
			buyrate = obj.getString("buyrate");
			sellqty = obj.getString("sellqty");
			sellrate = obj.getString("sellrate");
			ttype = obj.getString("ttype");
		

		}

		catch(Exception e)

		{

			e.printStackTrace();

		}

	}
	

	public String getClientcode() {
		return clientcode;
	}

	

	public String getScripname() {
		return scripname;
	}

	

	public String getBuyqty() {
		return buyqty;
	}

	

	public String getBuyrate() {
		return buyrate;
	}

	

	public String getSellqty() {
		return sellqty;
	}

	

	public String getSellrate() {
		return sellrate;
	}


	public String getTtype() {
		return ttype;
	}
	

	

}
