/*
 * Shows a table of real-time trades for a client chosen in a spinner, fetched from the server
 * rather than the local database. setSpinnerData fills the spinner from shared preferences;
 * choosing an item stores it as the selected client code and calls onClientSelectedListener, which
 * sends a REALTIME_TRADE_TABLE request through SendDataToServer. The reply arrives as a Message on
 * the static uiHandler, which feeds the bytes to one RealtimeTradeJSON per request and, when
 * getDc() returns 1, caches its arrays under a per-client key and shows the rows. dataList is read
 * by both adapters and replaced only by displayData.
 */
package com.bridafen.sf.fragments.tradedetails;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridafen.sf.Adapter.DateWiseTradesExpandableListAdapter;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.RealTimeTradeRowDataJson;
import com.bridafen.sf.JSONParser.RealtimeTradeJSON;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class RealtimeTradeTable extends Fragment implements FamilyClients, ReqSent {

    private static String className = "DateWiseTradeDetails";
    private static final String ARG_PARAM1 = "section_number";
    /**
     * Holds only the instance most recently built by newInstance; each call overwrites it.
     */
    private static RealtimeTradeTable fragment;
    private View rootView;
    private ArrayList<RealTimeTradeRowDataJson> dataList;
    private ArrayList<RealTimeTradeRowDataJson> dataList1;
    private DateWiseTradesExpandableListAdapter customExpandableListAdapter;
    private RealtimeTradeTable.CustomAdapter customAdapter;
    /**
     * Static so the server layer can deliver replies here; it is null while the fragment is
     * paused.
     */
    public static Handler uiHandler;
    private ImageView close;
    private ImageView delete;
    private ImageView select;
    private TextView date;
    private LinearLayout optionsLayout;
    private Spinner spinner;
    /**
     * Maps PORTFOLIO_DATA plus the client code to the JSON arrays of the last complete reply for
     * that client.
     */
    private HashMap<String, ArrayList> tradeDataMap;
    private RecyclerView recyclerView;
    /**
     * Reset to null for each request, so the first reply message of a new request builds a new
     * parser.
     */
    private RealtimeTradeJSON realtimeTradeJSON;

    public static RealtimeTradeTable newInstance(int sectionNumber) {
        fragment = new RealtimeTradeTable();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void onResume() {
        super.onResume();
        uiHandler = new RealtimeTradeTable.Uihandler();
    }

    public void onPause() {
        super.onPause();
        uiHandler = null;
    }

    public RealtimeTradeTable() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_realtime_trade_table, container, false);
        optionsLayout = rootView.findViewById(R.id.optionsLayout);
        close = rootView.findViewById(R.id.close);
        delete = rootView.findViewById(R.id.delete);
        select = rootView.findViewById(R.id.select);
        recyclerView = rootView.findViewById(R.id.listView);
        // The adapter reads dataList directly, so it can be attached before any data arrives;
        // getItemCount returns 0 while the list is null.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(new MyItemRecyclerViewAdapter());
        recyclerView.setNestedScrollingEnabled(false);

        spinner = rootView.findViewById(R.id.spinner);
        setSpinnerData();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Persisting the choice lets the next setSpinnerData call select the same client
                // again.
                ObjectHolder.sharedPref.storeData(SharedPref.SELECTED_CLIENT_CODE, spinner.getSelectedItem().toString());
                onClientSelectedListener(spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        date = rootView.findViewById(R.id.date);
        // This formatter takes the default time zone at construction, so the date shown is
        // formatted before the zone change below takes effect.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String currentDate = simpleDateFormat.format(new Date());
        date.setText(currentDate);
        try {
            TimeZone tz = TimeZone.getTimeZone("IST");
            TimeZone.setDefault(tz);
        } catch (Exception e) {
        }
        // Created before the first request so the handler has a map to write replies into.
        tradeDataMap = new HashMap<>();
        ObjectHolder.familyClientsInterface = this;
        onClientSelectedListener(spinner.getSelectedItem().toString());
        return rootView;
    }

    /**
     * FAMILY_CLIENT_CODES holds comma-separated "code|name" pairs. For example, "A1|Ann,B2|Bob"
     * gives spinner items A1 and B2, and the map A1→Ann, B2→Bob. A first entry of "null" means no
     * family codes, and the only item is the client's own code. Without a client login the only item is "Guest". This rewrites the shared
     * Variables fields on each call.
     */
    public void setSpinnerData() {
        try {
            ArrayList clientCodes = new ArrayList<String>();
            if (ObjectHolder.sharedPref.getValue(SharedPref.clientLogin, true)) {
                Variables.familyClientCodesWithName = ObjectHolder.sharedPref.getValue(SharedPref.FAMILY_CLIENT_CODES, "").split(",");
                Variables.clientCodeANDNameHM = new HashMap<>();
                // An empty or "null" stored list falls back to the logged-in client's own code.
                if (!Variables.familyClientCodesWithName[0].equalsIgnoreCase("null")) {
                    if (Variables.familyClientCodesWithName.length > 0) {
                        for (int i = 0; i < Variables.familyClientCodesWithName.length; i++) {
                            // The split pattern escapes "|" because split takes a regex. An entry
                            // without a "|" has no name part, so the put below throws, the
                            // exception is caught at the end, and the spinner keeps no adapter.
                            String newtemp[] = Variables.familyClientCodesWithName[i].split("\\|");
                            if (newtemp[0] != null) {
                                clientCodes.add(newtemp[0]);
                                Variables.clientCodeANDNameHM.put(newtemp[0], newtemp[1]);
                            }
                        }
                    }
                } else {
                    clientCodes.add(GlobalClass.getCLIENT_CODE());
                }
            } else {
                clientCodes.add("Guest");
            }
            ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), R.layout.simple_spinner_item, clientCodes);
            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_1);
            spinner.setAdapter(spinnerAdapter);
            int index = -1;
            // With no stored selection, the first item becomes the default.
            String selectedClientCode = ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, (String) clientCodes.get(0));
            // Finds the stored code in the list, trimmed and case-insensitively; if nothing
            // matches, index stays -1.
            for (int i = 0; i < Variables.familyClientCodesWithName.length; i++) {
                if (((String) clientCodes.get(i)).trim().equalsIgnoreCase(selectedClientCode.trim())) {
                    index = i;
                    break;
                }
            }
            spinner.setSelection(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {jClientCode: clientCode} as bytes on the thread pool. The rows already shown are
     * cleared first so the previous client's trades do not stay visible while the reply is
     * pending.
     */
    @Override
    public void onClientSelectedListener(String clientCode) {
        try {
            realtimeTradeJSON = null;
            JSONObject reqBody = new JSONObject();
            reqBody.put(Keys.jClientCode, clientCode);
            byte b[] = JSONByteProccessing.JsonObjectToByteArr(reqBody);
            if (dataList != null && dataList.size() > 0) {
                dataList.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // 9015: real-time trade table request
            new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.REALTIME_TRADE_TABLE, true, b, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with "A1" selected, the key is PORTFOLIO_DATA + "A1". It reads the spinner when the
     * reply arrives, so a selection changed in the meantime decides the key.
     */
    private String getPrefKey() {
        String clientCode = spinner.getSelectedItem().toString();
        return SharedPref.PORTFOLIO_DATA + clientCode;
    }

    /**
     * Swaps in the parser's row list and redraws every row; if the adapter cast or getList fails,
     * the error is logged.
     */
    private void displayData(RealtimeTradeJSON tradeJSON) {
        try {
            dataList = tradeJSON.getList();
            ((MyItemRecyclerViewAdapter) recyclerView.getAdapter()).refreshAdapter();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    @Override
    public void reqSent(int msgCode) {

    }

    /**
     * Reads "msgCode" and "orgData" from the message bundle; messages with any other code only
     * reach the base handler.
     */
    class Uihandler extends Handler {
        public void handleMessage(final Message msg) {
            try {
                Bundle b = msg.getData();
                if (b != null) {
                    int msgCode = b.getInt("msgCode");
                    byte byteMsg[] = b.getByteArray("orgData");
                    if (msgCode == MsgConstant.REALTIME_TRADE_TABLE) {
                        // The progress dialog is closed for each REALTIME_TRADE_TABLE message,
                        // whether or not the data is complete.
                        GlobalClass.closeProgressDialog();
                        // The parser persists across messages of one request: it is built on the
                        // first and reused for the later ones.
                        if (realtimeTradeJSON == null)
                            realtimeTradeJSON = new RealtimeTradeJSON(byteMsg);
                        realtimeTradeJSON.processData(byteMsg);
                        // The map and the table are updated only when getDc() returns 1; other
                        // values leave the table as it was.
                        if (realtimeTradeJSON.getDc() == 1) {
                            tradeDataMap.put(getPrefKey(), realtimeTradeJSON.getJsonArrays());
                            displayData(realtimeTradeJSON);
                        }
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                GlobalClass.onError("Error in Portfolio", e);
            }
        }
    }

    /**
     * Reads the enclosing fragment's dataList directly rather than keeping its own copy, so
     * displayData followed by a notify is enough to redraw.
     */
    class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater inflater;
        private String[] data;

        public MyItemRecyclerViewAdapter() {
            // The cast needs the fragment to be hosted by MainActivity.
            this.inflater = LayoutInflater.from((MainActivity) getActivity());
        }

        @Override
        public MyItemRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.realtimetrade_table_row, parent, false);
            MyItemRecyclerViewAdapter.ViewHolder viewHolder = new MyItemRecyclerViewAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyItemRecyclerViewAdapter.ViewHolder holder, int position) {
            try {
                // Keeps the name view selected even after a tap, which a TextView needs for
                // marquee scrolling.
                holder.scripname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.scripname.setSelected(true);
                    }
                });
                RealTimeTradeRowDataJson rowData = dataList.get(position);
                holder.scripname.setText(rowData.getScripname());
                holder.scripname.setSelected(true);
                holder.type.setText(rowData.getTtype());

                // Any type other than "buy" (in any case) is shown as a sell in red. Example: a
                // sell quantity of "-25" has its minus removed and shows as "25".
                if (rowData.getTtype().equalsIgnoreCase("buy")) {
                    holder.type.setTextColor(getResources().getColor(R.color.neonGreen));
                    holder.qty.setText("" + rowData.getBuyqty());
                    holder.price.setText(rowData.getBuyrate());
                } else {
                    holder.type.setTextColor(getResources().getColor(R.color.colorRed));
                    String sellqty = rowData.getSellqty().replace("-", "");
                    holder.qty.setText(("" + sellqty));
                    holder.price.setText(rowData.getSellrate());
                }
            } catch (Exception e) {
                GlobalClass.onError("Error ", e);
            }
        }

        @Override
        public int getItemCount() {
            if (dataList == null)
                return 0;
            else
                return dataList.size();
        }

        void refreshAdapter() {
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView scripname;
            TextView type;
            TextView qty;
            TextView price;

            public ViewHolder(View view) {
                super(view);
                scripname = view.findViewById(R.id.scripname);
                type = view.findViewById(R.id.type);
                qty = view.findViewById(R.id.qty);
                price = view.findViewById(R.id.price);
            }

            @Override
            public String toString() {
                return super.toString() + " ''";
            }
        }
    }

    /**
     * ArrayAdapter for a ListView that draws the same rows as the RecyclerView adapter from the
     * fragment's dataList; the superclass's own item storage is never used.
     */
    public class CustomAdapter extends ArrayAdapter {
        private Context mContext;
        private final int resource;
        private int selected_pos = -1, NO_POS = -1;

        public CustomAdapter(Context context, int resource) {
            super(context, resource);
            this.mContext = context;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            if (dataList == null)
                return 0;
            else
                return dataList.size();
        }

        public void setSelectedPosition(int pos) {
            selected_pos = pos;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as an Integer, not the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(this.mContext);
                    // Inflated without a parent, so layout parameters from the root of the row
                    // layout are not applied.
                    convertView = inflater.inflate(resource, null);
                }
                TextView scripname = convertView.findViewById(R.id.scripname);
                TextView type = convertView.findViewById(R.id.type);
                TextView qty = convertView.findViewById(R.id.qty);
                TextView price = convertView.findViewById(R.id.price);
                scripname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scripname.setSelected(true);
                    }
                });
                RealTimeTradeRowDataJson rowData = dataList.get(position);
                scripname.setText(rowData.getScripname());
                scripname.setSelected(true);
                type.setText(rowData.getTtype());

                // Same buy or sell colouring and quantity handling as onBindViewHolder: sell
                // quantities are shown with the minus sign removed.
                if (rowData.getTtype().equalsIgnoreCase("buy")) {
                    type.setTextColor(getResources().getColor(R.color.neonGreen));
                    qty.setText("" + rowData.getBuyqty());
                    price.setText(rowData.getBuyrate());
                } else {
                    type.setTextColor(getResources().getColor(R.color.colorRed));
                    String sellqty = rowData.getSellqty().replace("-", "");
                    qty.setText(("" + sellqty));
                    price.setText(rowData.getSellrate());
                }
            } catch (Exception e) {
                GlobalClass.onError("Error ", e);
            }
            return convertView;
        }
    }
}
