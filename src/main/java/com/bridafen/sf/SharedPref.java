/*
 * Wraps one private named preferences file, opened in the constructor, with typed store and read
 * methods for strings, ints and booleans. Each store call opens a fresh editor, reassigns the
 * shared editor field and commits synchronously; each read falls back to the given default when
 * the lookup throws, and clearPreference removes every key.
 */
package com.bridafen.sf;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref 
{
	public SharedPreferences sharedPref;
	SharedPreferences.Editor editor;
	private final String className = getClass().getName();
	
	public SharedPref(final Context c, String externalName) 
	{
		sharedPref = c.getSharedPreferences(externalName, Context.MODE_PRIVATE);
	}

	public void storeSharedPref(String KeyName, String value)
	{
		try {
			editor = sharedPref.edit();
			editor.putString(KeyName, value);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSharedPrefFromTag(String KeyName, String defValue) 
	{
		try 
		{
			return sharedPref.getString(KeyName, defValue);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public void storeSharedPref(String KeyName, int value)
	{
		try {
			editor = sharedPref.edit();
			
			editor.putInt(KeyName, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSharedPrefFromTag(String KeyName, int defValue) 
	{
		try 
		{
			// getInt throws ClassCastException when the key holds another type; the catch turns
			// that into defValue.
			return sharedPref.getInt(KeyName, defValue);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public void storeSharedPref(String KeyName, boolean value)
	{
		try {
			editor = sharedPref.edit();

			editor.putBoolean(KeyName, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean getSharedPrefFromTag(String KeyName, boolean defValue)
	{
		try 
		{
			return sharedPref.getBoolean(KeyName, defValue);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	public void clearPreference()
	{
		editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
}
