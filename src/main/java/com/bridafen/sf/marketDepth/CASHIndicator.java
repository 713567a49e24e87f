/*
 * Shows a per-scrip indicator card, which must be built with an Activity context. The constructor
 * inflates the layout, stretches it to screen width and sends a request carrying the scrip code,
 * with a progress dialog shown. When a handler message with code SUSHIL_INDICATOR arrives, the
 * dialog is closed and the JSON reply is turned into text fields, a grade image and a result
 * image. If the reply has no real data, a no-data text is shown instead. Tapping the info icon
 * opens a popup note.
 */
package com.bridafen.sf.marketDepth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;

import org.json.JSONObject;

public class CASHIndicator extends LinearLayout implements View.OnClickListener, ReqSent {

    private LinearLayout datalayout;
    private TextView nodatalayout;
    private ImageView iicon;

    private ImageView indicatorimg;
    private TextView  categorytag;
    private ImageView gradetag;
    private TextView  leveltag;
    private TextView  sectortag;
    private TextView  facevaluetag;
    private TextView  coveredtag;
    private TextView  imagetag;
    /**
     * Public and static, so it can be reached without an instance; each new CASHIndicator replaces
     * it, so only the latest instance's handler is held here.
     */
    public static MktIndicatorHandler mktindicatorhandler;
    private int scripCode;

    private final Context context;

    public CASHIndicator(Context cntx, int scripCode) {
        super(cntx);

        this.context = cntx;
        this.scripCode = scripCode;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        addView(inflater.inflate(R.layout.mktwatch_indicator_details_screen, null));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The cast throws ClassCastException for a non-Activity context, and the constructor does
        // not catch it.
        Activity act = ((Activity) context);
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Sets the root layout's minimum width to the full display width in pixels, so the card
        // spans the screen even when its content is narrow.
        findViewById(R.id.mainLayout).setMinimumWidth(width);

        // The handler and views are set up before the request goes out, because displayData writes
        // into the views that initViews finds.
        mktindicatorhandler = new MktIndicatorHandler();

        initViews();
        sendRequestForData();
    }

    private void initViews() {
        try {
            datalayout = findViewById(R.id.datalayout);
            nodatalayout = findViewById(R.id.nodatalayout);
            iicon = findViewById(R.id.iicon);

            indicatorimg = findViewById(R.id.indicatorimg);
            categorytag = findViewById(R.id.categorytag);
            gradetag = findViewById(R.id.gradetag);
            leveltag = findViewById(R.id.leveltag);
            sectortag = findViewById(R.id.sectortag);
            facevaluetag = findViewById(R.id.facevaluetag);
            coveredtag = findViewById(R.id.coveredtag);
            imagetag = findViewById(R.id.imagetag);

            iicon.setOnClickListener(this);

        } catch (Exception e) {
            GlobalClass.onError("" ,e);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // The popup's views can only be looked up after setContentView, so the lookups follow
            // show().
            final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.mytheme);
            mBottomSheetDialog.setContentView(R.layout.indicator_popup);
            mBottomSheetDialog.setCancelable(false);
            mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
            mBottomSheetDialog.setCanceledOnTouchOutside(true);
            mBottomSheetDialog.show();

            TextView ok_button = mBottomSheetDialog.findViewById(R.id.ok_button);
            TextView notetxt = mBottomSheetDialog.findViewById(R.id.notetxt);

            notetxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon, 0, 0, 0);

            // The OK button is the explicit way to close the popup.
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });

        } catch (Exception e) {
            GlobalClass.onError("",e);
        }

    }

    /**
     * Builds a body of the form {"scripcode": 1234}, turns it into bytes and sends it on the
     * thread-pool executor, so it can run alongside other AsyncTasks instead of waiting in the
     * default serial queue. The progress dialog opened here is closed by MktIndicatorHandler when
     * a reply arrives.
     */
    private void sendRequestForData() {
        try {

            JSONObject request = new JSONObject();
            request.put("scripcode", scripCode);

            byte[] data = JSONByteProccessing.JsonObjectToByteArr(request);

            GlobalClass.showProgressDialog(GlobalClass.mainContext, "Please wait...");
            new SendDataToServer(context, this, MsgConstant.SUSHIL_INDICATOR, true, data, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            GlobalClass.onError("",e);
        }
    }

    /**
     * Required by ReqSent; nothing is done when the request is sent.
     */
    @Override
    public void reqSent(int request){
    }

    /**
     * Parses the bytes as a JSON array and uses only element 0. An object with more than one key
     * counts as data; a single-key object such as {"msg":"none"} shows the no-data text. A missing
     * key makes getString throw, which is caught after the data layout is already visible, so the
     * fields set so far stay shown.
     */
    public void displayData(byte[] data) {
        try {

            JSONObject jsonObject = (JSONObject) JSONByteProccessing.byteArrToJsonArray(data).get(0);

            if(jsonObject.length() > 1) {
                datalayout.setVisibility(View.VISIBLE);
                nodatalayout.setVisibility(View.GONE);

                categorytag.setText(jsonObject.getString("category"));

                // Grades are trimmed and compared case-sensitively, so " A " matches but "a" does
                // not. Any other grade leaves the image unchanged.
                if (jsonObject.getString("grade").trim().equals("A")) {
                    gradetag.setImageResource(R.drawable.agrade);
                } else if (jsonObject.getString("grade").trim().equals("B")) {
                    gradetag.setImageResource(R.drawable.bgrade);
                } else if (jsonObject.getString("grade").trim().equals("C")) {
                    gradetag.setImageResource(R.drawable.cgrade);
                } else if (jsonObject.getString("grade").trim().equals("D")) {
                    gradetag.setImageResource(R.drawable.dgrade);
                }

                leveltag.setText(jsonObject.getString("level"));
                sectortag.setText(jsonObject.getString("sector"));
                facevaluetag.setText(jsonObject.getString("facevalue"));
                coveredtag.setText(jsonObject.getString("covered"));
                categorytag.setText(jsonObject.getString("category"));
                categorytag.setText(jsonObject.getString("category"));

                imagetag.setText(jsonObject.getString("newresult"));

                // Matching is case-insensitive after trimming, so "Low To Moderate " selects
                // lowtomoderate. An unlisted value leaves indicatorimg unchanged while imagetag
                // still shows the raw text.
                String result = jsonObject.getString("newresult").trim();

                if (result.equalsIgnoreCase("low")) {
                    indicatorimg.setImageResource(R.drawable.low);
                } else if (result.equalsIgnoreCase("low to moderate")) {
                    indicatorimg.setImageResource(R.drawable.lowtomoderate);
                } else if (result.equalsIgnoreCase("moderate")) {
                    indicatorimg.setImageResource(R.drawable.moderate);
                } else if (result.equalsIgnoreCase("moderately high")) {
                    indicatorimg.setImageResource(R.drawable.moderatelyhigh);
                } else if (result.equalsIgnoreCase("high")) {
                    indicatorimg.setImageResource(R.drawable.high);
                } else if (result.equalsIgnoreCase("very high")) {
                    indicatorimg.setImageResource(R.drawable.veryhigh);
                }
            }else {
                datalayout.setVisibility(View.GONE);
                nodatalayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            GlobalClass.onError("Error in Cash Indicator", e);
        }
    }

    /**
     * Dispatches replies by msgCode.
     */
    public class MktIndicatorHandler extends Handler {

        MktIndicatorHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();

                int msgCode;
                byte [] orgData;

                if(bundle != null){
                    msgCode  = bundle.getInt("msgCode");
                    orgData = bundle.getByteArray("orgData");

                    // The progress dialog is closed for any message that has a bundle, even when
                    // the code is not SUSHIL_INDICATOR.
                    GlobalClass.closeProgressDialog();

                    if (msgCode == MsgConstant.SUSHIL_INDICATOR) {
                        displayData(orgData);
                    }
                }

                super.handleMessage(msg);
            }  catch (Exception e) {
                GlobalClass.onError("Error in Cash Indicator", e);
            }
        }
    }
}
