/*
 * Shows an option chain for one underlying and expiry as a list of strike rows, filling each row's
 * market fields for either the call or the put leg. Search results come from a byte cache keyed by
 * underlying plus expiry, or from a server search request whose response reaches the shared
 * handler. They are parsed into rows that pair the two legs of each strike, and a market watch
 * request is sent for the matched scrips. Ticks return through the same handler and are routed by
 * token to the visible row showing that leg. Data is requested only once changeExpiry sets the
 * expiry that names are filtered by.
 */
package com.bridafen.sf.marketDepth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructSearchScripReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructSearchScripResp;
import com.bridafen.sf.www.ObjectHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class OptionsDetails extends LinearLayout implements ReqSent{
    private final Context context;
    private ListView marketWatchLV;
    private StructSearchScripResp searchScripResptemp;
    private StructSearchScripResp searchScripResp;
    private String searchStringKEY = "";
    private String scripName = "";
    private String className = "CashDetails";
    private String optionsKey = "";
    /**
     * Keyed by underlying + expiry + strike, so both legs of one strike meet in the same holder.
     */
    private HashMap<String, OptionsScrip> optionsScripMap = new HashMap<>();
    /**
     * Rows in the order their second leg was parsed; row index here is the list position.
     */
    ArrayList<OptionsScrip> optionsScripList = new ArrayList<>();
    /**
     * Parallel to optionsScripList: entry i is the call code of row i, and putScripCodes holds the
     * put code.
     */
    ArrayList<Integer> callScripCodes = new ArrayList<>();
    ArrayList<Integer> putScripCodes = new ArrayList<>();
    private String expiry = "";
    private String ltp = "";
    private ArrayList<Double> strikePriceList = new ArrayList<>();
    private CustomAdapter customAdapter;
    private LinearLayout optionDetailsLayout;
    /**
     * "call" (any case) shows the call leg; any other value shows the put leg.
     */
    private String callputTag;
    private int scripCode;
    private StructMktWatch mktWatch;

    public OptionsDetails(Context context, String scripName, String expiry, String ltp, String callputTag) {
        super(context);
        this.context = context;
        this.ltp = ltp;
        this.callputTag = callputTag;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View detailsView = inflater.inflate(R.layout.option_details_screen, null);
        addView(detailsView);

        // Screen width becomes mainLayout's minimum width, so the layout spans at least the
        // display.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        detailsView.findViewById(R.id.mainLayout).setMinimumWidth(width);
        // Search and tick messages posted to the shared handler now reach this instance; a
        // later-built instance replaces it.
        ObjectHolder.mktDetailsHandler = new MktDetailsHandler();
        this.scripName = scripName;
        // The cache key uses the expiry argument, while the expiry field used to filter names
        // stays empty until changeExpiry.
        optionsKey = scripName+expiry;

        initViews();
	}

	private void initViews(){
		try {
            marketWatchLV = findViewById(R.id.listview);
            strikePriceList.clear();
		} catch (Exception e) {
			GlobalClass.onError(className,e);
		}
	}
	class MktDetailsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				if(bundle != null) {
					// msgCode picks the branch; orgData carries the raw response bytes for both
					// branches.
					int msgCode = bundle.getInt("msgCode");
					byte[] orgByteArr = bundle.getByteArray("orgData");
					switch (msgCode) {
						case MsgConstant.SEARCH_SCRIP:
							//Received Search Response
							populateSearchScripData(orgByteArr);
							break;
                        case MsgConstant.MKT_WATCH_CODE:
                            // The decoded tick only supplies its token; the row is redrawn from
                            // the market watch handler's stored snapshot.
                            StructMktWatch structMktWatch = new StructMktWatch(orgByteArr);
                            callRefreshData(false, structMktWatch.token.getValue());
                            break;
					}
				}
			
	        super.handleMessage(msg);
			} catch (Exception e) {
				GlobalClass.onError("Error in " + className, e);
			}
			
		}
	}
	
	public void changeExpiry(String expiry){
		try {
			this.expiry = expiry;
            // The key must change before refreshUI, which reads the cache and the parse results
            // under it.
            optionsKey = scripName+expiry;
            refreshUI();
		} catch (Exception e) {
			GlobalClass.onError(className, e);
		}
	}

	/**
	 * The token's index in callScripCodes, else in putScripCodes, is taken as the row position. A
	 * token in neither gives -1, which is below any visible position, so nothing is redrawn.
	 */
	private void callRefreshData(boolean clearData, int token) {
		try {
            int firstPosition = marketWatchLV.getFirstVisiblePosition();
            int tempPosition = -1;
            if (callScripCodes.contains(token))
                tempPosition = callScripCodes.indexOf(token);
            else if (putScripCodes.contains(token))
                tempPosition = putScripCodes.indexOf(token);


            int lastPosition = marketWatchLV.getLastVisiblePosition();

            // Only visible rows have child views; rows scrolled in later are filled by getView.
            if (tempPosition >= firstPosition
                    && tempPosition <= lastPosition) {
                refreshData(clearData, tempPosition, token);
            }
            if (token == 200008)
                GlobalClass.log("Tick received for banknifty in MarketWatchActivity");
		} catch (Exception e) {
			GlobalClass.onError("Error in "+className,e);
	    }
	}

    /**
     * position is an adapter position, so it is offset by the first visible position to get the
     * child index. The token is looked up as a view tag, so a tick for the leg not shown finds no
     * view and refreshData returns at once.
     */
    public void refreshData(boolean clearData, int position, int token) {
        try {
            View row = marketWatchLV
                    .getChildAt(position - marketWatchLV.getFirstVisiblePosition());
            refreshData(clearData, row.findViewWithTag(token), token);
        } catch (Exception e) {
            GlobalClass.onError("Error in "+className,e);
        }
    }

    private void refreshUI() throws Exception {

        // The cached array is passed as the same object stored in the map, so
        // populateSearchScripData parses it without appending it to itself.
        if (Variables.searchScripHM.containsKey(optionsKey)) {//Already got data for this key
            populateSearchScripData(Variables.searchScripHM.get(optionsKey));
        } else {
            //call server
            StructSearchScripReq searchScripReq = new StructSearchScripReq();
            int exchange = GlobalClass.exchange(GlobalClass.selectedSegment);
            searchScripReq.exchange.setValue(exchange);
            searchScripReq.searchText.setValue(scripName);
            searchScripReq.expiry.setValue(0);
            searchScripReq.instrument.setValue(2);
            searchScripReq.expType.setValue(1);
            SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.SEARCH_SCRIP,
                    searchScripReq.data.getByteArr(MsgConstant.SEARCH_SCRIP));
            // The request runs on the thread pool; its response arrives later as a SEARCH_SCRIP
            // message on the handler.
            sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
	public void reqSent(int requestId) {
	}
	
	//After receiving scrip search response populate it in internal data structure
	private void populateSearchScripData(byte orgByteArr[]){
		try {
			// A response for a key already stored is appended to the saved bytes, so the whole
			// accumulated buffer is parsed, not just the latest part. The saved bytes themselves,
			// as refreshUI passes them from the cache, are parsed as they are.
			byte[] savedByteArr = Variables.searchScripHM.get(optionsKey);
			if (savedByteArr == null) {
				//No data already saved. Save new one
				Variables.searchScripHM.put(optionsKey, orgByteArr);
			}else if (savedByteArr != orgByteArr) {
				//Other data exists.
				//Append all data and save it
                byte[] newByteArr = new byte[savedByteArr.length + orgByteArr.length];
                System.arraycopy(savedByteArr, 0, newByteArr, 0, savedByteArr.length);
				System.arraycopy(orgByteArr, 0, newByteArr, savedByteArr.length,
						orgByteArr.length);
				
				//Put this data in HashMap
				Variables.searchScripHM.put(optionsKey, newByteArr);

				//Get latest data from HM
				orgByteArr = newByteArr;
			}
			searchScripResp = new StructSearchScripResp(orgByteArr);
			// A response with zero records leaves the previous rows and code lists untouched.
			if (searchScripResp.noOfRecs.getValue() != 0) {
                // Rebuilt from scratch on each parse, with the two scrip code lists that give a
                // tick its row: a new expiry's tokens take the rows from the top.
                optionsScripList.clear();
                optionsScripMap.clear();
                callScripCodes.clear();
                putScripCodes.clear();
                OptionsScrip optionsScrip;
                ArrayList<GroupScripDetails> scripDetailsList = new ArrayList<>();
				for (GroupScripDetails scripDetails : searchScripResp.scripDetailsArr){
                    String name = scripDetails.scripName.getValue();
                    // Names are dash-separated: part 1 underlying, part 2 option type, part 3
                    // expiry, part 4 strike; names with four or fewer parts are skipped.
                    String[] nameParts = name.split("-");
                    if (!(nameParts.length > 3))
                        continue;
					if (nameParts[1].equalsIgnoreCase(scripName) && nameParts[3].equalsIgnoreCase(expiry)){
                        // For parts A-B-CE-E-100 the key is "BE100", shared by the CE and PE names
                        // of that strike.
                        String scripNameTemp = nameParts[1]+nameParts[3]+nameParts[4];
						optionsScrip = optionsScripMap.get(scripNameTemp);
						// The first leg seen only creates the holder; the second leg completes it
						// and adds the row and its two codes.
						if(optionsScrip == null) {
							optionsScrip = new OptionsScrip();
                            optionsScrip.setGsdList(scripDetails);
                        }else{
                            optionsScrip.setGsdList(scripDetails);
                            optionsScripList.add(optionsScrip);
                            // Both legs' codes are listed when the row is added, so an index in
                            // either list is the row's position.
                            callScripCodes.add(optionsScrip.getGsdList()[0].scripCode.getValue());
                            putScripCodes.add(optionsScrip.getGsdList()[1].scripCode.getValue());
                        }
						optionsScripMap.put(scripNameTemp, optionsScrip);
                        // Every matched record goes into the market watch request, including a leg
                        // that never got a partner.
                        scripDetailsList.add(scripDetails);
					}
				}
                // Rows are published under optionsKey; the adapter and getStrikePriceList read
                // them back from gScripHandler, not from this field.
                ObjectHolder.gScripHandler.setOptionsScripList(optionsScripList, optionsKey);
                // Nothing is requested or shown when no record matched the underlying and expiry.
                if (scripDetailsList.size() > 0) {
                    ObjectHolder.mktWatchDataHandler.sendMktWatchReq(scripDetailsList);
                    displayData(callputTag);
                }
			}
		} catch (Exception e) {
			GlobalClass.onError("Error in " + getClass().getName(), e);
		}
	}

    public void displayData(String callputTag){
        this.callputTag = callputTag;
        if (optionsScripList != null) {
            // A new adapter per call makes the list redraw every row with the current callputTag.
            customAdapter = new CustomAdapter (GlobalClass.mainContext, R.layout.option_details_row);
            marketWatchLV.setAdapter(customAdapter);
            // Scrolls so the strike nearest the LTP is at the top.
            marketWatchLV.setSelection(getAutoScrollPosition());
        }
    }

	// Sub Function to get the strike prices of one option type for the current expiry from search scrip response

	private ArrayList<String> getExpiryList(StructSearchScripResp searchScripResp, String type){
		// Collects the trimmed strike part of each name whose underlying, expiry and option type
		// (such as "CE") match, case-insensitively.
		ArrayList<String> scripNameList = new ArrayList<>();
        String scripName;
        String[] nameParts;
		for (GroupScripDetails scripDetails : searchScripResp.scripDetailsArr){
            scripName = scripDetails.scripName.getValue();
            nameParts = scripName.split("-");
            if (!(nameParts.length > 3))
                continue;
            if (nameParts[1].equalsIgnoreCase(this.scripName) && nameParts[3].equalsIgnoreCase(expiry) && nameParts[2].equalsIgnoreCase(type)) {
                scripNameList.add(nameParts[4].trim());
            }
		}
		return scripNameList;
	}

	// Position of the strike price closest to the current LTP
	private int getAutoScrollPosition(){

        // Also overwrites the strikePriceList field with the fresh list.
        if ((strikePriceList = getStrikePriceList()) !=null && strikePriceList.size() > 0) {
            double strikePriceTemp = 0;
            // A comma-grouped LTP such as "1,234.5" is joined as "1" + "234.5" and parsed to
            // 1234.5.
            if (ltp.contains(",")) {
                String[] ltpParts = ltp.split(",");
                strikePriceTemp = Double.parseDouble(ltpParts[0] + ltpParts[1]);
            } else
                strikePriceTemp = Double.parseDouble(ltp);
            // Linear search for the smallest absolute difference; strict < keeps the earlier index
            // on a tie. Strikes 100, 110, 120 with LTP 112 give differences 12, 2, 8, so position
            // 1.
            double priceDiff = Math.abs(strikePriceList.get(0) - strikePriceTemp);
            int position = 0;

            for (int i = 1; i < strikePriceList.size(); i++) {
                if (Math.abs(strikePriceList.get(i) - strikePriceTemp) < priceDiff) {
                    position = i;
                    priceDiff = Math.abs(strikePriceList.get(i) - strikePriceTemp);
                }
            }
            return position;
        } else {
            // With no rows the list scrolls to the top.
            return 0;
        }
	}

	private ArrayList<Double> getStrikePriceList() {
        ArrayList<Double> strikePriceList = new ArrayList<>();
        ArrayList<OptionsScrip> optionsScripList = ObjectHolder.gScripHandler.getOptionsScripList(optionsKey);
        for (OptionsScrip optionsScrip : optionsScripList){
            // The strike is read from the call leg's name, so the list order matches the adapter
            // rows.
            strikePriceList.add(Double.valueOf(optionsScrip.getGsdList()[0].scripName.getValue().split("-")[4]));
        }
        return strikePriceList;
    }

    /**
     * The item count and rows come from gScripHandler's list for optionsKey, not from
     * ArrayAdapter's own storage, which stays empty.
     */
    public class CustomAdapter extends ArrayAdapter {
        private int selected_pos = -1;
        private Context mContext;
        private final int resource;
        private ViewHolder viewHolder;
        private int NO_POS = -1;

        public CustomAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return ObjectHolder.gScripHandler.getOptionsScripList(optionsKey).size();
        }

        public void setSelectedPosition(int pos){
            selected_pos = pos;
        }
        @Override
        public Object getItem(int pos){
            // The item is just its position; rows are looked up by position in getView.
            return pos;
        }
        @Override
        public long getItemId(int pos){
            return pos;
        }

        @Override
        public View getView(final int p, View cView, ViewGroup parent) {
            try {
                    // A fresh row caches its text views in a ViewHolder stored as the row's tag; a
                    // reused row takes it back.
                    if (cView == null) {
                        viewHolder = new ViewHolder();
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        cView = inflater.inflate(resource, null);
                        viewHolder.strikePrice = cView.findViewById(R.id.strikePrice);
                        viewHolder.perOICall = cView.findViewById(R.id.perOICall);
                        viewHolder.oiCall = cView.findViewById(R.id.oiCall);
                        viewHolder.perChgCall = cView.findViewById(R.id.perChgCall);
                        viewHolder.ltpCall = cView.findViewById(R.id.ltpCall);
                        cView.setTag(viewHolder);

                    } else {
                        viewHolder = (ViewHolder) cView.getTag();
                    }
                    // This inner layout is the view that refreshData tags with the shown leg's
                    // token, which callRefreshData later finds.
                    View callputlayout = cView.findViewById(R.id.callputlayout);
                    viewHolder.strikePrice = cView.findViewById(R.id.strikePrice);
                    // Market fields show "0" until market data fills them, also in a reused row
                    // that still shows another strike's values.
                    String strikePriceTemp = viewHolder.strikePrice.getText().toString();
                    viewHolder.perOICall.setText("0");
                    viewHolder.oiCall.setText("0");
                    viewHolder.perChgCall.setText("0");
                    viewHolder.ltpCall.setText("0");
                    viewHolder.strikePrice.setText(strikePriceTemp.equalsIgnoreCase("")?"0":strikePriceTemp);

                        // p indexes the same shared list that getCount sizes.
                        final OptionsScrip scripDetails = ObjectHolder.gScripHandler.getOptionsScripList(optionsKey).get(p);

                    GroupScripDetails callGSD = scripDetails.getGsdList()[0];
                    GroupScripDetails putGSD = scripDetails.getGsdList()[1];
                    // A row whose call slot is empty throws here; the error is logged and the row
                    // keeps the zeros set above.
                    String strikePrice = callGSD.scripName.getValue().split("-")[4];
                    viewHolder.strikePrice.setText(strikePrice.trim());
                    Double.parseDouble(strikePrice);
                    // Only the chosen leg's code is tagged and filled, so ticks for the other leg
                    // do not touch this row.
                    if (callputTag.equalsIgnoreCase("call")) {
                        refreshData(false, callputlayout, callGSD.scripCode.getValue());
                    } else {//put
                        refreshData(false, callputlayout, putGSD.scripCode.getValue());
                    }
                } catch (Exception e) {
					GlobalClass.onError("Error in " + getClass().getName(), e);
				}
                return cView;
            }
            class ViewHolder {
            TextView strikePrice, perOICall, oiCall, perChgCall, ltpCall;
        }
    }

    /**
     * clearData true does nothing; only false fetches and draws a snapshot.
     */
    public void refreshData(boolean clearData, View row, int scripCode) {
        if (row == null)
            return;
        try {
            StructMktWatch structMktWatch = null;
            if (!clearData) {
                try {
                    // If the fetch fails the snapshot stays null, and the tag is still set so
                    // later ticks can find the row.
                    structMktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tag is the token that callRefreshData finds the row's leg by. A null
                // snapshot is ignored by refresh.
                row.setTag(scripCode);
                refresh(structMktWatch, row, scripCode);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in "+className,e);
        }
    }

    /**
     * Fills the LTP, percent change, open interest and percent OI change views of one row from a
     * snapshot; a null snapshot changes nothing.
     */
    void refresh(StructMktWatch structMktWatch, View row, int scripCode) {
        try {
            if (structMktWatch != null) {
                double ltp = structMktWatch.lastRate.getValue();
                double closePrice = structMktWatch.prevClose.getValue();
                double change = 0;
                double divisionFactor = 1.0d;
                NumberFormat formatter = Formatter.formatter;
                // This second snapshot, fetched with the flag set, supplies the segment and the OI
                // fields used below.
                mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, true);
                // Segment 3 prices are scaled by 0.00001 and shown with four decimals: lastRate
                // 1234500 becomes 12.345 before formatting.
                if (mktWatch.segment.getValue() == 3) {
                    divisionFactor = 0.00001;
                    formatter = Formatter.fourDigitFormatter;
                    closePrice = closePrice * divisionFactor;
                }

                TextView ltpTextView = row.findViewById(R.id.ltpCall);
                TextView oiTextView = row.findViewById(R.id.oiCall);
                TextView perOITextView = row.findViewById(R.id.perOICall);
                TextView perChgTextView = row.findViewById(R.id.perChgCall);
                if (ltpTextView != null){
                    double scaledLtp = ltp * divisionFactor;
                    try {
                        // The LTP is rounded to the shown precision, so the change below uses the
                        // same value the user sees.
                        ltp = formatter.parse(formatter.format(scaledLtp)).doubleValue();
                    } catch (Exception e) {
                        GlobalClass.onError("Error in "+className,e);
                    }
                    ltpTextView.setText(formatter.format(ltp));
                }

                // A zero LTP or zero close gives no change, not a change equal to the full price.
                if (ltp==0 || closePrice == 0){
                    change=0;
                }else
                    change = ltp - closePrice;

                double perChange = 0;
                // LTP 105 and close 100 give change 5 and 5%.
                if (closePrice != 0)
                    perChange = (change / closePrice)*100;

                if (perChgTextView != null)
                    perChgTextView.setText(Formatter.formatter.format(perChange));
                oiTextView.setText(""+mktWatch.openInterest.getValue());
                double perOIChange = 0;
                try {
                    // deltaOI 50 and OI 1000 give 5%; either value being zero leaves 0.
                    if ((mktWatch.deltaOI.getValue() != 0) && (mktWatch.openInterest.getValue() != 0)) {
                        perOIChange = ((double) mktWatch.deltaOI.getValue() / (double) mktWatch.openInterest.getValue()) * 100;
                    }
                } catch (Exception e) {
                    // OI values unavailable, percentage stays zero
                }
                perOITextView.setText(Formatter.formatter.format(perOIChange));
            }
        } catch (Resources.NotFoundException e) {
            GlobalClass.onError(className,e);
        }
    }
}
