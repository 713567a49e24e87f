/*
 * Shows stored notifications for the selected client in a list with list, table and favourites
 * tabs, a search box, and single or multiple delete. Every reload goes through
 * getRealTimeAlertsDataFromDB, which runs a DBTask on a worker thread. DBTask.onPostExecute hands
 * the result to displayData, which replaces dataList and sets a fresh CustomAdapter that reads
 * dataList directly. Several values are static and outlive a single fragment:
 * Variables.Notification_Type picks which list is loaded, and selectedTab, selectedMsg and
 * multipleDelete carry the tab and the delete selection. Deletes go through RealM_DBOperations and
 * are followed by a reload posted 700 ms later.
 */
package com.bridafen.sf.fragments.tradedetails;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.DateWiseTradeRowData;
import com.bridafen.sf.JSONParser.DateWiseTradesData;
import com.bridafen.sf.NotificationDetails;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.enums.PortfolioEnum;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Implements FamilyClients so a client change reaches onClientSelectedListener. It is also its own
 * click and popup-menu listener, so onClick and onMenuItemClick branch on the view or item id.
 */
public class Notifcation_Screen extends Fragment implements FamilyClients, PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Bundle key for the notification type that newInstance stores and onCreateView reads back.
     */
    private static final String TYPE = "type";
    /**
     * Static, so other code can post to it to get the list reloaded. It is null between onPause
     * and onResume, and a new one is made in onCreateView and onResume.
     */
    public static Handler uiHandler;
    /**
     * Static, so the chosen tab carries over to the next instance of this screen. The search,
     * clear-all and favourite-checkbox code use it to decide whether to filter by favourites.
     */
    private static int selectedTab = PortfolioEnum.LIST.value;
    /**
     * Message ids ticked in multi-delete mode. Static and created lazily in getView, so it stays
     * null until at least one row has been bound.
     */
    private static ArrayList<Integer> selectedMsg;
    /**
     * True while rows show selection checkboxes. While it is set, long press shows no menu and
     * tapping a row toggles its checkbox instead of opening the details screen.
     */
    private static boolean multipleDelete;
    public TextView list, table, favourites;
    Parcelable state;
    private String className = "RealTimeAlerts";
    /**
     * Rows of the last load. CustomAdapter reads this field rather than a copy, so assigning a new
     * list changes what the current adapter reports.
     */
    private ArrayList<DateWiseTradeRowData> dataList;
    private ListView listView;
    /**
     * Message id of the last long-pressed row, read from its R.id.linear tag and used by the
     * popup's delete item.
     */
    int id;
    private LinearLayout deletebtn, nofav, notificationListLayout;
    private ImageView cancelmultidelete, close, delete, select, mainmenu, searchicon, backarrow, cross;
    private EditText searchET;
    private LinearLayout searchlayout, titlelayout;
    private View optionsLayout;
    private View rootView;
    private CustomAdapter customAdapter;
    private boolean deleteView = false;
    private boolean selectAllMsgs = false;
    private boolean unSelectAllMsgs = false;
    private int positionSelected = -1;
    private int scrollPos = 0;
    private View alertPopupView;
    /**
     * The long-pressed row view: highlighted while its popup is open and read by the copy item.
     */
    private View notificationpopupview;
    private int index;
    private int top;
    /**
     * Message ids whose row content has been bound by the current adapter. It is replaced whenever
     * a new adapter is built.
     */
    private ArrayList<Object> msgIdList;
    /**
     * Chooses popup_menu over popup_menu2 for long press. It is set true by a load that returns a
     * list and reset to false in onCreateView.
     */
    public boolean deletetag = false;
    private LinearLayout deletell;

    /**
     * Stores section_number and the type. onCreateView reads only the type.
     */
    public static Notifcation_Screen newInstance(int sectionNumber, int type) {
        Notifcation_Screen fragment = new Notifcation_Screen();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        int type = getArguments().getInt(TYPE);
        // Only the research and rate-alert types set Notification_Type here. Any other type leaves
        // the value from earlier use, and that value then decides what init, Uihandler and
        // removeDelete load.
        GlobalClass.setspinnerView(false);
        if (type == Variables.RESEARCH_NOTIFICATIONS) {
            multipleDelete = false;
            Variables.Notification_Type = Variables.RESEARCH_NOTIFICATIONS;
        } else if (type == Variables.RATE_ALERT_NOTIFICATION) {
            multipleDelete = false;
            Variables.Notification_Type = Variables.RATE_ALERT_NOTIFICATION;
        }

        rootView = inflater.inflate(R.layout.fragment_real_time_alert, container, false);
        deletebtn = (LinearLayout) rootView.findViewById(R.id.deletebtn);
        cancelmultidelete = (ImageView) rootView.findViewById(R.id.cancelmultidelete);
        optionsLayout = rootView.findViewById(R.id.optionsLayout);
        close = (ImageView) rootView.findViewById(R.id.close);
        delete = (ImageView) rootView.findViewById(R.id.delete);
        select = (ImageView) rootView.findViewById(R.id.select);
        mainmenu = (ImageView) rootView.findViewById(R.id.mainmenu);
        searchicon = (ImageView) rootView.findViewById(R.id.searchicon);
        backarrow = (ImageView) rootView.findViewById(R.id.backarrow);
        searchlayout = (LinearLayout) rootView.findViewById(R.id.searchlayout);
        titlelayout = (LinearLayout) rootView.findViewById(R.id.titlelayout);
        searchET = (EditText) rootView.findViewById(R.id.searchET);
        cross = (ImageView) rootView.findViewById(R.id.cross);
        deletell = (LinearLayout) rootView.findViewById(R.id.deletell);
        nofav = (LinearLayout) rootView.findViewById(R.id.nofav);
        list = (TextView) rootView.findViewById(R.id.list);
        table = (TextView) rootView.findViewById(R.id.table);
        favourites = (TextView) rootView.findViewById(R.id.favourites);
        list.setOnClickListener(this);
        table.setOnClickListener(this);
        favourites.setOnClickListener(this);
        mainmenu.setOnClickListener(this);
        searchicon.setOnClickListener(this);
        backarrow.setOnClickListener(this);
        deletebtn.setOnClickListener(this);
        cancelmultidelete.setOnClickListener(this);
        cross.setOnClickListener(this);
        // Cleared until a load returns rows, so a long press before that shows popup_menu2.
        deletetag = false;
        listView = (ListView) rootView.findViewById(R.id.listView);


        close.setOnClickListener(this);
        delete.setOnClickListener(this);
        select.setOnClickListener(this);

        //Save the fragment's list view position
        state = listView.onSaveInstanceState();

        // A new handler for this view, published statically for callers that want the list
        // reloaded.
        uiHandler = new Uihandler();
        multipleDelete = false;
        GlobalClass.disablespinnerView(true);

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches once at least two characters are typed and reloads the full list when
                // the box is cleared. One character leaves the list alone. For example, typing
                // "ab" searches "ab", deleting back to "a" changes nothing, and deleting to ""
                // reloads. The fav value has no effect on a search, because DBTask's search query
                // takes only the type and the text.
                if (s.length() >= 2) {
                    if (selectedTab == PortfolioEnum.FAVROITES.value) {
                        getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "search", s.toString());
                    } else {
                        getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "search", s.toString());
                    }
                } else if (s.length() == 0) {
                    if (selectedTab == PortfolioEnum.FAVROITES.value) {
                        getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "normal", "");
                    } else {
                        getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
                    }


                }

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        try {
            notificationListLayout = (LinearLayout) rootView.findViewById(R.id.notificationLayout);
            // Registers this fragment so a client change calls onClientSelectedListener, which
            // reloads through init.
            ObjectHolder.familyClientsInterface = this;


            // performClick runs onClick for the list tab, which highlights it, clears the research
            // badge and starts the first load.
            list.performClick();


        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }

        return rootView;
    }

    /**
     * A client change reloads the list for the new client through init.
     */
    @Override
    public void onClientSelectedListener(String clientCode) {
        init();
    }

    void init() {
        // Sets the process-wide default time zone, so any later code that uses the default zone
        // sees IST. A failure here is ignored.
        try {
            // set default time-zone
            TimeZone.setDefault(TimeZone.getTimeZone("IST"));
        } catch (Exception e) {

        }

        try {
            // Opening a list clears its stored unread count and the matching bottom badge before
            // loading. Every type other than research, rate alerts included, clears the trades
            // count and loads REAL_TIME_TRADE_NOTIFICATIONS.
            if (Variables.Notification_Type == Variables.RESEARCH_NOTIFICATIONS) {//For research calls
                ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, 0);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, 0);
                getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
            } else {//For portfolio tag
                ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, 0);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_trades, 0);
                // Getting tag details from DB and adding to listView.
                getRealTimeAlertsDataFromDB(Variables.REAL_TIME_TRADE_NOTIFICATIONS, 0, "normal", "");
            }

        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }

    }

    /**
     * mode "search" queries by searchstr. Any other mode lists by fav, which callers pass as 1 on
     * the favourites tab and 0 elsewhere. The thread-pool executor lets loads overlap, so every
     * load that finishes calls displayData, and the last one to finish sets the list.
     */
    private void getRealTimeAlertsDataFromDB(int notificationType, int fav, String mode, String searchstr) {
        try {
            DBTask dbTask = new DBTask(GlobalClass.mainContext, notificationType, fav, mode, searchstr);
            dbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    private void displayData(DateWiseTradesData datewiseTradesData, final int notificationType) {

        try {

            // The list is chosen by the static Notification_Type, not by the notificationType
            // argument, which is only passed on to the adapter.
            if (Variables.Notification_Type == Variables.RATE_ALERT_NOTIFICATION) {
                dataList = datewiseTradesData.getRateAlertList();
            } else {
                dataList = datewiseTradesData.getList();
            }
            // Resets the select-all toggle, so the next tap on select selects every row.
            GlobalClass.select = true;
            // Emptied so every row of the new adapter binds its content again.
            msgIdList = new ArrayList<>();
            if (dataList != null) {
                // A load that returns a list switches long press to popup_menu.
                deletetag = true;
                customAdapter = new CustomAdapter(GlobalClass.mainContext, R.layout.researchlayout_row, notificationType, false);
                listView.setAdapter(customAdapter);
                scrollPos = 0;

            }

            // Set on every load, and each call replaces the previous listener.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    state = listView.onSaveInstanceState();
                    // In multi-delete mode a long press shows no menu, because taps are used for
                    // selecting.
                    if (!multipleDelete) {
                        PopupMenu popupMenu = new PopupMenu(GlobalClass.mainContext, view);

                        if (deletetag)
                            popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                        else
                            popupMenu.getMenuInflater().inflate(R.menu.popup_menu2, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(Notifcation_Screen.this);
                        notificationpopupview = view;
                        // The row is highlighted only on API 16 and later, where the dismiss
                        // listener can clear the highlight again.
                        if (Build.VERSION.SDK_INT >= 16) {
                            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu menu) {
                                    notificationpopupview.setBackgroundResource(0);
                                }
                            });
                            notificationpopupview.setBackgroundResource(R.drawable.text_view_round_white);
                        }
                        popupMenu.show();

                        // The R.id.linear tag holds the row's message id, set in getView. If the
                        // tag is missing or not a number, id keeps the value from the previous
                        // long press.
                        try {
                            View linearLayout = view.findViewById(R.id.linear);
                            id = Integer.parseInt(linearLayout.getTag().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });

        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }

    }

    /**
     * Posted so it runs after the list has laid out. scrollPos counts rows, so 10 selects index 9,
     * the tenth row.
     */
    public void scrollMyListViewToBottom(final int scrollPos) {
        listView.post(new Runnable() {
            @Override
            public void run() {


                listView.setSelection(scrollPos - 1);

            }
        });
    }

    @Override
    public void onPause() {
        // Save ListView state @ onPause
        Log.d("Pos:", "saving listview state @ onPause");
        // Keeps the list position taken just before the fragment pauses.
        state = listView.onSaveInstanceState();
        super.onPause();
        // Nulling the static handler marks the screen as paused. onResume builds a new one.
        uiHandler = null;
    }

    @Override
    public void onResume() {

        super.onResume();
        if (uiHandler == null) {
            uiHandler = new Uihandler();
        }
    }

    /**
     * Ignores the message's content and reloads the list for the current Notification_Type without
     * the favourites filter. A research list shown on the favourites tab therefore comes back
     * unfiltered.
     */
    class Uihandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (Variables.Notification_Type == Variables.RESEARCH_NOTIFICATIONS) {//For research calls
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
                } else if (Variables.Notification_Type == Variables.RATE_ALERT_NOTIFICATION) {//For rate alerts
                    getRealTimeAlertsDataFromDB(Variables.RATE_ALERT_NOTIFICATION, 0, "normal", "");
                } else {//For portfolio tag
                    // Getting tag details from DB and adding to listView.
                    getRealTimeAlertsDataFromDB(Variables.REAL_TIME_TRADE_NOTIFICATIONS, 0, "normal", "");
                }
            } catch (Exception e) {
                GlobalClass.onError(className, e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Saves the list position before any branch can replace the adapter.
        state = listView.onSaveInstanceState();
        try {
            // List tab: highlights it, clears the research unread count and badge, and loads all
            // research notifications.
            if (view.getId() == R.id.list) {
                selectedTab = PortfolioEnum.LIST.value;
                setHeader(R.id.list);
                ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, 0);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, 0);
                getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
            } else if (view.getId() == R.id.table) {
                // The table tab only changes the highlight and starts no load, so the list keeps
                // the rows of the previous tab.
                selectedTab = PortfolioEnum.TABLE.value;
                setHeader(R.id.table);
            } else if (view.getId() == R.id.favourites) {
                // Favourites tab: like the list tab, but loads with fav 1.
                selectedTab = PortfolioEnum.FAVROITES.value;
                setHeader(R.id.favourites);
                ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, 0);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, 0);
                getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "normal", "");
            } else if (view.getId() == R.id.deletebtn) {
                deleteMultipleMsg();
            } else if (view.getId() == R.id.cancelmultidelete) {
                // Leaves multi-delete mode without deleting. removeDelete reloads, and the new
                // adapter has no checkboxes.
                optionsLayout.setVisibility(View.GONE);
                deletell.setVisibility(View.GONE);
                removeDelete();
            } else if (view.getId() == R.id.cross) {
                // Closing the search: setText("") runs the watcher's empty-text branch, which
                // reloads if the box had text. The call below then starts another load with the
                // same arguments.
                searchlayout.setVisibility(View.GONE);
                searchET.setText("");
                titlelayout.setVisibility(View.VISIBLE);
                if (selectedTab == PortfolioEnum.FAVROITES.value) {
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "normal", "");
                } else {
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
                }
            } else if (view.getId() == close.getId()) {
                // Close leaves multi-delete mode like cancel, but hides only optionsLayout.
                removeDelete();
                optionsLayout.setVisibility(View.GONE);
            } else if (view.getId() == delete.getId()) {
                // The icon goes back to unchecked here. GlobalClass.select becomes true again when
                // the reload that follows either dialog button reaches displayData.
                select.setImageResource(R.drawable.unchecked);
                deleteMultipleMsg();
            } else if (view.getId() == select.getId()) {
                // The shared flag flips on each tap, so taps alternate between selectAllMsg and
                // unSelectAllMsg, and the icon shows the state just applied.
                if (GlobalClass.select) {
                    selectAllMsg();
                    select.setImageResource(R.drawable.checked);
                    GlobalClass.select = false;
                } else {
                    unSelectAllMsg();
                    select.setImageResource(R.drawable.unchecked);
                    GlobalClass.select = true;

                }
            } else if (view.getId() == mainmenu.getId()) {

                // Items from researchcall_menus go to onMenuItemClick, the same handler as the
                // long-press row menu.
                PopupMenu popup = new PopupMenu(GlobalClass.mainContext, view);
                popup.getMenuInflater().inflate(R.menu.researchcall_menus, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                // The dismiss listener clears this view's background, though nothing here
                // highlights it.
                alertPopupView = view;
                if (Build.VERSION.SDK_INT >= 16) {
                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            alertPopupView.setBackgroundResource(0);
                        }
                    });

                }
                popup.show();
            } else if (view.getId() == backarrow.getId()) {
                getActivity().onBackPressed();
            } else if (view.getId() == searchicon.getId()) {
                // Swaps the title bar for the search bar. Text typed there is handled by the
                // watcher set in onCreateView.
                titlelayout.setVisibility(View.GONE);
                searchlayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }

    }

    /**
     * Takes a tab view id, not a position. For example, R.id.favourites first returns all three
     * tabs to plain style, then gives favourites the blue underline, the help-text colour and a
     * bold face. Only a missing resource is caught here.
     */
    private void setHeader(int position) {

        try {

            //Reset all selection.
            resetSelection();

            TextView textView = (TextView) rootView.findViewById(position);
            Drawable myDrawable = GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line);
            textView.setBackground(myDrawable);
            textView.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);

        }

    }

    /**
     * Gives each of the three tabs the off-white background, black text and normal face. The
     * background colour also replaces the underline drawable set by setHeader.
     */
    private void resetSelection() {

        list.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        list.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        list.setTypeface(list.getTypeface(), Typeface.NORMAL);

        table.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        table.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        table.setTypeface(table.getTypeface(), Typeface.NORMAL);

        favourites.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
        favourites.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
        favourites.setTypeface(favourites.getTypeface(), Typeface.NORMAL);

    }

    /**
     * Maps the row's tag number to a coloured circle and label. For example, tag 3 gives a pink
     * circle with "LT" and tag 1 an "I" circle.
     */
    private void showTagBadge(View rowView, int tag) {
        switch (tag) {
            case 1:
                ((TextView) rowView.findViewById(R.id.icons)).setBackgroundResource(R.drawable.researchcall_i_circle);
                ((TextView) rowView.findViewById(R.id.icons)).setText("I");
                break;
            case 2:
                ((TextView) rowView.findViewById(R.id.icons)).setBackgroundResource(R.drawable.baby_blue_circle);
                ((TextView) rowView.findViewById(R.id.icons)).setText("ST");
                break;
            case 3:
                ((TextView) rowView.findViewById(R.id.icons)).setBackgroundResource(R.drawable.pink_circle);
                ((TextView) rowView.findViewById(R.id.icons)).setText("LT");
                break;
            case 4:
                ((TextView) rowView.findViewById(R.id.icons)).setBackgroundResource(R.drawable.skin_circle);
                ((TextView) rowView.findViewById(R.id.icons)).setText("F");
                break;
            case 5:
                ((TextView) rowView.findViewById(R.id.icons)).setBackgroundResource(R.drawable.light_pink_circle);
                ((TextView) rowView.findViewById(R.id.icons)).setText("C");
                break;
            // Any other tag, including the 0 that getView uses when getTag fails, gets the general
            // background and keeps whatever text the badge view already had.
            default:
                ((TextView) rowView.findViewById(R.id.icons)).setBackgroundResource(R.drawable.general_new_2);
        }
    }

    /**
     * Toggles msgId in selectedMsg and sets the checkbox to match. For example, with [5, 9] and
     * msgId 9 the id is found, the box is unchecked and the list becomes [5]; msgId 4 would be
     * added, giving [5, 9, 4]. It is called only from the checkbox listener, whose box already
     * shows the new state, so these setChecked calls change nothing and do not call the listener
     * again.
     */
    private void selectMultipleViews(int msgId, View rowView) {
        try {
            if (selectedMsg.size() > 0) {

                // deleteView only records whether msgId was found, and it is reset after use so
                // the next call starts from false.
                for (int i = 0; i < selectedMsg.size(); i++) {
                    int id = selectedMsg.get(i);
                    int msgID = msgId;
                    if (msgID == id) {
                        deleteView = true;
                        break;
                    }
                }
                if (deleteView) {

                    ((CheckBox) rowView.findViewById(R.id.viewCheckbox)).setChecked(false);
                    // The cast makes remove drop the element equal to msgId. remove(int) would
                    // instead drop the element at that index.
                    selectedMsg.remove((Integer) msgId);
                    deleteView = false;
                } else {

                    ((CheckBox) rowView.findViewById(R.id.viewCheckbox)).setChecked(true);
                    selectedMsg.add(msgId);
                }

            } else {
                ((CheckBox) rowView.findViewById(R.id.viewCheckbox)).setChecked(true);
                selectedMsg.add(msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise it asks for confirmation, deletes each
     * selected id for the selected client, and leaves multi-delete mode either way.
     */
    public void deleteMultipleMsg() {
        if (selectedMsg != null && selectedMsg.size() > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(GlobalClass.mainContext);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage("Are you sure you want to delete?");
            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < selectedMsg.size(); i++) {
                        RealM_DBOperations.delete(selectedMsg.get(i), ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
                    }
                    optionsLayout.setVisibility(View.GONE);
                    multipleDelete = false;
                    deletell.setVisibility(View.GONE);
                    // The reload waits 700 ms after the deletes before removeDelete rebuilds the
                    // list without checkboxes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeDelete();
                        }
                    }, 700);
                }
            });
            // Cancel keeps every message but still leaves multi-delete mode and reloads.
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    optionsLayout.setVisibility(View.GONE);
                    deletell.setVisibility(View.GONE);
                    removeDelete();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Marks every loaded row as checked in dataList and ticks the checkboxes of the rows currently
     * on screen.
     */
    public void selectAllMsg() {

        // The new list replaces the static one before any checkbox changes, so the checkbox
        // listeners add ids to this list.
        selectedMsg = new ArrayList<>();
        if (listView != null) {
            selectAllMsgs = true;
            unSelectAllMsgs = false;
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    dataList.get(i).setChecked(true);
                }


            }
            // Only rows currently attached to the ListView are visited here, so this loop adds no
            // ids for rows that are off screen.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View rowView = listView.getChildAt(i).findViewById(R.id.linear);
                ((CheckBox) rowView.findViewById(R.id.viewCheckbox)).setChecked(true);

                // This expects the R.id.linear view's tag to be an Integer message id. Checking an
                // unchecked box has already added it through the checkbox's listener.
                if (!selectedMsg.contains((int) rowView.getTag()))
                    selectedMsg.add((int) rowView.getTag());
            }
        }
    }

    /**
     * Clears the selection, clears the checked flag on every loaded row and unticks the visible
     * checkboxes.
     */
    public void unSelectAllMsg() {


        if (selectedMsg != null) {
            // Cleared first, so when a box is unticked below, the listener finds the id absent, as
            // its new state says, and does not call selectMultipleViews.
            selectedMsg.clear();
        }
        selectAllMsgs = false;
        unSelectAllMsgs = true;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).setChecked(false);
            }


        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            CheckBox checkBox = ((CheckBox) listView.getChildAt(i).findViewById(R.id.viewCheckbox));
            checkBox.setChecked(false);
        }
    }

    /**
     * Handles both the long-press row menu and the main menu. Each item id is tested in turn, and
     * the method always returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        // Single delete: removes the message whose id the last long press stored, then reloads
        // after 700 ms.
        if (i == R.id.delete) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(GlobalClass.mainContext);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage("Are you sure you want to delete?");
            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    state = listView.onSaveInstanceState();
                    // Deletes under the selected client code stored in shared preferences.
                    RealM_DBOperations.delete(id, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Variables.Notification_Type == Variables.RESEARCH_NOTIFICATIONS) {//For research calls
                                getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
                            } else if (Variables.Notification_Type == Variables.RATE_ALERT_NOTIFICATION) {//For rate alerts
                                getRealTimeAlertsDataFromDB(Variables.RATE_ALERT_NOTIFICATION, 0, "normal", "");
                            } else {//For portfolio tag
                                // Getting tag details from DB and adding to listView.
                                getRealTimeAlertsDataFromDB(Variables.REAL_TIME_TRADE_NOTIFICATIONS, 0, "normal", "");
                            }
                        }
                    }, 700);


                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            alertDialog.show();

        }
        // Copies the message text of the long-pressed row held in notificationpopupview.
        if (item.getItemId() == R.id.copy) {
            ClipData myClip = ClipData.newPlainText("text", ((TextView) notificationpopupview.findViewById(R.id.message)).getText().toString());
            GlobalClass.myClipboard.setPrimaryClip(myClip);
            GlobalClass.showMsg("Text Copied", GlobalClass.mainContext);
        }
        // Multi-delete needs selectedMsg to exist, which happens once a row has been bound, and
        // needs at least one loaded row.
        if (item.getItemId() == R.id.multidelete) {
            if (selectedMsg != null) {
                if (dataList.size() > 0) {
                    deletell.setVisibility(View.VISIBLE);
                    multipleDelete = true;
                    // A new msgIdList and an empty selection, so every row binds again and starts
                    // unticked.
                    msgIdList = new ArrayList<>();
                    selectedMsg.clear();
                    // A new adapter with showCheckboxes true, so every row shows its selection
                    // box.
                    customAdapter = new CustomAdapter(GlobalClass.mainContext, R.layout.researchlayout_row, 1, true);
                    listView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();

                }
            }
        }
        // Clear all asks first, then deletes every message of the current Notification_Type for
        // the client, limited to favourites when that tab is selected.
        if (item.getItemId() == R.id.clearall) {
            if (dataList.size() > 0) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(GlobalClass.mainContext);
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure you want to delete?");
                alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectedTab == PortfolioEnum.FAVROITES.value) {
                            RealM_DBOperations.deleteAll(Variables.Notification_Type, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""), 1);
                        } else {
                            RealM_DBOperations.deleteAll(Variables.Notification_Type, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""), 0);
                        }
                        // Reloads after 700 ms with the same type and favourites filter that the
                        // delete used.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedTab == PortfolioEnum.FAVROITES.value) {
                                    getRealTimeAlertsDataFromDB(Variables.Notification_Type, 1, "normal", "");
                                } else {
                                    getRealTimeAlertsDataFromDB(Variables.Notification_Type, 0, "normal", "");
                                }
                            }
                        }, 700);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                alertDialog.show();
            }
        }
        // Refresh reselects the current tab and reloads it.
        if (item.getItemId() == R.id.refresh) {
            // The cases use the literal values 6, 7 and 8, and each repeats the matching tab
            // branch of onClick: list, table and favourites. Any other selectedTab does nothing.
            switch (selectedTab) {
                // For research call list

                case 6:
                    selectedTab = PortfolioEnum.LIST.value;
                    setHeader(R.id.list);
                    ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, 0);
                    GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, 0);
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
                    break;
                // For research call table
                case 7:
                    selectedTab = PortfolioEnum.TABLE.value;
                    setHeader(R.id.table);
                    break;
                // For research call favourite
                case 8:
                    selectedTab = PortfolioEnum.FAVROITES.value;
                    setHeader(R.id.favourites);
                    ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, 0);
                    GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, 0);
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "normal", "");
                    break;
            }

        }
        return false;
    }

    /**
     * Leaves multi-delete mode by reloading. displayData then builds an adapter without
     * checkboxes. It leaves selectedMsg and the layouts as they are; callers hide optionsLayout
     * and deletell themselves.
     */
    public void removeDelete() {
        try {
            multipleDelete = false;
            if (Variables.Notification_Type == Variables.RESEARCH_NOTIFICATIONS) {//For research calls
                // Research lists keep the favourites filter when that tab is selected. Rate alerts
                // and all other types always load without it.
                if (selectedTab == PortfolioEnum.FAVROITES.value) {
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "normal", "");

                } else {
                    getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 0, "normal", "");
                }
            } else if (Variables.Notification_Type == Variables.RATE_ALERT_NOTIFICATION) {
                getRealTimeAlertsDataFromDB(Variables.RATE_ALERT_NOTIFICATION, 0, "normal", "");
            } else {//For portfolio tag
                // Getting tag details from DB and adding to listView.
                getRealTimeAlertsDataFromDB(Variables.REAL_TIME_TRADE_NOTIFICATIONS, 0, "normal", "");
            }

        }catch (Exception e){
            e.printStackTrace();
            WebLog.log(e);
        }

    }

    /**
     * Returns false, so a long press handled here is not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Builds rows from the fragment's dataList. It supports read-only rows or multi-delete rows,
     * depending on showCheckboxes.
     */
    public class CustomAdapter extends ArrayAdapter {
        private int NO_POS = -1;
        private int selected_pos = -1;
        private Context mContext;
        private int resource;
        private int notificationType;
        private boolean showCheckboxes;


        /**
         * super is given no item list. The overrides below supply the count and the items from
         * dataList.
         */
        CustomAdapter(Context context, int resource, int notificationType, boolean showCheckboxes) {
            super(context, resource);
            this.mContext = context;
            this.resource = resource;
            this.showCheckboxes = showCheckboxes;
            this.notificationType = notificationType;
        }


        /**
         * Reads the outer dataList each time it is called, so it follows any list later assigned
         * to that field.
         */
        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns the position rather than the row. getView reads the row from dataList itself.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each position gets its own view type, so ListView only hands back a convertView that was
         * built for the same position. The msgIdList skip in getView depends on this. ListView
         * reads this count when the adapter is set, so displayData builds a new adapter for each
         * load instead of notifying the old one. An empty list still has one type, as ListView
         * requires.
         */
        @Override
        public int getViewTypeCount() {
            return Math.max(getCount(), 1);
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        /**
         * Binds a row: the fav and selection listeners, the tags that other code reads, and the
         * text content once per message id.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            try {
                // A view is inflated only when ListView has none for this position. Because each
                // position has its own view type, a view passed in always belongs to this same
                // row.
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(resource, null);
                }
                final TextView message = (TextView) view.findViewById(R.id.message);
                final TextView time = (TextView) view.findViewById(R.id.time);
                final CheckBox fav = (CheckBox) view.findViewById(R.id.fav);
                final CheckBox viewCheckbox = (CheckBox) view.findViewById(R.id.viewCheckbox);
                final LinearLayout active_list = (LinearLayout) view.findViewById(R.id.active_list);


                // Writes the favourite flag for the message id in the fav tag. Unticking on the
                // favourites tab reloads, so the row drops out of that list.
                fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The tag is the message id set further down in this method, before the
                        // box can change.
                        int id = Integer.parseInt(fav.getTag().toString());

                        if (isChecked) {

                            RealM_DBOperations.updatetable(notificationType, GlobalClass.getClientCode(), id, 1);

                        } else {

                            RealM_DBOperations.updatetable(notificationType, GlobalClass.getClientCode(), id, 0);

                            // This reload always uses the research type, whatever type the adapter
                            // was built with.
                            if (selectedTab == PortfolioEnum.FAVROITES.value) {
                                getRealTimeAlertsDataFromDB(Variables.RESEARCH_NOTIFICATIONS, 1, "normal", "");
                            }
                        }
                    }
                });

                // showCheckboxes true is multi-delete mode, where every row shows its selection checkbox.
                if (showCheckboxes) {
                    viewCheckbox.setVisibility(View.VISIBLE);
                } else {
                    viewCheckbox.setVisibility(View.GONE);
                }
                viewCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The blue border follows every change of the box, including changes made
                        // by select-all and unselect-all.
                        if (isChecked) {
                            active_list.setBackgroundResource(R.drawable.rectangle_blue_boarder);
                        } else {
                            active_list.setBackgroundResource(R.drawable.rectangle_trade);
                        }
                        // The checkbox tag holds the row's data object, set below before the user
                        // can tap.
                        int msgID = ((DateWiseTradeRowData) viewCheckbox.getTag()).getMsgId();
                        // The checkbox itself is passed as the row view. findViewById matches a
                        // view's own id, so the setChecked calls in selectMultipleViews act on
                        // this same checkbox. It toggles only when the selection differs from the
                        // new state, so select-all and unselect-all leave it matching the boxes.
                        if (selectedMsg.contains(msgID) != isChecked)
                            selectMultipleViews(msgID, viewCheckbox);
                    }
                });

                // The row root's tag is the row's data object, whereas R.id.linear carries the
                // bare id.
                view.setTag(dataList.get(i));
                // Outside multi-delete mode, a tap opens the details screen. In that mode it flips
                // the checkbox, whose listener updates the selection.
                active_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!multipleDelete) {
                            Intent intent = new Intent(GlobalClass.mainContext, NotificationDetails.class);
                            // Passes the text shown on screen, so the details screen gets the
                            // formatted time rather than the stored value.
                            intent.putExtra("Message", ((TextView) v.findViewById(R.id.message)).getText().toString());
                            intent.putExtra("Time", ((TextView) v.findViewById(R.id.time)).getText().toString());
                            GlobalClass.mainContext.startActivity(intent);


                        } else {

                            if (viewCheckbox.isChecked()) {
                                viewCheckbox.setChecked(false);
                            } else {
                                viewCheckbox.setChecked(true);
                            }

                        }
                    }
                });

                final DateWiseTradeRowData dateWiseTradeRowData = (DateWiseTradeRowData) dataList.get(i);
                viewCheckbox.setTag(dataList.get(i));
                int msgId = dateWiseTradeRowData.getMsgId();
                // The long-press delete and selectAllMsg read the id from this tag.
                view.findViewById(R.id.linear).setTag(msgId);

                // Content is bound once per msgId for each adapter. Later getView calls for the
                // same row skip this block, because their view already holds the content. A msgId
                // that appears twice in dataList is bound only for its first row.
                if (!msgIdList.contains(msgId)) {
                    message.setText(dateWiseTradeRowData.getMsgBody());
                    int tag = 0;
                    // A tag that cannot be read is logged, and the row gets the default badge.
                    try {
                        tag = dateWiseTradeRowData.getTag();

                    } catch (Exception e) {
                        e.printStackTrace();
                        WebLog.log(e);
                    }
                    showTagBadge(view, tag);
                    // Real-time trade rows get an icon before the message text.
                    if (notificationType == Variables.REAL_TIME_TRADE_NOTIFICATIONS) {
                        message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rt_icon, 0, 0, 0);
                    }
                    time.setText(DateUtil.dateNumberToText(dateWiseTradeRowData.getDateTime()));
                    fav.setTag(msgId);
                    // selectedMsg is created when the first message is bound. Later bindings,
                    // such as rows scrolled into view, keep the selections made before them.
                    if (selectedMsg == null)
                        selectedMsg = new ArrayList<>();
                    // Row taps are passed to this fragment's onClick.
                    view.setOnClickListener(Notifcation_Screen.this);
                    msgIdList.add(msgId);
                    ObjectHolder.overrideFonts.overrideFonts(view);
                    ObjectHolder.overrideFonts.applyFontSize(message);
                }
                // In multi-delete mode the row's checked flag is only logged. The checkbox state
                // comes from the view.
                if (multipleDelete) {
                    if (dateWiseTradeRowData.isChecked()) {
                        System.out.println("CHECK TRUE");
                    } else {
                        System.out.println("CHECK FALSE");
                    }
                }
                // Ticks fav from the stored flag. The fav listener is attached above, so a box
                // whose state differs from the flag calls updatetable with the value already
                // stored.
                if (dateWiseTradeRowData.getFavtag() == 1) {

                    fav.setChecked(true);
                } else {
                    fav.setChecked(false);
                }

            } catch (Exception e) {
                // Any failure while binding is reported, and the view is returned as it stands.
                GlobalClass.onError("Error ", e);
            }

            return view;
        }
    }

    /**
     * Loads notifications on a worker thread and, on the main thread, shows a progress dialog and
     * then the result.
     */
    private class DBTask extends AsyncTask<DateWiseTradesData, Void, DateWiseTradesData> {
        String mode;
        String searchstr;
        private Context context;
        private int notificationType;
        private ProgressDialog mDialog;
        private int fav;

        DBTask(Context context, int notificationType, int fav, String mode, String searchstr) {
            this.notificationType = notificationType;
            this.context = context;
            this.fav = fav;
            this.mode = mode;
            this.searchstr = searchstr;
        }

        /**
         * Runs the search or list query and wraps the results in DateWiseTradesData. Any exception
         * is reported and gives null.
         */
        @Override
        protected DateWiseTradesData doInBackground(DateWiseTradesData... params) {

            try {

                RealmResults<Notification> queryModelList;
                // The search query takes the type and the text only, so the fav value is not used
                // in this mode.
                if (mode.equalsIgnoreCase("search")) {
                    queryModelList = RealM_DBOperations.searchMsg(notificationType, searchstr);
                } else {
                    queryModelList = RealM_DBOperations.getAllNotification(notificationType, fav);
                }
                DateWiseTradesData datewiseTradesData = new DateWiseTradesData(queryModelList);
                return datewiseTradesData;
            } catch (Exception e) {
                GlobalClass.onError("", e);
                return null;
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Dismisses the dialog, then shows either the nofav panel or the rows.
         */
        @Override
        protected void onPostExecute(DateWiseTradesData result) {
            // mDialog exists only when onPreExecute saw a non-null context, and the same test
            // guards the dismiss.
            if (context != null) {
                mDialog.dismiss();
            }
            // A failed load returns null and leaves the list as it was.
            if (result == null)
                return;
            // Emptiness is judged on getList even when displayData will show the rate-alert list.
            // An empty favourites load shows the nofav panel and keeps the old adapter. An empty
            // load on any other tab goes to displayData and shows an empty list.
            if (result.getList().size() == 0 && selectedTab == PortfolioEnum.FAVROITES.value) {
                listView.setVisibility(View.GONE);
                nofav.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                nofav.setVisibility(View.GONE);
                displayData(result, notificationType);
            }
        }

        /**
         * Each task shows its own progress dialog, so overlapping loads each show one.
         */
        @Override
        protected void onPreExecute() {
            if (context != null) {
                mDialog = new ProgressDialog(context);
                mDialog.setMessage("Please wait...");
                mDialog.show();
            }
        }
    }


}
