/*
 * Drives two bottom-anchored popups. The first is a portfolio sort chooser: openSortingWindow
 * inflates it, init binds the radio buttons to static fields, reloadSharedPref re-checks the last
 * saved choice, and the OK button passes the chosen button to PortfolioSorting and saves its id.
 * The second is a scrip search box: openSearchWindow wires a text watcher that, once three or more
 * characters are typed, either reuses cached response bytes from Variables.searchScripHM or sends
 * a SEARCH_SCRIP request, and results are shown through a CustomPopupWindowMW. While either popup
 * is open, the main menu foreground is dimmed, and it is cleared again on dismiss.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.MarketWatch.AddScripScreen;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.enums.PortfolioEnum;
import com.bridafen.sf.interfaces.PortfolioSorting;
import com.bridafen.sf.listener.OnPopupListener;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructSearchScripReq;
import com.bridafen.sf.respstructure.StructSearchScripResp;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

public class CustomPopUpWindow_Sorting implements View.OnClickListener, OnPopupListener, ReqSent {

    /**
     * This is the id of the checked sort radio button. It is static, so it is shared across
     * instances; the group listener writes it and onClick reads it.
     */
    public static int selectedTab;
    /**
     * These are reassigned from the new popup view on every init call.
     */
    public static RadioButton avgcost, cmp, dailyGainLoss, dailyGainLossPer, investment, mktvalue, overalGainLoss,
            overalGainLossPer, quantity, scripname;
    private Button ok, cancel;
    private View parentView;
    private View popupView;
    private PopupWindow popupWindow;
    private Context context;
    private RadioGroup radiogrp;
    private TextView okay;
    private PortfolioSorting portfolioSorting;
    private OnPopupListener listener;
    private String className = this.getClass().getName();
    private String searchtxt;
    private String segment;
    private EditText search;
    private ListView searchlist;
    /**
     * Holds the typed text concatenated with the segment, and serves as the key into the response
     * cache.
     */
    private String searchStringKEY = "";
    /**
     * Created lazily on the first non-empty search result and reset to null by onPopupClose.
     */
    private CustomPopupWindowMW customPopupWindowMW;

    /**
     * Constructor for the sort flow. searchtxt and segment stay null, so openSearchWindow cannot
     * be used with this instance.
     */
    public CustomPopUpWindow_Sorting(Context context, View parentView, PortfolioSorting portfolioSorting) {
        this.context = context;
        this.portfolioSorting = portfolioSorting;
        this.parentView = parentView;
        this.listener = listener;
    }

    /**
     * Constructor for the search flow. portfolioSorting stays null, so this instance is only
     * suited to openSearchWindow.
     */
    public CustomPopUpWindow_Sorting(Context context, View parentView, String searchtxt, String segment) {
        this.context = context;
        this.parentView = parentView;
        this.searchtxt = searchtxt;
        this.segment = segment;
    }

    /**
     * Whatever is passed for anchor, height and width, the popup is full width and as tall as its
     * content.
     */
    public PopupWindow getPopupWindow(View popupView, View anchor, int height, int width) {
        PopupWindow mypopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mypopupWindow.setOutsideTouchable(false);
        return mypopupWindow;
    }

    public void openSortingWindow(View dialogLayout, int flagType) {
        try {
            popupView = getViewLayout(R.layout.sort_popup_window_new);
            popupWindow = getPopupWindow(popupView, parentView, -1, -2);
            // The inner catch logs failures while configuring and showing the popup. The outer
            // catch logs failures from inflation or popup creation.
            try {
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.update();
                // init must run before reloadSharedPref, which reads the radio button fields that
                // init assigns from the new view.
                init(flagType);
                reloadSharedPref();
                popupWindow.showAtLocation(parentView, android.view.Gravity.BOTTOM, -1, -2);
                // An alpha of 150 out of 255 leaves the foreground about 59% opaque; the dismiss
                // listener resets it to 0.
                MainActivity.layout_MainMenu.getForeground().setAlpha(150);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        MainActivity.layout_MainMenu.getForeground().setAlpha(0);
                    }
                });
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * If no value is saved, the default is the scripname id, so a first open checks scripname. If
     * the saved id matches none of the ten buttons, nothing is checked and selectedTab keeps that
     * id, which sends onClick to its final avgcost branch.
     */
    private void reloadSharedPref() {
        selectedTab = ObjectHolder.sharedPref.getValue(SharedPref.SORTKEY, scripname.getId());
        if (selectedTab == scripname.getId()) scripname.setChecked(true);
        else if (selectedTab == cmp.getId()) cmp.setChecked(true);
        else if (selectedTab == dailyGainLoss.getId()) dailyGainLoss.setChecked(true);
        else if (selectedTab == dailyGainLossPer.getId()) dailyGainLossPer.setChecked(true);
        else if (selectedTab == overalGainLoss.getId()) overalGainLoss.setChecked(true);
        else if (selectedTab == overalGainLossPer.getId()) overalGainLossPer.setChecked(true);
        else if (selectedTab == quantity.getId()) quantity.setChecked(true);
        else if (selectedTab == investment.getId()) investment.setChecked(true);
        else if (selectedTab == mktvalue.getId()) mktvalue.setChecked(true);
        else if (selectedTab == avgcost.getId()) avgcost.setChecked(true);
    }

    private void init(int flagType) {
        radiogrp = popupView.findViewById(R.id.radiogrp);
        radiogrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Keeps selectedTab in step with the group, so OK sorts by whatever is currently
            // checked.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedTab = checkedId;

            }
        });
        scripname = popupView.findViewById(R.id.scripname);
        // Every radio button also routes clicks here, but onClick only acts on ok_button.
        scripname.setOnClickListener(this);
        cmp = popupView.findViewById(R.id.cmp);
        cmp.setOnClickListener(this);
        dailyGainLoss = popupView.findViewById(R.id.dailyGainLoss);
        dailyGainLoss.setOnClickListener(this);
        dailyGainLossPer = popupView.findViewById(R.id.dailyGainLossPer);
        dailyGainLossPer.setOnClickListener(this);
        overalGainLoss = popupView.findViewById(R.id.overalGainLoss);
        overalGainLoss.setOnClickListener(this);
        overalGainLossPer = popupView.findViewById(R.id.overalGainLossPer);
        overalGainLossPer.setOnClickListener(this);
        quantity = popupView.findViewById(R.id.quantity);
        quantity.setOnClickListener(this);
        investment = popupView.findViewById(R.id.investment);
        investment.setOnClickListener(this);
        mktvalue = popupView.findViewById(R.id.mktvalue);
        mktvalue.setOnClickListener(this);
        avgcost = popupView.findViewById(R.id.avgcost);
        avgcost.setOnClickListener(this);
        okay = popupView.findViewById(R.id.ok_button);
        okay.setOnClickListener(this);
        // Mutual fund portfolios hide the average cost option.
        if (flagType == PortfolioEnum.MF.value) {
            avgcost.setVisibility(View.GONE);
        }

    }

    private View getViewLayout(int layoutName) {
        LayoutInflater layoutInflater = (LayoutInflater) GlobalClass.mainContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(layoutName, null);
    }

    @Override
    public void onClick(View view) {
        // Nine ids are compared in turn; any other value falls through to avgcost. The chosen
        // button itself is handed to the sorter.
        if (view.getId() == R.id.ok_button) {
            if (scripname.getId() == selectedTab) {
                portfolioSorting.sorting(true, scripname);

            } else if (cmp.getId() == selectedTab) {
                portfolioSorting.sorting(true, cmp);

            } else if (dailyGainLoss.getId() == selectedTab) {
                portfolioSorting.sorting(true, dailyGainLoss);

            } else if (dailyGainLossPer.getId() == selectedTab) {
                portfolioSorting.sorting(true, dailyGainLossPer);
            } else if (overalGainLoss.getId() == selectedTab) {
                portfolioSorting.sorting(true, overalGainLoss);

            } else if (overalGainLossPer.getId() == selectedTab) {
                portfolioSorting.sorting(true, overalGainLossPer);

            } else if (quantity.getId() == selectedTab) {
                portfolioSorting.sorting(true, quantity);

            } else if (investment.getId() == selectedTab) {
                portfolioSorting.sorting(true, investment);

            } else if (mktvalue.getId() == selectedTab) {
                portfolioSorting.sorting(true, mktvalue);

            } else {
                portfolioSorting.sorting(true, avgcost);
            }
            // The choice is saved before dismissing, so the next reloadSharedPref restores it.
            ObjectHolder.sharedPref.storeData(SharedPref.SORTKEY, selectedTab);
            popupWindow.dismiss();
        }
    }

    public void openSearchWindow(View dialogLayout) {
        try {
            popupView = getViewLayout(R.layout.searchscriplayout);
            popupWindow = getPopupWindow(popupView, parentView, -1, -2);
            try {
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.update();
                initSearch();
                // This runs after initSearch(), so the watcher fires. A preset text of 3 or more
                // characters starts a search at once.
                search.setText(searchtxt.trim());
                popupWindow.showAtLocation(parentView, android.view.Gravity.BOTTOM, -1, -2);
                MainActivity.layout_MainMenu.getForeground().setAlpha(150);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        MainActivity.layout_MainMenu.getForeground().setAlpha(0);
                    }
                });
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * Text of 1 or 2 characters does nothing; the list keeps its current state. Clearing the text
     * hides the list. At 3 or more characters the key is the raw text followed by the segment:
     * "abc" with segment "xy" gives "abcxy". The request itself sends the trimmed text, so "abc "
     * and "abc" have different cache keys but send the same search.
     */
    public void initSearch() {
        try {
            search = popupView.findViewById(R.id.search);
            searchlist = popupView.findViewById(R.id.searchScripListView);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (arg0.toString().length() > 2) {
                        try {
                            String segStr = segment;
                            searchStringKEY = arg0.toString() + segStr;
                            // The same key is written to AddScripScreen's static field, which is
                            // shared across screens.
                            AddScripScreen.searchStringKEY = arg0.toString() + segStr;

                            // Use the cached response when this search was already made
                            if (Variables.searchScripHM.containsKey(searchStringKEY)) {
                                byte[] data = Variables.searchScripHM.get(searchStringKEY);
                                populateSearchScripData(data);

                            } else {
                                // Exceptions from building or sending the request are caught and
                                // logged by the surrounding catch.
                                sendReqForSearch(search.getText().toString().trim());
                            }
                        } catch (Exception e) {
                            GlobalClass.onError(getClass().getName(), e);
                        }
                    } else if (arg0.toString().length() == 0) {
                        searchlist.setVisibility(View.GONE);
                    }
                }

            });
        } catch (Exception e) {
            GlobalClass.onError("Error in " + className, e);
        }
    }

    /**
     * Parses the response bytes. Zero records produces a toast and leaves the list unchanged.
     * Otherwise the list is shown and the data is passed to a CustomPopupWindowMW, created once
     * with this object as its close listener and then reopened and refilled on each later result.
     */
    public void populateSearchScripData(byte[] respArr) {
        try {
            StructSearchScripResp sSRsp = new StructSearchScripResp(respArr);
            if (sSRsp.noOfRecs.getValue() == 0) {
                GlobalClass.handleUiThread_Toast(GlobalClass.mainContext, "No Data Available");
            } else {
                String segment = this.segment;
                if (customPopupWindowMW == null) {
                    searchlist.setVisibility(View.VISIBLE);
                    customPopupWindowMW = GlobalClass.getPopupWindowObject(search, this, segment, searchlist, null);
                    customPopupWindowMW.openSearchScripWindow();
                    customPopupWindowMW.populateSearchScripData(respArr);
                } else {
                    searchlist.setVisibility(View.VISIBLE);
                    customPopupWindowMW.openSearchScripWindow();
                    customPopupWindowMW.populateSearchScripData(respArr);
                }
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in " + this.getClass().getName(), e);
        }
    }

    @Override
    public void onPopupClose(boolean isClosed) {
        search.setText("");
        customPopupWindowMW = null;
    }

    @Override
    public void reqSent(int socketconnect) {

    }

    /**
     * The segment is mapped to an exchange code by GlobalClass.exchange, and expiry, instrument
     * and expType are filled with fixed values. The request then runs on AsyncTask's thread pool
     * with this object as the ReqSent callback, which keeps the network send off the UI thread.
     */
    private void sendReqForSearch(String searchStr) throws Exception {
        StructSearchScripReq sSRq = new StructSearchScripReq();
        int searchSeg = GlobalClass.exchange(segment);
        sSRq.exchange.setValue(searchSeg);
        sSRq.searchText.setValue(searchStr);
        sSRq.expiry.setValue(0);
        sSRq.instrument.setValue(1);
        sSRq.expType.setValue(1);
        new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.SEARCH_SCRIP, sSRq.data.getByteArr(MsgConstant.SEARCH_SCRIP)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
