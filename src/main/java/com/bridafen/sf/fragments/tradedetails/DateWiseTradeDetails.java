/*
 * Shows stored trade notifications from the local Realm database, grouped by month in an
 * expandable list, with a search box and multi-delete controls. onCreateView wires the search
 * field, the cross button and the delete buttons, registers the fragment in ObjectHolder as the
 * family-client listener and does a first load. Every load goes through getTradesDataFromDB, whose
 * choice of notification type follows Variables.TradeScreenType, and then through displayData,
 * which builds a fresh adapter. searchTag is shared by the text watcher, the cross button and the
 * static uiHandler: while it is true, messages to uiHandler do not reload the list.
 */
package com.bridafen.sf.fragments.tradedetails;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.Adapter.DateWiseTradesExpandableListAdapter;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.DateWiseTradeRowData;
import com.bridafen.sf.JSONParser.DateWiseTradesData;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.www.ObjectHolder;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.TimeZone;

public class DateWiseTradeDetails extends Fragment implements FamilyClients, View.OnClickListener {

    /**
     * Tag passed to GlobalClass.onError for every error caught here, including those in the static
     * loaders.
     */
    private static String className = "DateWiseTradeDetails";
    private static final String ARG_PARAM1 = "section_number";
    /**
     * Holds only the instance most recently built by newInstance; each call overwrites it.
     */
    private static DateWiseTradeDetails fragment;
    private View rootView;
    private ArrayList<DateWiseTradeRowData> dataList;
    private DateWiseTradesExpandableListAdapter customExpandableListAdapter;
    /**
     * Static, so code outside the fragment can post refresh messages; it exists only between
     * onResume and onPause and is null otherwise.
     */
    public static Handler uiHandler;
    LinearLayout deletelayout;
    LinearLayout deletell;
    private ImageView cancelmultidelete;
    private ImageView cross;
    /**
     * True while a search result is shown. The cross button and onClientSelectedListener set it
     * back to false, and only then do uiHandler messages reload the list.
     */
    private boolean searchTag;
    private EditText searchET;
    LinearLayout titlelayout;
    LinearLayout searchlayout;

    /**
     * For the system, which recreates the fragment with no arguments; onCreateView then takes the
     * host's views from the host's view.
     */
    public DateWiseTradeDetails() {
    }

    /**
     * Keeps views owned by the host so this fragment can drive the host's search bar.
     */
    public DateWiseTradeDetails(EditText searchET, ImageView cross, LinearLayout titlell, LinearLayout searchll) {
        this.searchET = searchET;
        this.cross = cross;
        this.titlelayout = titlell;
        this.searchlayout = searchll;
    }

    /**
     * Example: newInstance(2, et, x, t, s) builds the fragment with those views and stores 2 under
     * "section_number" in its arguments.
     */
    public static DateWiseTradeDetails newInstance(int sectionNumber, EditText searchET, ImageView cross, LinearLayout titlell, LinearLayout searchll) {
        fragment = new DateWiseTradeDetails(searchET, cross, titlell, searchll);
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void onResume() {
        super.onResume();
        uiHandler = new Uihandler();
    }

    public void onPause() {
        super.onPause();
        uiHandler = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_date_wise_trade_details, container, false);
        deletelayout = rootView.findViewById(R.id.deletebtn);
        cancelmultidelete = rootView.findViewById(R.id.cancelmultidelete);
        deletell = rootView.findViewById(R.id.deletell);
        deletelayout.setOnClickListener(this);
        cancelmultidelete.setOnClickListener(this);
        // Sets the process-wide default time zone, so every later date formatting in the app uses
        // it; any failure is ignored.
        try {
            TimeZone tz = TimeZone.getTimeZone("IST");
            TimeZone.setDefault(tz);
        } catch (Exception e) {
        }
        // A system-recreated fragment has no views from the constructor, so it looks them up in
        // the parent fragment's view, which must already exist and contain these ids.
        if (searchET == null) {
            View host = getParentFragment().getView();
            searchET = host.findViewById(R.id.searchET);
            cross = host.findViewById(R.id.cross);
            titlelayout = host.findViewById(R.id.titlelayout);
            searchlayout = host.findViewById(R.id.searchlayout);
        }
        // Closes the search bar, clears searchTag so handler refreshes resume, and reloads the
        // full list.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setText("");
                titlelayout.setVisibility(View.VISIBLE);
                searchlayout.setVisibility(View.GONE);
                searchTag = false;
                DateWiseTradesData data = getTradesDataFromDB("normal", "");
                displayData(data);
            }
        });
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "a" changes nothing, "ab" runs a search, and clearing back to ""
                // reloads all rows but leaves searchTag true, so handler refreshes stay off until
                // the cross is pressed.
                if (s.length() >= 2) {
                    searchTag = true;
                    DateWiseTradesData data = getTradesDataFromDB("search", s.toString());
                    displayData(data);
                } else if (s.length() == 0) {
                    searchTag = true;
                    DateWiseTradesData data = getTradesDataFromDB("normal", "");
                    displayData(data);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Makes this fragment the single receiver of client-selection callbacks, replacing any
        // earlier one.
        ObjectHolder.familyClientsInterface = this;
        onClientSelectedListener("");
        return rootView;
    }

    /**
     * The client code is ignored; each call leaves search mode and reloads every notification of
     * the current screen type.
     */
    @Override
    public void onClientSelectedListener(String clientCode) {
        searchTag = false;
        DateWiseTradesData data = getTradesDataFromDB("normal", "");
        displayData(data);
    }

    /**
     * Same result as the two-argument version in any mode other than "search": all notifications
     * of the current type, or null if the query or parsing throws.
     */
    public static DateWiseTradesData getTradesDataFromDB() {
        DateWiseTradesData data = null;
        RealmResults<Notification> msg;
        try {
            if (Variables.TradeScreenType == Variables.TRADE_NOTIFICATIONS)
                msg = RealM_DBOperations.getAllNotification(Variables.TRADE_NOTIFICATIONS, 0);
            else
                msg = RealM_DBOperations.getAllNotification(Variables.REAL_TIME_TRADE_NOTIFICATIONS, 0);
            data = new DateWiseTradesData(msg);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
        return data;
    }

    /**
     * mode "search" (any case) filters by searchMsg; anything else loads all. Returns null on
     * failure.
     */
    public static DateWiseTradesData getTradesDataFromDB(String mode, String searchMsg) {
        DateWiseTradesData data = null;
        RealmResults<Notification> msg;
        try {
            if (Variables.TradeScreenType == Variables.TRADE_NOTIFICATIONS) {
                if (mode.equalsIgnoreCase("search"))
                    msg = RealM_DBOperations.searchMsg(Variables.TRADE_NOTIFICATIONS, searchMsg);
                else
                    msg = RealM_DBOperations.getAllNotification(Variables.TRADE_NOTIFICATIONS, 0);
            } else {
                if (mode.equalsIgnoreCase("search"))
                    msg = RealM_DBOperations.searchMsg(Variables.REAL_TIME_TRADE_NOTIFICATIONS, searchMsg);
                else
                    msg = RealM_DBOperations.getAllNotification(Variables.REAL_TIME_TRADE_NOTIFICATIONS, 0);
            }
            data = new DateWiseTradesData(msg);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
        return data;
    }

    /**
     * On null data, getList throws, the error is logged and the list shown before stays in place;
     * on success a new adapter replaces the old one.
     */
    private void displayData(DateWiseTradesData data) {
        try {
            dataList = data.getList();
            ArrayList listHeader = data.getDistinctMonths();
            String searchString;
            // The typed text is handed to the adapter only in search mode; otherwise it gets an
            // empty string.
            if (searchTag) {
                searchString = searchET.getText().toString();
            } else {
                searchString = "";
            }
            customExpandableListAdapter = new DateWiseTradesExpandableListAdapter(GlobalClass.mainContext, listHeader, data.getMsgDetails(listHeader), deletelayout, searchTag, searchString, deletell);
            ExpandableListView expandableListView = rootView.findViewById(R.id.expandableListView);
            expandableListView.setAdapter(customExpandableListAdapter);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * The message content is ignored; each message reloads the list on the UI thread unless a
     * search is shown. If the fragment is detached, getActivity returns null and the error is
     * logged.
     */
    class Uihandler extends Handler {
        public void handleMessage(final Message msg) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!searchTag) {
                            searchTag = false;
                            DateWiseTradesData data = getTradesDataFromDB("normal", "");
                            displayData(data);
                        }
                    }
                });
            } catch (Exception e) {
                GlobalClass.onError(className, e);
            }
        }
    }

    /**
     * Delete asks the adapter to remove the selected messages; cancel clears the selections, hides
     * the delete bar and turns off multi-delete mode. Before the first load the adapter is null
     * and the error is logged.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == deletelayout.getId()) {
                customExpandableListAdapter.deleteMultipleMsg();
            } else if (v.getId() == cancelmultidelete.getId()) {
                customExpandableListAdapter.removeDelete();
                deletell.setVisibility(View.GONE);
                customExpandableListAdapter.isMultiDelete = false;
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }
}
