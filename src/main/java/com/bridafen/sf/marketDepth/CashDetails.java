/*
 * Shows a label/value list of cash market figures for one scrip. The constructor builds one row
 * per entry of Tags.cashDetailLabels and installs its handler in ObjectHolder.mktDetailsHandler.
 * setScripCode stores the code and fills the rows from ObjectHolder.mktWatchDataHandler. After
 * that, each MKT_WATCH_CODE message whose token equals the stored code triggers the same refresh.
 * Until setScripCode is called, scripCode is 0, so updates are matched against token 0.
 */
package com.bridafen.sf.marketDepth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Tags;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.www.ObjectHolder;

import java.text.NumberFormat;
import java.util.HashMap;

public class CashDetails extends LinearLayout {

    private final LinearLayout cashDetailsLayout;
    private StructMktWatch mktWatch;
    private int scripCode;
    /**
     * Maps each label text to the value TextView of its row. refreshMktDetails writes through this
     * map.
     */
    HashMap<String, TextView> valueHM;
    private String className = "CashDetails";
    private final Context context;

    public CashDetails(Context cntx) {
        super(cntx);

        this.context = cntx;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        addView(inflater.inflate(R.layout.mktwatch_cash_deatils_screen, null));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity act = ((Activity) context);
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        findViewById(R.id.mainLayout).setMinimumWidth(width);

        cashDetailsLayout = findViewById(R.id.cashDetailsLayout);
        // Each new CashDetails replaces the shared handler, so only the latest instance receives
        // market-watch updates.
        ObjectHolder.mktDetailsHandler = new MktDetailsHandler();

        initViews();
    }

    class MktDetailsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();
                int msgCode;
                byte[] orgData;

                if (bundle != null) {
                    msgCode = bundle.getInt("msgCode");
                    orgData = bundle.getByteArray("orgData");

                    if (msgCode == MsgConstant.MKT_WATCH_CODE) {
                        // The parsed message is used only to match the token. The displayed values
                        // are re-read from mktWatchDataHandler in refreshMktDetails.
                        StructMktWatch mkt = new StructMktWatch(orgData);

                        if (mkt.token.getValue() == scripCode)
                            refreshMktDetails(scripCode);

                    }
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                GlobalClass.onError("Error in " + className, e);
            }
        }
    }

    /**
     * This is the entry point that makes the view show data, since the constructor only builds
     * rows preset to "0".
     */
    public void setScripCode(int scripCode){
        this.scripCode = scripCode;
        refreshMktDetails(scripCode);
    }

    private void initViews() {
        try {
            // Clears any old rows so that calling this again does not duplicate them.
            cashDetailsLayout.removeAllViews();
            valueHM = new HashMap<>();
            // Fills Tags.cashDetailLabels, so it must run before the loop below.
            Tags.getCashDetailLabels();

            for (String res : Tags.cashDetailLabels) {
                View inflatedView = LayoutInflater.from(context).inflate(R.layout.cash_det_row_layout, null);

                TextView name = inflatedView.findViewById(R.id.name);
                TextView value = inflatedView.findViewById(R.id.value);

                name.setText(res);
                value.setText("0");
                value.setTag(res);

                // Rows are keyed by label text. refreshMktDetails looks them up by Tags constants,
                // so every constant it uses must appear in cashDetailLabels, or get returns null and that
                // refresh stops at the exception.
                valueHM.put(res, value);

                ObjectHolder.overrideFonts.overrideFonts(name);
                ObjectHolder.overrideFontsBold.overrideFonts(value);

                cashDetailsLayout.addView(inflatedView);
            }

        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    public void refreshMktDetails(int scripCode) {
        try {
            mktWatch = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, true);

            NumberFormat formatter = Formatter.formatter;
            double multiplyingFactor = 1;

            if (mktWatch.segment.getValue() == 3) {
                formatter = Formatter.fourDigitFormatter;
                multiplyingFactor = 0.00001;
            }

            // Guards against initViews having failed before it created the map.
            if(valueHM == null) return;

            valueHM.get(Tags.LTP).setText(formatter.format(mktWatch.lastRate.getValue() * multiplyingFactor));
            valueHM.get(Tags.OPEN).setText(formatter.format(mktWatch.openRate.getValue() * multiplyingFactor));
            valueHM.get(Tags.HIGH).setText(formatter.format(mktWatch.high.getValue() * multiplyingFactor));
            valueHM.get(Tags.LOW).setText(formatter.format(mktWatch.low.getValue() * multiplyingFactor));
            valueHM.get(Tags.PREV_CLOSE).setText(formatter.format(mktWatch.prevClose.getValue() * multiplyingFactor));
            valueHM.get(Tags.YEAR_HIGH).setText(formatter.format(mktWatch.highestEver.getValue() * multiplyingFactor));
            valueHM.get(Tags.YEAR_LOW).setText(formatter.format(mktWatch.lowestEver.getValue() * multiplyingFactor));
            valueHM.get(Tags.UPPER_CIRCUIT).setText(formatter.format(mktWatch.upperCircuit.getValue() * multiplyingFactor));
            valueHM.get(Tags.LOWER_CIRCUIT).setText(formatter.format(mktWatch.lowerCircuit.getValue() * multiplyingFactor));

        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }
}
