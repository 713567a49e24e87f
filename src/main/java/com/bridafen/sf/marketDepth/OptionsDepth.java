/*
 * Shows five levels of buy and sell depth for one option contract, chosen by call or put, the
 * given expiry and a strike picked from a spinner. The constructor installs a message handler,
 * builds the rows and the toggle, then gets the underlying's contracts from the
 * Variables.searchScripHM cache or through a SEARCH_SCRIP request. That search data fills the
 * strike spinner. Picking a strike resolves it in fetchMDData to a scrip code, for which depth is
 * requested and painted. Later MKT_DEPTH messages for that code repaint the rows. The toggle
 * refilters the held search data, while changeExpiry empties the strike list and searches again.
 */
package com.bridafen.sf.marketDepth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.interfaces.CustomToggle;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructSearchScripReq;
import com.bridafen.sf.req.structure.StructMDDetail;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructMktDepth;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructSearchScripResp;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;

/**
 * Acts as its own CustomToggle, ReqSent and spinner listener; reqSent and onNothingSelected do
 * nothing.
 */
public class OptionsDepth extends LinearLayout implements
		ReqSent, OnItemSelectedListener, CustomToggle
{
	private final String depthStr = "ODepth";
    /**
     * Key into Variables.searchScripHM, fixed at construction from scripName, the segment selected
     * then and depthStr. It has no expiry in it, so changeExpiry can reuse a cached response.
     */
    private String searchStringKEY = "";
    /**
     * Token of the contract now shown; set in fetchMDData and compared with each MKT_DEPTH
     * message's token.
     */
    private int scripCode;

    private View call_put_toggle;
    private TextView call_toggle, put_toggle;

	/**
	 * Five rows per side. Row i shows depth entry i on the buy side and entry i + 5 on the sell
	 * side.
	 */
	private TextView [] noOfBuyers, buyQty, buyRate, sellRate, sellQty, noOfSellers;
    private TextView totalBuy, totalSell;
    /**
     * Points at this view; the container's click handler reaches onToggleClickListener through it.
     */
    CustomToggle customToggle;

    private RelativeLayout strikePriceLayout;
    private String selectedStrikePrice;
    private ArrayAdapter<String> dataAdapter;
    private StructSearchScripResp searchScripResp;
	private Spinner sPrcSpn;
	/**
	 * Backs the spinner's adapter. onOptionSelected refills it in place, but
	 * populateSearchScripData and changeExpiry may replace it, after which populateSearchScripData
	 * builds a new adapter over the new list.
	 */
	private ArrayList<String> strikePriceList = new ArrayList<>();
    private String scripName = "", className = "Depth";
    private StructMktWatch mktWatch;
    private String expiry ;

	/**
	 * Matched, ignoring case, against the third dash-separated part of each scrip name.
	 */
	private String call = "CE";
    private String put = "PE" ;
    /**
     * Option type in use. It starts as put to agree with the toggle tag of 1 set in setExchToggle.
     */
    public String selectedInst = "";
    /**
     * Last position reported by onItemSelected, or -1 before any, in which case the middle strike
     * is chosen: with 9 strikes, 9 / 2 gives position 4.
     */
    private int selectedStrikePricePos = -1;
   private Context context;

	public OptionsDepth(Context context, String scripName, String expiry)
	{
		super(context);
        try {
            this.context = context;
            this.scripName = scripName;
            this.expiry = expiry;
            customToggle = this;
            // Installed before the search goes out, so the handler whose SEARCH_SCRIP case parses
            // the reply belongs to this instance.
            initHandler();
            searchStringKEY = scripName
                    + GlobalClass.selectedSegment + depthStr;

            addView(LayoutInflater.from(this.getContext()).inflate(
                    R.layout.mktwatch_cash_depth_screen, null));
            strikePriceLayout = findViewById(R.id.strikePriceLayout);
            strikePriceLayout.setVisibility(VISIBLE);
            sPrcSpn = strikePriceLayout.findViewById(R.id.strikePrice);
            findViewById(R.id.sep).setVisibility(GONE);

			// Rows and toggle are built before the search, because a cached response is handled at
			// once and populateSearchScripData reads the toggle's tag and the spinner.
			initDepthLayout();
            setExchToggle();

			sendReqForSearch(scripName);

		} catch(Exception e)
		{
            GlobalClass.onError(className, e);
		}
	}

    private void setExchToggle()
    {
        try
        {
            call_put_toggle = findViewById(R.id.call_put_toggle);
            // Tag 1 marks put as selected. Both onToggleClickListener and populateSearchScripData
            // treat tag 0 as call and anything else as put.
            call_put_toggle.setTag(Short.valueOf((short) 1));

            call_toggle = findViewById(R.id.toggle1);
            put_toggle = findViewById(R.id.toggle2);


            call_toggle.setText("CALL");
            put_toggle.setText("PUT");

            selectedInst = put;

            call_toggle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each label passes a fixed choice, 0 for call and 1 for put, instead of
                    // flipping the current one.
                    onToggleClickListener(call_put_toggle, call_toggle, put_toggle, (short) 0);
                }
            });
            put_toggle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onToggleClickListener(call_put_toggle, call_toggle, put_toggle, (short) 1);
                }
            });

            call_put_toggle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on the container derives the new choice from the current tag through
                    // GlobalClass.getToggleSelection.
                    short selection = GlobalClass.getToggleSelection((Short) v.getTag());
                    customToggle.onToggleClickListener(v, call_toggle, put_toggle, selection);
                }
            });
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Stores the choice as the container's tag and recolours both labels. It then rebuilds the
     * strikes and depth for call when selection is 0, and for put otherwise.
     */
    @Override
    public void onToggleClickListener(View call_put_toggle, View call_toggle, View put_toggle, short selection)
    {
        try {
            call_put_toggle.setTag(selection);
            GlobalClass.setToggleBG(call_toggle, put_toggle, selection);

            if (selection == 0)
            {
                selectedInst = call;
                onOptionSelected(selectedInst);
            } else {
                selectedInst = put;
                onOptionSelected(selectedInst);
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * Refilters the held search response for the given option type and shows the strike at the
     * kept spinner position, or the middle one. It needs populateSearchScripData to have run
     * first; before that searchScripResp is null and the exception goes to GlobalClass.onError.
     */
    public void onOptionSelected(String selectedInstrument) {
        try
        {
            if(searchScripResp.noOfRecs.getValue() != 0)
            {
                // Refilled in place, as it is the list the spinner's adapter shows.
                strikePriceList.clear();
                strikePriceList.addAll(getExpiryList(searchScripResp, selectedInstrument));
                dataAdapter.notifyDataSetChanged();

                if (selectedStrikePricePos == -1)
                    sPrcSpn.setSelection(strikePriceList.size() / 2);
                else
                    sPrcSpn.setSelection(selectedStrikePricePos);

                // Read back from the spinner so that fetchMDData matches the strike actually
                // shown, and depth is fetched right away.
                selectedStrikePrice = sPrcSpn.getSelectedItem().toString();
                fetchMDData();
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    /**
     * Switches to another expiry and searches again. The position in selectedStrikePricePos is
     * reused on the new strike list.
     */
    public void changeExpiry(String expiry)
    {
        try
        {
            this.expiry = expiry;
            // A new empty list, so that the search response builds the new expiry's strikes.
            strikePriceList = new ArrayList<>();
            sendReqForSearch(scripName);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

	/**
	 * Sets the header labels and inflates five depth_row_layout rows per side, keeping each row's
	 * TextViews in the arrays that refreshMD writes to.
	 */
	private void initDepthLayout()
	{
        try
        {
			View depthView = findViewById(R.id.depthView);
			View buyLayout = depthView.findViewById(R.id.depthBuyLayout);
			View sellLayout = depthView.findViewById(R.id.depthSellLayout);

            TextView buySellLable = sellLayout
                    .findViewById(R.id.buySellLable);
            TextView sellerNOLable = sellLayout.findViewById(R.id.number);
            TextView sellTotalLable = sellLayout.findViewById(R.id.totallable);
            totalSell = sellLayout.findViewById(R.id.total);
            TextView depth_sep_sell = sellLayout.findViewById(R.id.sep);
            depth_sep_sell.setBackgroundColor(GlobalClass.getColor(context,R.color.seller_red));

            TextView buyBuySel = buyLayout.findViewById(R.id.buySellLable);
            TextView BuyerNOLable = buyLayout.findViewById(R.id.number);
            TextView buyTotalLable = buyLayout.findViewById(R.id.totallable);
            totalBuy = buyLayout.findViewById(R.id.total);
            TextView depth_sep = buyLayout.findViewById(R.id.sep);
            depth_sep.setBackgroundColor(GlobalClass.getColor(context,R.color.dark_green));

            // Only the sell header shows a title; the buy one is hidden below.
            buySellLable.setText("BEST SELL");
            buySellLable.setTextColor(GlobalClass.getColor(context,R.color.seller_red));

            sellerNOLable.setText("Sellers (No.)");
            sellerNOLable.setTextColor(GlobalClass.getColor(context,R.color.seller_red));
            buyBuySel.setVisibility(GONE);
            BuyerNOLable.setText("Buyers (No.)");
            BuyerNOLable.setTextColor(GlobalClass.getColor(context,R.color.dark_green));
            buyTotalLable.setText("Total Buyers");
            sellTotalLable.setText("Total Sellers");

			LinearLayout buyDepthLayout = buyLayout.findViewById(R.id.depthDataLayout);
			LinearLayout sellDepthLayout = sellLayout.findViewById(R.id.depthDataLayout);

			noOfBuyers = new TextView[5];
            buyQty = new TextView[5];
            buyRate = new TextView[5];
            sellRate = new TextView[5];
            sellQty = new TextView[5];
            noOfSellers = new TextView[5];

			for (int i = 0; i < 5; i++)
			{
				View buyView = LayoutInflater.from(context).inflate(
                        R.layout.depth_row_layout, null);
				noOfBuyers[i] = buyView.findViewById(R.id.number);
                noOfBuyers[i].setTextColor(GlobalClass.getColor(context,R.color.davy_grey));
				noOfBuyers[i].setText("0");

				buyQty[i] = buyView.findViewById(R.id.qty);
                buyQty[i].setTextColor(GlobalClass.getColor(context,R.color.black));
				buyQty[i].setText("0");

				buyRate[i] = buyView.findViewById(R.id.rate);
                buyRate[i].setTextColor(GlobalClass.getColor(context,R.color.black));
				buyRate[i].setText("0");
                TextView buyColor = buyView.findViewById(R.id.sep);
                buyColor.setBackgroundColor(GlobalClass.getColor(context,R.color.dark_green));
				// depth_sep and depth_sep_sell are rebound on each pass to the new row's
				// separator, so at i == 4 they point at the last rows and those two turn black.
				depth_sep = buyView.findViewById(R.id.sep);

				buyDepthLayout.addView(buyView);

				View sellView = LayoutInflater.from(context).inflate(
                        R.layout.depth_row_layout, null);
				sellRate[i] = sellView.findViewById(R.id.rate);
                sellRate[i].setTextColor(GlobalClass.getColor(context,R.color.black));
				sellRate[i].setText("0");

                sellQty[i] = sellView.findViewById(R.id.qty);
                sellQty[i].setTextColor(GlobalClass.getColor(context,R.color.black));
				sellQty[i].setText("0");

                noOfSellers[i] = sellView.findViewById(R.id.number);
                noOfSellers[i].setTextColor(GlobalClass.getColor(context,R.color.davy_grey));
				noOfSellers[i].setText("0");

                TextView sellColor = sellView.findViewById(R.id.sep);
                sellColor.setBackgroundColor(GlobalClass.getColor(context,R.color.low_red));
				depth_sep_sell = sellView.findViewById(R.id.sep);

				sellDepthLayout.addView(sellView);
				if (i == 4)
				{
					depth_sep_sell.setBackgroundColor(GlobalClass.getColor(context,R.color.black));
					depth_sep.setBackgroundColor(GlobalClass.getColor(context,R.color.black));
				}
			}
			ObjectHolder.overrideFontsBold.overrideFonts(buyDepthLayout);
			ObjectHolder.overrideFontsBold.overrideFonts(sellDepthLayout);
		} catch (Exception e)
		{
            GlobalClass.onError(className, e);
		}
	}

	/**
	 * Handles cached search bytes for searchStringKEY at once when present. Otherwise it sends a
	 * SEARCH_SCRIP request on the thread pool, and the handler's SEARCH_SCRIP case parses the
	 * reply. The query is the underlying name with expiry sent as 0; getExpiryList and fetchMDData
	 * filter by expiry later.
	 */
	private void sendReqForSearch(String query) throws Exception
	{
        try
        {
            if(Variables.searchScripHM.containsKey(searchStringKEY))
            {
				populateSearchScripData(Variables.searchScripHM.get(searchStringKEY));
            } else
            {
                StructSearchScripReq req = new StructSearchScripReq();
                int exch = GlobalClass.exchange(GlobalClass.selectedSegment);
                req.exchange.setValue(exch);
                req.searchText.setValue(query);
                req.expiry.setValue(0);
                req.instrument.setValue(2);
                req.expType.setValue(1);
                new SendDataToServer(GlobalClass.mainContext,
                        this, MsgConstant.SEARCH_SCRIP, req.data.getByteArr(MsgConstant.SEARCH_SCRIP))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e)
        {
            GlobalClass.onError(className ,e);
        }
	}

    /**
     * Repaints every row from the depth stored for scripCode by mktWatchDataHandler, not from a
     * message, and uses a new StructMktDepth when none is stored. Row 0 pairs mdArray[0] with
     * mdArray[5]. The totals add up order counts: buy counts 3, 2, 0, 0, 1 show Total Buyers 6.
     */
    public void refreshMD(int scripCode)
    {
        try
        {
            StructMktDepth sdepth = ObjectHolder.mktWatchDataHandler
                    .getMktDepthData(scripCode);
            if (sdepth == null) {
                sdepth = new StructMktDepth();
            }

            StructMDDetail[] mdArray = sdepth.structMD;
            int totalBuyOrders = 0, totalSellOrders = 0;

            for (int i = 0; i < 5; i++) {
                noOfBuyers[i]
                        .setText(mdArray[i].noOfOrders.getValue() + "");
                buyQty[i].setText(mdArray[i].qty.getValue() + "");
                // The buy entry's segment decides the price format for both sides of the row.
                if (mdArray[i].segment.getValue() != 3) {
					buyRate[i].setText(Formatter.formatter.format(mdArray[i].price
							.getValue()));
                    sellRate[i].setText(Formatter.formatter.format(mdArray[i + 5].price
							.getValue()));
                } else {
                    // Segment 3 prices arrive scaled by 100000 and are shown with four decimals
					buyRate[i].setText(Formatter
							.getFourDigitFormatter(mdArray[i].price
									.getValue() / 100000D));
                    sellRate[i].setText(Formatter
							.getFourDigitFormatter(mdArray[i + 5].price
									.getValue() / 100000D));
                }
                sellQty[i]
                        .setText(mdArray[i + 5].qty.getValue() + "");
                noOfSellers[i].setText(mdArray[i + 5].noOfOrders
                        .getValue() + "");

                totalBuyOrders += mdArray[i].noOfOrders.getValue();
                totalSellOrders += mdArray[i + 5].noOfOrders.getValue();
            }
            totalBuy.setText(totalBuyOrders + "");
            totalSell.setText(totalSellOrders + "");
        } catch (Exception e) {
            GlobalClass.onError("Error in " + className, e);
        }
    }

	public void initHandler()
	{
		// This replaces the shared options depth handler, so only the most recently built
		// OptionsDepth receives depth and search messages. The screen keeps mktDepthHandler.
		ObjectHolder.mktOptionsDepthHandler = new MktDepthHandler();
	}

	@Override
	public void reqSent(int type)
	{
    }

    /**
     * Reads msgCode and the raw bytes under orgData from each message's bundle; a message without
     * a bundle only reaches Handler.handleMessage.
     */
    class MktDepthHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int msgCode = bundle.getInt("msgCode");
                    byte[] orgData = bundle.getByteArray("orgData");

                    switch (msgCode) {
                        // Depth broadcasts for other tokens are ignored. Only the scrip picked by
                        // fetchMDData repaints the rows.
                        case MsgConstant.MKT_DEPTH: {
                            // The message is parsed only for its token; the repaint reads the
                            // stored depth instead.
                            StructMktDepth sdepth = new StructMktDepth(orgData);
                            int sCode = sdepth.token.getValue();
                            if (sCode == scripCode)
                            {
                                refreshMD(scripCode);
                            }
                        }
                        break;

                        case MsgConstant.SEARCH_SCRIP:

                            populateSearchScripData(orgData);
                            break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        }
    }

    /**
     * Parses a search response and keeps it in searchScripResp for later toggles and strike picks.
     * A response with no records leaves the spinner as it is. Otherwise a new adapter is made over
     * strikePriceList, this view becomes the selection listener, and the kept or middle position
     * is selected, which the spinner reports through onItemSelected.
     */
    private void populateSearchScripData(byte[] data) {
        try
        {
            searchScripResp = new StructSearchScripResp(data);
            if (searchScripResp.noOfRecs.getValue() != 0)
            {
                // The strike list is only built when empty, as it is at the start and after an
                // expiry change. Any other response keeps the existing list.
                if (strikePriceList.size() == 0) {
                    // Tag 0 means call, as set by the toggle.
                    if ((Short) (call_put_toggle.getTag()) == 0)
                        strikePriceList = getExpiryList(searchScripResp, call);
                    else
                        strikePriceList = getExpiryList(searchScripResp, put);
                }

                dataAdapter = new ArrayAdapter<>(GlobalClass.mainContext, R.layout.custom_spinner, strikePriceList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sPrcSpn.setAdapter(dataAdapter);
                sPrcSpn.setOnItemSelectedListener(this);

				if (selectedStrikePricePos == -1)
                    sPrcSpn.setSelection(strikePriceList.size() / 2);
                else
                    sPrcSpn.setSelection(selectedStrikePricePos);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }
    /**
     * Collects the fifth dash-separated part, trimmed, of each record whose second part is
     * scripName, third the option type and fourth the expiry, ignoring case. For example,
     * A-ABC-CE-E1-100 with scripName ABC, option CE and expiry E1 adds 100, while a PE or E2
     * record is skipped. The order follows the response.
     */
    private ArrayList<String> getExpiryList(StructSearchScripResp searchData, String option) {
        ArrayList<String> expiryList = new ArrayList<String>();

        for (GroupScripDetails scripDetails : searchData.scripDetailsArr) {
            String[] array = scripDetails.scripName.getValue().split("-");
            if (array.length > 3 && array[1].equalsIgnoreCase(scripName) && array[3].equalsIgnoreCase(expiry)
                    && array[2].equalsIgnoreCase(option))
                expiryList.add(array[4].trim());
        }
        return expiryList;
    }
    /**
     * Returns the number in the list nearest to of. On a tie the earlier one is kept, since only a
     * smaller difference replaces it: 105 against 100, 110, 120 gives 100. An empty list returns
     * of itself, and an entry that is not a whole number throws NumberFormatException.
     */
    public int closest(int of, ArrayList<String> in) {
        int min = Integer.MAX_VALUE;
        int closest = of;

        for (String v : in) {
            final int diff = Math.abs(Integer.parseInt(v) - of);

            if (diff < min) {
                min = diff;
                closest = Integer.parseInt(v);
            }
        }

        return closest;
    }
    /**
     * Keeps the position for later list rebuilds and fetches depth for the picked strike.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id)
	{
        selectedStrikePricePos = position;
        selectedStrikePrice = sPrcSpn.getItemAtPosition(position).toString();
        fetchMDData();
    }


    /**
     * Finds the record for the current scripName, option type, expiry and strike, and requests and
     * paints depth for its scrip code. Each matching record sets scripCode, so with several
     * matches the last one stays shown. It needs searchScripResp and selectedStrikePrice to be set
     * first.
     */
    private void fetchMDData() {
        try
        {
            for (GroupScripDetails scripDetails : searchScripResp.scripDetailsArr) {
                String[] array = scripDetails.scripName.getValue().split("-");

                if (array.length > 1 && array[1].equalsIgnoreCase(scripName) && array[2].equalsIgnoreCase(selectedInst)
                        && array[3].equalsIgnoreCase(expiry)) {
                    if (array[4].equalsIgnoreCase(selectedStrikePrice + "")) {
                        scripCode = scripDetails.scripCode.getValue();
                        sendReqToServer();
                        refreshMD(scripCode);
                    }
                }
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * Subscribes scripCode with mktWatchDataHandler and paints the depth already stored for it
     * right away. Later MKT_DEPTH messages with that token repaint the rows.
     */
    private void sendReqToServer()
	{
        try
        {
            ObjectHolder.mktWatchDataHandler.sendMktDepthScripReq(scripCode);
            mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(
                    scripCode, false);
            refreshMD(scripCode);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + className, e);
        }
    }


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
