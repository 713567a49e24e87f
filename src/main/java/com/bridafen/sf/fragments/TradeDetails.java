/*
 * Swaps trade-list child fragments into R.id.container when one of three TextView tab buttons is
 * clicked, and the real-time button also reveals a TabLayout whose selection swaps the child
 * again. onCreateView inflates the layout, reads the section number and calls initTabs, which
 * wires the listeners and fires a first click chosen from SFNotificationService.type. The click
 * handler and the tab listener write the static Variables.TradeScreenType and Notification_Type,
 * and may zero the stored trade count and the trades badge, before replacing the child. The search
 * icon, cross, search field and layouts are handed to each DateWiseTradeDetails instance.
 */
package com.bridafen.sf.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.fragments.tradedetails.DateWiseTradeDetails;
import com.bridafen.sf.fragments.tradedetails.RealtimeTradeTable;
import com.bridafen.sf.fragments.tradedetails.ScripWiseTradeDetails;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

/**
 * Shows trades under three tab buttons, date-wise, real-time and scrip-wise; the real-time view adds a TabLayout
 * that switches between a list and a table, each shown in R.id.container.
 */
public class TradeDetails extends Fragment implements View.OnClickListener{
    /**
     * The three buttons in fixed order; resetTabs walks this array to clear every highlight before
     * onClick highlights the clicked one.
     */
    TextView[] tabs;
    private ImageView search,cross,backarrow;
    private LinearLayout searchlayout,titlelayout;
    private EditText searchET;
    String className = "TradeDetails";
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_PARAM1 = "section_number";
    private View rootView;
    private TextView dateWiseBtn,realTimeBtn,scripWiseBtn,horizontalline;
    private SearchView searchView;
    private TabLayout tab_layout;
    private TabItem list,table;
    /**
     * Read from the arguments in onCreateView and passed to the date-wise and scrip-wise children.
     */
    int sectionNumber;

    public TradeDetails() {
    }

    /**
     * Stores the section number under ARG_PARAM1, which onCreateView reads back through
     * getArguments(), so the fragment needs to be created here rather than through the bare
     * constructor.
     */
    public static TradeDetails newInstance(int sectionNumber) {
        TradeDetails fragment = new TradeDetails();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trade_details_new, container, false);
        sectionNumber = getArguments().getInt(ARG_PARAM1);

        GlobalClass.setspinnerView(false);

        initTabs();
        GlobalClass.disablespinnerView(true);
        return rootView;
    }

    private void initTabs() {
        try{

            // getting the views from xml layout
            search = rootView.findViewById(R.id.search);
            searchlayout = rootView.findViewById(R.id.searchlayout);
            titlelayout = rootView.findViewById(R.id.titlelayout);
            cross = rootView.findViewById(R.id.cross);
            searchET = rootView.findViewById(R.id.searchET);
            dateWiseBtn = rootView.findViewById(R.id.dateWiseBtn);
            realTimeBtn = rootView.findViewById(R.id.realTimeBtn);
            scripWiseBtn = rootView.findViewById(R.id.scripWiseBtn);
            tab_layout = rootView.findViewById(R.id.tab_layout);
            list = rootView.findViewById(R.id.list);
            table = rootView.findViewById(R.id.table);
            horizontalline = rootView.findViewById(R.id.horizontalLine);

            // Filled only after every findViewById above, so resetTabs sees the real views.
            tabs = new TextView[]{
                    dateWiseBtn,
                    realTimeBtn,
                    scripWiseBtn
            };


            // assigning the click listener to all the tabs
            dateWiseBtn.setOnClickListener(this);
            realTimeBtn.setOnClickListener(this);
            scripWiseBtn.setOnClickListener(this);

            // performClick runs onClick at once, so a first child is committed before the
            // TabLayout listener below is added; a real-time notification type opens the real-time
            // view, and any other value opens the date-wise view.
            if(SFNotificationService.type == Variables.REAL_TIME_TRADE_NOTIFICATIONS){
                //Real time trades
                realTimeBtn.performClick();
            } else {
                //daily trades (default)
                dateWiseBtn.performClick();
            }

            /**
             * Initializing the tab change listener
             */
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Fragment fragment;

                    final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    // Picks the child by whether the selected tab's text contains "List": a match
                    // gets DateWiseTradeDetails with the search views, and any other text gets
                    // RealtimeTradeTable; both branches mark the real-time screen type and clear
                    // the trade count and badge.
                    if (tab.getText().toString().contains("List")) {

                        Variables.TradeScreenType = Variables.REAL_TIME_TRADE_NOTIFICATIONS;
                        Variables.Notification_Type = Variables.REAL_TIME_TRADE_NOTIFICATIONS;

                        ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, 0);
                        GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_trades, 0);
                        fragment = DateWiseTradeDetails.newInstance(sectionNumber,searchET,cross,titlelayout,searchlayout);

                    } else {

                        Variables.TradeScreenType = Variables.REAL_TIME_TRADE_NOTIFICATIONS;
                        Variables.Notification_Type = Variables.REAL_TIME_TRADE_NOTIFICATIONS;

                        ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, 0);
                        GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_trades, 0);
                        fragment = new RealtimeTradeTable();

                    }
                    // Replace drops whichever child is in the container, so only one view is ever
                    // shown there.
                    ft.replace(R.id.container, fragment).commit();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            backarrow = rootView.findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the host activity's back handling instead of popping this
                    // fragment's own children.
                    getActivity().onBackPressed();
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the search bar in place of the title; the same layouts are given to
                    // DateWiseTradeDetails, so the child can act on them too.
                    searchlayout.setVisibility(View.VISIBLE);
                    titlelayout.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            // An exception part way through stops the remaining setup, so listeners after the
            // failing line stay unset.
            GlobalClass.onError(className,e);
        }
    }

    // when the tab button is clicked
    @Override
    public void onClick(View v) {
        try{
            // Clears all three highlights first so that only the clicked button ends up
            // highlighted.
            resetTabs();

            ((TextView) v).setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
            ((TextView) v).setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));


            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            Fragment fragment;
            // switching the tabs
            if (v.getId() == dateWiseBtn.getId()) {
                // Date-wise hides the real-time TabLayout, sets TradeScreenType to
                // TRADE_NOTIFICATIONS and leaves Notification_Type as it was.
                tab_layout.setVisibility(View.GONE);
                horizontalline.setVisibility(View.GONE);
                Variables.TradeScreenType = Variables.TRADE_NOTIFICATIONS;
                ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT,0);
                GlobalClass.setBadgeCount(GlobalClass.mainContext,R.id.ic_trades,0);
                fragment = DateWiseTradeDetails.newInstance(sectionNumber,searchET, cross,titlelayout,searchlayout);

            }else if (v.getId() == scripWiseBtn.getId()) {
                // Scrip-wise changes neither static type nor the stored count or badge.
                tab_layout.setVisibility(View.GONE);
                horizontalline.setVisibility(View.GONE);
                fragment = ScripWiseTradeDetails.newInstance(sectionNumber);
            }else {
                // Every view other than the date-wise and scrip-wise buttons lands here, and in
                // practice that means realTimeBtn.
                tab_layout.setVisibility(View.VISIBLE);
                horizontalline.setVisibility(View.VISIBLE);
                // On the first click from initTabs no tab listener exists yet, and reselecting an
                // already selected tab only reaches the empty onTabReselected; either way, this
                // branch itself puts RealtimeTradeTable in the container.
                tab_layout.getTabAt(0).select();
                Variables.TradeScreenType = Variables.REAL_TIME_TRADE_NOTIFICATIONS;
                Variables.Notification_Type = Variables.REAL_TIME_TRADE_NOTIFICATIONS;

                ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT,0);
                GlobalClass.setBadgeCount(GlobalClass.mainContext,R.id.ic_trades,0);
                fragment = new RealtimeTradeTable();

            }

            // Commits whichever child the branch above chose.
            ft.replace(R.id.container, fragment).commit();

        }catch (Exception e){
            GlobalClass.onError(className,e);
        }
    }

    // user defined method to reset the tabs color
    private void resetTabs() {
        try{
            // Only Resources.NotFoundException is caught here; any other exception reaches the
            // catch in onClick.
            for (TextView tab : tabs) {
                {
                    tab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
                    tab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
                }
            }
        }catch (Resources.NotFoundException e){
            GlobalClass.onError(className,e);
        }
    }
}
