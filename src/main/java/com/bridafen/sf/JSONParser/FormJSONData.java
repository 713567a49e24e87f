/*
 * Accumulates string key/value pairs in one JSON object through add, and getByteArr serialises it
 * to bytes with JSONByteProccessing. Adding an existing key replaces its value.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.connection.JSONByteProccessing;

import org.json.JSONException;
import org.json.JSONObject;

public class FormJSONData {
	private JSONObject jsonObject;
	public FormJSONData() {
		jsonObject=new JSONObject();
	}
	
	public void add(String tag,String value){
		try {
			// A failing put is reported through GlobalClass.onError, and that pair is left out.
			jsonObject.put(tag, value);
		} catch (JSONException e) {
			GlobalClass.onError("",e);
		}
	}
	
	public byte[] getByteArr() {
		return JSONByteProccessing.JsonObjectToByteArr(jsonObject);
	}
}
