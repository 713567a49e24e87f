/*
 * Shows a futures-and-options screen for the scrip held in GlobalClass.selectedGSDetails: its last
 * price and change, a details or depth panel, and an expiry spinner filled from a scrip search.
 * onCreateView splits the dash-separated scrip name, subscribes the scrip code for depth and
 * market watch, then wires two toggles, details/depth and FUT/OPT. setDetailsView reads the tags
 * of these toggles to pick one of four lazily built child views. The search reply is cached in
 * Variables.searchScripHM and fills the expiry spinner; choosing an expiry swaps scripCode to the
 * matching record and subscribes it. MktDepthHandler, installed in ObjectHolder.mktDepthHandler,
 * receives depth, watch and search messages and repaints the matching parts, while onStart and
 * onStop add and drop the subscriptions.
 */
package com.bridafen.sf.marketDepth;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.customview.CustomPopupWindow_MWAlert;
import com.bridafen.sf.enums.Exch;
import com.bridafen.sf.enums.ExchType;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.interfaces.CustomToggle;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructSearchScripReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructMktDepth;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructSearchScripResp;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;

/**
 * The fragment is its own CustomToggle for both toggle bars and its own ReqSent for the search
 * request, whose callback does nothing. Its OnClickListener serves the alert button. A single
 * OnItemSelectedListener serves both the call/put spinner and the expiry spinner, and tells them
 * apart by the selected item's text.
 */
public class FOMarketDepth extends Fragment implements CustomToggle, ReqSent, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * newInstance stores the segment index in the fragment arguments under this key; onCreateView
     * does not read it back.
     */
    private static final String ARG_PARAM1 = "section_number";
    /**
     * This is set to this in onCreateView. The click listeners on the two toggle layouts route
     * through it.
     */
    CustomToggle customToggle;
    /* toggle */
    private View detDepthToggleLayout, rootView, exchToggleLayout;
    private TextView details_toggle, depth_toggle, nse_opt_toggle, bse_fut_toggle;
    /* market watch data */
    private StructMktWatch mktWatch;
    /* data received */
    private StructSearchScripResp searchScripResp;
    private View expiryLayout, setAlertBtn;
    private Spinner expiryDateSpn, callputspin;
    /**
     * className only labels error reports. exch holds the first dash part of the scrip name and is
     * compared with ExchType names. scripNameStr holds the symbol part and is used as the search
     * text.
     */
    private String className = "MarketDepth", scripNameStr = "", exch = "";
    /**
     * scripCode starts as the code of the selected group scrip details. onItemSelected replaces it
     * with the code of the record matching a chosen expiry. Every subscribe, remove and token
     * check uses the current value.
     */
    private int scripCode;
    /**
     * refreshMktWatchData stores the raw lastRate here, before the segment-3 scaling.
     */
    private float prevLTP = 0;
    private TextView ltp, scripName, chg, perChg;
    private GroupScripDetails gsd;
    private Context context;
    /* selected expiry from spinner */
    private String searchStringKEY = "", selectedExpiry = "";
    /**
     * foDetails, optionDetails, depth and optionsDepth are created on first need and reused. Each
     * later switch only re-points them at the current code or expiry.
     */
    private FutureDetails foDetails;
    private OptionsDetails optionDetails;
    private Depth depth;
    private OptionsDepth optionsDepth;
    private LinearLayout depthDetLayout;
    /**
     * expiryList is cleared in onCreateView and built from the first non-empty search reply only.
     * Later replies reuse it.
     */
    private ArrayList<String> expiryList = new ArrayList<String>();
    private ArrayList<String> callputList = new ArrayList<String>();
    private TextView foLabel;
    private String depthStr = "depth", futureLabel = "FUTURES", optionsLabel = "OPTIONS";
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FOMarketDepth newInstance(int selectedSegmentIndex) {
        // The index is stored in the arguments Bundle rather than in a constructor, so it lives in
        // the fragment's arguments.
        FOMarketDepth fragment = new FOMarketDepth();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, selectedSegmentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.marketdepth_fno_new, container, false);
            customToggle = this;
            // Reads the globally selected scrip. If it is null, the later dereferences throw and
            // the catch below reports the error, but rootView is still returned.
            gsd = GlobalClass.selectedGSDetails;
            // Clearing the list makes populateSearchScripData rebuild it from the next search
            // reply.
            expiryList.clear();
            expiryLayout = rootView.findViewById(R.id.expiryLayout);
            foLabel = expiryLayout.findViewById(R.id.header);
            expiryLayout.setVisibility(View.VISIBLE);
            expiryDateSpn = expiryLayout.findViewById(R.id.expiryDate);

            scripCode = gsd.scripCode.getValue();
            // scripName is dash-separated, with the exchange first. For "A-B-C": exch is "A",
            // scripNameStr is "B" and selectedExpiry is "C". For four or more parts "A-B-C-D", as an
            // option's "NO-SYM-CE-EXP-STRIKE", scripNameStr is "B" and expiry "D". A name with no
            // "-" is the scrip name itself, with no expiry.
            exch = gsd.scripName.getValue().split("-")[0];

            // Installing the handler here routes depth, watch and search messages to this
            // fragment. getDepthLayout installs a fresh one again each time it runs.
            ObjectHolder.mktDepthHandler = new MktDepthHandler();
            depthDetLayout = rootView.findViewById(R.id.depthDataLayout);

            setAlertBtn = rootView.findViewById(R.id.setAlert);
            setAlertBtn.setOnClickListener(this);

            scripName = rootView.findViewById(R.id.scripName);
            // Header text: a one-part name is shown whole; a three-part name shows its middle
            // part; names with four or more parts show the second and third parts joined with no
            // separator. For example, "NO-SYM-CE-EXP-STRIKE" shows "SYMCE".
            if (gsd.scripName.getValue().split("-").length == 1) {
                scripName.setText(gsd.scripName.getValue().trim());
            } else if (gsd.scripName.getValue().split("-").length == 3) {
                scripName.setText(gsd.scripName.getValue().split("-")[1].trim());
            } else {
                scripName.setText(gsd.scripName.getValue().split("-")[1].trim() +
                        gsd.scripName.getValue().split("-")[2].trim());
            }

            if (gsd.scripName.getValue().split("-").length == 1) {
                scripNameStr = gsd.scripName.getValue();
            } else if (gsd.scripName.getValue().split("-").length <= 3) {
                scripNameStr = gsd.scripName.getValue().split("-")[1];
                selectedExpiry = gsd.scripName.getValue().split("-")[2];
            } else {
                scripNameStr = gsd.scripName.getValue().split("-")[1];
                selectedExpiry = gsd.scripName.getValue().split("-")[3];
            }

            // The key is built after scripNameStr is parsed, because sendReqForSearch, which runs
            // from setExchToggle, looks it up.
            searchStringKEY = scripNameStr + GlobalClass.selectedSegment + depthStr;

            ltp = rootView.findViewById(R.id.ltp);
            chg = rootView.findViewById(R.id.chg);
            perChg = rootView.findViewById(R.id.perChg);
            callputspin = expiryLayout.findViewById(R.id.callputspin);

            // The call/put list is position 0 "CALL" and position 1 "PUT". onItemSelected maps
            // these texts to "CE" and "PE".
            callputList.add("CALL");
            callputList.add("PUT");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(GlobalClass.mainContext, R.layout.custom_spinner, callputList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            callputspin.setAdapter(adapter);
            callputspin.setOnItemSelectedListener(this);
            // The selection event this raises reaches onItemSelected. It only acts on
            // optionDetails and optionsDepth if they already exist.
            callputspin.setSelection(0);

            ObjectHolder.overrideFontsBold.overrideFonts(scripName);
            ObjectHolder.overrideFontsBold.overrideFonts(ltp);
            // Order matters here. setDetDepthToggle and setExchToggle must both run before
            // setDetailsView, because that method casts both layout tags to Short. In
            // setExchToggle, initSelection may already render a view and send the search through a
            // simulated click.
            sendReqToServer();
            setDetDepthToggle();
            setExchToggle();
            // The details/depth tag is 0 at this point, so the details panel is what shows first.
            setDetailsView((Short) detDepthToggleLayout.getTag());

        } catch (Exception exce) {
            GlobalClass.onError("Error in " + getClass().getName(), exce);
        }
        return rootView;
    }

    /**
     * On the details/depth bar, tag 0 means details and tag 1 means depth. Each child toggle sets
     * its own tag directly. A click on the bar itself passes the current tag through
     * GlobalClass.getToggleSelection and applies the result.
     */
    private void setDetDepthToggle() {
        detDepthToggleLayout = rootView.findViewById(R.id.detail_depth);
        // The tag must be a boxed Short, because setDetailsView and onToggleClickListener read it
        // with a (Short) cast. An int tag would box to Integer and make that cast throw.
        detDepthToggleLayout.setTag((short) 0);
        details_toggle = detDepthToggleLayout.findViewById(R.id.toggle1);
        depth_toggle = detDepthToggleLayout.findViewById(R.id.toggle2);

        details_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleClickListener(detDepthToggleLayout, details_toggle, depth_toggle, (short) 0);
            }
        });
        depth_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleClickListener(detDepthToggleLayout, details_toggle, depth_toggle, (short) 1);
            }
        });
        detDepthToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                short tag = GlobalClass.getToggleSelection((short) view.getTag());
                customToggle.onToggleClickListener(view, details_toggle, depth_toggle, tag);
            }
        });
    }

    /**
     * On the FUT/OPT bar, toggle1 is relabelled "FUT" for tag 0 and toggle2 "OPT" for tag 1. For
     * MCX and NCDEX futures the bar is hidden and the search is sent at once. Otherwise
     * initSelection chooses the side from exch.
     */
    private void setExchToggle() {
        try {
            exchToggleLayout = rootView.findViewById(R.id.futOpt_nseBse);
            // The starting tag is 1. When the bar is hidden, the tag stays 1, and getDetailsLayout
            // and getDepthLayout ignore it in the commodities segment.
            exchToggleLayout.setTag((short) 1);
            bse_fut_toggle = exchToggleLayout.findViewById(R.id.toggle1);
            nse_opt_toggle = exchToggleLayout.findViewById(R.id.toggle2);
            bse_fut_toggle.setText("FUT");
            nse_opt_toggle.setText("OPT");

            if ((exch.equalsIgnoreCase(ExchType.MCXFUTURE.name)) || exch.equalsIgnoreCase(ExchType.NCDEXFUTURE.name)) {
                exchToggleLayout.setVisibility(View.GONE);
                sendReqForSearch(scripNameStr);
            } else {
                bse_fut_toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onToggleClickListener(exchToggleLayout, bse_fut_toggle, nse_opt_toggle, (short) 0);
                    }
                });
                nse_opt_toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onToggleClickListener(exchToggleLayout, bse_fut_toggle, nse_opt_toggle, (short) 1);
                    }
                });
                exchToggleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        short tag = GlobalClass.getToggleSelection((short) view.getTag());
                        customToggle.onToggleClickListener(view, bse_fut_toggle, nse_opt_toggle, tag);
                    }
                });
                initSelection();
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Each branch stores a tag and then fires the bar's own click listener. The side finally
     * applied is therefore whatever GlobalClass.getToggleSelection returns for that tag. If exch
     * matches none of the four names, nothing is clicked: no search is sent and the FUT/OPT label
     * stays unset.
     */
    private void initSelection() {
        try {
            if (exch.equalsIgnoreCase(ExchType.NFUTURE.name)) {
                exchToggleLayout.setTag((short) 1);
                exchToggleLayout.performClick();
            } else if (exch.equalsIgnoreCase(ExchType.NOPTIONS.name)) {
                exchToggleLayout.setTag((short) 0);
                exchToggleLayout.performClick();
            } else if (exch.equalsIgnoreCase(ExchType.CURFUTURE.name)) {
                exchToggleLayout.setTag((short) 1);
                exchToggleLayout.performClick();
            } else if (exch.equalsIgnoreCase(ExchType.CUROPTIONS.name)) {
                exchToggleLayout.setTag((short) 0);
                exchToggleLayout.performClick();
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * This subscribes to depth and market watch for the current scripCode, then paints whatever
     * data is already held. onStop and an expiry change send the matching remove; onStart calls
     * this again.
     */
    private void sendReqToServer() {
        try {
            // The depth subscription comes first. Cached watch data is then read, the watch
            // subscription is sent, and the screen is painted from whatever is held. Later updates
            // for this code arrive through MktDepthHandler.
            ObjectHolder.mktWatchDataHandler.sendMktDepthScripReq(scripCode);
            mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, false);
            ObjectHolder.mktWatchDataHandler.sendMktWatchReq(scripCode);
            refreshMktWatchData();
        } catch (Exception exce) {
            GlobalClass.onError("Error in " + className, exce);
        }
    }

    /**
     * On a cache hit the stored bytes are parsed at once, on the calling thread. On a miss the
     * request runs on the thread pool. The reply then arrives as a SEARCH_SCRIP message in
     * MktDepthHandler, which caches it under searchStringKEY. The parameter shadows the field of
     * the same name.
     */
    private void sendReqForSearch(String scripNameStr) throws Exception {
        try {
            if (Variables.searchScripHM.containsKey(searchStringKEY)) {
                byte[] searchScrip = Variables.searchScripHM.get(searchStringKEY);
                populateSearchScripData(searchScrip);
            } else {
                StructSearchScripReq req = new StructSearchScripReq();
                // This local int shadows the String field exch. It is the numeric exchange for the
                // selected segment, not the prefix parsed from the scrip name.
                int exch = GlobalClass.exchange(GlobalClass.selectedSegment);
                req.exchange.setValue(exch);
                req.searchText.setValue(scripNameStr);
                req.expiry.setValue(0);
                req.instrument.setValue(1);
                req.expType.setValue(1);
                SendDataToServer sd = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.SEARCH_SCRIP, req.data.getByteArr(MsgConstant.SEARCH_SCRIP));
                sd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }

    }

    /**
     * Left empty: the search result is handled in MktDepthHandler, not through this callback.
     */
    @Override
    public void reqSent(int msgCode) {

    }

    /**
     * Both toggle bars end here. The bars are told apart by view id. The FUT/OPT bar updates its
     * look, sets the header label, sends the search, then re-renders the panel using the current
     * details/depth tag. The details/depth bar only re-renders.
     */
    @Override
    public void onToggleClickListener(View toggleLayout, View toggle1, View toggle2, short tag) {
        try {
            // The tag is stored first because setDetailsView, getDetailsLayout and getDepthLayout
            // read these tags back to choose the view.
            toggleLayout.setTag(tag);
            // exchToggleLayout must already be assigned. Before setExchToggle runs, this
            // dereference throws and the catch reports it.
            if (toggleLayout.getId() == exchToggleLayout.getId()) {
                GlobalClass.setToggleBGfutopt(toggle1, toggle2, tag);
                if (tag == 0) {
                    setFOLabel(futureLabel);
                    sendReqForSearch(scripNameStr);
                } else {
                    setFOLabel(optionsLabel);
                    sendReqForSearch(scripNameStr);
                }
                setDetailsView((Short) detDepthToggleLayout.getTag());
            } else {
                GlobalClass.setToggleBGdetdep(toggle1, toggle2, tag);
                setDetailsView(tag);
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    private void setFOLabel(String foLblVal) {
        foLabel.setText(foLblVal);
    }

    /**
     * Tag 0 shows details and any other value shows depth, each chosen further by the FUT/OPT tag.
     * Every switch first clears the container.
     */
    private void setDetailsView(short tag) {
        try {
            depthDetLayout.removeAllViews();
            // The height is only used when FutureDetails is first built. During onCreateView no
            // layout pass has run yet, so it is 0 then.
            int height = depthDetLayout.getHeight();
            // Before any view switch, the previous group list (if any) goes through
            // addRemoveMultipleMWScrips with code 6000. onStop does the same.
            if (ObjectHolder.mktWatchDataHandler.getPrevGsdList() != null) {
                ObjectHolder.mktWatchDataHandler.addRemoveMultipleMWScrips(MsgConstant.MKT_WATCH_CODE_MULTI_REMOVE, ObjectHolder.mktWatchDataHandler.getPrevGsdList());
            }
            if (tag == 0) {
                View view = getDetailsLayout(height, (Short) exchToggleLayout.getTag());
                if (view != null) {
                    /* finding parent and removing view */
                    if (view.getParent() != null) {
                        ((LinearLayout) view.getParent()).removeAllViews();
                    }
                    depthDetLayout.addView(view);
                }
            } else {
                View view = getDepthLayout(height, (Short) exchToggleLayout.getTag());
                if (view != null) {
                    depthDetLayout.addView(view);
                }
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }


    /**
     * This subscribes again to what onStop drops: the scrip on screen, through sendReqToServer, and
     * the previous group list with code 5099.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            // On the fragment's first display, this repeats the subscription already sent from
            // onCreateView.
            sendReqToServer();
            if (ObjectHolder.mktWatchDataHandler.getPrevGsdList() != null) {
                ObjectHolder.mktWatchDataHandler.addRemoveMultipleMWScrips(MsgConstant.MKT_WATCH_CODE_MULTI, ObjectHolder.mktWatchDataHandler.getPrevGsdList());
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Drops the watch subscription for whichever code is current, which may be an
            // expiry-switched code rather than the one opened.
            ObjectHolder.mktWatchDataHandler.sendMktWatchRemoveReq(scripCode);
            if (ObjectHolder.mktWatchDataHandler.getPrevGsdList() != null) {
                ObjectHolder.mktWatchDataHandler.addRemoveMultipleMWScrips(MsgConstant.MKT_WATCH_CODE_MULTI_REMOVE, ObjectHolder.mktWatchDataHandler.getPrevGsdList());
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * In the commodities segment, FutureDetails is always returned, whatever the tag. Otherwise
     * tag 0 returns FutureDetails and hides the call/put spinner, and tag 1 returns OptionsDetails
     * and shows it. Any other tag returns null, and the caller then adds nothing.
     */
    private View getDetailsLayout(int height, short tag) {
        try {
            if (GlobalClass.selectedSegment.equalsIgnoreCase(Exch.COMMODITIES.name)) {
                if (foDetails == null) {
                    foDetails = new FutureDetails(GlobalClass.mainContext, height, scripCode);
                }
                foDetails.setScripCode(scripCode);
                return foDetails;
            } else {
                if (tag == 0) {
                    if (foDetails == null) {
                        foDetails = new FutureDetails(GlobalClass.mainContext, height, scripCode);
                    }
                    callputspin.setVisibility(View.GONE);
                    foDetails.setScripCode(scripCode);
                    return foDetails;
                } else if (tag == 1) {
                    if (optionDetails == null) {
                        // The constructor receives the LTP text and call/put choice only when the
                        // view is first built. After that, expiry reaches the view through
                        // changeExpiry and the call/put choice through displayData.
                        optionDetails = new OptionsDetails(GlobalClass.mainContext, scripNameStr, selectedExpiry, ltp.getText().toString().trim(), callputspin.getSelectedItem().toString());
                    }
                    callputspin.setVisibility(View.VISIBLE);
                    optionDetails.changeExpiry(selectedExpiry);
                    return optionDetails;
                }

            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return null;
    }

    /**
     * Depth branches mirror getDetailsLayout. Commodities or tag 0 give the Depth view refreshed
     * for scripCode, and tag 1 gives OptionsDepth with its handler initialised. Any other tag
     * returns null.
     */
    private View getDepthLayout(int height, short tag) {
        try {
            // A new handler replaces the one in ObjectHolder. Messages posted afterwards go to it;
            // it reads the same fragment fields.
            ObjectHolder.mktDepthHandler = new MktDepthHandler();
            if (GlobalClass.selectedSegment.equalsIgnoreCase(Exch.COMMODITIES.name)) {
                if (depth == null) {
                    depth = new Depth(GlobalClass.mainContext);
                }
                depth.refreshMD(scripCode);
                return depth;
            } else {
                if (tag == 0) {
                    if (depth == null) {
                        depth = new Depth(GlobalClass.mainContext);
                    }
                    callputspin.setVisibility(View.GONE);
                    depth.refreshMD(scripCode);
                    return depth;
                } else if (tag == 1) {
                    if (optionsDepth == null) {
                        optionsDepth = new OptionsDepth(GlobalClass.mainContext, scripNameStr, selectedExpiry);
                    }
                    callputspin.setVisibility(View.VISIBLE);
                    optionsDepth.initHandler();
                    return optionsDepth;
                }
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == setAlertBtn.getId()) {
            // The alert uses the group details captured in onCreateView and the LTP text as
            // displayed, even after an expiry switch.
            CustomPopupWindow_MWAlert cs = new CustomPopupWindow_MWAlert(gsd, depthDetLayout, ltp.getText().toString().trim(), "", "");
            cs.openPriceAlertWindow();
        }
    }

    /**
     * A "call" or "put" text, in any case, is treated as the call/put spinner. Any other text is
     * treated as the expiry spinner and indexes expiryDateSpn by i. The view is cast to TextView,
     * so the spinner item layouts must be TextViews.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String clickedItem = ((TextView) view).getText().toString();
        if (clickedItem.equalsIgnoreCase("call") || clickedItem.equalsIgnoreCase("put")) {
            if (optionDetails != null) {
                optionDetails.displayData(callputspin.getSelectedItem().toString());
            }
            if (optionsDepth != null) {
                String s = callputspin.getSelectedItem().toString();
                if (s.equalsIgnoreCase("call")) {
                    // CALL maps to "CE" and anything else to "PE". The value is stored on the view
                    // and also passed to onOptionSelected.
                    optionsDepth.selectedInst = "CE";
                    optionsDepth.onOptionSelected("CE");
                } else {
                    optionsDepth.selectedInst = "PE";
                    optionsDepth.onOptionSelected("PE");
                }
            }
        } else {
            selectedExpiry = (String) expiryDateSpn.getItemAtPosition(i);
            // The loop variable shadows the field gsd, so the field is left unchanged. The loop
            // does not stop at the first match: every matching record runs the swap, so the last
            // match wins. For matches X then Y: the old code is removed, X is subscribed, X is
            // removed, then Y is subscribed.
            for (GroupScripDetails gsd : searchScripResp.scripDetailsArr) {
                String[] spl = gsd.scripName.getValue().split("-");
                // A record matches when its first part equals exch and its second equals
                // scripNameStr. Its expiry is the third part of a three-part name or the fourth of
                // a longer one, the same rule getExpiryList uses. For "A-B-C" the expiry is "C".
                if ((spl.length > 1) && (spl[0].equalsIgnoreCase(exch))
                        && (spl[1].equalsIgnoreCase(scripNameStr)) && (spl[spl.length > 3 ? 3 : 2].equalsIgnoreCase(selectedExpiry))) {

                    // The remove must be sent before scripCode is overwritten, because it needs
                    // the old code.
                    ObjectHolder.mktWatchDataHandler.sendMktWatchRemoveReq(scripCode);
                    scripCode = gsd.scripCode.getValue();
                    refreshMktWatchData();
                    sendReqToServer();
                    // Depth is refreshed when it exists and FUT is selected or the segment is
                    // commodities. In every other case the options views, if built, take the new
                    // expiry instead.
                    if ((depth != null) && ((((Short) exchToggleLayout.getTag()) == 0)
                            || GlobalClass.selectedSegment.equalsIgnoreCase(Exch.COMMODITIES.name))) {
                        depth.refreshMD(scripCode);
                    } else {
                        if (optionDetails != null) {
                            optionDetails.changeExpiry(selectedExpiry);
                        }
                        if (optionsDepth != null) {
                            optionsDepth.changeExpiry(selectedExpiry);
                        }
                    }
                    // FutureDetails follows the new code whatever the current FUT/OPT choice is.
                    if (foDetails != null) {
                        foDetails.setScripCode(scripCode);
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * A reply with zero records leaves the spinner as it was. Otherwise the spinner gets a new
     * adapter and this fragment as listener. It is then set to the expiry parsed from the scrip
     * name; indexOf gives -1 if that expiry is not in the list.
     */
    private void populateSearchScripData(byte[] searchScrip) {
        try {
            searchScripResp = new StructSearchScripResp(searchScrip);
            if (searchScripResp.noOfRecs.getValue() != 0) {
                if (expiryList.size() == 0) {
                    expiryList = getExpiryList(searchScripResp);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GlobalClass.mainContext, R.layout.simple_spinner_item, expiryList);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_1);
                expiryDateSpn.setAdapter(adapter);
                expiryDateSpn.setOnItemSelectedListener(this);
                expiryDateSpn.setSelection(expiryList.indexOf(selectedExpiry));
            }
        } catch (Exception exce) {
            GlobalClass.onError("Error in " + getClass().getName(), exce);
        }
    }

    /**
     * Keeps each record whose second part equals the symbol's first dash part, and adds that
     * record's expiry. Duplicates are kept, so an expiry shared by several records appears once
     * per record. If anything matched, the whole reply array, matched or not, is subscribed for
     * market watch.
     */
    private ArrayList<String> getExpiryList(StructSearchScripResp scripResp) {
        ArrayList<String> expiryList = new ArrayList<>();

        for (GroupScripDetails gsd : scripResp.scripDetailsArr) {
            final String[] split = gsd.scripName.getValue().split("-");
            String tempScripName = scripNameStr;
            if (scripNameStr.split("-").length > 1) {
                tempScripName = scripNameStr.split("-")[0];
            }
            // The expiry is the third part of a three-part name and the fourth of a longer one.
            if (split.length > 1 && split[1].equalsIgnoreCase(tempScripName)) {
                expiryList.add(split[split.length > 3 ? 3 : 2].trim());
            }
        }
        if (expiryList.size() > 0) {
            ObjectHolder.mktWatchDataHandler.sendMktWatchReq(scripResp.scripDetailsArr);
        }
        return expiryList;
    }

    private void refreshMktWatchData() {
        try {
            // When the handler holds no data for the code, an empty record is used. It carries the
            // code and a segment taken from the original scrip name, so the display still shows
            // zeros.
            mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, true);
            if (mktWatch == null) {
                mktWatch = new StructMktWatch();
                mktWatch.token.setValue(scripCode);
                mktWatch.segment.setValue(Exchange.getExchCodeFromScripName(gsd.scripName.getValue()));
            }

            double lastRate = mktWatch.lastRate.getValue();
            double prevClose = mktWatch.prevClose.getValue();

            // Segment 3 values are divided by 100000 and shown with four decimals. A raw lastRate
            // of 7345000 against a prevClose of 7300000 becomes 73.45 against 73.0, giving a
            // change of 0.45 and about 0.62%. Other segments use the raw values directly.
            if (mktWatch.segment.getValue() == 3) {
                lastRate = lastRate / 100000;
                prevClose = prevClose / 100000;
            }

            prevLTP = mktWatch.lastRate.getValue();
            if (mktWatch.segment.getValue() == 3) {
                ltp.setText(Formatter.getFourDigitFormatter((double) mktWatch.lastRate.getValue() / 100000));
            } else {
                ltp.setText(Formatter.formatter.format(mktWatch.lastRate.getValue()));
            }

            // Change stays 0 unless both prices are non-zero. A zero prevClose keeps the
            // percentage at 0 instead of dividing by it.
            double change = 0.0f;
            if (lastRate != 0 && prevClose != 0) {
                change = lastRate - prevClose;
            }

            double perchange = 0.0f;
            if (prevClose != 0) {
                perchange = (change / prevClose) * 100;

            }

            String changePer = "";
            if (perChg != null) {
                changePer = Formatter.formatter.format(perchange) + "%";
                perChg.setText("(" + changePer + ")");
                // The colour is taken from the formatted text. A minus sign gives red with a down
                // arrow, and text exactly "0.00%" gives black. Anything else gives green with an
                // up arrow.
                if (changePer.contains("-")) {
                    perChg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.low_red));
                    perChg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_low_down, 0, 0, 0);
                } else if (changePer.equalsIgnoreCase("0.00%")) {
                    perChg.setTextColor(Color.BLACK);
                } else {
                    perChg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.high_green));
                    perChg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_high_up, 0, 0, 0);
                }
            }

            String changeStr = "";
            if (chg != null) {
                if (mktWatch.segment.getValue() == 3) {
                    changeStr = Formatter.getFourDigitFormatter(change);
                } else {
                    changeStr = Formatter.formatter.format(change);
                }
                chg.setText(changeStr);
                if (changeStr.contains("-")) {
                    chg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.low_red));
                } else if (changeStr.equalsIgnoreCase("0.00%")) {
                    chg.setTextColor(Color.BLACK);
                } else {
                    chg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.high_green));
                }
            }
        } catch (Exception exce) {
            GlobalClass.onError("Error in " + className, exce);
        }
    }

    /**
     * This is an inner class, so it reads and updates the fragment's fields. The no-argument
     * Handler constructor binds it to the looper of the thread that creates it. Each message's
     * Bundle carries "msgCode" and the raw bytes under "orgData".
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
                        case MsgConstant.MKT_DEPTH:
                            StructMktDepth mktDepth = new StructMktDepth(orgData);
                            // Updates for other tokens are ignored. The Depth view re-reads its
                            // own data through refreshMD.
                            if (mktDepth.token.getValue() == scripCode) {
                                if (depth != null) {
                                    depth.refreshMD(scripCode);
                                }
                            }
                            break;

                        case MsgConstant.MKT_WATCH_CODE:
                            StructMktWatch strucMW5001 = new StructMktWatch(orgData);
                            if (strucMW5001.token.getValue() == scripCode) {
                                refreshMktWatchData();
                            }
                            break;

                        case MsgConstant.SEARCH_SCRIP:
                            // Only the first reply for a key is stored and shown. A later reply
                            // under the same key is dropped here, although sendReqForSearch serves
                            // cache hits directly.
                            if (!Variables.searchScripHM.containsKey(searchStringKEY)) {
                                Variables.searchScripHM.put(searchStringKEY, orgData);
                                populateSearchScripData(orgData);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The base Handler.handleMessage does nothing, so calling it after the switch has
                // no effect on the result.
                super.handleMessage(msg);
            } catch (Exception ex) {
                GlobalClass.onError("Error in " + className, ex);
            }
        }
    }
}
