/*
 * Shows a list of price alerts in one of two modes, chosen by the "type" argument. In the
 * VIEW_ALERT_NOTIFICATION mode it asks alertHandler for the alerts that are set, and refreshMsg
 * shows them through Ratesalert once refreshHandler receives SEND_RATE_ALERT_DATA_REQ. In the
 * other mode DBTask loads rate alert notifications from Realm on a worker thread, and displayData
 * shows them through SetAlerts. Both adapters read list fields of the fragment and share its
 * selectedMsg list of keys chosen for deletion, and each adapter constructor empties that list.
 * Single, multiple and clear-all deletes each remove entries from alertHandler, send a delete
 * request and then call refreshMsg to rebuild the list.
 */
package com.bridafen.sf.fragments.tradedetails;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.DateWiseTradeRowData;
import com.bridafen.sf.JSONParser.DateWiseTradesData;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.respstructure.StructScripRateAlertResp;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.WebLog;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * onClick handles both the fragment's own close/delete/select icons and the four host views, and
 * onMenuItemClick handles the top-level popup menu opened from mainmenu.
 */
public class View_Rate_Alert extends Fragment implements ReqSent,View.OnClickListener,PopupMenu.OnMenuItemClickListener{
    private ListView listView;
    private static final String ARG_PARAM1 = "section_number";
    private static final String ARG_PARAM2 = "type";
    /**
     * Public static and replaced in every onCreateView, so a message posted here reaches the
     * instance created most recently. It reads the int "msgCode" from the message bundle.
     */
    public static Handler refreshHandler;
    /**
     * Also replaced in every onCreateView. It expects a bundle with "msg" (text shown to the user)
     * and "localid" (the entry to drop from alertHandler).
     */
    public static Handler refreshReceivedNotiHandler;
    /**
     * Static, so it is shared by every instance of this fragment. While it is true, tapping a row
     * in Ratesalert toggles that row's checkbox. onCreateView and removeDelete set it back to
     * false.
     */
    private static boolean multipleDelete;
    private ImageView delete ;
    private View alertPopupView;
    private View rootView;
    /**
     * Keys of the alerts chosen for multiple delete. Each Ratesalert or SetAlerts constructor
     * replaces it with an empty list, so swapping the adapter drops any selection.
     */
    private ArrayList<Long> selectedMsg;
    /**
     * Scratch flag for selectMultipleViews. It is set when the key is found and reset right after
     * that key is removed.
     */
    private boolean deleteView = false;
    private String className;
    /**
     * Rows shown by Ratesalert. refreshMsg replaces it with the list returned by
     * alertHandler.getAlertList.
     */
    private ArrayList<StructScripRateAlertResp> msgList;
    /**
     * Bar inside the fragment that holds the close, delete and select icons. The row menu's
     * mul_delete item shows it, and close or a confirmed delete hides it.
     */
    private LinearLayout optionsLayout;
    private SwipeRefreshLayout refreshLayout;
    private ImageView close;

    private ImageView select;

    private Ratesalert ratesalert;

    /**
     * Rows shown by SetAlerts. displayData sets it from the DBTask result before it creates the
     * adapter.
     */
    private ArrayList<DateWiseTradeRowData> dataList;
    private SetAlerts setAlerts;
    /**
     * Copy of the "type" argument. It decides whether a swipe refresh asks the server again or
     * reloads from the database.
     */
    private int typetag ;
    /**
     * Key of the alert whose row menu was opened most recently. The single-delete confirmation
     * reads it when the user taps delete, so opening another row's menu first changes which alert
     * is deleted.
     */
    private long keyId;

    /**
     * For the system, which recreates the fragment with no arguments; onCreateView then takes the
     * four views from the host's view.
     */
    public View_Rate_Alert() {
    }

    /**
     * Keeps the host's views but does not set arguments. Callers go through newInstance, because
     * onCreateView reads getArguments.
     */
    public View_Rate_Alert(ImageView mainmenu, LinearLayout deletebtn, ImageView cancelmultidelete,LinearLayout deletell){
        this.mainmenu = mainmenu;
        this.deletebtn = deletebtn;
        this.cancelmultidelete = cancelmultidelete;
        this.deletell = deletell;
    }

    /**
     * Views owned by the host. mainmenu opens the clear-all/multi-delete menu, deletebtn confirms
     * a multiple delete, cancelmultidelete leaves that mode, and deletell is the bar shown while
     * the mode is on.
     */
    private ImageView mainmenu;
    private LinearLayout deletebtn;
    private ImageView cancelmultidelete;
    private LinearLayout deletell;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */

    public static View_Rate_Alert newInstance(int sectionNumber, int type,ImageView mainmenu, LinearLayout deletebtn, ImageView cancelmultidelete,LinearLayout deletell)
    {
        View_Rate_Alert fragment = new View_Rate_Alert(mainmenu,deletebtn,cancelmultidelete,deletell);
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        args.putInt(ARG_PARAM2, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_view_rate_alert, container, false);


        // Set the current class name to combine with the tag
        className = this.getClass().getName().trim() + " ";
        // Both handlers are built with the no-argument Handler constructor here on the main
        // thread, so their messages run on the main looper and may touch views.
        refreshHandler = new Uihandler();
        refreshReceivedNotiHandler = new NotiHandler();
        // Starts empty so that Ratesalert.getCount, which reads msgList directly, returns 0 until
        // refreshMsg fills it.
        msgList = new ArrayList<StructScripRateAlertResp>();
        // Read once here. The swipe listener below uses this copy, while onCreateView and
        // displayData read the argument again.
        typetag = getArguments().getInt(ARG_PARAM2);

        optionsLayout = (LinearLayout) rootView.findViewById(R.id.optionsLayout) ;

        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // The refresh source matches the initial load below. refreshMsg or displayData stops the
        // spinner when the new data is bound.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(typetag == Variables.VIEW_ALERT_NOTIFICATION){
                    requestPreviousSetAlerts(true);
                }else{
                    getRealTimeAlertsDataFromDB(Variables.RATE_ALERT_NOTIFICATION);
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);

        // A null mainmenu means the system recreated the fragment through the no-argument
        // constructor. This fragment must then be a child fragment, and its parent's view must
        // already exist, or getView returns null and the lookups throw.
        if (mainmenu == null) {
            View host = getParentFragment().getView();
            mainmenu = host.findViewById(R.id.mainmenu);
            deletebtn = host.findViewById(R.id.deletebtn);
            cancelmultidelete = host.findViewById(R.id.cancelmultidelete);
            deletell = host.findViewById(R.id.deletell);
        }
        // The host views are routed to this fragment's onClick, which tells them apart by view id.
        mainmenu.setOnClickListener(this);

        deletebtn.setOnClickListener(this);
        cancelmultidelete.setOnClickListener(this);

        // Each new view starts outside multi-delete mode, even if an earlier instance left the
        // static flag set.
        multipleDelete = false;

        // Starts without checkboxes. Because msgList is still empty, the list shows no rows until
        // data arrives.
        ratesalert = new Ratesalert(GlobalClass.mainContext, R.layout.ratealert_row, false);

        listView.setAdapter(ratesalert);

        close= (ImageView)rootView.findViewById(R.id.close);
        delete= (ImageView)rootView.findViewById(R.id.delete);
        select= (ImageView)rootView.findViewById(R.id.select);

        close.setOnClickListener(this);
        delete.setOnClickListener(this);
        select.setOnClickListener(this);


        // In the VIEW_ALERT_NOTIFICATION mode the request goes to alertHandler. Any other type
        // reads notifications of type RATE_ALERT_NOTIFICATION from the database.
        if(getArguments().getInt(ARG_PARAM2) == Variables.VIEW_ALERT_NOTIFICATION){
            requestPreviousSetAlerts(true);
        }else{
            getRealTimeAlertsDataFromDB(Variables.RATE_ALERT_NOTIFICATION);
        }



        return rootView;
    }

    /**
     * Only sends the request. The list is rebuilt later, when refreshHandler receives
     * SEND_RATE_ALERT_DATA_REQ and calls refreshMsg. If sending throws, the error is reported and
     * the swipe spinner is left as it is.
     */
    private void requestPreviousSetAlerts(boolean showProgress) {
        try {
            ObjectHolder.alertHandler.sendAlertDataReq(showProgress);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + className, e);
        }
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run next to other AsyncTasks
     * instead of waiting in the default serial queue.
     */
    private void getRealTimeAlertsDataFromDB(int msgType) {

        try {
            new DBTask(GlobalClass.mainContext, msgType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    private void dismissSwipeRefresh(boolean value) {
        refreshLayout.setRefreshing(value);
    }


    /**
     * The host's deletebtn and the fragment's delete icon both end in deleteMultipleMsg on the
     * current Ratesalert. That method opens a confirmation only when at least one key is selected.
     */
    @Override
    public void onClick(View v)
    {

        if (v.getId() == close.getId())
        {
            ratesalert.removeDelete();
            optionsLayout.setVisibility(View.GONE);
        }
        else if (v.getId() == deletebtn.getId() || v.getId() == delete.getId())
        {
            ratesalert.deleteMultipleMsg();
        }
        else if(v.getId() == cancelmultidelete.getId())
        {
            // Leaves multi-delete mode. The new adapter without checkboxes also empties
            // selectedMsg through its constructor.
            deletell.setVisibility(View.GONE);
            multipleDelete = false;
            ratesalert = new Ratesalert(GlobalClass.mainContext, R.layout.ratealert_row, false);
            listView.setAdapter(ratesalert);
            ratesalert.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);


        } else if(v.getId() == mainmenu.getId()){
            // The popup is anchored on the tapped view. alertPopupView keeps that anchor so the
            // dismiss listener can clear its background.
            PopupMenu popupMenu = new PopupMenu(GlobalClass.mainContext, v);
            //Inflating the Popup using xml file
            popupMenu.getMenuInflater()
                    .inflate(R.menu.pricealert_allmenu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(this);
            alertPopupView = v;
            //the dismiss listener is only available from sdk version 16
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        // Resource id 0 removes the anchor's background drawable.
                        alertPopupView.setBackgroundResource(0);
                    }
                });
            }
            popupMenu.show();
        }

    }

    /**
     * Clear-all asks for confirmation in a bottom dialog, and multidelete switches the list to
     * checkbox rows. Returning false reports the item as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.clearall)
        {
            // Full width at the bottom of the screen. Back dismisses it because it is cancelable,
            // but a touch outside does not.
            final Dialog alertPopup = new Dialog(GlobalClass.mainContext);
            alertPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertPopup.setContentView(R.layout.deleteconfirmation_popup);
            alertPopup.setCancelable(true);
            alertPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertPopup.getWindow().setGravity(Gravity.BOTTOM);
            alertPopup.setCanceledOnTouchOutside(false);

            alertPopup.show();
            TextView deleteText = alertPopup.findViewById(R.id.delete);
            TextView cancelText = alertPopup.findViewById(R.id.cancel);

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    alertPopup.dismiss();
                    // Local entries go first so that refreshMsg, which reloads msgList from
                    // alertHandler, shows the list without them. Type 2 with key 0 and no ids is
                    // the request sent for clear-all.
                    ObjectHolder.alertHandler.removeAllFromHm();
                    ObjectHolder.alertHandler.sendDeleteAlertReq(2, 0, "");
                    refreshMsg();
                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    alertPopup.dismiss();
                }
            });

            alertPopup.show();
        } else if (id == R.id.multidelete)
        {
            // Enters multi-delete mode. It shows the host bar, sets the static flag so row taps
            // toggle checkboxes, and uses a checkbox adapter whose constructor starts an empty
            // selection.
            deletell.setVisibility(View.VISIBLE);
            multipleDelete = true;

            ratesalert = new Ratesalert(GlobalClass.mainContext, R.layout.ratealert_row, true);
            listView.setAdapter(ratesalert);
            ratesalert.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
        return false;
    }


    /**
     * Rebuilds the Ratesalert list from alertHandler. Every delete path and both handlers use it,
     * and it installs Ratesalert even if SetAlerts was showing. It also clears the unread counter
     * stored under "UnreadMsg".
     */
    private void refreshMsg() {
        refreshLayout.setRefreshing(false);

        ObjectHolder.sharedPref.clearUnreadMsg("UnreadMsg");
        // Ratesalert reads this field directly on each getCount and getView, so replacing it
        // changes what the rows show.
        msgList = ObjectHolder.alertHandler.getAlertList();

        // With no alerts the ListView is set to GONE rather than showing an empty list.
        if (msgList.size() > 0) {
            enableDisableUi(View.VISIBLE);

        } else {
            enableDisableUi(View.GONE);
        }

        // A fresh adapter without checkboxes, so the rebuilt list also leaves multi-delete mode
        // and its constructor clears selectedMsg.
        ratesalert = new Ratesalert(GlobalClass.mainContext, R.layout.ratealert_row, false);

        listView.setAdapter(ratesalert);
        ratesalert.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);

    }

    /**
     * Only the list's visibility changes; the swipe layout and the bars keep theirs.
     */
    private void enableDisableUi(int flag) {
        listView.setVisibility(flag);
    }


    /**
     * Adapter over the fragment's msgList rather than its own data, so getCount and getView see
     * msgList as it is when they are called. showCheckboxes shows the selection checkbox on every row.
     */
    public class Ratesalert extends ArrayAdapter implements PopupMenu.OnMenuItemClickListener,View.OnClickListener {

        private Context mContext;
        private final int resource;
        private boolean showCheckboxes;
        private int NO_POS = -1;
        private int selected_pos = NO_POS;

        public Ratesalert(Context context, int resource, boolean showCheckboxes) {
            super(context, resource);
            this.mContext = context;
            this.resource = resource;
            this.showCheckboxes = showCheckboxes;

            // Empties the fragment-wide selection each time a Ratesalert is created.
            selectedMsg = new ArrayList<Long>();
        }

        @Override
        public int getCount() {
            // Counts the fragment's msgList, not the ArrayAdapter's own storage, which is never
            // filled here.
            return msgList.size();//Returns total number of items
        }

        public void setSelectedPosition(int pos) {
            selected_pos = pos;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the alert. Code that needs the alert reads it from the
            // tags set in getView.
            return i;//Returns the item position
        }

        @Override
        public long getItemId(int i) {
            return i;//Returns the item ID
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                // Rows are inflated only when no recycled view is offered. The minimum height is
                // applied once per inflated row.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(resource, null);
                    convertView.findViewById(R.id.active_list).setMinimumHeight((int) (getResources().getDimension(R.dimen.item_height_portfolio)));
                }

                // The exchange code is turned into a display name, and the rate is turned into
                // text by string concatenation.
                String message1 = "Alert set for " + Exchange.getExchangeName(msgList.get(position).getExch());
                String message2 = msgList.get(position).getScripname();
                String message3 = msgList.get(position).getRate() + "";
                String message4 = msgList.get(position).getStrCreatedate();
                TextView message4view = (TextView) convertView.findViewById(R.id.time);
                TextView condition =  convertView.findViewById(R.id.condition);

                // A condition of 1 shows "Above or equal to". Any other value, including 0, shows
                // "Lesser or equal to".
                if (msgList.get(position).getCondition() == 1) {
                    condition.setText("Above or equal to");
                } else {
                    condition.setText("Lesser or equal to");
                }

                ((TextView) convertView.findViewById(R.id.message1)).setText(message1);
                ((TextView) convertView.findViewById(R.id.message2)).setText(message2);
                ((TextView) convertView.findViewById(R.id.message3)).setText(message3);
                message4view.setText(message4);

                ImageView img = (ImageView) convertView.findViewById(R.id.more1);
                // The adapter itself handles the more1 tap. The tag set below tells it which alert
                // the tapped row holds.
                img.setOnClickListener(this);


                final LinearLayout active_list = convertView.findViewById(R.id.active_list);
                final CheckBox viewCheckbox = convertView.findViewById(R.id.viewCheckbox);

                if (showCheckboxes) {
                    viewCheckbox.setVisibility(View.VISIBLE);
                } else {
                    viewCheckbox.setVisibility(View.GONE);
                }

                // A recycled row shows the selection of the alert it is bound to now. The old
                // listener is dropped first so that this does not toggle a selection.
                viewCheckbox.setOnCheckedChangeListener(null);
                viewCheckbox.setChecked(selectedMsg.contains(msgList.get(position).getKey()));
                active_list.setBackgroundResource(viewCheckbox.isChecked() ? R.drawable.rectangle_blue_boarder : R.drawable.rectangle_trade);

                viewCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Both a check and an uncheck pass the key to selectMultipleViews. That
                        // method removes a key already in selectedMsg and adds a new one.
                        if (isChecked) {
                            active_list.setBackgroundResource(R.drawable.rectangle_blue_boarder);
                        } else {
                            active_list.setBackgroundResource(R.drawable.rectangle_trade);
                        }
                        long key = ((StructScripRateAlertResp) viewCheckbox.getTag()).getKey();
                        selectMultipleViews(key, viewCheckbox);
                    }
                });

                // Outside multi-delete mode a row tap does nothing. Inside it, the tap flips the
                // checkbox, and that fires the checkbox listener above. The flip also happens when
                // the checkbox is hidden, as after the row menu's mul_delete.
                active_list.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(multipleDelete)
                        {
                            if(viewCheckbox.isChecked())
                            {
                                viewCheckbox.setChecked(false);
                            }
                            else
                            {
                                viewCheckbox.setChecked(true);
                            }
                        }
                    }
                });

                // The tags are set on each bind, so a recycled row's listeners read the alert
                // bound at this position, not the one it held before.
                convertView.setTag(msgList.get(position));
                img.setTag(msgList.get(position));
                viewCheckbox.setTag(msgList.get(position));

                // Fonts are set again on every bind because recycled rows go through this path
                // too.
                ObjectHolder.overrideFonts.overrideFonts(convertView);

            } catch (Exception e) {
                // On an exception the row is returned as far as it was bound, and the list keeps
                // working.
                GlobalClass.onError("Error in " + className, e);
            }

            return convertView;
        }

        @Override
        public void onClick(View view) {
            try{
                if (view.getId() == R.id.more1) {
                    PopupMenu popupMenu = new PopupMenu(GlobalClass.mainContext, view);
                    //Inflating the Popup using xml file
                    popupMenu.getMenuInflater()
                            .inflate(R.menu.deletemenu, popupMenu.getMenu());
                    popupMenu.getMenu().removeItem(R.id.copy);

                    popupMenu.setOnMenuItemClickListener(this);
                    alertPopupView = view;
                    //the dismiss listener is only available from sdk version 16
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu popupMenu) {
                                alertPopupView.setBackgroundResource(0);
                            }
                        });
                    }
                    popupMenu.show();

                    StructScripRateAlertResp alerts = (StructScripRateAlertResp) view.getTag();
                    keyId = alerts.getKey();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Handles the row menu. delete removes the alert held in keyId after a confirmation, and
         * mul_delete starts selection through the fragment's options bar.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            try{
                int id = item.getItemId();

                if (id == R.id.delete) {

                    final Dialog alertPopup = new Dialog(GlobalClass.mainContext);
                    alertPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertPopup.setContentView(R.layout.deleteconfirmation_popup);
                    alertPopup.setCancelable(true);
                    alertPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    alertPopup.getWindow().setGravity(Gravity.BOTTOM);
                    alertPopup.setCanceledOnTouchOutside(false);
                    alertPopup.show();

                    TextView deleteText = alertPopup.findViewById(R.id.delete);
                    TextView cancelText = alertPopup.findViewById(R.id.cancel);

                    deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            alertPopup.dismiss();
                            // The local entry goes first, then the type 0 request carrying the
                            // single key, so that refreshMsg rebuilds the list without it.
                            ObjectHolder.alertHandler.removeFromHM(keyId);
                            ObjectHolder.alertHandler.sendDeleteAlertReq(0, keyId, "");
                            refreshMsg();
                        }
                    });

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            alertPopup.dismiss();
                        }
                    });

                    alertPopup.show();
                }

                if (id == R.id.mul_delete)
                {
                    // Sets the static flag so row taps toggle checkboxes, shows the fragment's
                    // options bar, and resets its select icon to the unchecked drawable.
                    multipleDelete = true;
                    alertPopupView.performClick();
                    optionsLayout.setVisibility(View.VISIBLE);
                    ((ImageView)optionsLayout.findViewById(R.id.select)).setImageDrawable(GlobalClass.mainContext.getResources().getDrawable(R.drawable.unchecked));
                }

                return false;
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }


        //##########################################//
        //*******DELETE SELECTED FROM SERVER********//
        //##########################################//

        public void deleteMultipleMsg() {

            try {
                // With an empty selection nothing happens and no dialog appears.
                if (selectedMsg.size() > 0) {

                    final Dialog alertPopup = new Dialog(GlobalClass.mainContext);
                    alertPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertPopup.setContentView(R.layout.deleteconfirmation_popup);
                    alertPopup.setCancelable(true);
                    alertPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    alertPopup.getWindow().setGravity(Gravity.BOTTOM);
                    alertPopup.setCanceledOnTouchOutside(false);

                    alertPopup.show();
                    TextView deleteText = alertPopup.findViewById(R.id.delete);
                    TextView cancelText = alertPopup.findViewById(R.id.cancel);

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            alertPopup.dismiss();
                            // Cancel also ends the mode and empties the selection, not just the
                            // dialog.
                            removeDelete();
                        }
                    });

                    deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            alertPopup.dismiss();

                            // Keys are joined with a trailing comma, so keys 12 and 40 give
                            // "12,40,". Each key leaves the local map before the type 1 request
                            // and before refreshMsg, so the rebuilt list no longer shows it.
                            String allIds = "";
                            for (int k = 0; k < selectedMsg.size(); k++)
                            {
                                ObjectHolder.alertHandler.removeFromHM(selectedMsg.get(k));
                                allIds = "" + allIds + selectedMsg.get(k) + ",";
                            }

                            ObjectHolder.alertHandler.sendDeleteAlertReq(1, 0, allIds);
                            // Both the host bar and the fragment's bar are hidden, since either
                            // one may have started the mode.
                            removeDelete();
                            deletell.setVisibility(View.GONE);
                            optionsLayout.setVisibility(View.GONE);
                            refreshMsg();
                        }
                    });

                    alertPopup.show();
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        }

        /**
         * Ends multi-delete mode. It sets a zero (transparent) background color on each row view
         * currently on screen and empties selectedMsg. Rows off screen are drawn again by getView.
         */
        public void removeDelete() {
            try {
                multipleDelete = false;

                int childcount = listView.getChildCount();
                for (int idx = 0; idx < childcount; idx++) {
                    View v = listView.getChildAt(idx);
                    v.setBackgroundColor(0);
                }
                selectedMsg.clear();

            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
                WebLog.log(e);
            }
        }

        /**
         * Toggles a key in selectedMsg. For example, with [12, 40], a value of 40 is found, so 40
         * is removed and [12] is left, while a value of 7 is not found, so the list becomes [12,
         * 40, 7]. Long.valueOf makes remove take the object overload, not remove by index.
         */
        private void selectMultipleViews(final long value, View view) {
            try {
                if (selectedMsg.size() > 0) {
                    //iterate through the selected message list
                    for (int i = 0; i < selectedMsg.size(); i++) {
                        //if the current value is already selected then we need to remove the color and the key from the collection
                        if (value == selectedMsg.get(i).intValue()) {
                            //set view to deselect
                            deleteView = true;
                            break;
                        }
                    }
                    if (deleteView) {

                        // The view passed here is the checkbox, so it is the checkbox's background
                        // that is cleared.
                        view.setBackgroundColor(Color.TRANSPARENT);
                        selectedMsg.remove(Long.valueOf(value));
                        deleteView = false;

                    } else {
                        //set view as selected
                        selectedMsg.add(Long.valueOf(value));
                    }
                } else {
                    //set view as selected (as the selectedMsg list is empty)
                    selectedMsg.add(Long.valueOf(value));
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        }
    }

    /**
     * Adapter for the notifications loaded by DBTask. It reads the fragment's dataList, hides the
     * row menu, and its constructor also empties selectedMsg.
     */
    public class SetAlerts extends ArrayAdapter {

        private Context mContext;
        private final int resource;
        private boolean showCheckboxes;
        private int NO_POS = -1;
        private int selected_pos = NO_POS;

        public SetAlerts(Context context, int resource, boolean showCheckboxes) {
            super(context, resource);
            this.mContext = context;
            this.resource = resource;
            this.showCheckboxes = showCheckboxes;

            selectedMsg = new ArrayList<Long>();
        }

        @Override
        public int getCount() {
            // displayData creates this adapter only after it has set dataList to a non-null list.
            return dataList.size();//Returns total number of items
        }

        public void setSelectedPosition(int pos) {
            selected_pos = pos;
        }

        @Override
        public Object getItem(int i) {
            return i;//Returns the item position
        }

        @Override
        public long getItemId(int i) {
            return i;//Returns the item ID
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(resource, null);
                    convertView.findViewById(R.id.active_list).setMinimumHeight((int) (getResources().getDimension(R.dimen.item_height_portfolio)));
                }


                // The text is split on ":", "(", ")" and a space. For example, "X:Y(P Q)" gives
                // "Alert set for X", "Y" and "Q". Text without any of these parts throws an index
                // exception, which is caught below and leaves the row partly bound.
                String alertText = dataList.get(position).getMsg();

                String[] first = alertText.split(":");

                String message1 = "Alert set for " + first[0];
                ((TextView) convertView.findViewById(R.id.message1)).setText(message1);

                String[] second = first[1].split("\\(");
                String message2 = second[0];
                ((TextView) convertView.findViewById(R.id.message2)).setText(message2);

                String[] third = second[1].split("\\)");
                String[] fourth = third[0].split(" ");
                String message3 = fourth[1];
                ((TextView) convertView.findViewById(R.id.message3)).setText(message3);

                // The stored date number is turned into text and shown after "Achieved on".
                String message4 = DateUtil.dateNumberToText(dataList.get(position).getDateTime());
                TextView message4view = (TextView) convertView.findViewById(R.id.time);
                message4view.setText("Achieved on " + message4);

                ImageView img = (ImageView) convertView.findViewById(R.id.more1);
                // The row menu is hidden, so these rows offer no single delete.
                img.setVisibility(View.GONE);

                LinearLayout active_list = convertView.findViewById(R.id.active_list);
                CheckBox viewCheckbox = convertView.findViewById(R.id.viewCheckbox);

                if (showCheckboxes) {
                    viewCheckbox.setVisibility(View.VISIBLE);
                } else {
                    viewCheckbox.setVisibility(View.GONE);
                }

                // Only checking a box passes its key to selectMultipleViews. Unchecking only
                // restores the row background.
                viewCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            active_list.setBackgroundResource(R.drawable.rectangle_blue_boarder);
                            long key = ((StructScripRateAlertResp) viewCheckbox.getTag()).getKey();
                            selectMultipleViews(key, viewCheckbox);
                        } else {
                            active_list.setBackgroundResource(R.drawable.rectangle_trade);
                        }
                    }
                });

                // The tags hold the DateWiseTradeRowData row shown at this position.
                convertView.setTag(dataList.get(position));
                img.setTag(dataList.get(position));
                viewCheckbox.setTag(dataList.get(position));

                ObjectHolder.overrideFonts.overrideFonts(convertView);

            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }

            return convertView;
        }

        //##########################################//
        //*******DELETE SELECTED FROM SERVER********//
        //##########################################//

        public void deleteMultipleMsg() {
            // Same confirmation flow as Ratesalert.deleteMultipleMsg. After a confirmed delete it
            // hides only the fragment's options bar before refreshMsg.
            try {
                if (selectedMsg.size() > 0) {
                    final Dialog alertPopup = new Dialog(GlobalClass.mainContext);
                    alertPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertPopup.setContentView(R.layout.deleteconfirmation_popup);
                    alertPopup.setCancelable(true);
                    alertPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    alertPopup.getWindow().setGravity(Gravity.BOTTOM);
                    alertPopup.setCanceledOnTouchOutside(false);

                    alertPopup.show();
                    TextView deleteText = alertPopup.findViewById(R.id.delete);
                    TextView cancelText = alertPopup.findViewById(R.id.cancel);

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            alertPopup.dismiss();
                            removeDelete();

                        }
                    });

                    deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            alertPopup.dismiss();

                            String allIds = "";
                            for (int k = 0; k < selectedMsg.size(); k++)
                            {
                                ObjectHolder.alertHandler.removeFromHM(selectedMsg.get(k));
                                allIds = "" + allIds + selectedMsg.get(k) + ",";
                            }

                            // Type 1 with key 0 sends the comma-joined keys built above, for
                            // example "12,40," for keys 12 and 40.
                            ObjectHolder.alertHandler.sendDeleteAlertReq(1, 0, allIds);
                            removeDelete();
                            optionsLayout.setVisibility(View.GONE);
                            // refreshMsg replaces this adapter with a Ratesalert over the list
                            // from alertHandler.
                            refreshMsg();
                        }
                    });

                    alertPopup.show();
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        }

        public void removeDelete() {
            try {
                // Same reset as Ratesalert.removeDelete: the static flag goes off, visible rows
                // get a zero background color, and the selection is emptied.
                multipleDelete = false;

                int childcount = listView.getChildCount();
                for (int idx = 0; idx < childcount; idx++) {
                    View v = listView.getChildAt(idx);
                    v.setBackgroundColor(0);
                }
                selectedMsg.clear();

            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
                WebLog.log(e);
            }
        }

        /**
         * Same toggle as in Ratesalert: a key already in the list is removed, and any other key is
         * appended.
         */
        private void selectMultipleViews(final long value, View view) {
            try {
                if (selectedMsg.size() > 0) {
                    //iterate through the selected message list
                    for (int i = 0; i < selectedMsg.size(); i++) {
                        //if the current value is already selected then we need to remove the color and the key from the collection
                        if (value == selectedMsg.get(i).intValue()) {
                            //set view to deselect
                            deleteView = true;
                            break;
                        }
                    }
                    if (deleteView) {

                        view.setBackgroundColor(Color.TRANSPARENT);
                        selectedMsg.remove(Long.valueOf(value));
                        deleteView = false;

                    } else {
                        //set view as selected
                        selectedMsg.add(Long.valueOf(value));
                    }
                } else {
                    //set view as selected (as the selectedMsg list is empty)
                    selectedMsg.add(Long.valueOf(value));
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        }
    }

    /**
     * Class that handles requests handled by the handler
     */
    class Uihandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle messageBundle = msg.getData();

                if (messageBundle != null) {
                    //Check the action code
                    int actionCode = messageBundle.getInt("msgCode");
                    switch (actionCode) {
                        case MsgConstant.SEND_RATE_ALERT_DATA_REQ:
                            refreshMsg();
                            break;
                        case MsgConstant.NOTIFICATION:
                            requestPreviousSetAlerts(true);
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
     * Loads notifications from Realm off the main thread and hands the result to displayData on
     * the main thread. The input parameter type is not read.
     */
    private class DBTask extends AsyncTask<DateWiseTradesData, Void, DateWiseTradesData> {

        private int notificationType;
        private ProgressDialog mDialog;
        private Context context;

        DBTask(Context context, int notificationType) {
            this.notificationType = notificationType;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog exists only when a context was given. onPostExecute checks the same
            // condition before dismissing it.
            if (context != null) {
                mDialog = new ProgressDialog(context);
                mDialog.setMessage("Please wait...");
                mDialog.show();
            }
        }

        @Override
        protected DateWiseTradesData doInBackground(DateWiseTradesData... dateWiseTradesData) {
            try {
                // Get all received messages from the database
                RealmResults<Notification> notifications = RealM_DBOperations.getAllNotification(notificationType, 0);

                return new DateWiseTradesData(notifications);

            } catch (Exception e) {
                GlobalClass.onError("", e);
                // A null result still reaches displayData, where reading its lists throws. That
                // exception is caught there, so the swipe spinner keeps running.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... voids) {

        }

        @Override
        protected void onPostExecute(DateWiseTradesData dateWiseTradesData) {
            if (context != null) {
                // mDialog was created in onPreExecute under the same check, so it is not null
                // here.
                mDialog.dismiss();
            }
            displayData(dateWiseTradesData, notificationType);

        }

    }

    @Override
    public void reqSent(int requestCode) {

    }


    /**
     * Handles a received alert: it shows the message text, then drops the matching entry from
     * alertHandler and rebuilds the list.
     */
    class NotiHandler extends Handler {

        NotiHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle messageBundle = msg.getData();
                if (messageBundle != null) {
                    String message = messageBundle.getString("msg");
                    Long hashKey = messageBundle.getLong("id");
                    // getLong returns 0 when "localid" is absent, so 0 is then passed as the local
                    // id.
                    Long localid = messageBundle.getLong("localid");

                    // The text is shown through GlobalClass before the list changes.
                    GlobalClass.showRateAlertMsg(message, GlobalClass.mainContext);

                    //**update ui immediately to remove the whole row of alert
                    removeReceivedNotificationFromList(localid);
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }

        }
    }

    /**
     * Remove the notification from the hashlist using the unique ID
     *
     *
     * @param localID id specified to the notification
     */
    private void removeReceivedNotificationFromList(long localID) {

        //Remove from hashlist
        ObjectHolder.alertHandler.removeFromHMUsingLocalId(localID);

        //Refresh messages
        refreshMsg();
    }


    /**
     * Chooses getRateAlertList when the "type" argument equals RATE_ALERT_NOTIFICATION, and
     * getList otherwise. It then replaces the list's adapter with SetAlerts.
     */
    private void displayData(DateWiseTradesData dateWiseTradesData, int notificationType) {

        try {

            if (getArguments().getInt(ARG_PARAM2) == Variables.RATE_ALERT_NOTIFICATION) {

                dataList = dateWiseTradesData.getRateAlertList();
            } else {
                dataList = dateWiseTradesData.getList();
            }

            // Sets the shared GlobalClass.select flag on each call, including when no list is
            // shown.
            GlobalClass.select = true;
            // With a null list the previous adapter stays and the swipe spinner is not stopped.
            if (dataList != null) {
                // No checkboxes, and the constructor empties selectedMsg.
                setAlerts = new SetAlerts(GlobalClass.mainContext, R.layout.ratealert_row, false);

                listView.setAdapter(setAlerts);
                setAlerts.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

        }catch (Exception e){
            GlobalClass.onError(className, e);
        }

    }
}
