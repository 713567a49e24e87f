/*
 * Sends one request to the server on an AsyncTask and tells a ReqSent callback once it has gone.
 * onPreExecute shows a ProgressDialog unless the code is a version check or a login.
 * doInBackground sends the supplied bytes, or for a version check a freshly built mobile-info
 * packet, and onPostExecute dismisses the dialog. All sending goes through sendData, which uses
 * the shared ObjectHolder.client and hands it this task's NetProcess first. Constructors differ
 * only in which of data, header flag, progress flag, message text and NetProcess they set, and
 * unset flags stay false.
 */
package com.bridafen.sf.req;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.connection.Connectivity;
import com.bridafen.sf.connection.MobileInfo;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.respstructure.StructMobInfo;
import com.bridafen.sf.splashscreen;
import com.bridafen.sf.www.NetProcess;
import com.bridafen.sf.www.ObjectHolder;

import java.io.IOException;

/* use this class to send req to server */

public class SendDataToServer extends AsyncTask<Object, Void, String> {
	private byte[] data;
	private Context context;
	private ReqSent req;
	/**
	 * Stays null when no dialog was shown, and dismissDialog then does nothing.
	 */
	private ProgressDialog mDialog;
	/**
	 * Stored as a short, so a msgcode outside -32768..32767 keeps only its low 16 bits; for
	 * example 65537 becomes 1.
	 */
	private short msgCode;
	private boolean isProgress, addHeader;
	private final String className = this.getClass().getName();
	/**
	 * Assigned to ObjectHolder.client before every send, so constructors that leave it null also
	 * clear the client's netProcess.
	 */
	private NetProcess netProcess;
	private String msg;

	public SendDataToServer(Context context, ReqSent conReq, int msgcode) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		isProgress = true;
	}

	public SendDataToServer(Context context, ReqSent conReq, int msgcode,
			boolean isProgress) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		this.isProgress = isProgress;
	}

	public SendDataToServer(Context context, ReqSent conReq, int msgcode,
			boolean addHeader, byte[] data) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		this.data = data;
		isProgress = true;
		this.addHeader = addHeader;
	}

	public SendDataToServer(Context context, ReqSent conReq, int msgcode,
			boolean addHeader, byte[] data, boolean isProgress) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		this.data = data;
		this.isProgress = isProgress;
		this.addHeader = addHeader;
	}

	public SendDataToServer(Context context, ReqSent conReq, int msgcode,
			boolean addHeader, byte[] data, boolean isProgress,
			NetProcess netProcess) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		this.data = data;
		this.isProgress = isProgress;
		this.addHeader = addHeader;
		this.netProcess = netProcess;
	}

	public SendDataToServer(Context context, ReqSent conReq, int msgcode,
			byte[] data) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		this.data = data;
		isProgress = true;
	}

	public SendDataToServer(Context context, ReqSent conReq, String msg, int msgcode) {
		this.context = context;
		req = conReq;
		this.msg = msg;
		msgCode = ((short) msgcode);
		isProgress = true;
	}

	public SendDataToServer(Context context, ReqSent conReq, int msgcode,
			byte[] data, boolean isProgress) {
		this.context = context;
		req = conReq;
		msgCode = ((short) msgcode);
		this.data = data;
		this.isProgress = isProgress;
	}

	/**
	 * Without a context, setDialog and dismissDialog skip their dialogs, and both flags stay
	 * false.
	 */
	public SendDataToServer(ReqSent conReq, int msgcode) {
		req = conReq;
		msgCode = ((short) msgcode);
	}

	@Override
	protected void onPreExecute() {
		try {
			super.onPreExecute();
			// these message codes are sent without a progress dialog
			if (msgCode != MsgConstant.VERSION_CHECK
					&& msgCode != MsgConstant.CLIENT_LOGIN
					&& msgCode != MsgConstant.GUEST_LOGIN
					) {
				setDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			// message code 1988 sends the mobile info instead of the given data
			if (msgCode != MsgConstant.VERSION_CHECK) {
				sendData(data);
			} else {
				sendMobileInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// onPostExecute runs on the UI thread, so the runOnUiThread in dismissDialog runs its
			// Runnable at once.
			dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDialog() {
		try {
			if (isProgress) {
				// The context is cast to MainActivity; any other type throws ClassCastException,
				// which the catch reports through GlobalClass.onError.
				if (context != null) {
					((MainActivity) context).runOnUiThread(new Runnable() {
						
						public void run() {
							mDialog = new ProgressDialog(context);
							mDialog.setMessage(msg == null ? "Please Wait..." : msg);
							mDialog.show();
						}
					});
				}
			}
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

	private void dismissDialog() {
		if (isProgress) {
			if (context != null) {
				if (mDialog != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						
						public void run() {
							mDialog.dismiss();
						}
					});
				}
			}
		}
	}

	private void sendData(byte[] data) {
		try {
				// When getNetworkState reports false, nothing is sent and the callback is not
				// called.
				if (Connectivity.getNetworkState(context)) {
					if (ObjectHolder.client != null) {
						// With addHeader the client puts the header with the message code before
						// the data; otherwise the data is already a whole packet.
						if (addHeader) {
							ObjectHolder.client.netProcess = netProcess;
							ObjectHolder.client.send(data, msgCode);
						} else {
							if (isProgress) {
								// This opens GlobalClass's own progress dialog, separate from
								// mDialog.
								GlobalClass.showProgressDialog(context, "Please wait...");
							}
							ObjectHolder.client.netProcess = netProcess;
							ObjectHolder.client.send(data);
						}
						// Reached only when send returns normally; on an exception the catch
						// reports the error and the callback is skipped.
						req.reqSent(msgCode);
					} else {
						// Without a client, the app goes to the splash screen instead of sending.
						Intent intent = new Intent(context,splashscreen.class);
						context.startActivity(intent);
					}
				}
		} catch (Exception e) {
			ObjectHolder.client
					.onError("Error in sending request:" + className, e);
		}
	}

	/**
	 * Builds the mobile-info structure from the app version code, public IP, IMEI and client code,
	 * and serialises it with msgCode. It then sends it through sendData, ignoring the data field.
	 */
	public void sendMobileInfo() {
		try {
			StructMobInfo objMobInfo=new StructMobInfo();
			objMobInfo.version.setValue(MobileInfo.getAppVersionCode(context));
			// The IP field keeps its default unless publicIpAddress is non-empty.
			if(!MobileInfo.publicIpAddress.equalsIgnoreCase(""))
				objMobInfo.ipAdd.setValue(MobileInfo.publicIpAddress);
			objMobInfo.imei.setValue(GlobalClass.IMEI_NUMBER);
			objMobInfo.clCode.setValue(GlobalClass.getCCode_Mob());
			byte[] data = objMobInfo.data.getByteArr(msgCode);
			sendData(data);
		} catch (IOException e) {
			// IOExceptions and other exceptions both reach the client's onError, with different
			// messages.
			ObjectHolder.client
					.onError("Error in connect method: " + getClass().getName(), e);
		} catch (Exception e) {
			e.printStackTrace();
			ObjectHolder.client.onError(
					"Error in sending version request: " + getClass().getName(), e);
		}
	}
}
