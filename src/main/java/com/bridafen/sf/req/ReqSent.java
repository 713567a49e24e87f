package com.bridafen.sf.req;

/**
Please implement interface ReqSent when ever a new request send to server.

*/
public interface ReqSent {
	/**
	 * Called after the request has been handed to the client, with the message code narrowed to
	 * short.
	 */
	void reqSent(int msgcode);				
}
