/*
 * Shows one scrip's quote header (last price, change, percent change, total quantity), a tab row
 * that swaps a content area between details, depth, indicator and empty views, and a BSE/NSE
 * toggle that asks the server for the same scrip on the other exchange. onCreateView reads the
 * shared GlobalClass.selectedGSDetails, parses its name into an exchange prefix and display name,
 * subscribes to watch and depth data through ObjectHolder.mktWatchDataHandler, and registers a
 * MktDepthHandler in ObjectHolder so server messages reach this fragment. That handler redraws the
 * header or depth when a message's token matches scripCode. On an exchange-switch reply it swaps
 * in the new code, rewrites the shared selection and subscribes again. onStart and onStop
 * subscribe to and drop the watch feed for the current code.
 */
package com.bridafen.sf.marketDepth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.customview.CustomPopupWindow_MWAlert;
import com.bridafen.sf.enums.ExchType;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.interfaces.CustomToggle;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.structure.StructMobNSEBSESearch;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructMktDepth;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructNoDataAvailable;
import com.bridafen.sf.www.ObjectHolder;

public class CASHMarketDepth extends Fragment implements CustomToggle,ReqSent, OnClickListener {
    public TextView topvolumetxt;
    /**
     * exch is the exchange prefix parsed from the scrip name and matched case-insensitively
     * against ExchType names; scripNameStr is the parsed name, untrimmed in the comma cases.
     */
    private String className = "MarketDepth",scripNameStr="", exch ="";
    private View detDepthToggleLayout, exchToggleLayout;
    public ImageView back, refresh;
    CustomToggle customToggle;
    /**
     * Static, so the last tab chosen in any instance is kept; the exchange-switch reply rebuilds
     * the content area from it.
     */
    public static int selectedTab = Variables.TECHNICAL;
    private TextView scripName, details_toggle, depth_toggle,price, marketdepth,
            indicator, technical, fundamental, bse_fut_toggle, nse_opt_toggle,ltp,chg,perChg;
    private View rootView;
    private LinearLayout depthDetLayout;
    /**
     * Holds the last exchange toggle selection: 0 for the left BSE button, 1 for the right NSE
     * button.
     */
    public int selectedexch;
    private Context context;
    private CashDetails cashDetails;
    private Depth depth;
    private CASHIndicator cashindicator;
    /**
     * Keeps the raw last rate, before the segment 3 scaling applied to the header.
     */
    private float prevLTP = 0;
    private View setAlertBtn;
    /**
     * Cleared after a no-data reply for a switch request with token 0. From then on toggle taps
     * still change the tag and background but send no request and change no view.
     */
    private boolean allowToggleChange = true;
    private StructMktWatch mktWatch;

    private static final String ARG_PARAM1 = "section_number";
    public GroupScripDetails gsd;
    /**
     * Starts as the selection's code and is replaced by the code in each exchange-switch reply, so
     * every later request and token check uses the switched scrip.
     */
    private int scripCode;
    /**
     * Stores the section number in the arguments bundle under "section_number".
     */
    public static CASHMarketDepth newInstance(int SectionNumber) {
        CASHMarketDepth fragment = new CASHMarketDepth();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, SectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.market_depth_new_phase3, container, false);
            customToggle = this;
            // The selection must be set before this fragment is shown; every field below is read
            // from it.
            gsd = GlobalClass.selectedGSDetails;
            GlobalClass.setspinnerView(false);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) GlobalClass.mainContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            rootView.findViewById(R.id.depthDataLayout).setMinimumWidth(screenWidth);

            depthDetLayout = rootView.findViewById(R.id.depthDataLayout);

            //calling the header widgets
            back = rootView.findViewById(R.id.back);
            refresh = rootView.findViewById(R.id.refresh);
            topvolumetxt = rootView.findViewById(R.id.topvolumetxt);

            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // Refresh only redraws the header from cached watch data; it sends no new request.
            refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMktWatchData();
                }
            });


//            Fetches the scrip name and exch
            scripName = rootView.findViewById(R.id.scripName);
            scripCode = gsd.scripCode.getValue();
            // The name picks the exchange. With three comma parts, NE, and the second part is the
            // name. With fewer comma parts, the second part decides: "A,123" gives BE, "A,ABC"
            // gives NE, and "A, 123" gives NE because the space is not a digit. With no comma it
            // splits on "-": "NE-ABC" gives NE and ABC, while "ABC" gives exch "ABC" and the whole
            // string as the name.
            if (gsd.scripName.getValue().contains(",") && gsd.scripName.getValue().split(",").length == 3) {
                exch = "NE";
                scripNameStr = gsd.scripName.getValue().split(",")[1];
                scripName.setText((gsd.scripName.getValue().split(",")[1]).trim());
            } else if (gsd.scripName.getValue().contains(",") && gsd.scripName.getValue().split(",").length < 3) {
                if (isNumeric(gsd.scripName.getValue().split(",")[1]))
                    exch = "BE";
                else
                    exch = "NE";
                scripNameStr = gsd.scripName.getValue().split(",")[1];
                scripName.setText((gsd.scripName.getValue().split(",")[1]).trim());
            } else {
                exch = gsd.scripName.getValue().split("-")[0];
                if (gsd.scripName.getValue().split("-").length == 1)
                    scripNameStr = gsd.scripName.getValue();
                else
                    scripNameStr = gsd.scripName.getValue().split("-")[1];
                if (gsd.scripName.getValue().split("-").length == 1)
                    scripName.setText((gsd.scripName.getValue()).trim());
                else
                    scripName.setText((gsd.scripName.getValue().split("-")[1]).trim());
            }

            // Replaces any handler registered earlier, so server messages go only to the most
            // recently created view. The handler is built here on the main thread, so it posts to
            // the main looper and may update views.
            ObjectHolder.mktDepthHandler = new MktDepthHandler();

//            Sets the Alert on the selected scrips with a pop up window
            setAlertBtn = rootView.findViewById(R.id.setAlert);
            setAlertBtn.setOnClickListener(this);

//            Links the  header layout LTP views
            ltp = rootView.findViewById(R.id.ltp);
            chg = rootView.findViewById(R.id.chg);
            perChg = rootView.findViewById(R.id.perChg);

            scripName.setTextSize(20);
            ltp.setTextSize(20);

            ObjectHolder.overrideFontsBold.overrideFonts(scripName);
            ObjectHolder.overrideFontsBold.overrideFonts(ltp);

            sendReqToServer();
            setExchToggle();
            setDetDepthToggle();
            refreshMktWatchData();
            // depth is non-null only if this instance opened the depth tab in an earlier view. On
            // first creation this step does nothing.
            if (depth != null) {
                depth.refreshMD(scripCode);
            }

            // Goes through onClick, so the initial tab sets selectedTab to TECHNICAL and builds
            // the details view like a user tap.
            technical.performClick();
        } catch (Exception ex) {
            GlobalClass.onError("Error in " + getClass().getName(), ex);
        }
        return rootView;
    }

//    checks whether the string contains only digits
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    //    Sets up the tab buttons like price, depth, etc
    private void setDetDepthToggle() {
        // Binds the five tab views and routes their clicks to onClick. It must run before
        // resetTabs or highlightTab touch those fields.
        try {
            price = rootView.findViewById(R.id.price);
            marketdepth = rootView.findViewById(R.id.marketdepth);
            indicator = rootView.findViewById(R.id.indicator);
            technical = rootView.findViewById(R.id.technical);
            fundamental = rootView.findViewById(R.id.fundamental);
            price.setOnClickListener(this);
            marketdepth.setOnClickListener(this);
            indicator.setOnClickListener(this);
            technical.setOnClickListener(this);
            fundamental.setOnClickListener(this);

        } catch (Exception ex) {
            GlobalClass.onError("Error in" + getClass().getName(), ex);
        }
    }

    /**
     * Wires the detail/depth toggle with the left button as selection 0. A tap on a button passes
     * its fixed selection. A tap on the layout lets GlobalClass.getToggleSelection derive a
     * selection from the stored tag. All three paths reach onToggleClickListener, which sends
     * non-exchange toggles to setDetailsView.
     */
    private void setDetDepthToggle(int exchange) {
        detDepthToggleLayout = rootView.findViewById(R.id.detail_depth);
        detDepthToggleLayout.setTag((short) 0);
        details_toggle = detDepthToggleLayout.findViewById(R.id.toggle1);
        depth_toggle = detDepthToggleLayout.findViewById(R.id.toggle2);

        details_toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClickListener(detDepthToggleLayout, details_toggle, depth_toggle, (short) 0);
            }
        });

        depth_toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClickListener(detDepthToggleLayout, details_toggle, depth_toggle, (short) 1);
            }
        });

        detDepthToggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                short swipe = GlobalClass.getToggleSelection((Short) v.getTag());
                customToggle.onToggleClickListener(v, details_toggle, depth_toggle, swipe);

            }
        });
    }

    //  sets up the BSE/NSE exchange toggle
    private void setExchToggle() {
        try {
            exchToggleLayout = rootView.findViewById(R.id.futOpt_nseBse);
            // Tag 1 (NSE) is the default and stays when initSelection finds no matching exchange
            // type.
            exchToggleLayout.setTag((short) 1);
            bse_fut_toggle = exchToggleLayout.findViewById(R.id.toggle1);
            nse_opt_toggle = exchToggleLayout.findViewById(R.id.toggle2);
            bse_fut_toggle.setText("BSE");
            nse_opt_toggle.setText("NSE");
            bse_fut_toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//                    bse
                    // Passing exchToggleLayout makes onToggleClickListener treat this as an
                    // exchange switch, not a view change.
                    onToggleClickListener(exchToggleLayout, bse_fut_toggle, nse_opt_toggle, (short) 0);
                }
            });

            nse_opt_toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {  //nse
                    onToggleClickListener(exchToggleLayout, bse_fut_toggle, nse_opt_toggle, (short) 1);
                }
            });

            // A tap on the layout passes the layout itself as v, so the id check in
            // onToggleClickListener still routes it as an exchange toggle.
            exchToggleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    short swipe = GlobalClass.getToggleSelection((Short) v.getTag());
                    customToggle.onToggleClickListener(v, bse_fut_toggle, nse_opt_toggle, swipe);
                }
            });

            initSelection();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Maps the parsed prefix to the toggle side: BSECASH, NFUTURE and CURFUTURE select 0, while
     * NSECASH, NOPTIONS and CUROPTIONS select 1. It only paints the buttons; no request is sent.
     */
    private void initSelection() {
        try {
            if (exch.equalsIgnoreCase(ExchType.NSECASH.name)) {
                exchToggleLayout.setTag((short) 1);
            } else if (exch.equalsIgnoreCase(ExchType.BSECASH.name)) {
                exchToggleLayout.setTag((short) 0);
            } else if (exch.equalsIgnoreCase(ExchType.NFUTURE.name)) {
                exchToggleLayout.setTag((short) 0);
            } else if (exch.equalsIgnoreCase(ExchType.NOPTIONS.name)) {
                exchToggleLayout.setTag((short) 1);
            } else if (exch.equalsIgnoreCase(ExchType.CURFUTURE.name)) {
                exchToggleLayout.setTag((short) 0);
            } else if (exch.equalsIgnoreCase(ExchType.CUROPTIONS.name)) {
                exchToggleLayout.setTag((short) 1);
            }

            GlobalClass.setToggleBGfutopt(bse_fut_toggle, nse_opt_toggle, (Short) exchToggleLayout.getTag());
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Re-reads the shared selection so gsd follows the record rewritten by an exchange-switch
     * reply. Subscriptions use the scripCode field, which that reply has already updated.
     */
    private void sendReqToServer() {
        try {
            gsd = GlobalClass.selectedGSDetails;
            ObjectHolder.mktWatchDataHandler.sendMktDepthScripReq(scripCode);
            mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, false);
            ObjectHolder.mktWatchDataHandler.sendMktWatchReq(scripCode);
        } catch (Exception ex) {
            GlobalClass.onError("Error in " + className, ex);
        }
    }

    //    to set the toggle listener
    @Override
    public void onToggleClickListener(final View v, View leftToggle, View rightToggle, short selection) {
        // The tag and background change before the allowToggleChange check, so a blocked toggle
        // still flips visually.
        v.setTag(selection);
        GlobalClass.setToggleBGfutopt(leftToggle, rightToggle, selection);
        if (allowToggleChange) {
            // Only the exchange toggle layout starts a server request. Every other view using this
            // listener changes the content area instead.
            if (v.getId() == exchToggleLayout.getId()) {
                selectedexch = selection;
                sendReqForNSEBSEChange(selection);
            } else {
                setDetailsView(selection);
            }
        }
    }

    //      it is basic layout for market depth, technical  and fundamental
    private void setDetailsView(int portion) {
        try {
            if (portion == Variables.TECHNICAL) {
                ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).removeAllViews();
                View detView = getDetailsLayout();
                if (detView != null) {
                    ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).removeAllViews();
                    ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).addView(detView);
                }
            } else if (portion == Variables.MARKETDEPTH) {
                ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).removeAllViews();
                // The depth view is created once per instance and reused, so its state carries
                // over between tab switches.
                if (depth == null) {
                    depth = new Depth(GlobalClass.mainContext);
                }
                ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).addView(depth);
                depth.refreshMD(scripCode);
            } else if (portion == Variables.PRICES) {
                ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).removeAllViews();
            } else if (portion == Variables.INDICATOR) {
                ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).removeAllViews();
                View indView = getIndicatorLayout();
                if (indView != null) {
                    ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).addView(indView);
                }
            } else if (portion == Variables.FUNDAMENTAL) {
                ((LinearLayout) rootView.findViewById(R.id.depthDataLayout)).removeAllViews();
            }

        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }
    }

    /**
     * All six known exchange types share one CashDetails instance. Only the two cash types push
     * the current scripCode into it, and an exch matching none of the six returns null.
     */
    private View getDetailsLayout() {
        try {
            if (exch.equalsIgnoreCase(ExchType.NSECASH.name) || exch.equalsIgnoreCase(ExchType.BSECASH.name)) {
                if (cashDetails == null) {
                    cashDetails = new CashDetails(GlobalClass.mainContext);
                }
                cashDetails.setScripCode(scripCode);
                return cashDetails;
            } else if (exch.equalsIgnoreCase(ExchType.NFUTURE.name) || exch.equalsIgnoreCase(ExchType.CURFUTURE.name)) {
                if (cashDetails == null) {
                    cashDetails = new CashDetails(GlobalClass.mainContext);
                }
                return cashDetails;
            } else if (exch.equalsIgnoreCase(ExchType.CUROPTIONS.name) || exch.equalsIgnoreCase(ExchType.NOPTIONS.name)) {
                if (cashDetails == null) {
                    cashDetails = new CashDetails(GlobalClass.mainContext);
                }
                return cashDetails;
            }
        } catch (Exception ex) {
            GlobalClass.onError("", ex);
        }
        return null;
    }

    private View getIndicatorLayout() {
        try {
            // A new indicator is built on each call with the code current at that moment.
            cashindicator = new CASHIndicator(GlobalClass.mainContext, scripCode);
            return cashindicator;
        } catch (Exception ex) {
            GlobalClass.onError("", ex);
        }
        return null;
    }

    /**
     * The watch feed for the old code is dropped first because the reply brings a different code.
     * The toggle selection (0 BSE, 1 NSE) is sent with the current code. The request runs on the
     * thread-pool executor, and its reply comes back through MktDepthHandler as NSEBSESCRIPSEARCH.
     */
    private void sendReqForNSEBSEChange(short segment) {
        try {
            ObjectHolder.mktWatchDataHandler.sendMktWatchRemoveReq(scripCode);
            StructMobNSEBSESearch req = new StructMobNSEBSESearch();
            req.scripCode.setValue(scripCode);
            req.exchange.setValue(segment);
            SendDataToServer dts = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.NSEBSESCRIPSEARCH, req.data.getByteArr(MsgConstant.NSEBSESCRIPSEARCH));
            dts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            GlobalClass.onError("", ex);
        }
    }

    @Override
    public void onClick(View view) {
        // Every tab case follows the same order: store the static tab, clear all tab styles,
        // highlight the chosen one, then rebuild the content area.
        switch (view.getId()) {
            case R.id.price:
                selectedTab = Variables.PRICES;
                resetTabs();
                highlightTab(price);
                setDetailsView(Variables.PRICES);
                break;
            case R.id.marketdepth:
                selectedTab = Variables.MARKETDEPTH;
                resetTabs();
                highlightTab(marketdepth);
                setDetailsView(Variables.MARKETDEPTH);
                break;
            case R.id.indicator:
                selectedTab = Variables.INDICATOR;
                resetTabs();
                highlightTab(indicator);
                setDetailsView(Variables.INDICATOR);
                break;
            case R.id.technical:
                selectedTab = Variables.TECHNICAL;
                resetTabs();
                highlightTab(technical);
                setDetailsView(Variables.TECHNICAL);
                break;
            case R.id.fundamental:
                selectedTab = Variables.FUNDAMENTAL;
                resetTabs();
                highlightTab(fundamental);
                setDetailsView(Variables.FUNDAMENTAL);
                break;
            case R.id.setAlert:
                // This local exch shadows the field, so the alert uses the toggle's current side
                // and not the parsed prefix.
                String exch = "";
                // The alert follows the exchange toggle as shown: 0 is the left BSE button.
                if ((Short) exchToggleLayout.getTag() == 0) {
                    exch = "BE";
                } else {
                    exch = "NE";
                }
                // The price passed is the header text as displayed, already formatted and scaled
                // for segment 3.
                CustomPopupWindow_MWAlert customPopupWindow_alert = new CustomPopupWindow_MWAlert(gsd, depthDetLayout, ltp.getText().toString().trim(), exch, "EQ");
                customPopupWindow_alert.openPriceAlertWindow();
                break;
        }
    }

    //    to reset tabs
    private void resetTabs() {
        // Setting a plain background colour replaces the bottom-line drawable left by
        // highlightTab, which clears the previous highlight.
        try {
            price.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
            price.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
            marketdepth.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
            marketdepth.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
            indicator.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
            indicator.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
            technical.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
            technical.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
            fundamental.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
            fundamental.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//    to highlight selected tab
    private void highlightTab(TextView layout) {
        try {
            // The blue underline drawable and text colour mark the active tab until the next
            // resetTabs.
            layout.setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
            layout.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // onStart also runs right after the first onCreateView, so on first display the
        // subscription requests go out twice.
        super.onStart();
        // Subscribes again to what onStop drops when the screen comes back.
        sendReqToServer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Quote updates for the scrip are dropped once the fragment stops; onStart subscribes
        // again through sendReqToServer.
        ObjectHolder.mktWatchDataHandler.sendMktWatchRemoveReq(scripCode);

    }

    //Data from server handler
    class MktDepthHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                if (b != null) {
                    int msgCode = b.getInt("msgCode");
                    byte[] orgData = b.getByteArray("orgData");
                    switch (msgCode) {
                        case MsgConstant.MKT_WATCH_CODE:
                            StructMktWatch mktVal = new StructMktWatch(orgData);
                            // Watch updates for other tokens are ignored. Matching ones redraw the
                            // header from cached data rather than from mktVal.
                            if (mktVal.token.getValue() == scripCode) {
                                refreshMktWatchData();
                            }
                            break;
                        case MsgConstant.MKT_DEPTH:
                            // This local shadows the depth field, so the view is reached through
                            // CASHMarketDepth.this. A depth view that was never created is not
                            // refreshed.
                            StructMktDepth depth = new StructMktDepth(orgData);
                            if (depth.token.getValue() == scripCode) {
                                if (CASHMarketDepth.this.depth != null) {
                                    CASHMarketDepth.this.depth.refreshMD(scripCode);
                                }
                            }
                            break;
                        case MsgConstant.NSEBSESCRIPSEARCH:// exchange change response
                            GroupScripDetails add = new GroupScripDetails(orgData);
                            // The reply name is split on "-". For "NE-ABC", scripNameStr becomes
                            // "ABC" and the stored name stays "NE-ABC". Anything after a second
                            // dash is dropped, and a name without a dash throws, which the catch
                            // below logs.
                            String name = add.scripName.getValue();
                            scripCode = add.scripCode.getValue();
                            scripNameStr = name.split("-")[1];
                            // The shared selection is replaced with a record holding only the new
                            // code and the rebuilt "prefix-name"; sendReqToServer then copies it
                            // into gsd, so later name parsing uses this form.
                            GlobalClass.selectedGSDetails = new GroupScripDetails();
                            GlobalClass.selectedGSDetails.scripCode.setValue(scripCode);
                            GlobalClass.selectedGSDetails.scripName.setValue(name.split("-")[0] + "-" + name.split("-")[1]);
                            // Subscription has to follow the rewrite of the shared selection,
                            // because sendReqToServer copies it into gsd.
                            sendReqToServer();
                            refreshMktWatchData();
                            if (CASHMarketDepth.this.depth != null) {
                                CASHMarketDepth.this.depth.refreshMD(scripCode);
                            }
                            // Rebuilds whichever tab was last chosen so its view picks up the new
                            // code.
                            setDetailsView(selectedTab);
                            break;
                        case MsgConstant.NO_DATA_AVAILABLE:
                            StructNoDataAvailable data = new StructNoDataAvailable(orgData);
                            // Only no-data replies to a switch request are handled. The server
                            // message is shown to the user.
                            if (data.reqMsgCode.getValue() == MsgConstant.NSEBSESCRIPSEARCH) {
                                GlobalClass.showMsg(data.msg.getValue(), GlobalClass.mainContext);
                                // A current token of 0 blocks further exchange requests from the
                                // toggle.
                                if (data.currentToken.getValue() == 0) {
                                    allowToggleChange = false;
                                }
                                // The layout's click handler derives a selection from the current
                                // tag and calls onToggleClickListener. If requests are still
                                // allowed, this sends another switch request. If not, only the
                                // buttons change.
                                exchToggleLayout.performClick();
                            }
                            break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception ex) {
                GlobalClass.onError("Error in " + className, ex);
            }

        }
    }

    //No action needed when a request is sent
    @Override
    public void reqSent(int reqCode) {

    }

    //    refresh market data
    private void refreshMktWatchData() {
        try {
            // If no watch data is cached, a blank record is built with the current code and a
            // segment taken from the scrip name, so the formatting below still has a segment to
            // test.
            mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, true);
            if(mktWatch==null){
                mktWatch = new StructMktWatch();
                mktWatch.token.setValue(scripCode);
                mktWatch.segment.setValue(Exchange.getExchCodeFromScripName(gsd.scripName.getValue()));
            }
            double lastRate = mktWatch.lastRate.getValue();
            double prevRate = mktWatch.prevClose.getValue();

//            Segment 3 prices are scaled by 100000
            if(mktWatch.segment.getValue() == 3 ){
                lastRate = lastRate / 100000;
                prevRate = prevRate / 100000;
            }


            prevLTP = mktWatch.lastRate.getValue();


            //            place the price in LTP Price view
            if(mktWatch.lastRate.getValue() != 0){
                if(mktWatch.segment.getValue() == 3){
                    ltp.setText(Formatter.getFourDigitFormatter(mktWatch.lastRate.getValue()/100000));
                }else{
                    ltp.setText(Formatter.formatter.format(mktWatch.lastRate.getValue()));
                }

            }else{
//                if last rate value is zero then prevRate is shown as the last rate
                if(mktWatch.segment.getValue() == 3){
                    ltp.setText(Formatter.getFourDigitFormatter(prevRate));
                }else{
                    ltp.setText(Formatter.formatter.format(mktWatch.prevClose.getValue()));
                }

            }


            //            calculate the price change and the percentage
            double chgRate = 0.0;
            double perChgRate = 0.0;
            // The change is computed only when both rates are non-zero; otherwise it stays 0 and
            // so does the percentage. With a last rate of 105 and a previous close of 100, the
            // change is 5 and the percentage is (5 / 100) * 100 = 5.
            if (lastRate != 0.0 && prevRate != 0.0) {
                chgRate = lastRate - prevRate;
            }
            if (prevRate != 0.0) {
                perChgRate = (chgRate / prevRate) * 100;
            }

            if (perChg != null) {
                String chgPer = Formatter.formatter.format(perChgRate) + "%";
                perChg.setText("(" + chgPer + ")");
                // The colour is chosen from the formatted text. Any "-" means red with a down
                // arrow, so "-0.00%" is red. Exactly "0.00%" means black. Anything else means
                // green with an up arrow.
                if (chgPer.contains("-")) {
                    perChg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.low_red));
                    perChg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_low_down, 0, 0, 0);
                } else if (chgPer.equalsIgnoreCase("0.00%")) {
                    perChg.setTextColor(Color.BLACK);
                } else {
                    perChg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.high_green));
                    perChg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_high_up, 0, 0, 0);
                }

            }

            if (chg != null) {
                String chgValue;
                // Segment 3 changes use the four-digit formatter, matching the scaled rates. Other
                // segments use the shared formatter.
                if(mktWatch.segment.getValue() == 3){
                    chgValue = Formatter.getFourDigitFormatter(chgRate);
                }else{
                    chgValue = Formatter.formatter.format(chgRate);
                }
                chg.setText(chgValue);
                if (chgValue.contains("-")) {
                    chg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.low_red));
                } else if (chgValue.equalsIgnoreCase("0.00%")) {
                    chg.setTextColor(Color.BLACK);
                } else {
                    chg.setTextColor(GlobalClass.getColor(GlobalClass.mainContext, R.color.high_green));
                }
            }

//            set Top volume
            topvolumetxt.setText(mktWatch.totalQty.getValue() + "");
        }catch (Exception ex){
            GlobalClass.onError("Error in " + className, ex);
        }
    }

}
