/*
 * Shows a menu screen of rows, and each tap routes the app to another screen through
 * GlobalClass.displayView, keyed by a PositionContraints value. onCreateView inflates the layout,
 * and init makes this fragment the click listener of all eleven rows before the shared spinner
 * state is adjusted. Only the back-office row goes to the network. It sends the client code saved
 * in shared preferences to the server. When the asynchronous reply arrives, it opens the returned
 * URL in a Custom Tab.
 */
package com.bridafen.sf.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.retrofit.ApiClient;
import com.bridafen.sf.retrofit.ApiInterface;
import com.bridafen.sf.retrofit.clientcodeResponse;
import com.bridafen.sf.utils.Methods;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class More extends Fragment implements View.OnClickListener {


    /**
     * Key under which newInstance stores the section number in the arguments Bundle; nothing in
     * this class reads it back.
     */
    private static String ARG_SECTION_NUMBER = "section_number";

    private View rootView, rootView1;

    /**
     * The section number goes into the arguments Bundle rather than a field, so the framework
     * restores it when it re-creates the fragment.
     */
    public static More newInstance(int sectionNumber) {
        More fragment = new More();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    LinearLayout Profile,backoffice,Contactus,settings,multimedia,circular, Share, tutorial,Rateus, help, Disclaimer;
    MainActivity main = new MainActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_more_new, container, false);
        init(rootView);
        // The spinner is reset with 4 only when the name lacks the exact substring "Guest";
        // contains is case-sensitive, so a name holding "guest" still triggers the reset.
        if(!GlobalClass.getCNAME().contains("Guest"))
            GlobalClass.resetSpinner(getContext(), 4);
        // Both spinner calls run for every user, guests included, and in this order after any
        // reset.
        GlobalClass.setspinnerView(true);
        GlobalClass.disablespinnerView(true);
        return rootView;
    }


    public void init(View rootView) {

        Profile=rootView.findViewById(R.id.myprofile);
        backoffice=rootView.findViewById(R.id.tvbackoffice);
        Contactus=rootView.findViewById(R.id.tvContactus);
        settings=rootView.findViewById(R.id.settings);
        multimedia=rootView.findViewById(R.id.multimedia);
        circular=rootView.findViewById(R.id.circular);
        Share=rootView.findViewById(R.id.tvShare);
        tutorial=rootView.findViewById(R.id.tutorial);
        Rateus=rootView.findViewById(R.id.tvRateus);
        help=rootView.findViewById(R.id.tvHelp);
        Disclaimer=rootView.findViewById(R.id.tvDisclaimer);
        Profile.setOnClickListener(this);
        backoffice.setOnClickListener(this);
        Contactus.setOnClickListener(this);
        settings.setOnClickListener(this);
        multimedia.setOnClickListener(this);
        circular.setOnClickListener(this);
        Share.setOnClickListener(this);
        tutorial.setOnClickListener(this);
        Rateus.setOnClickListener(this);
        help.setOnClickListener(this);
        Disclaimer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The switch dispatches on the tapped view's id; an id not listed here falls through and
        // does nothing.
        switch (v.getId()) {

            case R.id.myprofile:
                GlobalClass.displayView(PositionContraints.PROFILE_DATA);
                break;

            case R.id.tvbackoffice:
                // The menu is highlighted at once, while the tab opens only later, when the
                // asynchronous reply comes back.
                main.highLightMenu(PositionContraints.MORE);
                getEncryptedClientcode();
                break;

            case R.id.tvContactus:
                GlobalClass.displayView(PositionContraints.CONTACTUS);
                break;

            case R.id.settings:
                GlobalClass.displayView(PositionContraints.SETTINGS);
                break;
            case R.id.multimedia:
                GlobalClass.displayView(PositionContraints.CONTACTUS);
                break;
            case R.id.circular:
                GlobalClass.displayView(PositionContraints.CONTACTUS);
                break;
            case R.id.tvShare:
                GlobalClass.displayView(PositionContraints.SHARE_APP);
                break;
            case R.id.tutorial:
                GlobalClass.displayView(PositionContraints.SHARE_APP);
                break;
            case R.id.tvRateus:
                GlobalClass.displayView(PositionContraints.RATE_US);
                break;
            case R.id.tvHelp:
                GlobalClass.displayView(PositionContraints.HELP);
                break;
            case R.id.tvDisclaimer:
                // Like the back-office row, the disclaimer row highlights the MORE menu entry
                // before it switches screens.
                main.highLightMenu(PositionContraints.MORE);
                GlobalClass.displayView(PositionContraints.DISCLAIMER);
                break;
        }
    }



    /**
     * Sends the selected client code to getresponseBackOffice and, on a reply with a body, opens
     * its url field in a Custom Tab. The try block only guards building and enqueuing the call,
     * because the callbacks run later, outside it.
     */
    public void getEncryptedClientcode(){
        try {

            // This replaces the shared ObjectHolder.apiInterface, so later users of that field get
            // the getClient client.
            ObjectHolder.apiInterface = ApiClient.getClient().create(ApiInterface.class);

            // When no client code is saved, the empty-string default is sent as the code.
            Call<clientcodeResponse> encryptedClientCodeCall = ObjectHolder.apiInterface.getresponseBackOffice(ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
            encryptedClientCodeCall.enqueue(new Callback<clientcodeResponse>() {
                @Override
                public void onResponse(Call<clientcodeResponse> call, Response<clientcodeResponse> response) {
                    Methods.logAsJson(response);
                    clientcodeResponse clientcodeResponse = response.body();
                    // An error status has no body, and nothing opens, as on a failure.
                    if (clientcodeResponse == null) {
                        return;
                    }
                    // The url is used as the server sent it, with no check before it reaches
                    // openChromeTab.
                    String url = clientcodeResponse.url;
                    openChromeTab(url);
                }

                @Override
                public void onFailure(Call<clientcodeResponse> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Custom Tab with default settings and opens the URL. getContext() is read when the
     * reply arrives, not when the request was sent.
     */
    public void openChromeTab(String url){
        CustomTabsIntent tabsIntent= new CustomTabsIntent.Builder().build();
        tabsIntent.launchUrl(getContext(), Uri.parse(url));
    }

}
