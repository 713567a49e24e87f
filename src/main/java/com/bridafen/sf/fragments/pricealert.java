/*
 * Runs an alert screen with two tab buttons, one for viewing alerts and one for rate alerts, and
 * each loads a View_Rate_Alert child into R.id.container with its own position and notification
 * constants. init wires the views and opens the view-alert tab, and onClick swaps the child when a
 * tab is clicked. The menu icon, delete button, cancel icon and delete layout of this screen are
 * passed to every child, and the static Variables.SEARCH_ALERTS_IN_DB flag is set before each
 * child is created. Opening the rate tab also zeroes the stored rate-alert count and badge.
 */
package com.bridafen.sf.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fragments.tradedetails.View_Rate_Alert;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

public class pricealert extends Fragment implements View.OnClickListener {


    /**
     * Controls from this layout that are handed to each View_Rate_Alert child.
     */
    private ImageView mainmenu,backarrow,cancelmultidelete;
    private LinearLayout deletebtn,deletell;
    private TextView viewbut,ratebut;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the last child created; a click from a view matching neither tab id commits this same
     * instance again.
     */
    Fragment fragment = null;

    TextView[] tabs;

    View rootView;

    public pricealert() {
    }

    /**
     * Stores the section number under "section_number"; nothing in this class reads it back.
     */
    public static pricealert newInstance(int sectionNumber) {
        pricealert fragment = new pricealert();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_pricealert_new, container, false);
        GlobalClass.setspinnerView(false);
        init();
        GlobalClass.disablespinnerView(true);
        return rootView;
    }

    @SuppressLint("ResourceAsColor")
    public void init() {
        viewbut = rootView.findViewById(R.id.viewalert1);
        ratebut = rootView.findViewById(R.id.ratealert1);
        mainmenu = rootView.findViewById(R.id.mainmenu);

        deletebtn=rootView.findViewById(R.id.deletebtn);
        cancelmultidelete=rootView.findViewById(R.id.cancelmultidelete);
        deletell=rootView.findViewById(R.id.deletell);


        backarrow=rootView.findViewById(R.id.backarrow);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


        // Fixed order of the two buttons, walked by resetTabs to undo every highlight.
        tabs = new TextView[]{
                viewbut,
                ratebut
        };

        viewbut.setOnClickListener(this);
        ratebut.setOnClickListener(this);
        cancelmultidelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Initially set the fragment to be View_Rate_Alert
        resetTabs();
        // Starts with the view-alert tab highlighted and bold, just as onClick's view branch does.
        viewbut.setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
        viewbut.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
        viewbut.setTypeface(ratebut.getTypeface(), Typeface.BOLD);
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Set before newInstance so the child created next sees false for the view tab; the rate
        // tab sets true.
        Variables.SEARCH_ALERTS_IN_DB = false;
        fragment = View_Rate_Alert.newInstance(PositionContraints.VIEW_RATE_ALERT, Variables.VIEW_ALERT_NOTIFICATION, mainmenu, deletebtn, cancelmultidelete, deletell);
        ft.replace(R.id.container, fragment).commit();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {

        resetTabs();

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (v.getId() == R.id.viewalert1) {

            // The menu icon is visible only on the view tab and is hidden on the rate tab.
            mainmenu.setVisibility(View.VISIBLE);

            viewbut.setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
            viewbut.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
            viewbut.setTypeface(viewbut.getTypeface(), Typeface.BOLD);

            Variables.SEARCH_ALERTS_IN_DB = false;
            fragment = View_Rate_Alert.newInstance(PositionContraints.VIEW_RATE_ALERT, Variables.VIEW_ALERT_NOTIFICATION, mainmenu, deletebtn, cancelmultidelete, deletell);

        } else if (v.getId() == R.id.ratealert1) {

            mainmenu.setVisibility(View.GONE);

            ratebut.setBackground(GlobalClass.mainContext.getResources().getDrawable(R.drawable.bottom_blue_line));
            ratebut.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.Helptxtcolour));
            ratebut.setTypeface(ratebut.getTypeface(), Typeface.BOLD);

            Variables.SEARCH_ALERTS_IN_DB = true;
            // Opening rate alerts zeroes the stored RATE_ALERT_COUNT and the ic_alert badge; the
            // view tab leaves both unchanged.
            ObjectHolder.sharedPref.storeData(SharedPref.RATE_ALERT_COUNT,0);
            GlobalClass.setBadgeCount(GlobalClass.mainContext,R.id.ic_alert,0);
            fragment = View_Rate_Alert.newInstance(PositionContraints.RATE_ALERT, Variables.RATE_ALERT_NOTIFICATION, mainmenu, deletebtn, cancelmultidelete, deletell);
        }
        // Replace removes the previous child, so the container holds one alert list at a time.
        ft.replace(R.id.container, fragment).commit();

    }

    // user defined method to reset the tabs color
    public void resetTabs() {

        // Besides colours, each tab is set back to NORMAL style, so that only the button styled
        // after this call is bold.
        for (TextView tab : tabs) {

            {

                tab.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(R.color.offwhite));
                tab.setTextColor(GlobalClass.mainContext.getResources().getColor(R.color.black));
                tab.setTypeface(tab.getTypeface(), Typeface.NORMAL);
            }
        }
    }

}
