/*
 * Drives a market-watch screen in which segment tabs each load a group of scrips into a list, a
 * search box finds more scrips, and header labels sort the rows. onCreateView wires the views and
 * publishes an AddScripHandler, then init clicks the remembered tab. That click runs setHeader,
 * sendReqForScrips and processGroupScripList, which rebuild the token order, the name maps and a
 * new CustomAdapter before initialSort re-applies the saved sort. Server replies reach the handler
 * by message code: group token lists rebuild the list, price ticks redraw one visible row, and
 * search replies are cached and shown in a popup. scripCodeList holds the display order, and
 * getView, tick refresh and perform_sorting all index it by row position.
 */
package com.bridafen.sf.MarketWatch;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.customview.AlertBox;
import com.bridafen.sf.customview.CustomPopupWindowMW;
import com.bridafen.sf.enums.Exch;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.listener.OnAlertListener;
import com.bridafen.sf.listener.OnPopupListener;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructSearchScripReq;
import com.bridafen.sf.req.structure.StructAddScripInGroupReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructGroupNames;
import com.bridafen.sf.respstructure.StructGroupTokenListResp;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructSearchScripResp;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class AddScripScreen  extends Fragment implements View.OnClickListener, ReqSent, OnPopupListener, OnAlertListener {

    /**
     * Cache key of the latest search: the typed text followed by the selected tab's label. It is
     * static, and the reply handler stores the response bytes under whatever key is current when
     * the reply is handled.
     */
    public static String searchStringKEY = "";

    private View rootView;
    /**
     * The segment tab currently chosen. Its label supplies the search segment, the search cache
     * key and the group name, and pull-to-refresh reloads the list by clicking it.
     */
    private TextView selectedTextView;
    private TextView stock, derivative, currency;

    private TextView perChgLbl, ltpLbl, chgInRsLbl,scripLbl;

    private ListView marketWatchLV;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Scrips of the selected group as handed back by the group handler. populateListData derives
     * the three collections below from it, and getGSD searches it by scrip code.
     */
    private ArrayList<GroupScripDetails> grpScripList;
    /**
     * Token to full contract name. Names with no dash part are stored wrapped, so every value has
     * at least three dash-separated parts for getView, the delete prompt and the SCRIP sort.
     */
    private LinkedHashMap<Integer, String> contractNameMap;
    /**
     * Token to the second dash part of the name, or to the whole name when it has no dash.
     */
    private LinkedHashMap<Object,Object> nameMap;
    /**
     * Tokens in display order: row n shows scripCodeList.get(n). perform_sorting rewrites this
     * order, and callRefreshData maps a tick's token back to its row with indexOf.
     */
    private ArrayList<Integer> scripCodeList;

    private CustomAdapter customAdapter;

    private EditText searchEditText;
    private ListView searchScripListView;
    private CustomPopupWindowMW customPopupWindowMW;
    private RelativeLayout mainRelativeLayout;

    private EditText search;
    private Dialog mBottomSheetDialog;
    /**
     * Code of the selected segment's home group, which is the group named segment plus
     * Variables.defStr. setHeader sets it and removeScripInHomeMW reads it.
     */
    private long homeGroupCode;
    /**
     * Same handler instance as MarketWatchMainScreen.groupListHandler, so messages posted there
     * are handled by this fragment.
     */
    public Handler mktWatchHandler;
    private int min = 3;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_PARAM1 = "section_number";
    private String className = "";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AddScripScreen newInstance(int sectionNumber) {
        AddScripScreen fragment = new AddScripScreen();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance passes its value through the arguments Bundle instead.
     */
    public AddScripScreen() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nothing is done when a request reports that it was sent.
     */
    @Override
    public void reqSent(int val) {

    }

    /**
     * The whole setup runs inside one try, so any failure is reported and rootView is still
     * returned. rootView is null if inflation itself threw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            GlobalClass.setspinnerView(false);
            // Publishes this fragment and the new handler through shared holders. The handler is
            // created with the default constructor on the thread running onCreateView, so its
            // messages are handled on that thread's looper.
            ObjectHolder.mktWatch = this;
            AddScripHandler h = new AddScripHandler();

            MarketWatchMainScreen.groupListHandler = mktWatchHandler = h;

            // Fresh empty collections each time the view is built, so populateListData and getView
            // never meet null maps.
            contractNameMap = new LinkedHashMap<>();
            nameMap = new LinkedHashMap<>();
            scripCodeList = new ArrayList<>();

            rootView = inflater.inflate(R.layout.mktwatch_add_scrip_new, container, false);
            mainRelativeLayout = rootView.findViewById(R.id.mainRelativeLayout);

            searchScripListView = rootView.findViewById(R.id.searchScripListView);

            searchEditText = rootView.findViewById(R.id.search);

            stock = rootView.findViewById(R.id.stock);
            stock.setOnClickListener(this);

            derivative = rootView.findViewById(R.id.der);
            derivative.setOnClickListener(this);

            currency = rootView.findViewById(R.id.curr);
            currency.setOnClickListener(this);

            marketWatchLV = rootView.findViewById(R.id.listview);

            perChgLbl = rootView.findViewById(R.id.perChg);
            // Each sort header is tagged with its own label text, so initialSort can find it again
            // with findViewWithTag from a saved name.
            perChgLbl.setTag(perChgLbl.getText().toString());

            chgInRsLbl = rootView.findViewById(R.id.chgInRs);
            chgInRsLbl.setTag(chgInRsLbl.getText().toString());
            scripLbl = rootView.findViewById(R.id.scrips);
            scripLbl.setTag(scripLbl.getText().toString());
            ltpLbl = rootView.findViewById(R.id.ltp);
            ltpLbl.setTag(ltpLbl.getText().toString());

            perChgLbl.setOnClickListener(this);
            chgInRsLbl.setOnClickListener(this);
            scripLbl.setOnClickListener(this);
            ltpLbl.setOnClickListener(this);

            refreshLayout = rootView.findViewById(R.id.swipeRefresh);

            // Pull-to-refresh re-clicks the current tab, which reloads its group.
            // processGroupScripList later stops the spinner through dismissSwipeRefresh(false).
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    selectedTextView.performClick();
                }
            });
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Searching starts at three characters. The key joins the untrimmed text with
                    // the tab label, so 'abc' on a tab labelled X gives 'abcX'. A cached key
                    // replays the stored bytes with no request. A miss sends the trimmed text to
                    // the server. One or two characters do nothing.
                    if (s.toString().length() > 2) {

                        try {
                            String segment = selectedTextView
                                    .getText().toString().trim();
                            searchStringKEY = s.toString() + segment;
                            if (Variables.searchScripHM.containsKey(searchStringKEY)) {
                                byte[] mainData = Variables.searchScripHM
                                        .get(searchStringKEY);
                                populateSearchScripData(mainData);
                            } else {
                                sendReqForSearch(searchEditText.getText().toString().trim());
                            }
                        } catch (Exception e) {
                            GlobalClass.onError(getClass().getName(), e);
                        }
                    }else if(s.toString().length()==0){
                        searchScripListView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // init does nothing while no groups are loaded; a GROUP_LIST message calls it again
            // later.
            init();

        } catch (Exception e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }

        return rootView;
    }

    /**
     * Sends the stop request for the selected group every time the fragment stops. Errors are
     * reported, not thrown, so onStop always completes.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Unregister Home Group start request
        try {
            ObjectHolder.startStopGrpHandler.sendStartStopToServer(-1, -1L, ObjectHolder.mktGroupHandler.getSegment(), ObjectHolder.mktGroupHandler
                    .getSelectedGrpCode());
        }catch(Exception e){
            GlobalClass.onError("",e);
        }
    }

    /**
     * Acts only once the group list is non-empty. The tab is restored from
     * GlobalClass.selectedSegmentTV by view tag, with the stock tab as default. The click at the
     * end runs the full load through onClick and setHeader.
     */
    private void init() {
        try {
            if(ObjectHolder.mktGroupHandler.getGroupStructList().size()>0) {
                if (GlobalClass.selectedSegmentTV.isEmpty()) {
                    selectedTextView = rootView
                            .findViewById(R.id.stock);
                } else {
                    selectedTextView = rootView
                            .findViewWithTag(GlobalClass.selectedSegmentTV);
                }
                GlobalClass.selectedSegment = selectedTextView.getText().toString().trim().toUpperCase();

                // An adapter is attached here only when tokens are already known from an earlier
                // load; otherwise processGroupScripList attaches one after loading.
                if(scripCodeList.size()>0){
                    customAdapter = new CustomAdapter(GlobalClass.mainContext,
                            R.layout.add_scrip_row_new);
                    marketWatchLV.setAdapter(customAdapter);
                }
                // Set OnClick Listener on Market Watch Scrip
                marketWatchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the tapped row's token in grpScripList, and onPopupClose(false)
                        // clears the search without a toast. The stocks segment opens the cash
                        // depth view; every other segment opens the FNO_MARKET_DEPTH view.
                        GlobalClass.selectedGSDetails = getGSD(scripCodeList.get(position));
                        onPopupClose(false);
                        if(GlobalClass.selectedSegment.equalsIgnoreCase(Exch.STOCKS.name))
                            GlobalClass.displayView(PositionContraints.CASH_MARKET_DEPTH);
                        else {
                            customPopupWindowMW = null;
                            GlobalClass.displayView(PositionContraints.FNO_MARKET_DEPTH);
                        }
                    }
                });
                marketWatchLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The prompt's tag packs the action, token and contract name between '#'
                        // marks, so token 123 with name 'A-B-C' gives 'delete #123#A-B-C', which
                        // onOk splits apart again. Returning true consumes the long press so no
                        // item click follows.
                        int token = scripCodeList.get(i);
                        AlertBox alert = new AlertBox(GlobalClass.mainContext,"Ok","Cancel",
                                "Are you sure you want to delete "+contractNameMap.get(token)+" from market watch?",
                                AddScripScreen.this,"delete #"+token+"#"+contractNameMap.get(token));
                        return true;
                    }
                });
                selectedTextView.performClick();
            }

        } catch (Exception e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }
    }
    /**
     * Restores the saved sort by setting tag_sort from the stored params and clicking the header
     * found by the stored name, which runs perform_sorting. With nothing saved it clicks the scrip
     * header, and that first click sorts in descending order.
     */
    private void initialSort(){
        try {
            SortParams sp = (SortParams) ObjectHolder.sharedPref.getObjectFromPref(SharedPref.MWSORT, SortParams.class);
            if (sp != null) {
                tag_sort = sp.getTag();
                rootView.findViewWithTag(sp.getName()).performClick();
            } else
                scripLbl.performClick();
        }catch(Exception e){
            GlobalClass.onError("",e);
        }
    }

    /**
     * Linear scan of grpScripList that returns the first entry whose code equals the token. It
     * returns null if none matches, or if the list is null, in which case the error is reported.
     */
    private GroupScripDetails getGSD(int token){
        try{
            for(GroupScripDetails gsd:grpScripList){
                if(gsd.scripCode.getValue() == token)
                    return gsd;
            }
        }catch(Exception e){
            GlobalClass.onError("",e);
        }
        return null;
    }

    /**
     * The map value is unboxed, so a header with no entry throws NullPointerException;
     * sendReqForScrips catches and reports it.
     */
    private long getGroupCodeFromHeader(String header) {
        return ObjectHolder.mktGroupHandler.getGrpNameGrpCodeHM().get(header);
    }

    /**
     * Records the group name as selected, takes the scrip list that sendGroupScripReq returns, and
     * rebuilds the screen from it at once.
     */
    private void sendReqForScrips(String groupName) {

        try {
            ObjectHolder.mktGroupHandler.setSelectedGrpName(groupName);
            grpScripList = ObjectHolder.mktGroupHandler.sendGroupScripReq(getGroupCodeFromHeader(groupName));
            processGroupScripList();
        } catch (Exception e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }

    }


    /**
     * Builds the search request from the trimmed text and the segment code that
     * GlobalClass.exchange gives for the selected tab's label. It sends the request on the thread
     * pool so the UI thread is not blocked, and the handler's search-reply cases cache and show
     * replies with this message code.
     */
    private void sendReqForSearch(String searchText) throws Exception {

        StructSearchScripReq req = new StructSearchScripReq();

        int searchForSegment = GlobalClass.exchange(selectedTextView.getText().toString().trim());



        req.exchange.setValue(searchForSegment);

        req.searchText.setValue(searchText);

        req.expiry.setValue(0);

        req.instrument.setValue(1);


        req.expType.setValue(1);

        SendDataToServer sRequest = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.SEARCH_SCRIP_SUSHIL, req.data.getByteArr(MsgConstant.SEARCH_SCRIP_SUSHIL));
        sRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // this function works Like as onClickListener() of radio buttons.
    @Override
    public void onClick(View v) {

        // Any view other than the four sort headers stores its tag as the remembered tab, which
        // init reads back with findViewWithTag.
        if(v.getId() != R.id.perChg && v.getId() != R.id.chgInRs && v.getId() != R.id.scrips
        && v.getId() != R.id.ltp && v.getId() != R.id.chgInRs)
            GlobalClass.selectedSegmentTV = (String) v.getTag();

        // Tab clicks clear the search box first, which hides the result list through the text
        // watcher, and then load that tab's group. Header clicks sort the rows.
        switch (v.getId()) {

            case R.id.stock:
                searchEditText.setText("");
                setHeader(v.getId());
                break;
            case R.id.der:
                searchEditText.setText("");
                setHeader(v.getId());
                break;

            case R.id.curr:
                searchEditText.setText("");
                setHeader(v.getId());
                break;

            case R.id.perChg:
                perform_sorting(v);
                break;
            case R.id.chgInRs:
                perform_sorting(v);

                break;
            case R.id.scrips:
                perform_sorting(v);

                break;
            case R.id.comm:
                searchEditText.setText("");
                setHeader(v.getId());
                break;
            case R.id.ltp:
                perform_sorting(v);

                break;

            default:
                break;
        }
    }

    /**
     * Shows only one of the two change columns, chosen by GlobalClass.showPerChg, and re-attaches
     * the adapter so the rows are drawn again.
     */
    private void updateDataColumns() {
        try {
            if (GlobalClass.showPerChg) {
                perChgLbl.setVisibility(View.VISIBLE);
                chgInRsLbl.setVisibility(View.GONE);
            } else {
                perChgLbl.setVisibility(View.GONE);
                chgInRsLbl.setVisibility(View.VISIBLE);
            }
            if (customAdapter != null)
                marketWatchLV.setAdapter(customAdapter);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * Highlights the clicked tab after resetSelection clears all three. The tab label,
     * upper-cased, becomes GlobalClass.selectedSegment and is also the name of the group to load.
     * Only Resources.NotFoundException is caught here, so other exceptions go back to the caller.
     */
    private void setHeader(int id) {
        try {
            resetSelection();
            TextView tV = rootView.findViewById(id);
            tV.setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
            tV.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
            ObjectHolder.overrideFontsBold.overrideFonts(tV);
            selectedTextView = rootView.findViewById(id);
            GlobalClass.selectedSegment = selectedTextView.getText().toString().trim().toUpperCase();

            // The home group is looked up by the name segment plus Variables.defStr, and its code
            // is kept for removeScripInHomeMW.
            homeGroupCode = ObjectHolder.mktGroupHandler.getGroupNameStruct(GlobalClass.selectedSegment
                    +Variables.defStr).groupCode.getValue();
            sendReqForScrips(tV.getText().toString().trim()
                    .toUpperCase());

        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }
    }

    /**
     * Returns all three tabs to the plain off-white, black, regular-font look before one is
     * highlighted.
     */
    private void resetSelection() {
        stock.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        stock.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        derivative.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        derivative.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        currency.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        currency.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        ObjectHolder.overrideFonts.overrideFonts(stock);
        ObjectHolder.overrideFonts.overrideFonts(derivative);
        ObjectHolder.overrideFonts.overrideFonts(currency);
    }

    /**
     * Row adapter whose count comes from the group handler's list for the selected group code,
     * while each row's content comes from scripCodeList and contractNameMap by position.
     */
    public class CustomAdapter  extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener {
        private Context mContext;
        private final int resource;
        private int NO_POS=-1;
        private int selected_pos = NO_POS;

        public CustomAdapter(Context context, int resource) {
            super(context, resource,ObjectHolder.gScripHandler.getGroupScripsList(ObjectHolder.mktGroupHandler.getSelectedGrpCode()));
            mContext = context;
            this.resource = resource;
        }

        /**
         * Computed on every call, so the count follows the group handler's current list and not
         * only the list given to the constructor.
         */
        @Override
        public int getCount() {
            return ObjectHolder.gScripHandler.getGroupScripsList(ObjectHolder.mktGroupHandler.getSelectedGrpCode()).size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public void setSelectedPosition(int pos) {
            selected_pos = pos;
        }

        /**
         * Returns the position itself, not a scrip record.
         */
        @Override
        public Object getItem(int pos) {
            return pos;
        }


        /**
         * Reuses convertView when one is given. It fills the name and expiry by splitting the
         * contract name, writes zero prices, and then lets refreshData overwrite them from cached
         * market data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(resource, null);


                TextView scripName = convertView.findViewById(R.id.scrips);
                TextView expTV = convertView.findViewById(R.id.expiryDate);
                int token = scripCodeList.get(position);
                String name = contractNameMap.get(token);
                // Splits on '-'. With four parts, the shown name is parts 1 and 2 joined and the
                // expiry is part 3, so 'A-B-C-D' shows 'BC' and 'D'. Otherwise part 1 is shown,
                // and with three parts part 2 is the expiry, so the wrapped 'NE-ABC-EQ' shows
                // 'ABC' and 'EQ'.
                if (name.contains("-")) {
                    String scrip[] = name.split("-");
                    if(scrip.length == 4) {
                        scripName.setText(scrip[1].trim() + scrip[2].trim());
                        expTV.setText(scrip[3]);
                    }else{
                        scripName.setText(scrip[1].trim());
                        if(scrip.length == 3) {
                            expTV.setText(scrip[2]);
                        }
                    }
                }
                // A comma overrides the dash result with the text after the first comma. A name
                // with neither mark is shown whole.
                if (name.contains(",")) {
                    String scrip[] = name.split(",");
                    scripName.setText(scrip[1].trim());
                }
                if (!name.contains(",") && !name.contains("-")) {
                    scripName.setText(name.trim());
                }

                TextView ltpTV = convertView
                        .findViewById(R.id.ltp);
                // These zeros are what the row keeps when refreshData finds no market data for the
                // token.
                ltpTV.setText("0");

                TextView pcTV = convertView
                        .findViewById(R.id.perChg);
                pcTV.setText("0");
                TextView crsTV = convertView
                        .findViewById(R.id.chgInRs);
                crsTV.setText("0");
                GlobalClass.setPosNegativeColor(pcTV);
                GlobalClass.setPosNegativeColor(crsTV);

                GroupScripDetails sd = new GroupScripDetails();

                sd.scripCode.setValue(token);
                sd.scripName.setValue(name);

                LinearLayout eL = convertView.findViewById(R.id.explayout);
                // The expiry row shows only for the derivatives and currency segments, compared
                // case-insensitively.
                if (!GlobalClass.selectedSegment.equalsIgnoreCase("derivatives")
                        && !GlobalClass.selectedSegment.equalsIgnoreCase("currency")) {
                    eL.setVisibility(View.GONE);
                }else
                    eL.setVisibility(View.VISIBLE);

                refreshData(false, convertView, token);
            } catch (Exception e) {
                GlobalClass.onError("Error in "+getClass().getName(), e);
            }
            return convertView;
        }

        /**
         * The checkbox's tag must be the Integer token. Checking it adds the scrip to the home
         * group, and unchecking removes it.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int token = (Integer) compoundButton.getTag();

            if (b) {
                    addScripInHomeMW(token);
            } else {
                    removeScripInHomeMW(token);
            }
        }
    }

    /**
     * Handles only 'delete' prompts. The token and name are split out of the '#'-separated message
     * built on long click, the scrip is removed from the home group and deleted through
     * GlobalClass, and a centred toast confirms it. A message that does not split as expected
     * throws, and the error is reported.
     */
    @Override
    public void onOk(String msg) {
        try {
            if (msg.contains("delete")) {
                String[] params = msg.split("#");
                int scripCode = Integer.parseInt(params[1]);
                String name = params[2];

                removeScripInHomeMW(scripCode);
                GlobalClass.deleteScrip(name, scripCode,this);

                LayoutInflater li = getLayoutInflater();
                View layout = li.inflate(R.layout.customizetoast_new, null);
                TextView msgtxt = layout.findViewById(R.id.msgtxt);
                msgtxt.setText("Record Deleted");
                Toast secondToast = new Toast(Realm.getApplicationContext());
                secondToast.setDuration(Toast.LENGTH_SHORT);
                secondToast.setGravity(Gravity.CENTER_VERTICAL,
                        0, 0);
                secondToast.setView(layout);
                secondToast.show();
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in "+className, e);
        }
    }

    /**
     * Takes the scrip's details from the selected group and acts only if the home group in
     * homeGroupCode holds it. It then removes the scrip locally and asks GlobalClass to delete it
     * under the home group's name.
     */
    private void removeScripInHomeMW(int scripCode) {
        try {
            GroupScripDetails sd = ObjectHolder.gScripHandler.getGroupScripsDetailsStruct(ObjectHolder.mktGroupHandler
                            .getSelectedGrpCode(),scripCode);
            if (ObjectHolder.gScripHandler.existsInGroup(sd
                    , homeGroupCode)) {
                ObjectHolder.gScripHandler.removeScrip(scripCode, homeGroupCode);
                GlobalClass.deleteScrip(GlobalClass.selectedSegment+Variables.defStr
                        , sd.scripName.getValue(), scripCode,this);
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }
    /**
     * Recomputes the home group code here instead of reading homeGroupCode. It adds only when the
     * scrip is not already in that group, so repeated checks send no duplicate request. The local
     * group is updated before the server request is built.
     */
    private void addScripInHomeMW(int scripCode) {
        try {
            long homeGrpCode = ObjectHolder.mktGroupHandler.getGroupNameStruct(
                    GlobalClass.selectedSegment+Variables.defStr).groupCode.getValue();

            GroupScripDetails sd = ObjectHolder.gScripHandler.getGroupScripsDetailsStruct(
                    ObjectHolder.mktGroupHandler.getSelectedGrpCode(), scripCode);

           if (!ObjectHolder.gScripHandler.existsInGroup(sd, homeGrpCode)) {
              ObjectHolder.gScripHandler.setGroupScrip(sd,homeGrpCode);
                sendAddInHomeGroupReq(sd, ObjectHolder.mktGroupHandler.getGroupNameStruct(homeGrpCode));
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }
    /**
     * Fills the add request with the client code, the expiry that Exchange derives from the scrip
     * name, the token and the home group's name, then sends it off the UI thread.
     */
    private void sendAddInHomeGroupReq(GroupScripDetails sd, StructGroupNames homeGrpName) {
        try {
            StructAddScripInGroupReq req = new StructAddScripInGroupReq();
            req.clientCode.setValue(GlobalClass.getCCode_Mob());
            int expDateDDMMYY = (int) Exchange.getExpiryFromScripName(sd.scripName.getValue());

            req.expiry.setValue(expDateDDMMYY);
            req.scripCode.setValue(sd.scripCode.getValue());

            req.groupName.setValue(homeGrpName.groupName.getValue());

            // Sending Req to Server
            SendDataToServer sTxn = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.ADD_SCRIP_IN_GROUP
                    , req.data.getByteArr(MsgConstant.ADD_SCRIP_IN_GROUP));
            sTxn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * Cancelling a prompt does nothing.
     */
    @Override
    public void onCancel(String msg) {
    }

    /**
     * Only the record count is parsed here. Zero records shows a toast and leaves the list as it
     * was. Otherwise the result list is made visible, and a popup from GlobalClass is opened and
     * given the raw bytes to fill itself.
     */
    private void populateSearchScripData(byte[] data) {
        try {
            StructSearchScripResp searchResponseStruct = new StructSearchScripResp(
                    data);
            int noOfRecords = searchResponseStruct.noOfRecs.getValue();

            if (noOfRecords == 0) {
                GlobalClass.handleUiThread_Toast(GlobalClass.mainContext,
                        "No Data Available");
            } else {
                String segment = selectedTextView.getText().toString()
                        .trim();
                    searchScripListView.setVisibility(View.VISIBLE);
                    customPopupWindowMW = GlobalClass.
                            getPopupWindowObject(searchEditText, AddScripScreen.this, segment, searchScripListView);
                    customPopupWindowMW.openSearchScripWindow();
                    customPopupWindowMW.populateSearchScripData(data);

            }
        } catch (Exception e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }
    }

    /**
     * Same as the overload above, but the popup also receives the dialog, and the dialog is
     * dismissed once results are shown. With zero records the dialog stays open.
     */
    private void populateSearchScripData(byte[] data,Dialog mBottomSheetDialog) {
        try {
            StructSearchScripResp searchResponseStruct = new StructSearchScripResp(
                    data);
            int noOfRecords = searchResponseStruct.noOfRecs.getValue();

            if (noOfRecords == 0) {
                GlobalClass.handleUiThread_Toast(GlobalClass.mainContext,
                        "No Data Available");
            } else {
                String segment = selectedTextView.getText().toString()
                        .trim();
                searchScripListView.setVisibility(View.VISIBLE);
                customPopupWindowMW = GlobalClass.
                        getPopupWindowObject(searchEditText, AddScripScreen.this, segment, searchScripListView,mBottomSheetDialog);
                customPopupWindowMW.openSearchScripWindow();
                customPopupWindowMW.populateSearchScripData(data);
                mBottomSheetDialog.dismiss();
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }
    }

    /**
     * Rebuilds the three collections from the given list, keeping its order; a null list leaves
     * them unchanged. A name that splits into a single part is wrapped, so 'ABC' becomes
     * 'NE-ABC-EQ' in contractNameMap and stays 'ABC' in nameMap. 'P-Q-R' is stored as it is, with
     * 'Q' in nameMap. A repeated token keeps the last name in both maps but appears twice in
     * scripCodeList.
     */
    private void populateListData(ArrayList<GroupScripDetails> grpScripList) {

        if (grpScripList != null) {
            try {
                contractNameMap.clear();
                nameMap.clear();
                scripCodeList.clear();

                String[] name = null;
                for (GroupScripDetails sd : grpScripList) {
                    name = sd.scripName.getValue().split("-");
                    if (name.length > 1)
                        contractNameMap.put(sd.scripCode.getValue(), sd.scripName.getValue());
                    else
                        contractNameMap.put(sd.scripCode.getValue(), "NE-"+sd.scripName.getValue()+"-EQ");
                    scripCodeList.add(sd.scripCode.getValue());
                    if (sd.scripName.getValue().split("-").length > 1)
                        nameMap.put(sd.scripCode.getValue(), sd.scripName.getValue().split("-")[1]);
                    else
                        nameMap.put(sd.scripCode.getValue(), sd.scripName.getValue());
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in "+className, e);
            }
        }
    }

    /**
     * Re-derives the rows from grpScripList and then re-applies the sort, because populateListData
     * restores the list order and drops the sorted one.
     */
    private void reloadMktWatch(String tag){
        notifyDataSetChanged(grpScripList);
        // Re-sorts by the saved column and direction (or by scrip name if none).
        initialSort();
    }

    /**
     * Rebuilds the collections from the given list and tells the current adapter to redraw. It
     * relies on an adapter already set by init or processGroupScripList; without one the error is
     * reported.
     */
    public void notifyDataSetChanged(ArrayList<GroupScripDetails> groupScripsList) {

        try {

            populateListData(groupScripsList);
            customAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            GlobalClass.onError("Error in "+className, e);
        }
    }

    /**
     * Handles a group token list reply: it stores the reply in the scrip handler, reads back that
     * group's scrips by the code in the reply, and rebuilds the screen.
     */
    private void processSearchScripByteArr(byte[] dataOrg) {
        try {
            StructGroupTokenListResp groupTokenRes = new StructGroupTokenListResp(dataOrg);
            ObjectHolder.gScripHandler.setGroupScripsList(groupTokenRes);
           grpScripList = ObjectHolder.gScripHandler.getGroupScrips(groupTokenRes.groupCode.getValue());
            processGroupScripList();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Stops the refresh spinner, rebuilds the collections, attaches a new adapter and re-applies
     * the saved sort. The sort reorders scripCodeList, so it must run after populateListData or
     * its order would be overwritten.
     */
    void processGroupScripList() {
        dismissSwipeRefresh(false);
        populateListData(grpScripList);
        customAdapter = new CustomAdapter(GlobalClass.mainContext,R.layout.add_scrip_row_new);
        marketWatchLV.setAdapter(customAdapter);
        initialSort();
    }

    /**
     * Dispatches server messages by the 'msgCode' int in the message bundle. The payload is under
     * 'orgData', with an optional 'tag' string.
     */
    class AddScripHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            try {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int msgCode = bundle.getInt("msgCode");
                    byte[] dataOrg = bundle.getByteArray("orgData");
                    switch (msgCode) {
                        // Groups have arrived, so the setup that init skipped while the group list
                        // was empty can run now.
                        case MsgConstant.GROUP_LIST:
                         init();
                            break;
                        case MsgConstant.GROUP_TOKEN_LIST:
                            processSearchScripByteArr(dataOrg);
                            break;
                        // A price tick redraws at most one row, and only while that row is on
                        // screen.
                        case MsgConstant.MKT_WATCH_CODE:
                            StructMktWatch mktWatch = new StructMktWatch(dataOrg);
                            callRefreshData(false, mktWatch.token.getValue());
                            break;
                        case MsgConstant.REFRESH_MKTWATCH:
                            String tag_addScrip = bundle.getString("tag");
                            reloadMktWatch(tag_addScrip);
                            break;
                        // Search replies are cached under the current searchStringKEY, so the same
                        // text on the same tab is served from memory next time. The reply is then
                        // shown in the popup and the watch list is reloaded.
                        case MsgConstant.SEARCH_SCRIP:
                        case MsgConstant.SEARCH_SCRIP_SUSHIL:
                            Variables.searchScripHM.put(searchStringKEY,dataOrg);
                            populateSearchScripData(dataOrg);
                            String tag_sortString1 = bundle.getString("tag");
                            reloadMktWatch(tag_sortString1);
                            break;
                    }
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                GlobalClass.onError("Error in "+getClass().getName(), e);
            }
        }
    }

    /**
     * indexOf gives -1 for a token not in the list, which is below any first visible position, so
     * that token is skipped. With rows 3 to 9 visible, a token at position 5 is redrawn now; one
     * at position 12 is left until getView draws it on scrolling.
     */
    private void callRefreshData(boolean fromWebSocket, int scripCode) {
        try {
            int firstPos = marketWatchLV.getFirstVisiblePosition();
            int position = scripCodeList.indexOf(scripCode);
            int lastPos = marketWatchLV.getLastVisiblePosition();

            if (position >= firstPos && position <= lastPos) {
                refreshData(fromWebSocket, position, scripCode);
            }
            if (scripCode == 200008) {
                GlobalClass.log("Tick received for banknifty in MarketWatchActivity");
            }

        } catch (Exception e) {
            GlobalClass.onError("Error in "+className, e);
        }
    }
    /**
     * Converts an adapter position to a child index among the visible rows, so position 5 with
     * first visible 3 gives child 2. An off-screen position gives no child, and the view overload
     * then returns at once.
     */
    public void refreshData(boolean fromWebSocket, int position, int scripCode) {

        try {
            View view = marketWatchLV.getChildAt(position
                    - marketWatchLV.getFirstVisiblePosition());
            refreshData(fromWebSocket, view, scripCode);

        } catch (Exception e) {
            GlobalClass.onError("Error in "+className, e);
        }
    }


    private View sortingtag;
    /**
     * Updates one row's price, change and percentage from cached market data. When fromWebSocket
     * is true, only the null check runs and nothing is drawn. When no cached data is found, the
     * row keeps its current text.
     */
    public void refreshData(boolean fromWebSocket, View view, int scripCode) {
        try {
            if (view == null)
                return;
            StructMktWatch mktWatch = null;
            if(!fromWebSocket) {
                try {
                    mktWatch = ObjectHolder.
                            mktWatchDataHandler.getMktWatchData(scripCode,true);

                }catch(Exception e){
                    e.printStackTrace();
                }
                if (mktWatch == null) {
                    return;
                }
                double lastRate = mktWatch.lastRate.getValue();
                double prvCls = mktWatch.prevClose.getValue();

                // Segment 3 rates are scaled by 100000
                if (mktWatch.segment.getValue() == 3) {
                    lastRate = lastRate / 100000.00;
                    prvCls = prvCls / 100000.00;
                }
                // For the rows it sets, the displayed price is the formatter's rounding of
                // lastRate, with four digits for segment 3. After a successful parse of the
                // current text, lastRate itself is rounded the same way, so the change and
                // percentage below use the price as shown.
                TextView ltpTV = view.findViewById(R.id.ltp);

                if (ltpTV != null) {
                    try {
                        if (mktWatch.segment.getValue() != 3) {
                            Formatter.formatter.parse(ltpTV.getText().toString()).doubleValue();
                            lastRate = Formatter.formatter.parse(Formatter.formatter.format(lastRate)).doubleValue();
                        } else {
                            Formatter.formatter.parse(ltpTV.getText().toString()).doubleValue();
                            lastRate = Formatter.fourDigitFormatter.parse(Formatter.fourDigitFormatter.format(lastRate)).doubleValue();
                        }
                    } catch (Exception e) {
                        GlobalClass.onError("Error in "+className, e);
                    }


                    if (mktWatch.segment.getValue() == 3) {
                        ltpTV.setText(Formatter.getFourDigitFormatter(lastRate));
                    } else {
                        ltpTV.setText(Formatter.formatter.format(lastRate));
                    }
                }

                // Change is zero when either price is zero, and the percentage is zero when the
                // previous close is zero, which avoids dividing by zero. A last price of 105
                // against a close of 100 gives a change of 5 and 5 percent.
                double change = 0.0;
                if (lastRate != 0 && prvCls != 0)
                    change = lastRate - prvCls;
                double changeper = 0.0;
                if (prvCls != 0)
                    changeper = (change / prvCls) * 100;


                TextView pcTV = view.findViewById(R.id.perChg);
                if (pcTV != null) {
                    pcTV.setText(Formatter.formatter.format(changeper) + " % ");
                }

                TextView crsTV = view.findViewById(R.id.chgInRs);
                if (crsTV != null) {
                    String txt = "";
                    if (mktWatch.segment.getValue() == 3) {
                        txt = Formatter.getFourDigitFormatter(change);
                    } else {
                        txt = Formatter.formatter.format(change);

                    }
                    crsTV.setText(txt);
                    // The colour follows the formatted text: a minus sign gives red, and anything
                    // else, zero included, gives green.
                    if(txt.contains("-")){
                        crsTV.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.low_red));
                        crsTV.setTextColor(Color.WHITE);
                    }else{
                        crsTV.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.neonGreen));
                        crsTV.setTextColor(Color.WHITE);
                    }
                }
            }

        } catch (Exception e) {
            GlobalClass.onError("Error in "+className, e);
        }
    }

    /**
     * Clearing the box hides the search list through the text watcher, and dropping the popup
     * reference means the next search builds a new one. The 'added' toast appears only when toast
     * is true.
     */
    @Override
    public void onPopupClose(boolean toast) {
        searchEditText.setText("");
        customPopupWindowMW = null;
        if (toast) {
            LayoutInflater li = getLayoutInflater();
            View layout = li.inflate(R.layout.customizetoast_new, null);
            TextView msgtxt = layout.findViewById(R.id.msgtxt);
            msgtxt.setText("New record added to your list");
            Toast secondToast = new Toast(Realm.getApplicationContext());
            secondToast.setDuration(Toast.LENGTH_SHORT);
            secondToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            secondToast.setView(layout);
            secondToast.show();
        }
    }
    /**
     * Sort state: a header label plus '-' or '+'. With '-', the next perform_sorting on that
     * header gives descending order; with '+', ascending.
     */
    private String tag_sort = "";
    /**
     * Sorts by the clicked header's label, rewrites scripCodeList from the sorted tokens, redraws
     * the visible rows and saves the state. From an empty state, the first LTP click turns
     * tag_sort into 'LTP-', sorts descending and leaves 'LTP+'. The second click sorts ascending
     * and leaves 'LTP-'. Clicking a different header starts again at descending.
     */
    private void perform_sorting(View v) {

        try {
            sortingtag = v;
            String tag = ((TextView)v).getText().toString();

            ArrayList<StructMktWatch> mktWatchList = new ArrayList<>();
            for(int i=0;i<scripCodeList.size();i++){
                mktWatchList.add(ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCodeList.get(i),false));
            }
            // Labels SCRIP, LTP, CHG and PCT match case-insensitively. SCRIP compares the second
            // dash part of the contract names as text. The others multiply a difference by 100 and
            // truncate it to int, so 10.50 against 10.00 gives 50 and gaps under 0.01 count as
            // equal. Any other label makes every pair equal, which leaves the order as it was
            // because Collections.sort is stable.
            Collections.sort(mktWatchList, new Comparator<StructMktWatch>() {
                @Override
                public int compare(StructMktWatch w1, StructMktWatch w2) {
                    double w1per = 0.0;
                    if (tag.equalsIgnoreCase("SCRIP")) {
                        return contractNameMap.get(w1.token.getValue()).split("-")[1].compareTo(contractNameMap.get(w2.token.getValue()).split("-")[1]);
                    }else if (tag.equalsIgnoreCase("LTP")) {
                        w1per = ((w1.lastRate.getValue()-w2.lastRate.getValue()) * 100.0f);
                    }else if (tag.equalsIgnoreCase("CHG")) {
                        double change1 = 0.0;
                        double w1LTP = w1.lastRate.getValue();
                        double w1PCP = w1.prevClose.getValue();
                        if (w1LTP != 0 && w1PCP != 0)
                            change1 = (w1LTP - w1PCP);

                        double change2 = 0.0;
                        double w2LTP = w2.lastRate.getValue();
                        double w2PCP = w2.prevClose.getValue();
                        if (w2LTP != 0 && w2PCP != 0)
                            change2 = (w2LTP - w2PCP);

                        w1per = ((change1 - change2) * 100.0);
                    }else if (tag.equalsIgnoreCase("PCT")) {

                        double changeper1 = 0.0;

                        double w1LTP = w1.lastRate.getValue();
                        double w1PCP = w1.prevClose.getValue();
                        if (w1LTP != 0 && w1PCP != 0)
                            changeper1 = ((w1LTP - w1PCP) / w1PCP) * 100;

                        double changeper2 = 0.0;

                        double w2LTP = w2.lastRate.getValue();
                        double w2PCP = w2.prevClose.getValue();
                        if (w2LTP != 0 && w2PCP != 0)
                            changeper2 = ((w2LTP - w2PCP) / w2PCP) * 100;

                        w1per = ((changeper1 - changeper2) * 100.0);
                    }

                    return (int) (w1per);
                }
            });
            setSortingImage(tag, v);
            // sortState keeps the state from before the flip below, and that state is the one
            // saved with the header label.
            String sortState = tag_sort;
            // Reverse the order when the same column is sorted again
            if (tag_sort.equalsIgnoreCase(tag + "-")) {
                int n = mktWatchList.size();
                StructMktWatch temp;
                for (int i = 0; i < n / 2; i++) {
                    temp = mktWatchList.get(i);
                    mktWatchList.set(i, mktWatchList.get(n - 1 - i));
                    mktWatchList.set(n - 1 - i, temp);
                }
                tag_sort = tag + "+";
            } else
                tag_sort = tag + "-";

            scripCodeList.clear();
            for(StructMktWatch watch:mktWatchList){
                scripCodeList.add(watch.token.getValue());
            }
            customAdapter.notifyDataSetChanged();
            // refreshData skips positions that are off screen, so this loop redraws only the
            // visible rows.
            for (int i = 0; i < customAdapter.getCount(); i++) {
                refreshData(false, i, scripCodeList.get(i));
            }
            // The saved pair is the state that gave this order plus the header text. initialSort
            // restores both and clicks the header again, which gives the same order.
            SortParams sp = new SortParams(sortState, tag);
            ObjectHolder.sharedPref.storeObjectInPref(SharedPref.MWSORT, sp);
        } catch (Exception e) {
            GlobalClass.onError("Error in "+className, e);
        }
    }
    /**
     * Clears the icons and backgrounds on all four headers, then marks the clicked one. It uses
     * up_down when tag_sort is already this label plus '+'; otherwise it forces tag_sort to this
     * label plus '-' and uses down_up. That forcing is why a newly chosen header always starts in
     * descending order.
     */
    private void setSortingImage(String tag, View v) {
        try {
            ((TextView) rootView.findViewById(R.id.scrips)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) rootView.findViewById(R.id.ltp)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) rootView.findViewById(R.id.perChg)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) rootView.findViewById(R.id.chgInRs)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            ((TextView) rootView.findViewById(R.id.scrips)).setBackgroundColor(0);
            ((TextView) rootView.findViewById(R.id.ltp)).setBackgroundColor(0);
            ((TextView) rootView.findViewById(R.id.perChg)).setBackgroundColor(0);
            ((TextView) rootView.findViewById(R.id.chgInRs)).setBackgroundColor(0);

            if (tag_sort.equalsIgnoreCase(tag + "+")) {
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_down, 0);
                ((TextView) v).setCompoundDrawablePadding(0);
            } else {
                tag_sort = tag + "-";
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_up, 0);
                ((TextView) v).setCompoundDrawablePadding(0);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in "+getClass().getName(), e);
        }
    }

    /**
     * Passing false stops the pull-to-refresh spinner.
     */
    private void dismissSwipeRefresh(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }


}
