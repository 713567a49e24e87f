/*
 * A horizontal-width panel that shows futures and options details for one scrip as a grid of
 * label/value pairs built from Tags.foDetailLabels. The constructor inflates the screen, registers
 * this view's handler in ObjectHolder, builds the value views and then either requests scrip
 * details or shows the cached lot size. Price, open interest and volume values come from
 * refreshMktDetails, which setScripCode calls and the handler reruns when a matching market watch
 * message arrives. The lot size comes from displayScripDetails.
 */
package com.bridafen.sf.marketDepth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Tags;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.www.ObjectHolder;

import java.text.NumberFormat;
import java.util.HashMap;

public class FutureDetails extends LinearLayout {

	private String className = "CashDetails";
	private final LinearLayout cashDetailsLayout;
	private final Context context;
	private StructMktWatch mktWatch;

	HashMap<String, TextView> valueHM;
	private int scripCode;



	public FutureDetails(Context context, int height, int scripCode) {
		super(context);

		this.context = context;

		addView(LayoutInflater.from(getContext()).inflate(
				R.layout.mktwatch_cash_deatils_screen, null));
		findViewById(R.id.sep).setVisibility(View.GONE);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		findViewById(R.id.mainLayout).setMinimumWidth(screenWidth);

		cashDetailsLayout = findViewById(R.id.cashDetailsLayout);
		// Replaces any handler set by an earlier instance, and is set before the details request
		// below is sent.
		ObjectHolder.mktDetailsHandler = new MktDetailsHandler();
		// Must run before sendMktScrip_DetailReq, since displayScripDetails writes into valueHM;
		// without it the lookup fails and the error is only logged.
		initViews();
		sendMktScrip_DetailReq(scripCode);
		
		cashDetailsLayout.setMinimumHeight(height);
		int layoutHeight = cashDetailsLayout.getHeight();
		System.out.println("Height : "+layoutHeight);
	}

	/**
	 * With no cached details, a request is sent and the handler's SCRIP_DETAILS case fills in the
	 * lot size later; otherwise the cached lot size is shown at once.
	 */
	private void sendMktScrip_DetailReq(int scripCode) {

		if (ObjectHolder.mktWatchDataHandler.getScripDetailsData(scripCode) == null) {
			ObjectHolder.mktWatchDataHandler.sendScripDetailsReq(scripCode);

		} else {
			displayScripDetails(scripCode);
		}

	}

	/**
	 * The handler matches incoming updates against this field, so until this is called it compares
	 * against 0 and ignores market watch updates.
	 */
	public void setScripCode(int scripCode) {
		this.scripCode = scripCode;

		refreshMktDetails(scripCode);
	}

	private void initViews() {
		try {
			cashDetailsLayout.removeAllViews();

			valueHM = new HashMap<String, TextView>();
			Tags.getFODetailLabels();
			LayoutInflater inflater = LayoutInflater.from(context);

			TextView labelView = null;
			TextView valueView = null;
			View cashLayout = null;

			int count = 0;

			// Two label/value pairs per inflated row
			for (String label : Tags.foDetailLabels) {

				// Even counts start a new row and use its left slot, odd counts use the right slot
				// of that row. For example, five labels give three rows, and the third row's right
				// slot is left unfilled.
				if (count % 2 == 0) {
					cashLayout = inflater.inflate(
							R.layout.future_details_layout_1, null);
					labelView = cashLayout.findViewById(R.id.label1);
					valueView = cashLayout.findViewById(R.id.value1);
					cashDetailsLayout.addView(cashLayout);
				} else {
					labelView = cashLayout.findViewById(R.id.label2);
					valueView = cashLayout.findViewById(R.id.value2);
				}

				labelView.setText(label);
				valueView.setText("0");
				// Refreshes look values up by the Tags constants, so each must match an entry in
				// foDetailLabels. A duplicate label replaces the earlier view.
				valueHM.put(label, valueView);

				ObjectHolder.overrideFonts.overrideFonts(labelView);
				ObjectHolder.overrideFontsBold.overrideFonts(valueView);

				count++;

			}
		} catch (Exception e) {
			GlobalClass.onError(className, e);
		}
	}

	public void refreshMktDetails(int scripCode) {
		try {
			mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(
					scripCode, true);

			NumberFormat formatter=Formatter.formatter;
			double multiplier=1;
			
			// Currency prices are scaled down and shown with four digits, so a raw lastRate of
			// 7512345 becomes 75.12345 before formatting.
			if(mktWatch.segment.getValue()==3){// Currency
				multiplier=.00001;
				formatter=Formatter.fourDigitFormatter;

			}

			// A null mktWatch has already thrown above and been logged by the outer catch.
			if (valueHM == null) {
				return;
			}
			valueHM.get(Tags.LTP_FO).setText(
					formatter.format(mktWatch.lastRate.getValue() *multiplier));
			valueHM.get(Tags.OPEN_FO).setText(			
					formatter.format(mktWatch.openRate.getValue() *multiplier));

			valueHM.get(Tags.HIGH_FO).setText(
					formatter.format(mktWatch.high.getValue() *multiplier));

			valueHM.get(Tags.LOW_FO).setText(
					formatter.format(mktWatch.low.getValue() *multiplier));
			valueHM.get(Tags.PREV_CLOSE_FO).setText(
					formatter.format(mktWatch.prevClose.getValue() *multiplier));

			valueHM.get(Tags.VOLUME_FO)
					.setText("" + mktWatch.totalQty.getValue());
			double oiChangePercentage=0;
			try {
				// Both values must be non-zero, which avoids dividing by zero. For example,
				// deltaOI 500 and openInterest 10000 give 5.0, displayed with the chosen formatter
				// plus "%".
				if(mktWatch.deltaOI.getValue()!=0 && mktWatch.openInterest.getValue()!=0){
					oiChangePercentage=(mktWatch.deltaOI.getValue()/(double)mktWatch.openInterest.getValue())*100.0;
				}
				} catch (Exception e) {
				}

			valueHM.get(Tags.OI_FO).setText(
					"" + mktWatch.openInterest.getValue());
			valueHM.get(Tags.OIPERC_FO).setText(formatter.format(oiChangePercentage)+"%");
			valueHM.get(Tags.OICHG_FO).setText(
					"" + mktWatch.deltaOI.getValue());
			

		} catch (Exception e) {
			GlobalClass.onError(className, e);
		}
	}

	private void displayScripDetails(int scripCode) {
		try {
			// If no scrip details are cached, this throws and the error is only logged, so the lot
			// size keeps its previous text.
			valueHM.get(Tags.LOT_SIZE_FO).setText(
					""
							+ ObjectHolder.mktWatchDataHandler.getScripDetailsData(
									scripCode).mktLot.getValue());

		} catch (Exception e) {
			GlobalClass.onError(className, e);
		}

	}

	/**
	 * Routes messages by the msgCode in the bundle. Market watch messages are parsed from orgData,
	 * and only those whose token equals the field scripCode trigger a refresh.
	 */
	class MktDetailsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int msgCode = bundle.getInt("msgCode");
					byte[] orgData = bundle.getByteArray("orgData");
					switch (msgCode) {
					case MsgConstant.SCRIP_DETAILS:
						displayScripDetails(scripCode);
						break;
					case MsgConstant.MKT_WATCH_CODE:
						StructMktWatch newData = new StructMktWatch(orgData);
						if (newData.token.getValue() == scripCode) {
							refreshMktDetails(scripCode);
						}

						break;

					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				GlobalClass.onError("Error in " + className, e);
			}
		}
	}

}
