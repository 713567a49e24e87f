package com.bridafen.sf.JSONParser;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.connection.JSONByteProccessing;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScripWiseTradeDataFromJSON
{
	ArrayList<ScripWiseTradeRowDataFromJson> list;
	
	/**
	 * Unlike the realtime feed, every element here, including the last, is parsed as a row. A
	 * failing element ends parsing, and the rows added before it are kept.
	 */
	public ScripWiseTradeDataFromJSON(byte[] data)
	{
		list=new ArrayList<ScripWiseTradeRowDataFromJson>();
		try
		{
			list.clear();
			JSONArray ja=JSONByteProccessing.byteArrToJsonArray(data);
			for(int i=0;i<ja.length();i++) 
			{
				JSONObject obj=ja.getJSONObject(i);
				
				list.add(new ScripWiseTradeRowDataFromJson(obj));    
				
			}
		}
		catch(Exception e)
		{
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}
		
	}
	public ArrayList<ScripWiseTradeRowDataFromJson> getList()
	{
		return this.list;
	}
	/**
	 * Names are trimmed and kept in first-seen order. The duplicate check is case-sensitive, so
	 * "ABC" and "abc" both appear. A row without a name is skipped.
	 */
	public ArrayList<String> getDistinctScripNames()
	{
		
		try
		{
			if(list!=null)
			{
				ArrayList<String> scripNames=new ArrayList<String>();
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).getScripname()!=null && !scripNames.contains(list.get(i).getScripname().trim()))
					{
						scripNames.add(list.get(i).getScripname().trim());
					}
					
				}	
				return scripNames;
			}
		}
		catch(Exception e)
		{
			
		}
		
		
		return null;
	}
	
	/**
	 * Every requested name gets a list, which is empty when nothing matches. Rows are trimmed and
	 * compared ignoring case, but the requested name is used as given. A repeated name replaces
	 * its entry. A row without a name matches none. Any exception returns null.
	 */
	public HashMap<String,ArrayList<ScripWiseTradeRowDataFromJson>> getScripDetails(ArrayList<String> scriptlist )
	{
			
		try
		{
			HashMap<String,ArrayList<ScripWiseTradeRowDataFromJson>> distinctScripName_details=new HashMap<String,ArrayList<ScripWiseTradeRowDataFromJson>>();
			for(int i=0;i<scriptlist.size();i++)
			{
				ArrayList<ScripWiseTradeRowDataFromJson>  details= new ArrayList<ScripWiseTradeRowDataFromJson>();
				distinctScripName_details.put(scriptlist.get(i), details);
				for(int j=0;j<this.list.size();j++)
				{
					if(this.list.get(j).getScripname()!=null && this.list.get(j).getScripname().trim().equalsIgnoreCase(scriptlist.get(i)))
					{
						details.add(this.list.get(j));
					}
				}
			}	
			
			return distinctScripName_details;
		}
		catch(Exception e)
		{
			
		}
		
		
		return null;
	}
}
