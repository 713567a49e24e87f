/*
 * Caches market data per instrument token in maps filled through the setters, and sends
 * subscription, removal, depth, scrip-detail and client-code requests to the server as
 * SendDataToServer tasks. Some getters send a request themselves on a cache miss, so reading data
 * can also trigger a subscription. Watch and depth requests are queued on the single-thread
 * ORDERED executor, while scrip-detail and client-code requests use AsyncTask executors.
 * prevGsdList holds the last group subscribed in bulk, so the next bulk subscription can
 * unsubscribe it first.
 */
package com.bridafen.sf.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructAddscripRequest;
import com.bridafen.sf.req.StructMultiAddscripReq;
import com.bridafen.sf.req.structure.StructSendClientCode;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructBestBidOff;
import com.bridafen.sf.respstructure.StructIndex;
import com.bridafen.sf.respstructure.StructMktDepth;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructScripDetails;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MktDataHandler implements ReqSent
{

	/**
	 * Keyed by the token each struct carries. Entries go in only through setMktWatchData; the
	 * getters never store a placeholder.
	 */
	private HashMap<Integer, StructMktWatch> mktWatchDataMap = new HashMap<Integer, StructMktWatch>();
	private HashMap<Integer, StructBestBidOff> bestBidOffDataMap = new HashMap<Integer, StructBestBidOff>();
	private HashMap<Integer, StructMktDepth> mktDepthDataMap = new HashMap<Integer, StructMktDepth>();
	/**
	 * Keyed by scripCode, filled by setScripDetailsData.
	 */
	private HashMap<Integer, StructScripDetails> scripDetailsDataMap = new HashMap<Integer, StructScripDetails>();
	/**
	 * Static, so all instances share it, yet each constructor replaces it with an empty map and
	 * drops indices stored through earlier instances.
	 */
	public static HashMap<Short, StructIndex> indicesDataMap;
	/**
	 * Null until the first bulk subscription, and set back to null whenever a bulk removal is
	 * sent.
	 */
	private ArrayList<GroupScripDetails> prevGsdList;
	/**
	 * Quote and depth subscriptions (5001, 5099, 5002) and their removals (4099, 6000) reach the
	 * server in the order they are made, so a removal never lands after the re-subscription that
	 * follows it.
	 */
	private static final Executor ORDERED = Executors.newSingleThreadExecutor();
	public MktDataHandler()
	{
		indicesDataMap = new HashMap<Short, StructIndex>(); 
	}
	public void setMktIndicesData(StructIndex structIndex)
	{
		// A later index with the same code replaces the earlier one.
		indicesDataMap.put(structIndex.indexCode.getValue(), structIndex);
	}
	
	public StructIndex getIndicesData(Object indexCode)
	{
		// Accepts any object whose toString is a short, such as the Short keys from getIndexCodes.
		// A non-numeric or out-of-range string throws NumberFormatException.
		return indicesDataMap.get(Short.parseShort(indexCode.toString()));
	}
	
	public Object[] getIndexCodes()
	{
		// The array holds Short keys in HashMap order, not in insertion order.
		return indicesDataMap.keySet().toArray();
	}
	public StructMktDepth getMktDepthData(int token)
	{		
		// On a miss, the placeholder is stored before the depth request goes out. Later calls for
		// the same token find it and send nothing more.
		StructMktDepth structMktDepth = mktDepthDataMap.get(token);
		if(structMktDepth==null)
		{
			structMktDepth = new StructMktDepth();
			structMktDepth.token.setValue(token);
			setMktDepthData(structMktDepth);
			sendMktDepthScripReq(token);
		}
		return structMktDepth;
	}
	
	public void setMktDepthData(StructMktDepth structMktDepth)
	{
		mktDepthDataMap.put(structMktDepth.token.getValue(),structMktDepth);
	}
	
	public void setMktWatchData(StructMktWatch structMktWatch)
	{
		mktWatchDataMap.put(structMktWatch.token.getValue(),structMktWatch);
	}
	
	/**
	 * On a miss, the fresh struct is returned but not stored. Each call with callMktWatchReq true
	 * sends another 5001 request until setMktWatchData stores a response.
	 */
	public StructMktWatch getMktWatchData(int token, boolean callMktWatchReq)
	{
		StructMktWatch structMktWatch = mktWatchDataMap.get(token);
		if(structMktWatch==null)
		{
			structMktWatch = new StructMktWatch();
			structMktWatch.token.setValue(token);
			if(callMktWatchReq)
			{
				sendMktWatchReq(token);
			}
		}
		return structMktWatch;
	}
	
	public StructMktWatch getMktWatchData(int token)
	{
		// Never stores and never sends, so each miss returns a new empty struct with only the
		// token set.
		StructMktWatch structMktWatch = mktWatchDataMap.get(token);
		if(structMktWatch==null)
		{
			structMktWatch = new StructMktWatch();
			structMktWatch.token.setValue(token);
		}
		return structMktWatch;
	}
	public void sendMktWatchReq(int token)
	{
		try
		{
			StructAddscripRequest structAddscripRequest = new StructAddscripRequest();
			structAddscripRequest.scripCode.setValue(token);

			// The MKT_WATCH_CODE constant both selects the message and serialises the struct, so
			// both must name the same code.
			SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext,
					MktDataHandler.this, MsgConstant.MKT_WATCH_CODE, structAddscripRequest.data.getByteArr(MsgConstant.MKT_WATCH_CODE),false);
			sendDataToServer.executeOnExecutor(ORDERED);
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}

	public void sendMktWatchRemoveReq(int token)
	{
		try
		{
			StructAddscripRequest structAddscripRequest = new StructAddscripRequest();
			structAddscripRequest.scripCode.setValue(token);

			// Same struct as the subscription, but serialised under MKT_WATCH_CODE_REMOVE. Going
			// through ORDERED, it is sent after any subscription queued earlier.
			SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext,
					MktDataHandler.this, MsgConstant.MKT_WATCH_CODE_REMOVE, structAddscripRequest.data.getByteArr(MsgConstant.MKT_WATCH_CODE_REMOVE),false);
			sendDataToServer.executeOnExecutor(ORDERED);
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}
	
	/**
	 * Every element goes into one 5099 message. There is no split at 100 here, unlike
	 * addRemoveMultipleMWScrips.
	 */
	public void sendMktWatchReq(GroupScripDetails[] gsdList)
	{
		try
		{
			// Its scripCode array is indexed from 0 up to gsdList.length - 1.
			StructMultiAddscripReq structMultiAddscripReq = new StructMultiAddscripReq();
			structMultiAddscripReq.numOfScrip.setValue(gsdList.length);
			structMultiAddscripReq.complete.setValue(1);
			
			for(int i=0; i<gsdList.length; i++)
			{
				structMultiAddscripReq.scripCode[i].setValue(gsdList[i].scripCode.getValue());
			}
			SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext,
					MktDataHandler.this, MsgConstant.MKT_WATCH_CODE_MULTI, structMultiAddscripReq.data.getByteArr(MsgConstant.MKT_WATCH_CODE_MULTI));
			sendDataToServer.executeOnExecutor(ORDERED);
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}
	/**
	 * The previous list is unsubscribed with 6000 before the new one is subscribed with 5099.
	 * addRemoveMultipleMWScrips catches its own errors, so prevGsdList becomes gsdLink even when a
	 * send failed.
	 */
	public void sendMktWatchReq(ArrayList<GroupScripDetails> gsdLink)
	{
		try
		{
			// The removal step sets prevGsdList to null before the new list is subscribed and then
			// stored.
			if(prevGsdList != null)
				addRemoveMultipleMWScrips(MsgConstant.MKT_WATCH_CODE_MULTI_REMOVE,prevGsdList);
			
			addRemoveMultipleMWScrips(MsgConstant.MKT_WATCH_CODE_MULTI,gsdLink);
			
			prevGsdList = gsdLink;
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}
	
	public void addRemoveMultipleMWScrips(short code,ArrayList<GroupScripDetails> gsdLink)
	{
		try
		{
			
			// Lists over 100 are sent as two messages on ORDERED. For 130 items, the first carries
			// items 0–99 and the second carries items 100–129 at slots 0–29, with numOfScrip set
			// to 30.
			if(gsdLink.size()>100)
			{
				for (int j = 0; j < 2; j++)
				{
					StructMultiAddscripReq structMultiAddscripReq = new StructMultiAddscripReq();
					structMultiAddscripReq.complete.setValue(1);
					if (j == 0)
					{
						structMultiAddscripReq.numOfScrip.setValue(100);

						for (int i = 0; i < 100; i++)
						{
							structMultiAddscripReq.scripCode[i].setValue(gsdLink.get(i).scripCode.getValue());
						}
					} 
					else
					{
						structMultiAddscripReq.numOfScrip.setValue(gsdLink.size() - 100);

						for (int i = 100; i < gsdLink.size(); i++)
						{
							structMultiAddscripReq.scripCode[i-100].setValue(gsdLink.get(i).scripCode.getValue());
						}
					}
					SendDataToServer sendDataToServer = new SendDataToServer(
							GlobalClass.mainContext,MktDataHandler.this, 
							code, 
							structMultiAddscripReq.data
									.getByteArr(code));
					sendDataToServer.executeOnExecutor(ORDERED);
				}
			}
			else
			{
				// An empty list still sends one message, with numOfScrip 0.
				StructMultiAddscripReq structMultiAddscripReq = new StructMultiAddscripReq();
				structMultiAddscripReq.numOfScrip.setValue(gsdLink.size());
				structMultiAddscripReq.complete.setValue(1);
				
				for(int i=0; i<gsdLink.size(); i++)
				{
					structMultiAddscripReq.scripCode[i].setValue(gsdLink.get(i).scripCode.getValue());
				}
				
				SendDataToServer sendDataToServer = new SendDataToServer(
						GlobalClass.mainContext,
						MktDataHandler.this, 
						code, 
						structMultiAddscripReq.data
								.getByteArr(code));
				sendDataToServer.executeOnExecutor(ORDERED);
			}
			
			// This runs only after every message has been queued without throwing, so after a
			// failure prevGsdList keeps its value.
			if(code == MsgConstant.MKT_WATCH_CODE_MULTI_REMOVE)
				prevGsdList = null;
		} catch (Exception e)
		{
			GlobalClass.onError("", e);
		}
	}
	
	public void sendMktDepthScripReq(int token)
	{
		try
		{
			StructAddscripRequest structAddscripRequest = new StructAddscripRequest();
			structAddscripRequest.scripCode.setValue(token);
			// Sends the saved CLIENT_CODE, or an empty string if none is stored.
			structAddscripRequest.clientCode
					.setValue(ObjectHolder.sharedPref.getValue(
							SharedPref.CLIENT_CODE,""));
			SendDataToServer sendDataToServer = new SendDataToServer(
					GlobalClass.mainContext,MktDataHandler.this,MsgConstant.MKT_DEPTH, structAddscripRequest.data
							.getByteArr(MsgConstant.MKT_DEPTH),false);
			sendDataToServer.executeOnExecutor(ORDERED);
		}
		catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}
	
	
	public void setBestBidOffData(StructBestBidOff structBestBidOff)
	{
		bestBidOffDataMap.put(structBestBidOff.token.getValue(),structBestBidOff);
	}
	
	/**
	 * Returns null on a miss, unlike getMktWatchData.
	 */
	public StructBestBidOff getBestBidOffData(int token)
	{
		return bestBidOffDataMap.get(token);
	}
	
	public void sendScripDetailsReq(int scripcode)
	{
		try
		{
			StructAddscripRequest structAddscripRequest = new StructAddscripRequest();
			structAddscripRequest.scripCode.setValue(scripcode);
			structAddscripRequest.clientCode
					.setValue(ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE,""));
			
			final byte [] data = structAddscripRequest.data.getByteArr(MsgConstant.SCRIP_DETAILS);
			
			SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext,
					MktDataHandler.this, MsgConstant.SCRIP_DETAILS,data);
			// Runs on AsyncTask's default executor rather than ORDERED, so it has no fixed order
			// relative to the watch and depth requests.
			sendDataToServer.execute();
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}
	
	/**
	 * Keyed by scripCode rather than a token field, and getScripDetailsData looks up by that value.
	 */
	public void setScripDetailsData(StructScripDetails structScripDetails)
	{
		scripDetailsDataMap.put(structScripDetails.scripCode.getValue(),structScripDetails);
	}
	
	public StructScripDetails getScripDetailsData(int token)
	{
		return scripDetailsDataMap.get(token);
	}
	
	public void sendClientCode(Context context, String clientCode)
	{
		try
		{
			StructSendClientCode structSendClientCode = new StructSendClientCode();
			structSendClientCode.clientCode.setValue(clientCode);
			
			SendDataToServer sendDataToServer = new SendDataToServer(context,MktDataHandler.this, 
					MsgConstant.SEND_CLIENT_CODE, 
					structSendClientCode.data.getByteArr(MsgConstant.SEND_CLIENT_CODE),false);
			// On THREAD_POOL_EXECUTOR, so it may overlap other requests.
			sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			// Stored as soon as the task is queued, without waiting for it to finish.
			ObjectHolder.sharedPref.storeData(SharedPref.CLIENTCODE_SENT,clientCode);
		} catch (Exception e)
		{
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}
	@Override
	public void reqSent(int reqCode)
	{
		
		// Replaces the CLIENTCODE_SENT value written by sendClientCode with the saved MOBILE_NO,
		// or an empty string if none is saved. Every other request code is ignored.
		if(reqCode == MsgConstant.SEND_CLIENT_CODE)
		{
			String mobNo = ObjectHolder.sharedPref.getValue(SharedPref.MOBILE_NO, "");
			ObjectHolder.sharedPref.storeData(SharedPref.CLIENTCODE_SENT,mobNo);
		}
		
	}
	public ArrayList<GroupScripDetails> getPrevGsdList()
	{
		return prevGsdList;
	}
	/**
	 * Setting this decides whether the next sendMktWatchReq(ArrayList) sends a bulk removal first.
	 */
	public void setPrevGsdList(ArrayList<GroupScripDetails> prevGsdList)
	{
		this.prevGsdList = prevGsdList;
	}

}
