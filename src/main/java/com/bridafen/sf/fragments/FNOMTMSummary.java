/*
 * A screen that lists open derivative, currency and commodity positions with their net rate,
 * quantity, MTM and overall gain or loss. A request goes out through the shared request object.
 * The reply bytes come back through the static uiHandler and are parsed by FNOMTMDataFromJSON.
 * displayData then picks the list and totals for the selected tab and binds them to a fresh
 * CustomAdapter. Header clicks re-sort a copy of dataList, and tab clicks redisplay the already
 * parsed data without a new request. The list's scroll offset is saved into Variables before each
 * rebuild and restored after it.
 */
package com.bridafen.sf.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.FNOMTMDataFromJSON;
import com.bridafen.sf.JSONParser.FNOMTMRowDataFromJson;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.enums.Exch;
import com.bridafen.sf.enums.PortfolioEnum;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The fragment is both the click listener for headers, tabs and row cells and the FamilyClients
 * callback, so one instance serves all of these roles at once.
 */
public class FNOMTMSummary extends Fragment implements View.OnClickListener, FamilyClients {

    private View rootView;
    private TextView seriesNameLabel, expiryLabel, qtyLabel, dailyGainLossLabel, mtmLabel, overallLabel;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView totalEV, txtScripLable, txtTotalGainLoss, txtCpValue;
    private TextView derivativesTab, currencyTab;
    private String tag_sort = "";
    /**
     * Static, so the chosen tab outlives this fragment instance; initTabs reads it to highlight
     * the same tab when the view is recreated.
     */
    private static int selectedTab = PortfolioEnum.DERIVATIVES.value;
    private CustomAdapter customAdapter;
    /**
     * The rows the adapter shows. CustomAdapter reads this field directly, so replacing it only
     * takes effect once a new adapter is set.
     */
    private ArrayList<FNOMTMRowDataFromJson> dataList;
    private View cpValueLayout;
    /**
     * Static so code outside the fragment can post reply messages to the current instance;
     * onCreateView replaces it each time a view is built.
     */
    public static Handler uiHandler;
    /**
     * The parser for the current reply. It is set to null when a request is sent, so tab clicks
     * only redisplay once data has begun to arrive.
     */
    private FNOMTMDataFromJSON fnomtmDataFromJSON;

    private static final String ARG_PARAM1 = "section_number";
    private String mParam1;
    private String mParam2;


    public FNOMTMSummary() {
    }

    /**
     * Stores the section number in the arguments under "section_number"; the fragment is otherwise
     * built with its empty constructor.
     */
    public static FNOMTMSummary newInstance(int sectionNumber) {
        FNOMTMSummary fragment = new FNOMTMSummary();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fno_mtm_summary_new, container, false);
        init();
        // The spinner view is disabled while the screen is set up and enabled again with
        // setspinnerView just before returning.
        GlobalClass.disablespinnerView(true);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh simply re-sends the request; the spinner is stopped when the
                // reply arrives, in Uihandler.
                sendRequest();
            }
        });

        uiHandler = new Uihandler();
        ObjectHolder.familyClientsInterface = this;
        ObjectHolder.overrideFonts.overrideFonts(rootView);
        ObjectHolder.overrideFontsBold.overrideFonts(rootView.findViewById(R.id.headerLayout));
        ObjectHolder.overrideFonts.overrideFonts(rootView.findViewById(R.id.expiryDateLabel));
        ObjectHolder.overrideFontsBold.overrideFonts(rootView.findViewById(R.id.totalValueslayout));
        // Guest sessions keep their spinner as is; any other client name resets it with mode 2.
        if (!GlobalClass.getCNAME().contains("Guest")) {
            GlobalClass.resetSpinner(getContext(), 2);
        }
        GlobalClass.setspinnerView(true);
        return rootView;

    }

    /**
     * Clearing the parser makes processData build a new one from the first chunk of the next reply
     * instead of adding to old data.
     */
    private void sendRequest() {
        fnomtmDataFromJSON = null;
        ObjectHolder.createRequest.requestBasedOnClientCodeOnly(MsgConstant.FNO_MTM_DATA);
    }

    /**
     * Any failure while finding views is reported through GlobalClass.onError, and the fragment
     * then goes on with whichever fields were set.
     */
    private void init() {
        try {
            listView = (ListView) rootView.findViewById(R.id.listView);
            totalEV = (TextView) rootView.findViewById(R.id.totalEV);
            txtScripLable = (TextView) rootView.findViewById(R.id.scripLable);
            txtTotalGainLoss = (TextView) rootView.findViewById(R.id.totalGainLoss);
            initTabs();
            initialise();
        } catch (Exception e) {
            GlobalClass.onError("Error in Portfolio", e);
        }
    }

    private void initTabs() {
        derivativesTab = (TextView) rootView.findViewById(R.id.derivatives);
        currencyTab = (TextView) rootView.findViewById(R.id.currency);
        derivativesTab.setOnClickListener(this);
        currencyTab.setOnClickListener(this);
        // Any value other than the derivatives one highlights the currency tab, including the
        // commodities value.
        if (selectedTab == PortfolioEnum.DERIVATIVES.value) {
            setHeader(R.id.derivatives);
        } else {
            setHeader(R.id.currency);
        }
    }

    /**
     * Clears both tabs first so only the tab with the given id ends up underlined and bold; a
     * missing drawable or colour is reported rather than thrown.
     */
    private void setHeader(int id) {
        try {
            resetSelection();
            TextView textView = (TextView) rootView.findViewById(id);
            Resources res = GlobalClass.mainContext.getResources();
            textView.setBackground(res.getDrawable(R.drawable.bottom_blue_line));
            textView.setTextColor(res.getColor(R.color.Helptxtcolour));
            ObjectHolder.overrideFontsBold.overrideFonts(textView);
        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    private void resetSelection() {

        derivativesTab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        derivativesTab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        currencyTab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        currencyTab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        ObjectHolder.overrideFonts.overrideFonts(derivativesTab);
        ObjectHolder.overrideFonts.overrideFonts(currencyTab);
    }

    /**
     * Each header label sends its clicks to onClick, which sorts by that column.
     */
    private void initialise() {
        seriesNameLabel = (TextView) rootView.findViewById(R.id.seriesName);
        seriesNameLabel.setOnClickListener(this);
        expiryLabel = (TextView) rootView.findViewById(R.id.expiryDateLabel);
        expiryLabel.setOnClickListener(this);
        qtyLabel = (TextView) rootView.findViewById(R.id.qtyLabel);
        qtyLabel.setOnClickListener(this);

        dailyGainLossLabel = (TextView) rootView.findViewById(R.id.dailyGainLosslabel);
        dailyGainLossLabel.setOnClickListener(this);

        mtmLabel = (TextView) rootView.findViewById(R.id.mtmLabel);
        mtmLabel.setOnClickListener(this);

        overallLabel = (TextView) rootView.findViewById(R.id.overallLabel);
        overallLabel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The position is saved before any action so that refreshView and displayData can put the
        // list back where it was.
        setListScrollPosition();
        switch (v.getId()) {
            case R.id.seriesName:
                perform_sorting(v);
                break;
            case R.id.expiryDateLabel:
                perform_sorting(v);
                break;
            case R.id.qtyLabel:
                perform_sorting(v);
                break;
            case R.id.dailyGainLosslabel:
                perform_sorting(v);
                break;
            case R.id.mtmLabel:
                perform_sorting(v);
                break;
            case R.id.overallLabel:
                perform_sorting(v);
                break;
            case R.id.derivatives:
                selectedTab = PortfolioEnum.DERIVATIVES.value;
                setHeader(R.id.derivatives);
                if (fnomtmDataFromJSON != null)
                    displayData(fnomtmDataFromJSON);
                break;
            case R.id.currency:
                selectedTab = PortfolioEnum.CURRENCY.value;
                setHeader(R.id.currency);
                if (fnomtmDataFromJSON != null)
                    displayData(fnomtmDataFromJSON);
                break;
            // Tapping an overall cell sets flag 1, which getView turns into showing the MTM column
            // and hiding overall; tapping an MTM cell does the reverse. A tap therefore swaps to
            // the other column.
            case R.id.overall:
                Variables.showMtmOverAllFlag = 1;
                refreshView();
                break;
            case R.id.mtm:
                Variables.showMtmOverAllFlag = 2;
                refreshView();
                break;
            // Unlike the other tabs, this case calls displayData even when no data has been parsed
            // yet.
            case R.id.commodities:
                selectedTab = PortfolioEnum.COMMODITIES.value;
                setHeader(R.id.commodities);
                displayData(fnomtmDataFromJSON);
                break;
            default:
                break;
        }
    }

    /**
     * Records the first visible row and that row's pixel offset from the list's top padding. For
     * example, row 5 scrolled 20 pixels above a list with no padding is saved as index 5, top -20.
     */
    private void setListScrollPosition() {
        try {
            final int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // With no child views, as in an empty list, the offset is taken as 0.
            int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            Variables.FNOMTMScrollIndex = index;
            Variables.FNOMTMScrollTop = top;
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Sorts a copy of dataList by the column whose header text was clicked, then swaps the copy in
     * and rebuilds the adapter.
     */
    private void perform_sorting(View view) {
        try {
            // The header's visible text chooses the sort key, so the keys depend on the label
            // strings containing "Series", "Expiry", "Qty", "Net", "MTM" or "Over All". They are
            // tested in that order.
            final String tag = ((TextView) view).getText().toString();
            ArrayList<FNOMTMRowDataFromJson> tempModels = new ArrayList<FNOMTMRowDataFromJson>(dataList);
            Collections.sort(tempModels, new Comparator<FNOMTMRowDataFromJson>() {

                @Override
                public int compare(FNOMTMRowDataFromJson e1, FNOMTMRowDataFromJson e2) {
                    try {
                        if (tag.contains("Series")) {
                            return e1.getSeriesName().compareTo(e2.getSeriesName());
                        } else if (tag.contains("Expiry")) {
                            return e1.getExpiryDate().compareTo(e2.getExpiryDate());
                        } else if (tag.contains("Qty")) {
                            return e1.getQty() - e2.getQty();
                        } else if (tag.contains("Net")) {
                            // The difference is cut to an int, so rates closer than 1 compare as
                            // equal.
                            return (int) (e1.getNetTradeRate() - e2.getNetTradeRate());
                        } else if (tag.contains("MTM")) {
                            // Scaling by 100 before the cast keeps two decimal places; MTM 10.256
                            // against 10.25 gives 0.6, which becomes 0, so the two count as equal.
                            return (int) ((e1.getMtm() - e2.getMtm()) * 100);
                        } else if (tag.contains("Over All")) {
                            return (int) ((e1.getOverallGainLoss() - e2.getOverallGainLoss()) * 100);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Text matching no key, or a getter that throws, makes the pair compare equal,
                    // and the stable sort then keeps those rows in their original order.
                    return 0;
                }
            });

            // setSortingImage also writes tag_sort, which changes the check below. On a first
            // click, tag_sort becomes tag+"-", so the ascending result is reversed to descending
            // and tag_sort ends as tag+"+". On the next click on the same column, tag_sort is left
            // as tag+"+", the ascending order is kept and tag_sort becomes tag+"-". Clicks on a
            // column therefore alternate descending and ascending, starting with descending.
            setSortingImage(tag, view);

            // A second click on the same column reverses the order
            if (tag_sort.equalsIgnoreCase(tag + "-")) {
                // Swaps the outer pairs up to the middle; with 5 rows, pairs 0-4 and 1-3 are
                // swapped and row 2 stays put.
                for (int i = 0; i < tempModels.size() / 2; i++) {
                    FNOMTMRowDataFromJson t = tempModels.get(i);
                    tempModels.set(i, tempModels.get(tempModels.size() - 1 - i));
                    tempModels.set(tempModels.size() - 1 - i, t);
                }
                tag_sort = tag + "+";
            } else {
                tag_sort = tag + "-";
            }

            dataList = new ArrayList<FNOMTMRowDataFromJson>(tempModels);
            refreshAfterSorting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is needed because CustomAdapter reads dataList live and the field now points
     * to the sorted copy.
     */
    private void refreshAfterSorting() {
        try {
            customAdapter = new CustomAdapter(GlobalClass.mainContext, R.layout.fno_mtm_row);
            listView.setAdapter(customAdapter);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + this.getClass().getName(), e);
        }
    }

    /**
     * Clears the icon, background and colour from all six header labels, so only the clicked one
     * carries a sort arrow.
     */
    private void setSortingImage(String tag, View view) {
        ((TextView) rootView.findViewById(R.id.seriesName)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.expiryDateLabel)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.qtyLabel)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.dailyGainLosslabel)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.mtmLabel)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.overallLabel)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        ((TextView) rootView.findViewById(R.id.seriesName)).setBackgroundColor(0);
        ((TextView) rootView.findViewById(R.id.expiryDateLabel)).setBackgroundColor(0);
        ((TextView) rootView.findViewById(R.id.qtyLabel)).setBackgroundColor(0);
        ((TextView) rootView.findViewById(R.id.dailyGainLosslabel)).setBackgroundColor(0);
        ((TextView) rootView.findViewById(R.id.mtmLabel)).setBackgroundColor(0);
        ((TextView) rootView.findViewById(R.id.overallLabel)).setBackgroundColor(0);

        ((TextView) rootView.findViewById(R.id.seriesName)).setTextColor(getResources().getColor(R.color.txt_navyblue));
        ((TextView) rootView.findViewById(R.id.expiryDateLabel)).setTextColor(getResources().getColor(R.color.txt_navyblue));
        ((TextView) rootView.findViewById(R.id.qtyLabel)).setTextColor(getResources().getColor(R.color.txt_navyblue));
        ((TextView) rootView.findViewById(R.id.dailyGainLosslabel)).setTextColor(getResources().getColor(R.color.txt_navyblue));
        ((TextView) rootView.findViewById(R.id.mtmLabel)).setTextColor(getResources().getColor(R.color.txt_navyblue));
        ((TextView) rootView.findViewById(R.id.overallLabel)).setTextColor(getResources().getColor(R.color.txt_navyblue));

        // When the last click left this column at tag+"+", the up_down icon is shown and tag_sort
        // is left alone. Otherwise, for a different column or the reset state, tag_sort is set to
        // tag+"-" and the down_up icon is shown.
        if (tag_sort.equalsIgnoreCase(tag + "+")) {

            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_down, 0);
            ((TextView) view).setTextColor(getResources().getColor(R.color.txt_navyblue));
            ((TextView) view).setCompoundDrawablePadding(0);

        } else {
            tag_sort = tag + "-";

            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_up, 0);
            ((TextView) view).setTextColor(getResources().getColor(R.color.txt_navyblue));
            ((TextView) view).setCompoundDrawablePadding(0);

        }
    }

    /**
     * Called for each reply chunk. The first chunk both builds the parser and is then processed by
     * it. The list is shown and the progress dialog closed only once getDc() returns 1.
     */
    private void processData(byte[] orgData) {
        try {

            if (fnomtmDataFromJSON == null)
                fnomtmDataFromJSON = new FNOMTMDataFromJSON(orgData);

            fnomtmDataFromJSON.processData(orgData);
            if (fnomtmDataFromJSON.getDc() == 1) {
                displayData(fnomtmDataFromJSON);
                GlobalClass.closeProgressDialog();
            }

        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Takes the row list for the current tab from the parser and writes that tab's MTM total and
     * overall gain or loss into the footer, coloured by sign.
     */
    private void displayData(FNOMTMDataFromJSON fnomtmDataFromJSON) {
        dataList = fnomtmDataFromJSON.getList(selectedTab);
        if (selectedTab == PortfolioEnum.DERIVATIVES.value) {
            totalEV.setText(Formatter.formatterIndian.format(fnomtmDataFromJSON.getNetDerMtmVal()));
            txtTotalGainLoss.setText(Formatter.formatterIndian.format(fnomtmDataFromJSON.getNetDerOverallGainLoss()));
        }
        if (selectedTab == PortfolioEnum.COMMODITIES.value) {
            totalEV.setText(Formatter.formatterIndian.format(fnomtmDataFromJSON.getNetComMtmVal()));
            txtTotalGainLoss.setText(Formatter.formatterIndian.format(fnomtmDataFromJSON.getNetComOverallGainLoss()));
        }
        if (selectedTab == PortfolioEnum.CURRENCY.value) {
            totalEV.setText(Formatter.formatterIndian.format(fnomtmDataFromJSON.getNetCurMtmVal()));
            txtTotalGainLoss.setText(Formatter.formatterIndian.format(fnomtmDataFromJSON.getNetCurOverallGainLoss()));
        }

        GlobalClass.setPosNegativeColorwithValue(totalEV);
        GlobalClass.setPosNegativeColorwithValue(txtTotalGainLoss);

        // A null list leaves the old adapter in place, but the footer totals above are still
        // updated.
        if (dataList != null) {
            customAdapter = new CustomAdapter(GlobalClass.mainContext, R.layout.fno_mtm_row);
            listView.setAdapter(customAdapter);

            // Restores the scroll position saved by setListScrollPosition rather than jumping to
            // the end.
            scrollMyListViewToBottom();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is the top visible one, so
                // scrolling back up inside the list does not trigger a reload.
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Builds the selected scrip for the market depth screen; rows with scrip code 0 are
        // ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GlobalClass.selectedGSDetails = new GroupScripDetails();
                GlobalClass.selectedGSDetails.scripCode.setValue(dataList.get(i).getScripCode());
                if (GlobalClass.selectedGSDetails.scripCode.getValue() != 0) {
                    // The series name must contain a space and the symbol a '-', or the split
                    // index throws.
                    String cp = dataList.get(i).getSeriesName().split(" ")[1].trim();
                    String opt = getExchOption(dataList.get(i).getCpType(), dataList.get(i).getSymbol());
                    String symbol = dataList.get(i).getSymbol().split("-")[1].trim();
                    String expiry = dataList.get(i).getExpiryDate().trim();

                    // For a symbol "NSE-ABC" with cpType "CE", opt is "NO", giving "NO-ABC-"
                    // followed by the trimmed expiry text.
                    String name = opt + "-" + symbol + "-" + expiry;
                    GlobalClass.selectedGSDetails.scripName.setValue(name);
                    GlobalClass.displayView(PositionContraints.FNO_MARKET_DEPTH);
                    // Saving the position here lets the list come back to the same row when the
                    // user returns.
                    setListScrollPosition();
                }
            }
        });


    }

    @Override
    public void onClientSelectedListener(String clientCode) {
        try {
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds rows from the outer dataList. It passes no items to ArrayAdapter and overrides
     * getCount and getItem instead, so the count is always dataList.size().
     */
    public class CustomAdapter extends ArrayAdapter {
        private Context mContext;
        private final int resource;
        private int NO_POS = -1;
        private int selected_pos = NO_POS;
        /**
         * These hold the MTM and overall cells of the row bound most recently; hideShowMTMOverall
         * acts on them.
         */
        private TextView mtm;
        private TextView overall;

        public CustomAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        public void setSelectedPosition(int position) {
            selected_pos = position;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View view = v;
            try {

                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    view = inflater.inflate(resource, null);
                    // Only freshly inflated rows get the minimum height; recycled views already
                    // have it.
                    view.setMinimumHeight((int) getResources().getDimension(R.dimen.item_height));

                }

                TextView seriesName = (TextView) view.findViewById(R.id.seriesName);
                TextView expiryDate = (TextView) view.findViewById(R.id.expiryDate);
                TextView ntr = (TextView) view.findViewById(R.id.ntr);
                TextView qty = (TextView) view.findViewById(R.id.qty);
                mtm = (TextView) view.findViewById(R.id.mtm);
                overall = (TextView) view.findViewById(R.id.overall);

                seriesName.setText(dataList.get(position).getSeriesName());
                expiryDate.setText(dataList.get(position).getExpiryDate());
                ntr.setText(Formatter.formatterIndian.format(dataList.get(position).getNetTradeRate()));
                qty.setText(dataList.get(position).getQty() + "");
                mtm.setText(Formatter.roundFormatterIndian.format(dataList.get(position).getMtm()));
                overall.setText(Formatter.roundFormatterIndian.format(dataList.get(position).getOverallGainLoss()));

                // Hides the MTM cell and header for rows whose showMTM is 0, but the flag check
                // just below runs afterwards and resets both columns' visibility.
                if (dataList.get(position).getShowMTM() == 0) {
                    mtm.setVisibility(View.GONE);
                    mtmLabel.setVisibility(View.GONE);
                } else {
                    mtm.setVisibility(View.VISIBLE);
                    mtmLabel.setVisibility(View.VISIBLE);
                }

                // Flag 1 shows MTM and hides overall; any other value, including 2, shows overall
                // and hides MTM. The shared header labels are changed along with the cells.
                if (Variables.showMtmOverAllFlag == 1) {
                    hideShowMTMOverall(View.VISIBLE,View.GONE) ;
                } else {
                    hideShowMTMOverall(View.GONE,View.VISIBLE) ;
                }

                // Cell taps go to the fragment's onClick, which swaps the visible column through
                // the R.id.overall and R.id.mtm cases.
                overall.setOnClickListener(FNOMTMSummary.this);
                mtm.setOnClickListener(FNOMTMSummary.this);

                GlobalClass.setPosNegativeColor(qty);
                // Even positions are light grey and odd ones white, giving alternating bands.
                if (position % 2 == 0) {
                    view.setBackgroundColor(getResources().getColor(R.color.light_gray));
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }

                ObjectHolder.overrideFonts.overrideFonts(view);
                ObjectHolder.overrideFontsBold.overrideFonts(seriesName);
            } catch (Exception e) {
                GlobalClass.onError("Error ", e);
            }
            return view;
        }

        /**
         * Applies the same visibility to a cell and its header label, so the header follows
         * whichever column the rows show.
         */
        private void hideShowMTMOverall(int mtmVisibility, int overallVisibility) {
            mtm.setVisibility(mtmVisibility);
            mtmLabel.setVisibility(mtmVisibility);
            overall.setVisibility(overallVisibility);
            overallLabel.setVisibility(overallVisibility);
        }
    }

    /**
     * Runs on the thread that created it in onCreateView and reads "msgCode" and "orgData" from
     * the message bundle. Only FNO_MTM_DATA replies are handled; the refresh spinner is stopped
     * before the bytes are parsed.
     */
    class Uihandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int msgCode = bundle.getInt("msgCode");
                    byte[] orgData = bundle.getByteArray("orgData");
                    if (msgCode == MsgConstant.FNO_MTM_DATA) {
                        dismissSwipeRefresh(false);
                        processData(orgData);

                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                GlobalClass.onError("Error in Portfolio", e);
            }
        }

    }

    /**
     * Posted so it runs after the new adapter has laid out its rows. The saved index and offset
     * are then cleared to 0, so a later rebuild without a new save starts at the top.
     */
    public void scrollMyListViewToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(Variables.FNOMTMScrollIndex, Variables.FNOMTMScrollTop);
                Variables.FNOMTMScrollIndex = 0;
                Variables.FNOMTMScrollTop = 0;
            }
        });
    }

    /**
     * Rebuilds the rows so getView applies the current showMtmOverAllFlag; nothing happens before
     * data has been shown.
     */
    private void refreshView() {
        if (dataList != null) {
            customAdapter = new CustomAdapter(GlobalClass.mainContext, R.layout.fno_mtm_row);
            listView.setAdapter(customAdapter);
            scrollMyListViewToBottom();
        }
    }

    private void dismissSwipeRefresh(boolean flag) {
        refreshLayout.setRefreshing(flag);
    }

    /**
     * Maps a position to an exchange prefix and sets the global segment. "XX" or "Null" cpType
     * means futures ("F"), anything else options ("O"). MCX gives "M" and NCDEX gives "N", both
     * commodities with no option letter. NSE gives "N" plus the letter, such as "NF", under
     * derivatives.
     */
    private String getExchOption(String cpType, String symbol) {
        String exchOption;
        String exch;
        String option = "";
        try {
            if (cpType.equalsIgnoreCase("XX") || cpType.equalsIgnoreCase("Null")) {
                option = "F"; // for futures
            } else {
                option = "O"; // for options
            }

            if (symbol.split("-")[0].equalsIgnoreCase("MCX")) {
                exch = "M";
                exchOption = exch;
                GlobalClass.selectedSegment = Exch.COMMODITIES.name;
            } else if (symbol.split("-")[0].equalsIgnoreCase("NCDEX")) {
                exch = "N";
                exchOption = exch;
                GlobalClass.selectedSegment = Exch.COMMODITIES.name;
            } else if (symbol.split("-")[0].equalsIgnoreCase("NSE")) {
                exch = "N";
                exchOption = exch + option;
                GlobalClass.selectedSegment = Exch.DERIVATIVES.name;
            } else {
                exchOption = "";
            }
        } catch (Exception e) {
            exchOption = "";
            GlobalClass.onError("Error in FNOMTMSummary ", e);
        }
        return exchOption;
    }
}
