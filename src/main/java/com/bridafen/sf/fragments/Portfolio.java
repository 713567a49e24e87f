/*
 * Shows the selected client's or a whole family's holdings in three tabs (stocks, mutual funds and
 * bonds), each with totals and a sortable row list; the family view adds a pie chart of each
 * client's share of the investment. sendRequest queues the tab and sends a PORTFOLIO_DATA request
 * on a thread pool. Uihandler, published through the static uiHandler field, feeds each message
 * into a PortFolioDataFromJSON parser; a complete reply is cached in portFolioDataMap under client
 * plus tab, and is shown only if its tab is still selected. Tab clicks read that cache first
 * through initRequest and fetch only on a miss, while pull-to-refresh and a family-spinner change
 * always fetch. Sorting orders a copy of dataList by the column named in a header's text and
 * stores the direction per tab in SharedPref, so displayData reapplies it through initialSort. A
 * PDF export chains three requests (stocks, then funds, then bonds) and builds the document from
 * the three flattened tables once the bonds reply arrives.
 */
package com.bridafen.sf.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.razerdp.widget.animatedpieview.AnimatedPieView;
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig;
import com.razerdp.widget.animatedpieview.data.SimplePieInfo;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.PortFolioDataFromJSON;
import com.bridafen.sf.JSONParser.PortfolioRowDataFromJson;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.MarketWatch.SortParams;
import com.bridafen.sf.R;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.ValueConversion;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.customview.MovableFloatingActionButton;
import com.bridafen.sf.enums.PortfolioEnum;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.interfaces.PortfolioSorting;
import com.bridafen.sf.listener.OnPopupListener;
import com.bridafen.sf.pdf.ExportToPDF;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.OnDragTouchListener;
import com.bridafen.sf.www.SharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own listener for tab and header clicks, the family-spinner callback
 * (onClientSelectedListener), the sort popup (sorting, onPopupClose) and touch on the floating
 * button; the drag and request-sent callbacks are left empty. Most state lives in instance fields
 * that the inner adapters and Uihandler read directly, so those inner classes always see the
 * fragment's current dataList, selectedTab and header visibility.
 */
public class Portfolio extends Fragment implements FamilyClients, View.OnClickListener, ReqSent, OnDragTouchListener.OnDragActionListener, OnPopupListener, PortfolioSorting, View.OnTouchListener {
    /**
     * Replaced with a new Uihandler on every onCreateView, so messages sent to it reach the
     * fragment instance whose view was created last.
     */
    public static Handler uiHandler;
    private static final String ARG_PARAM1 = "section_number";
    /**
     * Static, so it outlives a single fragment instance: a newly created view reopens on the last
     * tab chosen, because initTabs highlights from this value and getPrefKey and getSortPrefKey
     * build their keys from it.
     */
    private static int selectedTab = PortfolioEnum.STOCKS.value;
    /**
     * Overwritten on every row bind in both adapters with the SharedPref.SORTKEY value, falling
     * back to the scrip-name view id.
     */
    private static int savedSortKey = 0;
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult;
     * both must agree for the export to resume after the permission prompt.
     */
    private final int REQUEST_PERMISSION;
    private ListView piechartlist;
    private TextView txtCpValue, txtTotalGL, txtTotalGLper, txtOverallGL, click, txtOverallGLper, txtMktRateLabel, txtScripLable, txtDailyGainLosslabel;
    private TextView txtOverallGainLosslabel, titleText, mfTab, bondsTab, overalGLall;
    private RecyclerView listView;
    public LinearLayout headerLayout;
    private LinearLayout totalValueslayout, ll3, ll2;
    private RelativeLayout portfolio;
    private CustomAdapter customAdapter;
    private InvestmentAdapter investAdapter;
    private View rootView, cpValueLayout;
    private TextView stocksTab;
    private TextView totalValueLabel, totalValueLabelall;
    private TextView totalGLall, cpValueall, txtTotalGLLabel, txtOverallGLLabel, txtQtylabel, txtinvestlabel, txtmktvallabel, txtAvgCostLable;
    private AnimatedPieView animatedPieView;
    private LinearLayout ll1, ll4;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows currently shown. displayData sets it to the parser's list and perform_sorting swaps in
     * a sorted copy; both adapters index into it directly, so it must be replaced before the
     * adapter is refreshed.
     */
    private ArrayList<PortfolioRowDataFromJson> dataList;
    /**
     * Parser for the latest reply. sendRequest sets it to null so that Uihandler builds a fresh
     * parser from the next message instead of adding to the previous reply.
     */
    private PortFolioDataFromJSON portFolioDataFromJSON;
    /**
     * Cache of reply arrays keyed by PORTFOLIO_DATA + client code + tab value. A key holding an
     * empty list means the server answered with no rows, while a missing key makes initRequest
     * fetch.
     */
    private HashMap<String, ArrayList> portFolioDataMap;
    /**
     * FIFO of the tab value of each request sent, in sending order; Uihandler removes the head for
     * each complete reply to learn which tab that reply belongs to.
     */
    private ArrayList<Integer> requestedTabs = new ArrayList<Integer>();
    GestureDetector gestureDetector;
    /**
     * Last sort state, as column text plus "+" or "-". perform_sorting compares it with text + "-"
     * to decide the direction, and initialSort and setSortingImage rewrite it.
     */
    private String tag_sort = "";
    /**
     * Header labels for the current tab, set by setHeader. The comparator in perform_sorting
     * matches the column text against them, so they must be set before sorting.
     */
    private String nameLabel = "";
    private String rateLabel = "";
    private String clientCode = "";
    private MovableFloatingActionButton floatbtn;
    /**
     * First-call counters for setDefaultDescending, one per sortable column; each starts at 1 and
     * is incremented on every matching call.
     */
    private int countCMP = 1, countDglper = 1, countDgl = 1, countOglper = 1, countOgl = 1, countQty = 1, countInvest = 1, countrMktVal = 1;
    /**
     * Export state: while isExporttoPDF is true, Uihandler routes complete replies into
     * stocksdata, mfdata or bondsdata according to pdfdatatag, instead of caching and showing
     * them.
     */
    public boolean isExporttoPDF = false;
    public int pdfdatatag = PortfolioEnum.STOCKS.value;
    /**
     * Code passed by the last onClientSelectedListener call, handed to ExportToPDF together with
     * the three tables.
     */
    public String portfolioclientcode;
    public ArrayList<String> stocksdata;
    public ArrayList<String> mfdata;
    public ArrayList<String> bondsdata;
    /**
     * Display size captured in onCreateView; onTouch clamps raw touch coordinates to it.
     */
    private int windowwidth;
    private int windowheight;

    /**
     * Sets the permission request code. Fragments also need a public no-argument constructor so
     * the framework can recreate them.
     */
    public Portfolio() {
        REQUEST_PERMISSION = 101;
    }

    /**
     * Returns a fragment with the section number stored in its arguments under "section_number".
     */
    public static Portfolio newInstance(int sectionNumber) {
        Portfolio fragment = new Portfolio();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout and wires refresh, the floating button and the gesture detector. It then
     * creates the reply handler, registers as the family-client listener, looks up all views
     * through init and applies fonts. No data request is sent here; data is fetched when a tab is
     * clicked, the list is pulled to refresh or a client is chosen. Any exception is logged and
     * the partly wired view is still returned.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_portfolio_new, container, false);
        new MainActivity();
        try {
            // The family spinner is reset only when GlobalClass.getCNAME() does not contain
            // "Guest".
            if (!GlobalClass.getCNAME().contains("Guest"))
                GlobalClass.resetSpinner(getContext(), 9);
            GlobalClass.setspinnerView(true);
            // Starting client code from SharedPref. It forms part of every cache key, and
            // onClientSelectedListener changes it later.
            clientCode = ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "");
            ll2 = rootView.findViewById(R.id.ll2);
            ll3 = rootView.findViewById(R.id.ll3);
            ll4 = rootView.findViewById(R.id.ll4);
            floatbtn = rootView.findViewById(R.id.floatBtn);
            portfolio = rootView.findViewById(R.id.portfolioView);
            refreshLayout = rootView.findViewById(R.id.swipeRefresh);
            // Pull-to-refresh always goes to the server for the selected tab. It clears the export
            // flag so the reply is cached and shown rather than fed into a PDF; Uihandler stops
            // the refresh indicator when the reply comes.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isExporttoPDF = false;
                    sendRequest(true, selectedTab);
                }
            });
            floatbtn.setOnClickListener(this);
            gestureDetector = new GestureDetector(GlobalClass.mainContext, new SingleTapConfirm());
            portFolioDataMap = new HashMap<>();
            // Created before init, so the handler exists as soon as any request can be sent.
            uiHandler = new Uihandler();
            // Registers this instance so that a family-spinner selection calls
            // onClientSelectedListener.
            ObjectHolder.familyClientsInterface = this;
            init();
            GlobalClass.disablespinnerView(true);
            ObjectHolder.overrideFonts.overrideFonts(rootView);
            // These bold overrides have to come after init(), which assigns cpValueLayout and the
            // label fields; before it they are null.
            ObjectHolder.overrideFontsBold.overrideFonts(cpValueLayout);
            ObjectHolder.overrideFontsBold.overrideFonts(txtTotalGLLabel);
            ObjectHolder.overrideFontsBold.overrideFonts(txtTotalGL);
            ObjectHolder.overrideFontsBold.overrideFonts(txtTotalGLper);
            ObjectHolder.overrideFontsBold.overrideFonts(txtOverallGLLabel);
            ObjectHolder.overrideFontsBold.overrideFonts(txtOverallGL);
            ObjectHolder.overrideFontsBold.overrideFonts(txtOverallGLper);
            ObjectHolder.overrideFonts.overrideFonts(txtMktRateLabel);

            // Window width and height from the main activity's default display, used only to clamp
            // drag positions in onTouch.
            windowwidth = ((Activity) GlobalClass.mainContext).getWindowManager().getDefaultDisplay().getWidth();
            windowheight = ((Activity) GlobalClass.mainContext).getWindowManager().getDefaultDisplay().getHeight();
        } catch (Exception e) {
            GlobalClass.onError("Error in Portfolio", e);
        }
        return rootView;
    }

    /**
     * Returns an empty TextView of the given pixel height, for use as spacer content.
     */
    private View getFooter(int height) {
        TextView view = new TextView(getContext());
        view.setHeight(height);
        return view;

    }

    /**
     * Page scroll container; setListScrollPosition saves its vertical offset into
     * Variables.scrollY.
     */
    public NestedScrollView scrollview;


    /**
     * Finds every view once and sets up the RecyclerView with an adapter that reads dataList. It
     * then arms the first-visit flags before highlighting the current tab. Errors are logged and
     * leave later fields unassigned.
     */
    private void init() {
        try {
            scrollview = rootView.findViewById(R.id.scrollview);
            click = rootView.findViewById(R.id.click);
            click.setOnClickListener(this);
            listView = rootView.findViewById(R.id.listView);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // No item animator, so notifyDataSetChanged after a sort or column change redraws rows
            // at once, without change animations.
            listView.setItemAnimator(null);
            listView.setAdapter(new MyItemRecyclerViewAdapter());
            // Nested scrolling is off so the outer NestedScrollView scrolls the list together with
            // the header and totals.
            listView.setNestedScrollingEnabled(false);
            cpValueLayout = rootView.findViewById(R.id.cpValueLayout);
            txtCpValue = rootView.findViewById(R.id.cpValue);
            txtTotalGL = rootView.findViewById(R.id.totalGL);
            txtTotalGLper = rootView.findViewById(R.id.totalGLper);
            txtTotalGLLabel = rootView.findViewById(R.id.totalGLLabel);
            txtOverallGL = rootView.findViewById(R.id.overalGL);
            txtOverallGLper = rootView.findViewById(R.id.overalGLper);
            txtOverallGLLabel = rootView.findViewById(R.id.overalGLLabel);
            txtScripLable = rootView.findViewById(R.id.scripLable);
            txtMktRateLabel = rootView.findViewById(R.id.mktRateLabel);
            txtDailyGainLosslabel = rootView.findViewById(R.id.dailyGainLosslabel);
            txtOverallGainLosslabel = rootView.findViewById(R.id.overallGainLosslabel);
            txtQtylabel = rootView.findViewById(R.id.qtylabel);
            txtinvestlabel = rootView.findViewById(R.id.investlabel);
            txtmktvallabel = rootView.findViewById(R.id.mktvaluelabel);
            txtAvgCostLable = rootView.findViewById(R.id.Avgcost);

            totalValueLabel = rootView.findViewById(R.id.totalValueLabel);
            totalValueslayout = rootView.findViewById(R.id.totalValueslayout);
            totalValueLabelall = rootView.findViewById(R.id.totalValueLabelall);
            animatedPieView = rootView.findViewById(R.id.animatedPieView);
            piechartlist = rootView.findViewById(R.id.piechartlist);

            totalGLall = rootView.findViewById(R.id.totalGLall);
            overalGLall = rootView.findViewById(R.id.overalGLall);
            cpValueall = rootView.findViewById(R.id.cpValueall);
            titleText = rootView.findViewById(R.id.titleText);
            // Each tab's flag starts true so that its first click shows the progress dialog. The
            // tab click then sets it false, so later tab-click fetches for that tab run without a
            // dialog.
            Variables.sendPortfolioReq = true;
            Variables.sendPortfolio_BONDS_Req = true;
            Variables.sendPortfolio_MF_Req = true;
            // Must run after the label lookups above, because setHeader writes totalValueLabel,
            // totalValueLabelall, txtScripLable and txtMktRateLabel.
            initTabs();
            initOnClick();
        } catch (Exception e) {
            GlobalClass.onError("Error in Portfolio", e);
        }

    }

    /**
     * Attaches the tab click handlers and highlights the tab held in the static selectedTab. It
     * sends no request, so the list stays empty until a tab is clicked or data arrives.
     */
    private void initTabs() {
        stocksTab = rootView.findViewById(R.id.stock);
        mfTab = rootView.findViewById(R.id.mf);
        bondsTab = rootView.findViewById(R.id.bonds);
        stocksTab.setOnClickListener(this);
        mfTab.setOnClickListener(this);
        bondsTab.setOnClickListener(this);
        if (selectedTab == PortfolioEnum.STOCKS.value)
            setHeader(R.id.stock);
        else if (selectedTab == PortfolioEnum.MF.value)
            setHeader(R.id.mf);
        else
            setHeader(R.id.bonds);
    }

    // Try to get the data from the hashmap
    private void initRequest(boolean isRequestShow) {
        // Cache first. A missing entry means this client and tab were never fetched, so a request
        // goes out, with a dialog only if isRequestShow. A non-empty entry is rebuilt into a
        // parser and shown through displayData, which also reapplies the saved sort. An empty
        // entry means the server returned no rows: current value and daily gain/loss show 0,
        // setTotalValue fills the rest from the empty parser, and the list is cleared, skipping
        // the sort and the family pie chart.
        ArrayList data = portFolioDataMap.get(getPrefKey());
        if (data == null) {
            isExporttoPDF = false;
            sendRequest(isRequestShow, selectedTab);
        } else {
            if (data.size() > 0) {
                portFolioDataFromJSON = new PortFolioDataFromJSON(data);
                displayData(portFolioDataFromJSON);
            } else {
                txtCpValue.setText(Formatter.formatterIndian.format(0L));
                txtTotalGL.setText(Formatter.formatterIndian.format(0L));
                portFolioDataFromJSON = new PortFolioDataFromJSON(data);
                this.dataList = portFolioDataFromJSON.getList();
                setTotalValue();
                ((MyItemRecyclerViewAdapter) listView.getAdapter()).refreshAdapter();
            }
        }
    }

    /**
     * Cache key for the current client and tab, e.g. PORTFOLIO_DATA + "all" + the MF value for the
     * family view of mutual funds; each client code and tab pair gets its own entry.
     */
    private String getPrefKey() {
        return SharedPref.PORTFOLIO_DATA + clientCode + selectedTab;
    }

    /**
     * The sort key depends only on the tab, so a sort chosen for stocks applies to every client's
     * stocks.
     */
    private String getSortPrefKey() {
        return SharedPref.PORTFOLIOSORT + selectedTab;
    }

    /**
     * Registers the header labels for column cycling and stores each label's current text as its
     * tag.
     */
    private void initOnClick() {
        try {
            click.setOnClickListener(this);
            txtDailyGainLosslabel.setOnClickListener(this);
            txtDailyGainLosslabel.setTag(txtDailyGainLosslabel.getText().toString());
            txtOverallGainLosslabel.setOnClickListener(this);
            txtOverallGainLosslabel.setTag(txtDailyGainLosslabel.getText().toString());
            txtQtylabel.setOnClickListener(this);
            txtQtylabel.setTag(txtQtylabel.getText().toString());
            txtinvestlabel.setOnClickListener(this);
            txtinvestlabel.setTag(txtinvestlabel.getText().toString());
            txtmktvallabel.setOnClickListener(this);
            txtmktvallabel.setTag(txtmktvallabel.getText().toString());
            txtAvgCostLable.setOnClickListener(this);
            txtAvgCostLable.setTag(txtAvgCostLable.getText().toString());
        } catch (Exception e) {
            GlobalClass.onError("Error in Portfolio", e);
        }
    }

    //Single click Listener
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        // Dispatches every click the fragment listens to, after first saving the current page
        // offset, whichever view was clicked. Tab clicks switch selectedTab and show cached or
        // fetched data. Header clicks change which column is visible and call displayData, which
        // rebinds the rows and reapplies the saved sort. The click view starts a PDF export, and
        // the floating button opens the sort popup.
        setListScrollPosition(Variables.scrollX);
        switch (view.getId()) {
            // Export always starts with stocks, whatever tab is showing; Uihandler then requests
            // funds and bonds in turn. From Android M the three runtime permissions must be
            // granted first, otherwise they are requested and onRequestPermissionsResult restarts
            // the export; below M they are granted at install.
            case R.id.click:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            isExporttoPDF = true;
                            pdfdatatag = PortfolioEnum.STOCKS.value;
                            sendRequest(true, PortfolioEnum.STOCKS.value);
                        } else
                            requestPermission();
                    } else {
                        isExporttoPDF = true;
                        pdfdatatag = PortfolioEnum.STOCKS.value;
                        sendRequest(true, PortfolioEnum.STOCKS.value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.floatBtn:
                // Opens the sort popup for the current tab; the popup reports back through sorting
                // and onPopupClose.
                GlobalClass.getPopupWindowObject(portfolio, this, this).openSortingWindow(rootView, selectedTab);
                break;
            // initRequest receives the first-visit flag, so only the first visit to a tab shows a
            // progress dialog; the flag is cleared after the call.
            case R.id.stock:
                titleText.setText("Equity across Family");
                selectedTab = PortfolioEnum.STOCKS.value;
                setHeader(R.id.stock);
                initRequest(Variables.sendPortfolioReq);
                Variables.sendPortfolioReq = false;
                break;

            case R.id.mf:
                titleText.setText("Mutual Funds across Family");
                // Mutual-fund rows have no average-cost cell, so if that column is showing, the
                // quantity column takes its place before the tab switches.
                if (txtAvgCostLable.getVisibility() == View.VISIBLE) {
                    txtAvgCostLable.setVisibility(View.GONE);
                    txtQtylabel.setVisibility(View.VISIBLE);
                }
                selectedTab = PortfolioEnum.MF.value;
                setHeader(R.id.mf);
                initRequest(Variables.sendPortfolio_MF_Req);
                Variables.sendPortfolio_MF_Req = false;
                break;
            case R.id.bonds:
                titleText.setText("Bonds across Family");
                selectedTab = PortfolioEnum.BONDS.value;
                setHeader(R.id.bonds);
                initRequest(Variables.sendPortfolio_BONDS_Req);
                Variables.sendPortfolio_BONDS_Req = false;
                break;

            // Header columns cycle on click. For stocks and bonds the order is quantity,
            // investment, market value, average cost and back to quantity; for mutual funds the
            // average-cost step is skipped, so market value leads back to quantity. Only the
            // header visibility changes here; rows follow it when displayData rebinds them.
            case R.id.qtylabel:
                if (selectedTab == PortfolioEnum.MF.value) {
                    txtQtylabel.setVisibility(View.GONE);
                    txtinvestlabel.setVisibility(View.VISIBLE);
                    txtmktvallabel.setVisibility(View.GONE);
                } else {
                    txtQtylabel.setVisibility(View.GONE);
                    txtinvestlabel.setVisibility(View.VISIBLE);
                    txtmktvallabel.setVisibility(View.GONE);
                    txtAvgCostLable.setVisibility(View.GONE);
                }
                displayData(portFolioDataFromJSON);
                break;

            case R.id.investlabel:
                if (selectedTab == PortfolioEnum.MF.value) {
                    txtQtylabel.setVisibility(View.GONE);
                    txtinvestlabel.setVisibility(View.GONE);
                    txtmktvallabel.setVisibility(View.VISIBLE);
                } else {
                    txtQtylabel.setVisibility(View.GONE);
                    txtinvestlabel.setVisibility(View.GONE);
                    txtmktvallabel.setVisibility(View.VISIBLE);
                    txtAvgCostLable.setVisibility(View.GONE);
                }
                displayData(portFolioDataFromJSON);
                break;

            case R.id.mktvaluelabel:
                if (selectedTab == PortfolioEnum.MF.value) {
                    txtQtylabel.setVisibility(View.VISIBLE);
                    txtinvestlabel.setVisibility(View.GONE);
                    txtmktvallabel.setVisibility(View.GONE);
                } else {
                    txtQtylabel.setVisibility(View.GONE);
                    txtinvestlabel.setVisibility(View.GONE);
                    txtmktvallabel.setVisibility(View.GONE);
                    txtAvgCostLable.setVisibility(View.VISIBLE);
                }
                displayData(portFolioDataFromJSON);
                break;

            // On the mutual-fund tab average cost is never shown, so its click only redisplays.
            case R.id.Avgcost:
                if (selectedTab != PortfolioEnum.MF.value) {
                    txtQtylabel.setVisibility(View.VISIBLE);
                    txtinvestlabel.setVisibility(View.GONE);
                    txtmktvallabel.setVisibility(View.GONE);
                    txtAvgCostLable.setVisibility(View.GONE);
                }
                displayData(portFolioDataFromJSON);
                break;

            // Daily and unrealised gain/loss share one column; a click on either label shows the
            // other and rebinds the rows.
            case R.id.dailyGainLosslabel:
                txtDailyGainLosslabel.setVisibility(View.GONE);
                txtOverallGainLosslabel.setVisibility(View.VISIBLE);
                displayData(portFolioDataFromJSON);
                break;

            case R.id.overallGainLosslabel:
                txtDailyGainLosslabel.setVisibility(View.VISIBLE);
                txtOverallGainLosslabel.setVisibility(View.GONE);
                displayData(portFolioDataFromJSON);
                break;
        }
    }

    /**
     * True only if the phone-state, write-storage and read-storage permissions are all granted;
     * the first one found missing returns false.
     */
    private boolean checkPermission() {
        int result_PhoneState = ContextCompat.checkSelfPermission(GlobalClass.mainContext, Manifest.permission.READ_PHONE_STATE);
        int write_Storage = ContextCompat.checkSelfPermission(GlobalClass.mainContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_Storage = ContextCompat.checkSelfPermission(GlobalClass.mainContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result_PhoneState != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (write_Storage != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (read_Storage != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks, in one prompt and with REQUEST_PERMISSION, for the same three permissions
     * checkPermission reads.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    /**
     * The export starts only once all three permissions are granted, as checkPermission reads them. The
     * rationale dialog is shown only when all three permissions ask for a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults means the prompt was interrupted, so nothing happens.
        // checkPermission reads the actual grant state rather than grantResults, so permissions
        // granted earlier count as well.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
            boolean phone = checkPermission();
            if (phone) {
                isExporttoPDF = true;
                pdfdatatag = PortfolioEnum.STOCKS.value;
                sendRequest(true, PortfolioEnum.STOCKS.value);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                            showMessageOKCancel("You need to allow access the permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission();
                                }
                            });
                    }
                }
            }
        }
    }

    /**
     * Cancel has no listener and just closes the dialog; only OK runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(GlobalClass.mainContext).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * set the Y axis and X Axis value of the list view
     */
    private void setListScrollPosition(int scrollX) {
        // Saves the given row index and the page's vertical offset into static Variables fields,
        // so they survive leaving for the market depth screen; scrollMyListViewToBottom reads
        // scrollX and clears both. onClick passes Variables.scrollX itself, so there only scrollY
        // changes.
        try {
            Variables.scrollX = scrollX;
            Variables.scrollY = scrollview.getScrollY();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    //Display the data for Portfolio
    private void displayData(PortFolioDataFromJSON portFolio) {
        // Shows one parsed reply. It takes the reply's row list, writes current value and daily
        // gain/loss, and fills the percentage and unrealised totals through setTotalValue. It then
        // refreshes the rows, restores the saved scroll and reapplies the saved sort. For the
        // family view it also works out each client's share of the total investment for the pie
        // chart and legend. Any failure is logged and leaves the screen as far as it got.
        try {
            dataList = portFolio.getList();
            txtCpValue.setText(Formatter.formatterIndian.format(portFolio.getCurrentPortfolioValue()));
            txtTotalGL.setText(Formatter.formatterIndian.format(portFolio.getTotalGainLoss()));
            // setTotalValue reads the portFolioDataFromJSON field, not the argument; every caller
            // passes that field, so both are the same object.
            setTotalValue();

            if (dataList != null) {
                ((MyItemRecyclerViewAdapter) listView.getAdapter()).refreshAdapter();
                scrollMyListViewToBottom();
            }
            // Sorting runs after the first refresh and refreshes again with the sorted copy, so
            // the saved order is what stays on screen.
            initialSort();

            // Family view only. Investment values and client codes arrive as two comma-separated
            // strings whose positions match.
            if (clientCode.equalsIgnoreCase("all")) {
                String[] allclientgroupinvestmentval = portFolio.getInvestmentval().split(",");
                String[] allclientgroupclientcode = portFolio.getClientcodeinvest().split(",");
                HashMap<String, Double> datahmap = new HashMap<String, Double>();


                // Empty values are skipped in the total. Example: values "300,100" with codes
                // "C1,C2" give a total of 400, so C1 gets 300 / 400 * 100 = 75.0 and C2 gets 25.0.
                // A total of 0 gives NaN or Infinity under double division.
                Double totalInvestment = 0.0;
                for (int i = 0; i < allclientgroupinvestmentval.length; i++) {
                    if (!allclientgroupinvestmentval[i].equalsIgnoreCase(""))
                        totalInvestment += Double.parseDouble(allclientgroupinvestmentval[i]);
                }
                // Each known client except "all" gets an entry. It is the client's share when its
                // code appears in the reply (compared case-insensitively), otherwise 0.0 once the
                // loop reaches the last code.
                for (String clientname : Variables.clientCodeANDNameHM.keySet()) {
                    if (!clientname.equalsIgnoreCase("all")) {
                        for (int j = 0; j < allclientgroupclientcode.length; j++) {
                            if (clientname.equalsIgnoreCase(allclientgroupclientcode[j])) {
                                datahmap.put(clientname, Double.parseDouble(allclientgroupinvestmentval[j]) / totalInvestment * 100.0);
                            } else if (datahmap.get(clientname) == null && j == allclientgroupclientcode.length - 1) {
                                datahmap.put(clientname, 0.0);
                            }
                        }
                    }
                }

                // Slices are added in the map's key order and coloured in that order from
                // GlobalClass.colorsforportfoliopiechart, which must hold at least as many colours
                // as there are clients. InvestmentAdapter walks the same map's keys in the same
                // order, so each legend row's colour matches its slice.
                AnimatedPieViewConfig config = new AnimatedPieViewConfig();
                config.startAngle(-90 + 230);// Starting angle offset
                int j = 0;
                for (String obj : datahmap.keySet()) {
                    config.addData(new SimplePieInfo(datahmap.get(obj), GlobalClass.colorsforportfoliopiechart[j], "Jane Doe"));
                    j++;
                }
                config.strokeMode(true);
                config.strokeWidth(15);
                config.canTouch(false);
                config.pieRadius(110);
                animatedPieView.applyConfig(config);
                animatedPieView.start();

                investAdapter = new InvestmentAdapter(GlobalClass.mainContext, R.layout.investment_row, datahmap);
                piechartlist.setAdapter(investAdapter);
                // Sized to all its rows, so the legend shows in full inside the scrolling page
                // instead of scrolling on its own.
                setListViewHeightBasedOnChildren(piechartlist);

                investAdapter.notifyDataSetChanged();

                // With no rows, the family totals show fixed zero texts instead of the parser's
                // values.
                if (dataList.size() > 0) {
                    totalGLall.setText(Formatter.formatterIndian.format(portFolio.getTotalGainLoss()) + "  (" + Formatter.formatterIndian.format(portFolio.getTotalGainLossPer()) + "%)");
                    overalGLall.setText(Formatter.formatterIndian.format(portFolio.getOverallGainLoss()) + "  (" + Formatter.formatterIndian.format(portFolio.getOverallGainLossPer()) + "%)");
                    cpValueall.setText("₹ " + Formatter.formatterIndian.format(portFolio.getCurrentPortfolioValue()));
                } else {
                    totalGLall.setText("0 (0%)");
                    overalGLall.setText("0 (0%)");
                    cpValueall.setText("₹ 0");
                }
                GlobalClass.setPosNegativeColorwithValue(totalGLall);
                GlobalClass.setPosNegativeColorwithValue(overalGLall);

            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Writes the daily percentage and the unrealised amount and percentage from the parser,
     * colouring each value red when below zero and green otherwise, so exactly zero shows green.
     * Only a missing resource is caught here; any other exception goes up to the caller.
     */
    private void setTotalValue() {
        try {
                String text = " (" + Formatter.formatterIndian.format(portFolioDataFromJSON.getTotalGainLossPer()) + "%)";
                txtTotalGLper.setText(text);
                if (portFolioDataFromJSON.getTotalGainLoss() < 0) {
                    txtTotalGL.setTextColor(getResources().getColor(R.color.low_red));
                } else txtTotalGL.setTextColor(getResources().getColor(R.color.high_green));
                if (portFolioDataFromJSON.getTotalGainLossPer() < 0) {
                    txtTotalGLper.setTextColor(getResources().getColor(R.color.low_red));
                } else txtTotalGLper.setTextColor(getResources().getColor(R.color.high_green));
                text = Formatter.formatterIndian.format(portFolioDataFromJSON.getOverallGainLoss());
                txtOverallGL.setText(text);
                text = " (" + Formatter.formatterIndian.format(portFolioDataFromJSON.getOverallGainLossPer()) + "%)";
                txtOverallGLper.setText(text);
                if (portFolioDataFromJSON.getOverallGainLoss() < 0) {
                    txtOverallGL.setTextColor(getResources().getColor(R.color.low_red));
                } else txtOverallGL.setTextColor(getResources().getColor(R.color.high_green));
                if (portFolioDataFromJSON.getOverallGainLossPer() < 0) {
                    txtOverallGLper.setTextColor(getResources().getColor(R.color.low_red));
                } else txtOverallGLper.setTextColor(getResources().getColor(R.color.high_green));
            
        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * @param resId : id of the view
     *              Set the text style and background of the header view
     */
    private void setHeader(int resId) {
        // Highlights the chosen tab after resetting all three, then sets the total label and the
        // name and rate header texts for it. nameLabel and rateLabel are what the comparator in
        // perform_sorting looks for, so a tab switch changes how those two columns are recognised.
        // The header tags are refreshed to the new texts. An id other than the three tabs is still
        // highlighted but leaves nameLabel and rateLabel as they were.
        try {
            resetSelection();
            TextView view = rootView.findViewById(resId);
            view.setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
            view.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
            if (resId == R.id.stock) {
                totalValueLabel.setText(getResources().getString(R.string.stocks_current_value));
                totalValueLabelall.setText("Current Equity Value");
                nameLabel = getResources().getString(R.string.scripname_label);
                rateLabel = getResources().getString(R.string.mktrate_label);
            } else if (resId == R.id.mf) {
                totalValueLabel.setText(getResources().getString(R.string.mf_current_value));
                totalValueLabelall.setText("Current Mutual Fund Value");
                nameLabel = getResources().getString(R.string.scheme_label);
                rateLabel = getResources().getString(R.string.nav_label);
            } else if (resId == R.id.bonds) {
                totalValueLabel.setText(getResources().getString(R.string.bonds_current_value));
                totalValueLabelall.setText("Current Bond Value");
                nameLabel = getResources().getString(R.string.bond_label);
                rateLabel = getResources().getString(R.string.mktrate_label);
            }

            txtScripLable.setText(nameLabel);
            txtMktRateLabel.setText(rateLabel);
            txtScripLable.setTag(txtScripLable.getText().toString());
            txtMktRateLabel.setTag(txtMktRateLabel.getText().toString());
        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    /**
     * Returns every tab to the unselected look, so only the one setHeader picks stays highlighted.
     */
    private void resetSelection() {
        stocksTab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        stocksTab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        stocksTab.setTypeface(stocksTab.getTypeface(), Typeface.NORMAL);
        mfTab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        mfTab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        mfTab.setTypeface(mfTab.getTypeface(), Typeface.NORMAL);
        bondsTab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        bondsTab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        bondsTab.setTypeface(bondsTab.getTypeface(), Typeface.NORMAL);
    }

    /***
     * @see Portfolio#perform_sorting(View, String) Perform initial sorting
     */
    private void initialSort() {
        // Reapplies the saved sort for this tab, or sorts by "Scrip Name" when none is saved. The
        // saved tag's sign is flipped because perform_sorting toggles when tag_sort equals text +
        // "-". A saved "CMP-" becomes "CMP+", which does not match "CMP-", so the list is sorted
        // descending again and "CMP-" is stored. A saved "CMP+" becomes "CMP-", which matches, so
        // ascending is kept. Without the flip each display would invert the order. When nothing is
        // saved, tag_sort keeps whatever value it had.
        try {
            String name = "Scrip Name";
            SortParams sortParams = (SortParams) ObjectHolder.sharedPref.getObjectFromPref(getSortPrefKey(), SortParams.class);
            if (sortParams != null) {
                name = sortParams.getName();
                tag_sort = sortParams.getTag();
                if (tag_sort.contains("+"))
                    tag_sort = tag_sort.replace("+", "-");
                else tag_sort = tag_sort.replace("-", "+");
            }
            perform_sorting(null, name);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * @param view column name view
     * @param tag  optional param for initial sorting default
     *             sort the list according to column
     */
    private void perform_sorting(View view, String tag) {
        // Sorts a copy of dataList by the column named in the text, then sets the direction from
        // tag_sort and stores the new state per tab. With a header view, the text comes from the
        // view and the saved tag is loaded when its name matches, so repeated clicks on one column
        // alternate direction; otherwise the tag argument is the column name. For every column
        // except exactly "Name" the result is reversed once more, so "-" ends up descending and
        // "+" ascending; "Scrip Name" is not exactly "Name", so it is reversed too.
        try {
            String text = tag;
            if (view != null) {
                text = ((TextView) view).getText().toString();
                SortParams sortParams = (SortParams) ObjectHolder.sharedPref.getObjectFromPref(getSortPrefKey(), SortParams.class);
                if (sortParams != null && sortParams.getName().equalsIgnoreCase(text)) {
                    text = sortParams.getName();
                    tag_sort = sortParams.getTag();
                }
            }
            // Sorting works on a copy, so dataList keeps its order if the comparator or the sort
            // throws. Collections.sort is stable, so equal rows keep their relative order.
            ArrayList<PortfolioRowDataFromJson> sortedList = new ArrayList<PortfolioRowDataFromJson>(dataList);
            final String finalTag = text;
            Collections.sort(sortedList, new Comparator<PortfolioRowDataFromJson>() {
                @Override
                public int compare(PortfolioRowDataFromJson left, PortfolioRowDataFromJson right) {
                    try {
                        // Checks run in order and each uses contains, so the "%" variants must
                        // come before the plain "Daily Gain/Loss" and "Unrealised Gain/Loss"
                        // checks, which would also match them. Numeric columns compare the
                        // difference times 100, cast to int: 10.004 against 10.0 gives 0.4, cast
                        // to 0, so values closer than 0.01 tie. Very large differences saturate at
                        // the int limits and keep their sign. Unknown text and any exception give
                        // 0.
                        if (finalTag.toUpperCase().contains(nameLabel) || finalTag.contains("Name")) {
                            try {
                                // Name order uses String.compareTo, which is case-sensitive, so
                                // upper-case letters sort before lower-case ones.
                                return left.getScripName().compareTo(right.getScripName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        } else if (finalTag.contains(rateLabel) || finalTag.contains("CMP")) {
                            return (int) ((left.getMktrate() - right.getMktrate()) * 100);
                        } else if (finalTag.contains("Daily Gain/Loss %")) {
                            return (int) ((left.getDailyGL() - right.getDailyGL()) * 100);
                        } else if (finalTag.contains("Daily Gain/Loss")) {
                            return (int) ((left.getDailyGLVal() - right.getDailyGLVal()) * 100);
                        } else if (finalTag.contains("Unrealised Gain/Loss %")) {
                            return (int) ((left.getOverallGL() - right.getOverallGL()) * 100);
                        } else if (finalTag.contains("Unrealised Gain/Loss")) {
                            return (int) ((left.getOverallGLVal() - right.getOverallGLVal()) * 100);
                        } else if (finalTag.contains("Qty")
                                || finalTag.contains("Quantity")) {
                            // Quantity is held as a string and converted with
                            // ValueConversion.stringToDouble before comparing.
                            return (int) ((ValueConversion.stringToDouble(left.getQty()) - ValueConversion.stringToDouble(right.getQty())) * 100);

                        } else if (finalTag.contains("Investment")) {
                            return (int) ((ValueConversion.stringToDouble("" + left.getInvestment()) - ValueConversion.stringToDouble("" + right.getInvestment())) * 100);

                        } else if (finalTag.contains("Market Value")) {
                            return (int) ((ValueConversion.stringToDouble("" + left.getMktvalue()) - ValueConversion.stringToDouble("" + right.getMktvalue())) * 100);

                        } else if (finalTag.contains("Average Cost")) {
                            return (int) ((ValueConversion.stringToDouble("" + left.getAvgcost()) - ValueConversion.stringToDouble("" + right.getAvgcost())) * 100);

                        } else
                            return 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            String newTag;
            // If the previous sort on this column was "-", the ascending copy is reversed in place
            // and the new tag is "+". Any other previous state gives "-" and no reversal here.
            if (!tag_sort.equalsIgnoreCase(text + "-")) {
                newTag = text + "-";
            } else {
                // Swaps positions i and size-1-i across the first half: with 5 rows it swaps 0
                // with 4 and 1 with 3, leaving 2 in place.
                for (int i = 0; i < sortedList.size() / 2; i++) {
                    PortfolioRowDataFromJson temp = sortedList.get(i);
                    sortedList.set(i, sortedList.get(sortedList.size() - 1 - i));
                    sortedList.set(sortedList.size() - 1 - i, temp);
                }
                newTag = text + "+";
            }
            this.dataList = new ArrayList<PortfolioRowDataFromJson>(sortedList);

            // Extra reversal for every column except exactly "Name". Example: CMP values 5, 9, 7
            // are sorted to 5, 7, 9; on a first click they show as 9, 7, 5 and are stored as
            // "CMP-".
            if (!text.equals("Name"))
                Collections.reverse(dataList);
            SortParams sortParams = new SortParams(newTag, text);
            // Stored per tab, so initialSort can reapply it after the next displayData and a later
            // click on the same column can toggle from it.
            ObjectHolder.sharedPref.storeObjectInPref(getSortPrefKey(), sortParams);
            refreshAfterSorting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a direction to a column name only on the first call for that column in this fragment
     * instance: "-" for CMP and "+" for the others; later calls return the name unchanged. The
     * checks use ==, so they hold only when the argument is the same String object as the literal,
     * as another literal with that text is. Once a suffix is added no later check matches, since
     * the text has changed.
     */
    private String setDefaultDescending(String tag) {
        if (tag == "CMP") {
            if (countCMP == 1) {
                tag = tag + "-";
            }
            countCMP++;
        }
        if (tag == "Daily Gain/Loss %") {
            if (countDglper == 1) {
                tag = tag + "+";
            }
            countDglper++;
        }
        if (tag == "Daily Gain/Loss") {
            if (countDgl == 1) {
                tag = tag + "+";
            }
            countDgl++;
        }

        if (tag == "Unrealised Gain/Loss %") {
            if (countOglper == 1) {
                tag = tag + "+";
            }
            countOglper++;
        }
        if (tag == "Unrealised Gain/Loss") {
            if (countOgl == 1) {
                tag = tag + "+";
            }
            countOgl++;
        }

        if (tag == "Qty" || tag == "Quantity") {
            if (countQty == 1) {
                tag = tag + "+";
            }
            countQty++;
        }
        if (tag == "Investment") {
            if (countInvest == 1) {
                tag = tag + "+";
            }
            countInvest++;
        }
        if (tag == "Market Value") {
            if (countrMktVal == 1) {
                tag = tag + "+";
            }
            countrMktVal++;
        }
        return tag;
    }

    /**
     * Reset view after sorting
     */
    private void refreshAfterSorting() {
        // Redraws the rows from dataList, whichever branch runs; nothing is done while dataList is
        // null.
        try {
            if (dataList == null) {
                return;
            }
            if (customAdapter != null)
                ((MyItemRecyclerViewAdapter) listView.getAdapter()).refreshAdapter();
            else
                ((MyItemRecyclerViewAdapter) listView.getAdapter()).refreshAdapter();
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    /**
     * @param name sorting column name text
     * @param view column name view
     */
    private void setSortingImage(String name, View view) {
        // Clears arrows, backgrounds and colour on the name, rate, daily gain/loss and quantity
        // headers. It then puts an up arrow on the given view if tag_sort is name + "+", and a
        // down arrow otherwise. In the second case tag_sort is also set to name + "-", so any
        // state other than ascending becomes descending.
        try {

            TextView scripText = rootView.findViewById(R.id.scripLable);
            TextView mktRateText = rootView.findViewById(R.id.mktRateLabel);
            TextView dglText = rootView.findViewById(R.id.dailyGainLosslabel);
            TextView qtyText = rootView.findViewById(R.id.qtylabel);

            scripText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mktRateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            dglText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            qtyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            scripText.setBackgroundColor(0);
            mktRateText.setBackgroundColor(0);
            dglText.setBackgroundColor(0);
            qtyText.setBackgroundColor(0);

            scripText.setTextColor(getResources().getColor(R.color.txt_navyblue));
            mktRateText.setTextColor(getResources().getColor(R.color.txt_navyblue));
            dglText.setTextColor(getResources().getColor(R.color.txt_navyblue));
            qtyText.setTextColor(getResources().getColor(R.color.txt_navyblue));

            if (tag_sort.equalsIgnoreCase(name + "+")) { /* Is Ascending */
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
                ((TextView) view).setTextColor(getResources().getColor(R.color.txt_navyblue));
                ((TextView) view).setCompoundDrawablePadding(0);

            } else {
                tag_sort = name + "-";
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
                ((TextView) view).setTextColor(getResources().getColor(R.color.txt_navyblue));
                ((TextView) view).setCompoundDrawablePadding(0);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    /**
     * Click listener from familyspinner for updating family data
     */
    @Override
    public void onClientSelectedListener(final String clientcode) {

        // For a single client, the code is read back from SharedPref rather than taken from the
        // argument; the single-client totals are shown and the family panels ll2 and ll3 hidden.
        // For "all", the argument as given becomes clientCode, so the family reply is cached under
        // it, and the panels swap. Either way the selected tab is fetched from the server with a
        // dialog, bypassing the cache, and the export flag is cleared so the reply is shown.
        try {
            portfolioclientcode = clientcode;
            if (!portfolioclientcode.equalsIgnoreCase("all")) {
                clientCode = ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "");
                cpValueLayout.setVisibility(View.VISIBLE);
                totalValueslayout.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.GONE);
            } else {
                clientCode = clientcode;
                cpValueLayout.setVisibility(View.GONE);
                totalValueslayout.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
            }
            isExporttoPDF = false;
            sendRequest(true, selectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the portfolio request for the given type to the server
     */
    private void sendRequest(boolean isRequestShow, int typeportfolio) {
        // Clears the parser so the reply starts fresh, and queues the tab so Uihandler can tell
        // which tab the reply is for. It then builds a JSON body with the client code and tab type
        // and sends it with message code PORTFOLIO_DATA, the code Uihandler checks. The tab is
        // queued before the body is built, so it stays queued if a later step throws. Exceptions
        // are only logged.
        try {
            portFolioDataFromJSON = null;

            try {
                JSONObject jsonObject = new JSONObject();
                requestedTabs.add(typeportfolio);
                // Family mode is read from the spinner's selected item, not from clientCode. In
                // that mode " | all" is appended to the stored client code, so "C1" is sent as "C1
                // | all".
                if (!MainActivity.familtCCodesSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("all"))
                    jsonObject.put(com.bridafen.sf.constants.Keys.jClientCode, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
                else
                    jsonObject.put(com.bridafen.sf.constants.Keys.jClientCode, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "") + " | all");
                jsonObject.put(Keys.jType, typeportfolio);

                byte[] data = JSONByteProccessing.JsonObjectToByteArr(jsonObject);
                // The dialog opened here is closed in Uihandler when a complete reply is handled,
                // or at the end of the export chain.
                if (isRequestShow) {
                    GlobalClass.showProgressDialog(GlobalClass.mainContext, "Please wait...");
                }
                // Runs on the thread pool rather than the default serial executor, so several
                // requests can be in flight at once; requestedTabs relies on their replies
                // arriving in the order they were sent, as the comment in Uihandler states.
                new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.PORTFOLIO_DATA, true, data, isRequestShow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * @param isDismiss :boolean variable for if dismiss the progressbar
     */
    private void dismissSwipeRefresh(boolean isDismiss) {
        // Passes the flag straight to setRefreshing: false stops the pull-to-refresh indicator,
        // which Uihandler does for every portfolio message.
        refreshLayout.setRefreshing(isDismiss);
    }

    @Override
    public void onPopupClose(boolean showFloatingBtn) {
        rootView.findViewById(R.id.floatBtn).setClickable(false);
    }

    @Override
    public void sorting(boolean isClicked, View view) {
        switchColumn(view);
        perform_sorting(view, "");
    }

    /**
     * Flattens one reply into a row-major table of 8 cells per holding: serial number; name; folio
     * number for funds or rate otherwise; quantity; rate for funds or average cost otherwise;
     * market value; investment; and unrealised amount with its percentage on a second line. A
     * total row of the same 8 cells follows, with summed market value and investment and the
     * parser's overall gain/loss. Rows come from portFolio.getList(), which perform_sorting never
     * reorders since it sorts a copy. If anything throws, the part built so far is returned.
     */
    public ArrayList<String> convertdataintoArraylist(PortFolioDataFromJSON portFolio, int tag) {
        ArrayList<String> arrayList = new ArrayList<>();
        double totalmktval = 0.0, totalinvestval = 0.0;
        try {
            final ArrayList<PortfolioRowDataFromJson> dataList = portFolio.getList();
            int index = 0;
            for (PortfolioRowDataFromJson data : dataList) {
                index = index + 1;
                arrayList.add("" + index);
                arrayList.add(data.getScripName());
                if (tag == PortfolioEnum.MF.value) {
                    arrayList.add(data.getFoliono());
                } else {
                    arrayList.add("" + Formatter.formatterIndian.format(data.getMktrate()));
                }
                arrayList.add(data.getQty());

                if (tag == PortfolioEnum.MF.value) {
                    arrayList.add(Formatter.formatterIndian.format(data.getMktrate()));
                } else {
                    arrayList.add(data.getAvgcost() + "");
                }
                // Totals add the unrounded values and are formatted once, so the total cell can
                // differ from the sum of the rounded cells: 100.4 + 200.4 is totalled as 300.8.
                arrayList.add("" + Formatter.roundFormatter.format(data.getMktvalue()));
                totalmktval = totalmktval + data.getMktvalue();
                arrayList.add("" + Formatter.roundFormatter.format(data.getInvestment()));
                totalinvestval = totalinvestval + data.getInvestment();
                arrayList.add(Formatter.formatterIndian.format(data.getOverallGLVal()) + "\n" + "(" + Formatter.formatterIndian.format(data.getOverallGL()) + "%)");
            }
            arrayList.add("");
            arrayList.add("Total");
            arrayList.add("");
            arrayList.add("");
            arrayList.add("");
            arrayList.add("" + Formatter.roundFormatter.format(totalmktval));
            arrayList.add("" + Formatter.roundFormatter.format(totalinvestval));
            arrayList.add(Formatter.formatterIndian.format(portFolio.getOverallGainLoss()) + "\n" + "(" + Formatter.formatterIndian.format(portFolio.getOverallGainLossPer()) + "%)");
        } catch (Exception e) {
            GlobalClass.onError("Error in data parsing for export pdf", e);
        }
        return arrayList;
    }

    /**
     * Posted so it runs after the RecyclerView has laid out the new rows. It scrolls to the row
     * index saved in Variables.scrollX, then clears both saved offsets, so the restore happens
     * once.
     */
    public void scrollMyListViewToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(Variables.scrollX);
                Variables.scrollX = 0;
                Variables.scrollY = 0;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //On Pop Up Sorting
    private void switchColumn(View view) {
        // Matches the popup view's text in lower case. The gain/loss pair and the quantity group
        // are switched independently, and a column already visible is left alone, so choosing a
        // column only brings it into view. Text matching none of the words changes nothing.
        String name = ((TextView) view).getText().toString().toLowerCase();
        if (name.contains("daily") && txtDailyGainLosslabel.getVisibility() != View.VISIBLE) {
            txtDailyGainLosslabel.setVisibility(View.VISIBLE);
            txtOverallGainLosslabel.setVisibility(View.GONE);
        } else if (name.contains("unrealised") && txtOverallGainLosslabel.getVisibility() != View.VISIBLE) {
            txtDailyGainLosslabel.setVisibility(View.GONE);
            txtOverallGainLosslabel.setVisibility(View.VISIBLE);
        }
        if (name.contains("quantity") && txtQtylabel.getVisibility() != View.VISIBLE) {
            txtQtylabel.setVisibility(View.VISIBLE);
            txtinvestlabel.setVisibility(View.GONE);
            txtmktvallabel.setVisibility(View.GONE);
            txtAvgCostLable.setVisibility(View.GONE);
        } else if (name.contains("investment") && txtinvestlabel.getVisibility() != View.VISIBLE) {
            txtQtylabel.setVisibility(View.GONE);
            txtinvestlabel.setVisibility(View.VISIBLE);
            txtmktvallabel.setVisibility(View.GONE);
            txtAvgCostLable.setVisibility(View.GONE);
        } else if (name.contains("market value") && txtmktvallabel.getVisibility() != View.VISIBLE) {
            txtQtylabel.setVisibility(View.GONE);
            txtinvestlabel.setVisibility(View.GONE);
            txtmktvallabel.setVisibility(View.VISIBLE);
            txtAvgCostLable.setVisibility(View.GONE);
        } else if (name.contains("cost") && txtAvgCostLable.getVisibility() != View.VISIBLE) {
            txtAvgCostLable.setVisibility(View.VISIBLE);
            txtQtylabel.setVisibility(View.GONE);
            txtinvestlabel.setVisibility(View.GONE);
            txtmktvallabel.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the floating button with the finger. If the gesture detector reports the event
     * handled, it is consumed and the button stays where it is. On a move, a raw coordinate
     * outside the window, including one below zero, is replaced by the window size; the margins
     * are then the coordinates minus 25 and 75. A touch at (500, 900) sets leftMargin 475 and
     * topMargin 825, while x -5 on a 1080-wide window sets leftMargin 1055. Returning false leaves
     * the event to the view's own handling.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) floatbtn.getLayoutParams();
        int x_cord, y_cord, x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                x_cord = (int) event.getRawX();
                y_cord = (int) event.getRawY();

                if (x_cord > windowwidth || x_cord < 0) x = windowwidth;
                else x = x_cord;

                if (y_cord > windowheight || y_cord < 0)
                    y = windowheight;
                 else y = y_cord;
                if (x < 0) x = 0;
                if (y < 0) y = 0;

                x = x - 25;
                lParams.leftMargin = x;
                y = y - 75;
                lParams.topMargin = y;
                floatbtn.setLayoutParams(lParams);
                break;
        }
        return false;
    }


    /**** Inner Classes ****/
    class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        LayoutInflater inflater;
        private String[] data;

        MyItemRecyclerViewAdapter() {
            // Built in init, so getActivity() must already return the MainActivity at that point.
            inflater = LayoutInflater.from((MainActivity) getActivity());
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.potfolio_row, viewGroup, false);
            // The adapter is the click listener for every row; onClick and onLongClick find the
            // row's position from the clicked view.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            return new ViewHolder(itemView);
        }


        /**
         * Fills name, rate and change, then shows the daily or unrealised cell to match the
         * visible header. It also shows whichever quantity, investment, market value or
         * average-cost cell has its header visible; the mutual-fund branch never touches the
         * average-cost cell. Backgrounds mark below-zero percentages red and zero or more dark
         * green. Any error is logged and the row stays as far as it was filled.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            double mktrate;

            try {
                viewHolder.scripName.setText(dataList.get(i).getScripName());
                mktrate = (dataList.get(i).getMktrate());
                viewHolder.mktValue.setText(Formatter.formatterIndian.format(mktrate));
                String txt = "(" + Formatter.formatterIndian.format(dataList.get(i).getChange()) + " )";
                viewHolder.change.setText(txt);

                savedSortKey = ObjectHolder.sharedPref.getValue(SharedPref.SORTKEY, viewHolder.scripName.getId());

                // Only one of the two gain/loss headers is visible at a time, and the row shows
                // the matching cell.
                if (txtDailyGainLosslabel.getVisibility() == View.VISIBLE) {
                    viewHolder.dailyGL.setVisibility(View.VISIBLE);
                    viewHolder.overallGL.setVisibility(View.GONE);
                    txt = "" + Formatter.formatterIndian.format(dataList.get(i).getDailyGL()) + " %" + "\n" + Formatter.formatterIndian.format(dataList.get(i).getDailyGLVal());
                    viewHolder.dailyGL.setText(txt);
                }
                if (txtOverallGainLosslabel.getVisibility() == View.VISIBLE) {
                    viewHolder.dailyGL.setVisibility(View.GONE);
                    viewHolder.overallGL.setVisibility(View.VISIBLE);
                    txt = "" + Formatter.formatterIndian.format(dataList.get(i).getOverallGL()) + " %" + "\n" + Formatter.formatterIndian.format(dataList.get(i).getOverallGLVal());
                    viewHolder.overallGL.setText(txt);
                }
                if (selectedTab == PortfolioEnum.MF.value) {
                    if (txtQtylabel.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.VISIBLE);
                        viewHolder.invest.setVisibility(View.GONE);
                        viewHolder.mktVal.setVisibility(View.GONE);
                        viewHolder.qty.setText(dataList.get(i).getQty() + "");
                    }
                    if (txtinvestlabel.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.GONE);
                        viewHolder.invest.setVisibility(View.VISIBLE);
                        viewHolder.mktVal.setVisibility(View.GONE);
                        txt = "" + Formatter.roundFormatter.format(dataList.get(i).getInvestment());
                        viewHolder.invest.setText(txt);
                    }
                    if (txtmktvallabel.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.GONE);
                        viewHolder.invest.setVisibility(View.GONE);
                        viewHolder.mktVal.setVisibility(View.VISIBLE);
                        txt = "" + Formatter.roundFormatter.format(dataList.get(i).getMktvalue());
                        viewHolder.mktVal.setText(txt);
                    }
                } else {
                    if (txtQtylabel.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.VISIBLE);
                        viewHolder.invest.setVisibility(View.GONE);
                        viewHolder.mktVal.setVisibility(View.GONE);
                        viewHolder.avgCost.setVisibility(View.GONE);
                        viewHolder.qty.setText(dataList.get(i).getQty() + "");
                    }
                    if (txtinvestlabel.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.GONE);
                        viewHolder.invest.setVisibility(View.VISIBLE);
                        viewHolder.mktVal.setVisibility(View.GONE);
                        viewHolder.avgCost.setVisibility(View.GONE);
                        txt = "" + Formatter.roundFormatter.format(dataList.get(i).getInvestment());
                        viewHolder.invest.setText(txt);
                    }
                    if (txtmktvallabel.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.GONE);
                        viewHolder.invest.setVisibility(View.GONE);
                        viewHolder.mktVal.setVisibility(View.VISIBLE);
                        viewHolder.avgCost.setVisibility(View.GONE);
                        txt = "" + Formatter.roundFormatter.format(dataList.get(i).getMktvalue());
                        viewHolder.mktVal.setText(txt);
                    }
                    if (txtAvgCostLable.getVisibility() == View.VISIBLE) {
                        viewHolder.qty.setVisibility(View.GONE);
                        viewHolder.invest.setVisibility(View.GONE);
                        viewHolder.mktVal.setVisibility(View.GONE);
                        viewHolder.avgCost.setVisibility(View.VISIBLE);
                        // Average cost is shown through plain string concatenation, without the
                        // formatters used for the other cells.
                        txt = "" + dataList.get(i).getAvgcost();
                        viewHolder.avgCost.setText(txt);
                    }
                }

                if (dataList.get(i).getDailyGL() < 0) {
                    viewHolder.dailyGL.setBackgroundColor(
                            getResources().getColor(R.color.low_red));
                } else {
                    viewHolder.dailyGL.setBackgroundColor(
                            getResources().getColor(R.color.dark_green));
                }
                if (dataList.get(i).getOverallGL() < 0) {
                    viewHolder.overallGL.setBackgroundColor(
                            getResources().getColor(R.color.low_red));
                } else {
                    viewHolder.overallGL.setBackgroundColor(
                            getResources().getColor(R.color.dark_green));
                }
                ObjectHolder.overrideFontsBold.overrideFonts(viewHolder.scripName);
            } catch (Exception e) {
                try {
                    GlobalClass.onError("Error ", e);
                } catch (Exception e1) {
                    GlobalClass.onError("", e1);
                }

            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first dataList arrives.
            if (dataList != null)
                return dataList.size();
            else return 0;
        }

        @Override
        public void onClick(View view) {
            if (selectedTab != PortfolioEnum.MF.value) {
                int item_position = listView.getChildLayoutPosition(view);
                GlobalClass.selectedGSDetails = new GroupScripDetails();
                GlobalClass.selectedGSDetails.scripCode.setValue(dataList.get(item_position).getScripCode());
                GlobalClass.selectedGSDetails.scripName.setValue(dataList.get(item_position).getSymbol());
                GlobalClass.displayView(PositionContraints.CASH_MARKET_DEPTH);
                setListScrollPosition(item_position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (selectedTab != PortfolioEnum.MF.value) {
                int item_position = listView.getChildLayoutPosition(view);
                GlobalClass.getPopupWindowObject(portfolio, Portfolio.this).openAutolineIndustriesWindow(dataList.get(item_position).getScripName(), dataList.get(item_position).getLas(), dataList.get(item_position).getSlbm(), dataList.get(item_position).getDemat());
            }
            return true;
        }


        /**
         * Rebinds every row; used after any change to dataList or to column visibility.
         */
        void refreshAdapter() {
            notifyDataSetChanged();
        }

        /**
         * Holds the row's cells, found once per created row so that binding avoids repeated
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView scripName;
            TextView mktValue;
            TextView change;
            TextView dailyGL;
            TextView overallGL;
            TextView qty;
            TextView invest;
            TextView mktVal;
            TextView avgCost;

            public ViewHolder(View itemView) {
                super(itemView);
                scripName = itemView.findViewById(R.id.scripName);
                mktValue = itemView.findViewById(R.id.mktRate);
                change = itemView.findViewById(R.id.change);
                dailyGL = itemView.findViewById(R.id.dailyGainLoss);
                overallGL = itemView.findViewById(R.id.overallGainLoss);
                qty = itemView.findViewById(R.id.qty);
                invest = itemView.findViewById(R.id.invest);
                mktVal = itemView.findViewById(R.id.mktValue);
                avgCost = itemView.findViewById(R.id.avgcost);
            }

            @Override
            public String toString() {
                return super.toString() + " ''";
            }
        }
    }

    /**
     * List-view adapter that binds the same row cells as MyItemRecyclerViewAdapter, reading
     * dataList and the header visibility on each getView. getItem returns the position itself and
     * getItemId returns the position as a long; getCount requires dataList to be non-null.
     */
    public class CustomAdapter extends ArrayAdapter {
        private final int resource;
        private Context mContext;
        private int NO_POS = -1;
        private int selected_pos = NO_POS;

        public CustomAdapter(Context context, int resource) {
            super(context, resource);
            this.mContext = context;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        public void setSelectedPosition(int pos) {
            selected_pos = pos;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Inflates a row only when none is recycled, setting its minimum height once at that
         * point, then rebinds every cell. The fund branch leaves the average-cost cell as it is.
         * The regular font is applied to the whole row before the bold one on the name, so the
         * name stays bold. Errors are logged and the row is returned as filled so far.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            double mktrate;

            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(resource, null);
                    convertView.findViewById(R.id.rowLayout)
                            .setMinimumHeight((int) getResources()
                                    .getDimension(R.dimen.item_height_portfolio));
                }
                TextView scripName = convertView.findViewById(R.id.scripName);
                scripName.setText(dataList.get(position).getScripName());
                mktrate = (dataList.get(position).getMktrate());
                ((TextView) convertView.findViewById(R.id.mktRate)).setText(Formatter.formatterIndian.format(mktrate));
                ((TextView) convertView.findViewById(R.id.change)).setText("(" + Formatter.formatterIndian.format(dataList.get(position).getChange()) + " )");

                TextView dailyGL = convertView.findViewById(R.id.dailyGainLoss);
                TextView overallGL = convertView.findViewById(R.id.overallGainLoss);
                TextView quantity = convertView.findViewById(R.id.qty);
                TextView investment = convertView.findViewById(R.id.invest);
                TextView mktval = convertView.findViewById(R.id.mktValue);
                TextView avgcost = convertView.findViewById(R.id.avgcost);
                savedSortKey = ObjectHolder.sharedPref.getValue(SharedPref.SORTKEY, scripName.getId());

                if (txtDailyGainLosslabel.getVisibility() == View.VISIBLE) {
                    dailyGL.setVisibility(View.VISIBLE);
                    overallGL.setVisibility(View.GONE);
                    dailyGL.setText("" + Formatter.formatterIndian.format(dataList.get(position).getDailyGL()) + " %" + "\n" + Formatter.formatterIndian.format(dataList.get(position).getDailyGLVal()));
                }
                if (txtOverallGainLosslabel.getVisibility() == View.VISIBLE) {
                    dailyGL.setVisibility(View.GONE);
                    overallGL.setVisibility(View.VISIBLE);
                    overallGL.setText(Formatter.formatterIndian.format(dataList.get(position).getOverallGL()) + " %" + "\n" + Formatter.formatterIndian.format(dataList.get(position).getOverallGLVal()));
                }
                if (selectedTab == PortfolioEnum.MF.value) {
                    if (txtQtylabel.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.VISIBLE);
                        investment.setVisibility(View.GONE);
                        mktval.setVisibility(View.GONE);
                        quantity.setText(dataList.get(position).getQty() + "");
                    }
                    if (txtinvestlabel.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.GONE);
                        investment.setVisibility(View.VISIBLE);
                        mktval.setVisibility(View.GONE);
                        investment.setText("" + Formatter.roundFormatter.format(dataList.get(position).getInvestment()));
                    }
                    if (txtmktvallabel.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.GONE);
                        investment.setVisibility(View.GONE);
                        mktval.setVisibility(View.VISIBLE);
                        mktval.setText("" + Formatter.roundFormatter.format(dataList.get(position).getMktvalue()));
                    }
                } else {
                    if (txtQtylabel.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.VISIBLE);
                        investment.setVisibility(View.GONE);
                        mktval.setVisibility(View.GONE);
                        avgcost.setVisibility(View.GONE);
                        quantity.setText(dataList.get(position).getQty() + "");
                    }
                    if (txtinvestlabel.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.GONE);
                        investment.setVisibility(View.VISIBLE);
                        mktval.setVisibility(View.GONE);
                        avgcost.setVisibility(View.GONE);
                        investment.setText("" + Formatter.roundFormatter.format(dataList.get(position).getInvestment()));
                    }
                    if (txtmktvallabel.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.GONE);
                        investment.setVisibility(View.GONE);
                        mktval.setVisibility(View.VISIBLE);
                        avgcost.setVisibility(View.GONE);
                        mktval.setText("" + Formatter.roundFormatter.format(dataList.get(position).getMktvalue()));
                    }
                    if (txtAvgCostLable.getVisibility() == View.VISIBLE) {
                        quantity.setVisibility(View.GONE);
                        investment.setVisibility(View.GONE);
                        mktval.setVisibility(View.GONE);
                        avgcost.setVisibility(View.VISIBLE);
                        avgcost.setText("" + dataList.get(position).getAvgcost());
                    }
                }

                if (dataList.get(position).getDailyGL() < 0) {
                    dailyGL.setBackgroundColor(
                            getResources().getColor(R.color.low_red));
                } else {
                    dailyGL.setBackgroundColor(
                            getResources().getColor(R.color.dark_green));
                }
                if (dataList.get(position).getOverallGL() < 0) {
                    overallGL.setBackgroundColor(
                            getResources().getColor(R.color.low_red));
                } else {
                    overallGL.setBackgroundColor(
                            getResources().getColor(R.color.dark_green));
                }
                ObjectHolder.overrideFonts.overrideFonts(convertView);
                ObjectHolder.overrideFontsBold.overrideFonts(scripName);

            } catch (Exception e) {
                GlobalClass.onError("Error ", e);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Legend for the family pie chart: one row per client, showing its chart colour, name and
     * share. getCount is the size of Variables.clientCodeANDNameHM minus one, which takes out the
     * "all" entry: with keys all, C1 and C2 it shows 2 rows, matching the 2 entries displayData
     * put in datahmap.
     */
    public class InvestmentAdapter extends ArrayAdapter {

        private int NO_POS = -1;
        private int selected_pos = NO_POS;
        private Context mContext;
        private final int resource;
        private HashMap<String, Double> datahmap;

        public InvestmentAdapter(Context context, int resource, HashMap<String, Double> datahmap) {
            super(context, resource);
            this.mContext = context;
            this.resource = resource;
            this.datahmap = datahmap;
        }

        @Override
        public int getCount() {
            return Variables.clientCodeANDNameHM.size() - 1;
        }

        public void setSelectedPosition(int pos) {
            selected_pos = pos;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Rebuilds the key list from datahmap on every call, in the same key order displayData
         * used for the slices, so the colour at this position matches the slice. The client name
         * comes from Variables.clientCodeANDNameHM, and the share is formatted by
         * Formatter.getTwoDigitFormatter with a percent sign added.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(resource, null);
                }
                TextView colour = convertView.findViewById(R.id.colour);
                TextView clientName = convertView.findViewById(R.id.clientname);
                TextView investper = convertView.findViewById(R.id.investper);
                ArrayList<String> clientCodes = new ArrayList<>();
                for (String obj : datahmap.keySet()) {
                    if (!obj.equalsIgnoreCase("all"))
                        clientCodes.add(obj);
                }
                colour.setBackgroundColor(GlobalClass.colorsforportfoliopiechart[position]);
                clientName.setText(Variables.clientCodeANDNameHM.get(clientCodes.get(position)));
                investper.setText(Formatter.getTwoDigitFormatter(datahmap.get(clientCodes.get(position))) + "%");
            } catch (Exception e) {
                GlobalClass.onError("Error ", e);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Created in onCreateView with the no-argument Handler constructor, so it runs on the main
     * thread's Looper and may update views directly.
     */
    class Uihandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle b = message.getData();
                if (b != null) {
                    int msgCode = b.getInt("msgCode");
                    byte[] orgData = b.getByteArray("orgData");
                    if (msgCode == MsgConstant.PORTFOLIO_DATA) {
                        // Any portfolio message stops the pull-to-refresh indicator, whether the
                        // reply is complete or not.
                        dismissSwipeRefresh(false);
                        // A fresh parser is created from the first message after sendRequest
                        // cleared it; every message, including that first one, then goes through
                        // processData.
                        if (portFolioDataFromJSON == null) {
                            portFolioDataFromJSON = new PortFolioDataFromJSON(orgData);
                        }
                        portFolioDataFromJSON.processData(orgData);

                        // The reply is used only when getDc() returns 1; other messages leave the
                        // parser in place for the ones that follow.
                        if (portFolioDataFromJSON.getDc() == 1) {
                            // Replies come in the order of the requests; each belongs to the tab
                            // it was requested for, whichever tab is selected now.
                            int requestedTab = requestedTabs.isEmpty() ? selectedTab : requestedTabs.remove(0);
                            // Export chain: stocks are flattened and funds requested, then funds
                            // are flattened and bonds requested. Finally bonds are flattened, the
                            // PDF is built from all three tables with the chosen client code, and
                            // the dialog from the first request is closed. The follow-up requests
                            // show no dialog of their own. Export replies still take their tab
                            // from requestedTabs but are neither cached nor shown.
                            if (isExporttoPDF) {
                                if (pdfdatatag == PortfolioEnum.STOCKS.value) {
                                    stocksdata = convertdataintoArraylist(portFolioDataFromJSON, pdfdatatag);
                                    pdfdatatag = PortfolioEnum.MF.value;
                                    sendRequest(false, pdfdatatag);
                                } else if (pdfdatatag == PortfolioEnum.MF.value) {
                                    mfdata = convertdataintoArraylist(portFolioDataFromJSON, pdfdatatag);
                                    pdfdatatag = PortfolioEnum.BONDS.value;
                                    sendRequest(false, pdfdatatag);
                                } else {
                                    bondsdata = convertdataintoArraylist(portFolioDataFromJSON, pdfdatatag);
                                    ExportToPDF create_portfolio_pdf = new ExportToPDF(stocksdata, mfdata, bondsdata, portfolioclientcode);
                                    create_portfolio_pdf.createPdf();
                                    GlobalClass.closeProgressDialog();
                                }
                            } else {
                                // The cache key is computed when the reply arrives, from the
                                // client selected at that moment and the tab requested. initRequest
                                // later rebuilds this tab from the cached arrays without a network
                                // call. Only a reply for the selected tab is shown; after another
                                // tab's reply, the shown tab's cached rows are taken up again.
                                portFolioDataMap.put(SharedPref.PORTFOLIO_DATA + clientCode + requestedTab, portFolioDataFromJSON.getJsonArrays());
                                if (requestedTab == selectedTab)
                                    displayData(portFolioDataFromJSON);
                                else if (portFolioDataMap.get(getPrefKey()) != null)
                                    portFolioDataFromJSON = new PortFolioDataFromJSON(portFolioDataMap.get(getPrefKey()));
                                GlobalClass.closeProgressDialog();
                            }
                        }
                    }
                }

                // The base handler runs after the message has been processed.
                super.handleMessage(message);
            } catch (Exception e) {
                GlobalClass.onError("Error in Portfolio", e);
            }
        }
    }

    /**
     * A confirmed single tap only prints a log line and reports the tap as handled.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            System.out.println("Single Tap");
            return true;
        }
    }

    /**
     * Sets the list's height to fit all its rows, so it shows in full inside the scrolling page.
     * Each row is built and measured with an unspecified size (0); the heights are summed, the
     * dividers between rows added, and then 100 more pixels. Example: 3 rows of 60 px with 2 px
     * dividers give 180 + 4 + 100 = 284. With no adapter nothing changes; with 0 rows the divider
     * term is negative, e.g. -2 + 100 = 98.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        params.height=params.height+100;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The drag callbacks are required by OnDragActionListener and do nothing here.
     */
    @Override
    public void onDragStart(View view) {
    }

    @Override
    public void onDragEnd(View view) {
    }


    /**
     * Required by ReqSent; a sent request needs no action here.
     */
    @Override
    public void reqSent(int type) {

    }
}
