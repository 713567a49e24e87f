/*
 * Lets the user choose between net banking and UPI, then opens the matching payment screen. The
 * two option rows and the submit button share one click handler. Tapping a row writes its tag into
 * the static selectedtag and restyles both rows, so only the chosen one is highlighted.
 * onCreateView simulates a tap on the net banking row, so each time the view is built it starts on
 * "NET", whatever value the static field held before. Submit then routes on selectedtag.
 */
package com.bridafen.sf.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.PositionContraints;

public class NetBankingUPIScreen extends Fragment implements View.OnClickListener {
    private LinearLayout net, upi;
    private Button submit;
    private TextView nettxt,upitxt;
    /**
     * Static, so the choice is shared by all instances and outlives the fragment; the handler sets
     * it only to "NET" or "UPI".
     */
    public static String selectedtag = "NET";
    public static int RESULT_CODE = 999;
    private RadioGroup rg;
    private View rootView;
    private static String ARG_SECTION_NUMBER = "section_number";
    public static NetBankingUPIScreen newInstance(int sectionNumber) {
        NetBankingUPIScreen fragment = new NetBankingUPIScreen();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_net_banking_upiscreen, container, false);
        init(rootView);
        GlobalClass.disablespinnerView(true);
        // This runs after init, because performClick calls the listener only once init has set it;
        // it selects and styles net banking as the default.
        net.performClick();
        return rootView;
    }

    public void init(View rootView) {
        rg = (RadioGroup) rootView.findViewById(R.id.first_row_group);
        net = rootView.findViewById(R.id.netbanking);
        upi = rootView.findViewById(R.id.upi);
        submit = rootView.findViewById(R.id.submit);
        nettxt = rootView.findViewById(R.id.nettxt);
        upitxt = rootView.findViewById(R.id.upitxt);

        submit.setOnClickListener(this);
        net.setOnClickListener(this);
        upi.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                // Each branch sets both rows, blue for the chosen one and gray for the other, so a
                // second tap on the same row changes nothing.
                case R.id.netbanking:
                    selectedtag = "NET";
                    nettxt.setTextColor(getResources().getColor(R.color.colorBrightBlue));
                    net.setBackgroundResource(R.drawable.buttonlightblue_borderblue);
                    upitxt.setTextColor(getResources().getColor(R.color.txtcolor));
                    upi.setBackgroundResource(R.drawable.buttonwhite_bordergray);
                    break;

                case R.id.upi:
                    selectedtag = "UPI";
                    upitxt.setTextColor(getResources().getColor(R.color.colorBrightBlue));
                    upi.setBackgroundResource(R.drawable.buttonlightblue_borderblue);
                    nettxt.setTextColor(getResources().getColor(R.color.txtcolor));
                    net.setBackgroundResource(R.drawable.buttonwhite_bordergray);
                    break;

                case R.id.submit:

                    // The comparison is exact and case-sensitive: "NET" opens PAYONLINE, and any
                    // other value, such as "UPI", opens YES_BHIM_UPI.
                    if(selectedtag.equals("NET"))
                        GlobalClass.displayView(PositionContraints.PAYONLINE);
                    else
                        GlobalClass.displayView(PositionContraints.YES_BHIM_UPI);

                    break;
            }
        } catch (Exception e) {

        }
    }

}
