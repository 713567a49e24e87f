/*
 * Runs a UPI payment for the stored client code through an external intent-pay activity, with
 * three request types whose replies all arrive in process. On creation it asks for the client's
 * UPI status and segment list, then either fills the segment spinner or reopens the main screen if
 * the client is deactivated. Submit validates the fields and requests merchant settings for the
 * chosen segment; process stores them in fields, and when whitelisted accounts are present
 * generateRequest logs a pending transaction and launches the payment activity. onActivityResult
 * sends the returned details to the same log endpoint, and each log reply can show a status
 * message.
 */
package com.bridafen.sf.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.FormJSONData;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.NetProcess;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.yesbank.intent.modules.intentpay.IntentPayActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the NetProcess callback, receiving every server reply in process, and as the ReqSent
 * callback, whose reqSent is empty.
 */
public class BHIMUPIDetailScreen extends Fragment implements NetProcess,View.OnClickListener, ReqSent {
    private static String ARG_SECTION_NUMBER = "section_number";
    private Spinner segment;
    EditText clientcode, amount;

    private View rootView;
    Button submit;
    /**
     * Request code for startActivityForResult; onActivityResult acts only on results with this
     * code and non-null data.
     */
    public static int RESULT_CODE = 999;

    /**
     * Filled from the merchant-configuration reply and null until it arrives; redirecttoyessUPI
     * puts these selected fields, not its own mid, key and address arguments, into the payment
     * bundle.
     */
    public String selectedmid, selectedmerchantkey,selectedvirtualAddress, segmentdata;

    public String txnid;

    public String clientcodetxt,payeeName,merchantPriSecKey,expiryTime,
            intentorCollect,refurl,currency,seqeunceNo,txnNote,whitelistedAccnts,virtualAddress;

    public static BHIMUPIDetailScreen newInstance(int sectionNumber) {
        BHIMUPIDetailScreen fragment = new BHIMUPIDetailScreen();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bhimupidetail_screen_new, container, false);
        GlobalClass.disablespinnerView(false);
        init(rootView);

        // true shows a progress dialog while the segment list loads.
        getDataforUPI(true);

        return rootView;
    }
    /**
     * The client code comes from shared preferences and the field is disabled, so every request
     * uses the stored selection.
     */
    public void init(View v) {
            clientcode = (EditText) v.findViewById(R.id.ClientCode);
            amount = (EditText) v.findViewById(R.id.amount);
            segment = (Spinner) v.findViewById(R.id.segmentSpinner);
            submit = (Button) v.findViewById(R.id.submit);
            submit.setOnClickListener(this);

            clientcode.setText(ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
            clientcode.setEnabled(false);
    }

    /**
     * The adapter is built on the calling thread and attached through runOnUiThread, which runs at
     * once on the main thread and posts otherwise; the cast requires the host context to be an
     * Activity. The first segment is preselected.
     */
    private void addSpinnerData(String[] segmentlist) {
            final ArrayAdapter<String> bankDataListAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, segmentlist);
            bankDataListAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_1);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    segment.setAdapter(bankDataListAdapter);
                    segment.setSelection(0);
                }
            });
    }
    public void getDataforUPI(final boolean pop) {
        try{
            FormJSONData request= new FormJSONData();
            request.add(Keys.jClientCode,ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
            if (pop)
                GlobalClass.showProgressDialog(GlobalClass.mainContext,"Please wait...");
            // The reply comes back to process as GETUPIDATA_SEGMENT; passing this twice registers
            // the fragment for both the reply and reqSent.
            SendDataToServer request_object = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.GETUPIDATA_SEGMENT, true, request.getByteArr(), false, this);
            request_object.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Order number is the prefix, a random value from 1000 to 9999, a 17-digit timestamp down to
     * milliseconds, then the stored client code. Example: Math.random() of 0.5 gives (int)(4500) +
     * 1000 = 5500; since the random factor is below 1, the top value is 8999 + 1000 = 9999.
     */
    public static String generateTXN() {
        return
                "YESB" +
                        ((int) (Math.random() * 9000) + 1000) +
                        new SimpleDateFormat("yyyyMMddhhmmssSSS")
                                .format(new Date()) +
                        ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "");
    }
    /**
     * Decodes a drawable, compresses it as full-quality JPEG and returns it as Base64 text for the
     * logoByteCode extra; the DEFAULT flag inserts line breaks into that text.
     */
    public String getBase64Image(){
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.testmerchant);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    /**
     * Only mid is null-checked. The bundle takes mid, merchant key and virtual address from the
     * selected fields, rereads the amount from its field, sends expiryTime as an empty string and
     * the extra add fields as fixed values. Any exception is printed and nothing is launched.
     */
    public void redirecttoyessUPI(String mid, String merchantKey, String virtualAddress, String payeeName, String expiryTime,
                                  String intentorCollect, String merchantPriSecKey, String refurl, String currency, String seqeunceNo,
                                  String txnNote, String whitelistedAccnts, String orderNo) {
        try {

            if(mid!= null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("mid",selectedmid);
                bundle.putString("merchantKey",selectedmerchantkey);
                bundle.putString("orderNo",orderNo);
                bundle.putString("amount", amount.getText().toString().trim());
                bundle.putString("virtualAddress",selectedvirtualAddress);
                bundle.putString("txnNote",txnNote);
                bundle.putString("expiryTime","");
                bundle.putString("whitelistedAccnts",whitelistedAccnts);
                bundle.putString("intentorCollect",intentorCollect);
                bundle.putString("merchantPriSecKey",merchantPriSecKey);
                bundle.putString("refurl",refurl);
                bundle.putString("currency",currency);
                bundle.putString("payeeName",payeeName);
                bundle.putString("seqeunceNo",seqeunceNo);
                bundle.putString("logoByteCode",getBase64Image());
                bundle.putString("add1","");
                bundle.putString("add2","");
                bundle.putString("add3","");
                bundle.putString("add4","");
                bundle.putString("add5","");
                bundle.putString("add6","");
                bundle.putString("add7","");
                bundle.putString("add8","");
                bundle.putString("add9","NA");
                bundle.putString("add10","NA");

                Intent intent = new Intent(getContext(), IntentPayActivity.class);
                intent.putExtras(bundle);
                // The payment result comes back to onActivityResult under RESULT_CODE.
                startActivityForResult(intent,RESULT_CODE);
            }else {
                GlobalClass.showMsg("Merchant Id can't be null, Kindly reload the Page!!!", GlobalClass.mainContext);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no data comes back, nothing is logged.
        if (requestCode == RESULT_CODE && data != null) {
            Bundle extra = data.getExtras();
            String pgMeTrnRefNo = extra.getString("pgMeTrnRefNo");
            String orderNo = extra.getString("orderNo");
            String txnAmount = extra.getString("txnAmount");
            String status = extra.getString("status");
            String statusDesc = extra.getString("statusDesc");
            String responsecode = extra.getString("responsecode");
            String approvalCode = extra.getString("approvalCode");
            String payerVA = extra.getString("payerVA");
            String payeeVA = extra.getString("payeeVA");
            String npciTxnId = extra.getString("npciTxnId");
            String refId = extra.getString("refId");
            String custRefNo = extra.getString("custRefNo");
            String add1 = extra.getString("add1");
            String add2 = extra.getString("add2");
            String add3 = extra.getString("add3");
            String add4 = extra.getString("add4");
            String add5 = extra.getString("add5");

            // Builds the same log record generateRequest sent, except without mid and with status
            // stored under statusCode, so the server gets the final outcome for the order number
            // logged before launch.
            final FormJSONData request = new FormJSONData();
            request.add("pgMeTrnRefNo", pgMeTrnRefNo);
            request.add("orderNo", orderNo);
            request.add("txnAmount", txnAmount);
            request.add("statusCode", status);
            request.add("statusDesc", statusDesc);
            request.add("responsecode", responsecode);
            request.add("approvalCode", approvalCode);
            request.add("payerVA", payerVA);
            request.add("payeeVA", payeeVA);
            request.add("npciTxnId", npciTxnId);
            request.add("refId", refId);
            request.add("custRefNo", custRefNo);
            request.add("add1", add1);
            request.add("add2", add2);
            request.add("add3", add3);
            request.add("add4", add4);
            request.add("add5", add5);
            request.add("clientcode", ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));


            saveUPIlogs(request, true);
        }}
    public void saveUPIlogs(final FormJSONData data, boolean bShow) {
        try {
            SendDataToServer server = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.SAVEUPILOGS, true, data.getByteArr(),true,this);
            server.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception ss) {
            ss.printStackTrace();
        }
    }
    /**
     * Checks only for empty text; the amount is sent trimmed as typed, without numeric parsing.
     */
    public boolean validate() {
        if(clientcode.getText().toString().isEmpty()){
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Client Code can't be empty");
            return false;
        }else if(amount.getText().toString().isEmpty()){
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Enter Amount");
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        try {
            if (validate()) {
                try {
                    FormJSONData request = new FormJSONData();
                    request.add(Keys.jClientCode, clientcode.getText().toString().trim());
                    request.add("segment", segment.getSelectedItem().toString().trim());
                    GlobalClass.showProgressDialog(GlobalClass.mainContext,"Please wait...");
                    SendDataToServer request_object = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.GETUPIDATA_CRED, true, request.getByteArr(),false,this);
                    request_object.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * txnid is set first so that the pre-payment log and the payment activity share one order
     * number. The log goes out with empty result fields before launch, so each order is recorded
     * on the server even if the payment activity never returns.
     */
    public void generateRequest(){
        try {
            txnid = generateTXN();
            final FormJSONData request = new FormJSONData();
            request.add("pgMeTrnRefNo", "");
            request.add("orderNo", txnid);
            request.add("txnAmount", amount.getText().toString().trim());
            request.add("statusCode", "");
            request.add("statusDesc", "");
            request.add("responsecode", "");
            request.add("approvalCode", "");
            request.add("payerVA", "");
            request.add("payeeVA", "");
            request.add("npciTxnId", "");
            request.add("refId", "");
            request.add("custRefNo", "");
            request.add("add1", "");
            request.add("add2", "");
            request.add("add3", "");
            request.add("add4", "");
            request.add("add5", "");
            request.add("clientcode", ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
            request.add("mid", selectedmid);

            saveUPIlogs(request, true);

            redirecttoyessUPI(selectedmid,selectedmerchantkey, selectedvirtualAddress, payeeName, expiryTime,
                    intentorCollect,merchantPriSecKey,refurl,currency,seqeunceNo,txnNote,whitelistedAccnts, txnid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void process(String response, int reqType) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // 9020: merchant configuration for the selected segment
            if (reqType == MsgConstant.GETUPIDATA_CRED) {
                JSONObject jsonObj = jsonArray.getJSONObject(0);

                clientcodetxt =jsonObj.getString("clientcode");
                selectedmid =jsonObj.getString("mid");
                selectedmerchantkey =jsonObj.getString("merchantkey");
                selectedvirtualAddress =jsonObj.getString("virtualaddress");
                payeeName =jsonObj.getString("payeename");
                expiryTime =jsonObj.getString("expirytime");
                intentorCollect =jsonObj.getString("intentorcollect");
                merchantPriSecKey =jsonObj.getString("merchantpriseckey");
                refurl =jsonObj.getString("refurl");
                currency =jsonObj.getString("currency");
                seqeunceNo =jsonObj.getString("seqeunceno");
                txnNote =jsonObj.getString("txnnote");
                whitelistedAccnts =jsonObj.getString("whitelistedaccnts");
                segmentdata =jsonObj.getString("segment");

                // Continues to payment only when the whitelisted-accounts text is non-empty and
                // not the empty array text []; otherwise the main screen is reopened with a
                // not-linked message.
                if(!whitelistedAccnts.isEmpty()&&!whitelistedAccnts.equalsIgnoreCase("")&&!whitelistedAccnts.equalsIgnoreCase("[]")) {
                    generateRequest();
                }else {
                    GlobalClass.showMsgAndReopenMain("Bank Not Linked with Acme Brokers ! ",GlobalClass.mainContext);
                }
            // 9009: result of saving the UPI log
            }else if (reqType == MsgConstant.SAVEUPILOGS) {
                JSONObject jsonObj = jsonArray.getJSONObject(0);
                String statustxt =jsonObj.getString("status");
                String messagetxt =jsonObj.getString("message");
                String orderno =jsonObj.getString("orderno");

                // Status f or s, in any letter case, each shows the message and order number
                // through a different GlobalClass helper; any other status shows nothing.
                if(statustxt.equalsIgnoreCase("f")){
                    GlobalClass.showMsgAndOpenNetUpi("TRANSACTION FAILED \nMessage : "+messagetxt +"\nOrder No :"+orderno, GlobalClass.mainContext);
                }else if(statustxt.equalsIgnoreCase("s")){
                    GlobalClass.showMsgAndReopenMain("Message : "+messagetxt +"\nOrder No :"+orderno, GlobalClass.mainContext);
                }
            // 9019: UPI status and segment list of the client
            }else if (reqType == MsgConstant.GETUPIDATA_SEGMENT) {
                JSONObject jsonObj = jsonArray.getJSONObject(0);
                // A missing tag counts as 1, so only an explicit tag of 0 marks the client as
                // deactivated.
                int key = jsonObj.has("tag")? jsonObj.getInt("tag"): 1;
                if (key == 0) {
                    GlobalClass.showMsgAndReopenMain("Selected clientcode is deactivated for UPI .", GlobalClass.mainContext);
                } else {
                    segmentdata =jsonObj.getString("segment");

                    // Segments arrive as one pipe-separated string, so X|Y gives two spinner
                    // entries; the pipe is escaped because split takes a regular expression.
                    String[] segmentlist = segmentdata.split("\\|");
                    addSpinnerData(segmentlist);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reqSent(int reqType) {

    }

}
