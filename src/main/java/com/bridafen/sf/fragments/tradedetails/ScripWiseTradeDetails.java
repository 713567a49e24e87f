/*
 * Lets the user pick a FROM and TO date, requests scrip-wise trade data for that range, and shows
 * the reply grouped by scrip in an expandable list. onCreateView inflates the layout, wires both
 * date fields to DateDialog pickers, puts a new handler in the static uiHandler and registers this
 * fragment as ObjectHolder.familyClientsInterface. Each date pick and each client selection runs
 * onDateSelected, which sends a request only when both fields have text and validateDate passes.
 * Messages posted to uiHandler carry msgCode and orgData, and only the scrip-wise trade code is
 * parsed and handed to displayData.
 */
package com.bridafen.sf.fragments.tradedetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.Adapter.CustomExpandableListAdapter;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.ScripWiseTradeDataFromJSON;
import com.bridafen.sf.JSONParser.ScripWiseTradeRowDataFromJson;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.ValueConversion;
import com.bridafen.sf.dateutil.DateDialog;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.interfaces.DatePickerListener;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;

public class ScripWiseTradeDetails extends Fragment implements View.OnClickListener, DatePickerListener, FamilyClients {
    private View rootView;
    /**
     * Static and replaced on every onCreateView, so messages reach the handler of the view created
     * most recently.
     */
    public static Handler uiHandler;
    private static final String ARG_PARAM1 = "section_number";
    private ArrayList<ScripWiseTradeRowDataFromJson> dataList;
    private TextView fromDate, toDate;
    private DateDialog toDateDialog, fromDateDialog;
    private int day = -1, month = -1, year = -1;
    private String className = "ScripWiseTradeDetails";
    public ScripWiseTradeDetails() {
        // Required empty public constructor
    }

    /**
     * The section number goes into the arguments bundle, so the framework keeps it when it
     * recreates the fragment.
     */
    public static ScripWiseTradeDetails newInstance(int sectionNumber) {
        ScripWiseTradeDetails fragment = new ScripWiseTradeDetails();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scrip_wise_trade_details, container, false);
        // init must run before initDateTimeCal, because each DateDialog is given a TextView that
        // init looks up; in the reverse order both would get null.
        init();
        initDateTimeCal();
        uiHandler = new Uihandler();
        // With this registration, a client change calls onClientSelectedListener, which sends the
        // request again with the dates already chosen.
        ObjectHolder.familyClientsInterface = this;
        return rootView;
    }


    private void initDateTimeCal() {
        try {
            fromDateDialog = new DateDialog(GlobalClass.mainContext, fromDate, this);
            toDateDialog = new DateDialog(GlobalClass.mainContext, toDate, this);
        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }

    }

    private void init() {
        try {
            fromDate = rootView.findViewById(R.id.fromDate);
            toDate = rootView.findViewById(R.id.toDate);
            // Both fields start empty, so onDateSelected sends nothing until the user has picked
            // both dates.
            fromDate.setText("");
            toDate.setText("");
            toDate.setOnClickListener(this);
            fromDate.setOnClickListener(this);
        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the two date fields have this listener, so any click that is not on fromDate
            // opens the TO picker.
            if (v.getId() == fromDate.getId()) {
                fromDateDialog.openDatePicker("From");
            } else {
                toDateDialog.openDatePicker("To");
            }
        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }

    }
    @Override
    public void onDateSelected() {
        try {
            // Picking only one of the two dates sends no request.
            if (fromDate.length() != 0 && toDate.length() != 0) {
                if (validateDate()) {
                    // The request takes the view tags, not the visible text, and turns each into
                    // an int with ValueConversion.stringToInteger.
                    int fromdate = ValueConversion.stringToInteger(String.valueOf(fromDate.getTag()));
                    int todate = ValueConversion.stringToInteger(String.valueOf(toDate.getTag()));
                    ObjectHolder.createRequest.requestScripWiseDetailsData(fromdate,todate);
                }
            }
        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }
    }

    /**
     * Returns true only when none of the three checks below fails. A failed check shows a toast,
     * and an exception is logged and also returns false, so no request goes out in either case.
     */
    private boolean validateDate() {
        try {
            int fromDateInt = ValueConversion.stringToInteger(String.valueOf(fromDate.getTag()));
            int toDateInt = ValueConversion.stringToInteger(String.valueOf(toDate.getTag()));
            // The tags are compared as plain integers, with each other and with
            // DateUtil.getCurrentDateInYYYYMMDD(). The ordering only holds if the tags use the
            // same digit layout. Checks run in order: FROM in the future, TO in the future, then
            // TO before FROM. Equal dates pass.
            if (fromDateInt > DateUtil.getCurrentDateInYYYYMMDD()) {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "please select valid FROM date");
                return false;
            } else if (toDateInt > DateUtil.getCurrentDateInYYYYMMDD()) {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "please select valid TO date");
                return false;
            } else if (toDateInt < fromDateInt) {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select valid intervals");
                return false;
            }
            return true;
        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }
        return false;
    }

    @Override
    public void onClientSelectedListener(String clientName) {
        // The client name is ignored; the current dates are resent, and nothing happens if they
        // are missing or invalid.
        onDateSelected();
    }


    /**
     * Created in onCreateView on the main thread, so it uses the main looper and displayData can
     * touch views safely.
     */
    @SuppressLint("HandlerLeak")
    class Uihandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                if (b != null) {
                    int msgCode = b.getInt("msgCode");
                    byte orgData[] = b.getByteArray("orgData");

                    // Other message codes are ignored, and the progress dialog stays open for
                    // them.
                    if (msgCode == MsgConstant.SCRIP_WISE_TRADE_DATA) {
                        ScripWiseTradeDataFromJSON text = new ScripWiseTradeDataFromJSON(orgData);
                        GlobalClass.closeProgressDialog();
                        displayData(text);
                    }
                }
                // Runs whether or not the message matched.
                super.handleMessage(msg);
            } catch (Exception e) {
                GlobalClass.onError("Error in Portfolio", e);
            }
        }
    }
    private void displayData(ScripWiseTradeDataFromJSON data) {
        try {
            dataList = data.getList();
            ExpandableListView rv = rootView.findViewById(R.id.expandableListView);

            // An empty reply hides the list view; the adapter set earlier is not removed, only
            // hidden.
            if (dataList.size() > 0) {
                ArrayList<String> list = data.getDistinctScripNames();
                // The distinct scrip names become the group headers, and getScripDetails supplies
                // the child rows for those same names.
                CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(GlobalClass.mainContext, list, data.getScripDetails(list));
                rv.setAdapter(adapter);
                rv.setVisibility(View.VISIBLE);
            } else {
                rv.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            GlobalClass.onError(className, ex);
        }

    }

}
