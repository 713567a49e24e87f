/*
 * A NetProcess callback that logs that the exception named in exname reached the server when the
 * code is 200; the static log methods only print the exception's message.
 */
package com.bridafen.sf.www;

import android.util.Log;

public class WebLog implements NetProcess{
	String exname;
	public WebLog(String exname) {
		this.exname = exname;
	}
	public static void log(Exception ex)
	{
		log("NoTag", ex);
	}
	public static void log(String tag,Exception ex)
	{
		System.out.println(ex.getMessage());
	}

	@Override
	public void process(String result, int result_code)
	{
		if (result_code == 200)
			Log.v("WebLog", exname + " Exception Sent To Server");
	}
}
