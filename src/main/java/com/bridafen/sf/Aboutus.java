/*
 * Shows a contact screen with the selected client code, social-link buttons and a feedback box.
 * onCreateView registers the fragment as ObjectHolder.familyClientsInterface and creates a fresh
 * uiHandler. A client selection then calls onClientSelectedListener, which sends the stored client
 * code under MsgConstant.CONTACTUS_DATA and shows a progress dialog. The reply reaches uiHandler,
 * whose handleMessage passes the bytes to displayData and closes that dialog. Feedback and link
 * buttons do not use the server; they hand off to other apps through intents.
 */
package com.bridafen.sf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class Aboutus extends Fragment implements FamilyClients, View.OnClickListener, ReqSent {

    private static String ARG_SECTION_NUMBER = "section_number";
    private TextView clientcode;
    private EditText messageText;
    private TextView sendBtn, address, managerName, managercontactno;
    private View rootView;
    private ImageView facebook, twitter, google, linkedin, youtube, telegram;
    private LinearLayout managerlayout;
    // Takes the 9013 reply TCPClient hands on; replaced on every view creation.
    public static Handler uiHandler;

    public static Aboutus newInstance(int sectionNumber) {
        Aboutus fragment = new Aboutus();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container here; the view is kept in rootView for init.
        rootView = inflater.inflate(R.layout.new_contactus_new, null);
        // Makes this instance the receiver of client-selection callbacks; a later view creation
        // replaces both this and uiHandler.
        ObjectHolder.familyClientsInterface = this;
        uiHandler = new Uihandler();
        // Guest sessions skip resetSpinner, while setspinnerView(true) below runs for every
        // session.
        if (!GlobalClass.getCNAME().contains("Guest"))
            GlobalClass.resetSpinner(getContext(), 5);
        GlobalClass.setspinnerView(true);

        messageText = rootView.findViewById(R.id.messageBox);
        sendBtn = rootView.findViewById(R.id.send);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendFeedback();
            }
        });
        ObjectHolder.overrideFonts.overrideFonts(rootView);

// init must come after inflation, because it looks up its views in rootView.
init(rootView);
        return rootView;
    }

    public void init(View v) {
        clientcode = v.findViewById(R.id.clientcode);
        address = v.findViewById(R.id.address);
        managerName = v.findViewById(R.id.managerName);
        managercontactno = v.findViewById(R.id.managercontactno);
        facebook = v.findViewById(R.id.btfacebook);
        twitter = v.findViewById(R.id.bttwitter);
        google = v.findViewById(R.id.btgoogle);
        linkedin = v.findViewById(R.id.btlinkedin);
        youtube = v.findViewById(R.id.btyoutube);
        telegram = v.findViewById(R.id.bttelegram);
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        google.setOnClickListener(this);
        linkedin.setOnClickListener(this);
        youtube.setOnClickListener(this);
        telegram.setOnClickListener(this);

        // Shows an empty string when no client code has been stored.
        clientcode.setText(ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
        managerlayout = v.findViewById(R.id.managerlayout);
        managerlayout.setVisibility(View.GONE);
    }

    /**
     * Builds a one-field JSON request from the stored client code, converts it to bytes and runs
     * SendDataToServer on AsyncTask's thread pool rather than the serial executor. The progress
     * dialog shown here stays up until uiHandler receives the CONTACTUS_DATA reply; an exception
     * while building the request is only printed.
     */
    public void fetchDataFromServer() {
        try {
            JSONObject json = new JSONObject();
            json.put(Keys.jClientCode, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));

            byte[] orgDatam = JSONByteProccessing.JsonObjectToByteArr(json);
            GlobalClass.showProgressDialog(GlobalClass.mainContext, "Please wait...");
            SendDataToServer postDataToServer = new SendDataToServer(GlobalClass.mainContext,
                    this, MsgConstant.CONTACTUS_DATA, true,
                    orgDatam, true);
            postDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A message that is empty after trimming only shows a toast. Otherwise the text is prefixed
     * with the client code and mobile number, e.g. code A1 and mobile 99 give "Client Code :
     * A1\nMobile Number : 99\n\n" before the message, and is handed to an app that takes a
     * plain-text ACTION_SEND.
     */
    private void SendFeedback() {
        try {
            String subject = "Example Company - Feedback";
            String message = messageText.getText().toString().trim();
            String clientCode = GlobalClass.getCLIENT_CODE();
            String mobile = GlobalClass.getMOBILE_NO();
            if (message.equalsIgnoreCase(""))
                GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter your message.");
            else {
                message = "Client Code : " + clientCode + "\nMobile Number : " + mobile + "\n\n" + message;
                String[] recipients = {"appsuggestions@examplecompany.example"};
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // If no app accepts the send intent, the ActivityNotFoundException is logged
                // through WebLog and nothing else happens.
                try {
                    GlobalClass.mainContext.startActivity(intent);
                    Log.i("Finished sending email.", "");
                } catch (ActivityNotFoundException ex) {
                    WebLog.log(ex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            WebLog.log(e);
        }
    }

    /**
     * Each selection triggers a new fetch, which reads the client code from SharedPref rather than
     * from the clientCode argument.
     */
    @Override
    public void onClientSelectedListener(String clientCode) {
        try {
            fetchDataFromServer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // The btfacebook button goes through getFacebookPageURL to choose between an app link and
        // the web link; every other button opens its string resource directly.
        switch (view.getId()) {
            case R.id.btfacebook:
                String facebookURL = getResources().getString(R.string.facebook);
                String newUrl = getFacebookPageURL(getContext(), facebookURL);
                openUrl(newUrl);
                break;
            case R.id.bttwitter:
                openUrl(getString(R.string.twitter));


                break;
            case R.id.btgoogle:
                openUrl(getString(R.string.googleplus));


                break;
            case R.id.btlinkedin:
                openUrl(getString(R.string.linkedin));


                break;
            case R.id.btyoutube:
                openUrl(getString(R.string.youtube));

                break;
            case R.id.bttelegram:
                openUrl(getString(R.string.telegram));

                break;
        }
    }

    /**
     * Parses the string as given and starts whichever activity handles ACTION_VIEW for it.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Chooses a link by the version code of the installed com.facebook.katana package. At or above
     * the threshold, the page URL is wrapped in the app's facewebmodal scheme; below it, a fixed
     * page link is returned. When the package is absent, NameNotFoundException returns the web URL
     * unchanged.
     */
    public String getFacebookPageURL(Context context, String pageURLLink) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                // newer versions of fb app
                return "fb://facewebmodal/f?href=" + pageURLLink;
            } else {
                // older versions of fb app
                return "fb://page/ExampleCompany";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return pageURLLink; // normal web url
        }
    }

    /**
     * Reads only the first object of the reply array and concatenates each value onto an empty
     * string, so non-string JSON values still show as text. An empty array or a missing key throws
     * inside the try; any fields set before the failure keep their new text.
     */
    public void displayData(byte[] orgData) {
        try {
            JSONArray jsonArray = JSONByteProccessing.byteArrToJsonArray(orgData);
            JSONObject json = (JSONObject) jsonArray.get(0);
            address.setText("" + json.get("address"));
            managerName.setText("" + json.get("managername"));
            managercontactno.setText("" + json.get("managercontactno"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reqSent(int msgCode) {

    }

    class Uihandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            try {
                Bundle data = msg.getData();
                if (data != null) {
                    // getInt yields 0 when the key is absent, and only CONTACTUS_DATA is acted on;
                    // other codes go straight to super.handleMessage.
                    int msgCode = data.getInt("msgCode");
                    byte[] orgData = data.getByteArray("orgData");
                    switch (msgCode) {
                        case MsgConstant.CONTACTUS_DATA: {
                            displayData(orgData);
                            // Runs after displayData, which catches its own exceptions, so the
                            // dialog closes even when parsing failed.
                            GlobalClass.closeProgressDialog();
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception ex) {
                // Exceptions during handling go to GlobalClass.onError instead of escaping to the
                // looper.
                GlobalClass.onError("Error in Portfolio", ex);
            }
        }
    }
}
