/*
 * Drives the home screen: two market indices, a portfolio and ledger summary, and a rotating
 * savings-goal card. onCreateView binds the views and registers the fragment as the family-client
 * listener. It also stores a new MktWatchHandler in the static field, connects if no client
 * exists, and draws home data cached in shared preferences under a per-client key. Live data
 * arrives as Bundle messages on MktWatchHandler. Index messages repaint the index row, and
 * home-data messages are merged into one HomeDataFromJSON that is cached and drawn once getDc()
 * returns 1. Fresh home data is requested on swipe refresh, on connection, on client change and
 * for guest users.
 */
package com.bridafen.sf.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.HomeDataFromJSON;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.connection.Connect;
import com.bridafen.sf.connection.ConnectionProcess;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.respstructure.StructIndex;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements FamilyClients, View.OnClickListener, ConnectionProcess {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static String ARG_SECTION_NUMBER = "section_number";


    /**
     * Static so code outside the fragment can post messages to it; each onCreateView replaces it
     * with a handler bound to the current instance, so updates reach only the most recently
     * created view.
     */
    public static Handler mktWatchHandler;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private TextView txtNiftyValue, txtNiftyPerChg, txtNiftyChg, txtSensexValue, txtSensexPerChg, txtSensexChg,investmentval,unrealisedgainVal,daysgainVal,totalledgerVal,pergainVal,hide,startinvestingbtn;
    private TextView  plan_button, goaltxt;
    private ImageView home_icon,left_nav,right_nav,investlvlicon;

    private LinearLayout gotoportfolio,insurance,mainlayout,guestportfolio,hide_portfilo,show_portfilo,noinsurance;
    private View currentMktValueLayout;
    private View previousDayLayout,purchaseCurrentValue;

    /**
     * Built from the first HOME_DATA message and reused for later ones, each passed to
     * processData; it outlives a view re-creation, which is why onCreateView redraws from it.
     */
    private HomeDataFromJSON homeDataFromJSON;
    /**
     * clientCode starts empty and picks the shared-preferences cache key in getPrefKey; GoalText
     * holds the trimmed goal text read on each carousel tap.
     */
    private String clientCode = "",GoalText;
    private TextView insuranceviewAll;

    /**
     * Factory that puts the section number into the fragment's arguments Bundle, the standard way
     * to pass values that survive fragment re-creation.
     */
    public static Home newInstance(int sectionNumber) {
        Home fragment = new Home();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent container; rootView is kept because every init and display
        // method looks up its views through it.
        rootView = inflater.inflate(R.layout.home_fragment_new, null);

        try {
            // Guest sessions are recognised only by the display name containing "Guest"; only
            // non-guests get resetSpinner with position 0.
            if (!GlobalClass.getCNAME().contains("Guest"))
            {
                GlobalClass.resetSpinner(getContext(), 0);
            }
            GlobalClass.setspinnerView(true);
            // Read before getPrefKey is first used, so the cache lookup below uses the stored
            // selected client.
            clientCode = ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "");
            mktWatchHandler = new MktWatchHandler();
            // Registering here routes onClientSelectedListener calls to this fragment.
            ObjectHolder.familyClientsInterface = this;
            refreshLayout = rootView.findViewById(R.id.swipeRefresh);
            // Connects only when no client object exists; the connected() callback then sends a
            // home-data request. When a client already exists, no request is sent here except in
            // the guest branch below.
            if (ObjectHolder.client == null) {
                Connect.connect(GlobalClass.mainContext, this);
            }
            // A pull-down only sends the request; the spinner stops when the next message carrying
            // a Bundle reaches MktWatchHandler.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                     ObjectHolder.createRequest.requestHomeData();
                }
            });

            // The init calls must run before displayIndices and displayData, which write into the
            // fields they fill; reordering would leave those fields null, and the display methods'
            // catch blocks would swallow the resulting exceptions.
            initIndicesView();
            initPortfolioView();
            initGoalView();
            initGuestView();
            displayIndices();
            GlobalClass.disablespinnerView(true);
            // Cached JSON for the current client is drawn first, so the screen has values before
            // the server replies. A malformed cached string throws JSONException, caught at the
            // end of this method, which skips the rest of the setup, including the two click
            // listeners and the guest layout.
            String json = ObjectHolder.sharedPref.getValue(getPrefKey(), "");
            if (!json.equalsIgnoreCase("")) {
                displayData(new HomeDataFromJSON(new JSONObject(json)));
            }
            rootView.findViewById(R.id.tradeOnline).setOnClickListener(this);
            rootView.findViewById(R.id.payOnline).setOnClickListener(this);
            // Data this instance already received is drawn second, so it overwrites the cached
            // values.
            if (homeDataFromJSON != null) {
                displayData(homeDataFromJSON);
            }

            // Guests see the guest portfolio panel, with both portfolio toggles and every
            // insurance view hidden, and a home-data request is sent at once; other users start
            // with the show_portfilo toggle visible.
            if(GlobalClass.getCNAME().contains("Guest")){
                hide_portfilo.setVisibility(View.GONE);
                show_portfilo.setVisibility(View.GONE);
                guestportfolio.setVisibility(View.VISIBLE);
                insuranceviewAll.setVisibility(View.GONE);
                noinsurance.setVisibility(View.GONE);
                insurance.setVisibility(View.GONE);
                ObjectHolder.createRequest.requestHomeData();
            }
            else{
                hide_portfilo.setVisibility(View.GONE);
                show_portfilo.setVisibility(View.VISIBLE);
                guestportfolio.setVisibility(View.GONE);
            }



        } catch (JSONException e) {
            GlobalClass.onError("", e);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the cache key as SharedPref.HOME_JSONDATA followed by the client code, and returns an
     * empty key when no client code is set. The read in onCreateView and the write in
     * MktWatchHandler both use it, so the key only matches while clientCode is unchanged.
     */
    private String getPrefKey(){
        if (!clientCode.equalsIgnoreCase("")) {
            return SharedPref.HOME_JSONDATA + clientCode;
        }
        return "";
    }

    /**
     * Binds the portfolio summary views that displayData writes to, and routes hide, investlvlicon
     * and startinvestingbtn to onClick.
     */
    private void initPortfolioView(){
        mainlayout=rootView.findViewById(R.id.mainlayout);
        previousDayLayout=rootView.findViewById(R.id.purchaseCurrentValue);
        currentMktValueLayout=rootView.findViewById(R.id.purchaseCurrentImgTxt);
        investmentval = rootView.findViewById(R.id.investmentval);
        unrealisedgainVal=rootView.findViewById(R.id.unrealisedgainVal);
        daysgainVal=rootView.findViewById(R.id.daysgainVal);
        pergainVal=rootView.findViewById(R.id.pergainVal);
        totalledgerVal=rootView.findViewById(R.id.totalledgerVal);
        insurance = rootView.findViewById(R.id.insurance);
        hide=rootView.findViewById(R.id.hide);
        investlvlicon=rootView.findViewById(R.id.investlvlicon);
        hide.setOnClickListener(this);
        investlvlicon.setOnClickListener(this);
        startinvestingbtn=rootView.findViewById(R.id.startinvestingbtn);
        startinvestingbtn.setOnClickListener(this);
    }
    
    /**
     * Binds the six index views that refreshIndices fills, three for index code 1 and three for
     * code 101.
     */
    private void initIndicesView() {
        try {
            txtNiftyValue = rootView.findViewById(R.id.niftyValue);
            txtNiftyPerChg = rootView.findViewById(R.id.niftyPerChg);
            txtNiftyChg = rootView.findViewById(R.id.niftyChg);

            txtSensexValue = rootView.findViewById(R.id.sensexValue);
            txtSensexPerChg = rootView.findViewById(R.id.sensexPerChg);
            txtSensexChg = rootView.findViewById(R.id.sensexChg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the goal carousel (goaltxt, home_icon and the two arrows) and the portfolio toggles,
     * routing the arrows, toggles and gotoportfolio to onClick.
     */
    private void initGoalView()
    {
        try {

            gotoportfolio = rootView.findViewById(R.id.gotoportfolio);
            hide_portfilo = rootView.findViewById(R.id.hide_portfilo);
            show_portfilo = rootView.findViewById(R.id.show_portfilo);
            plan_button = rootView.findViewById(R.id.plangoalbtn);
            goaltxt = rootView.findViewById(R.id.goaltxt);
            left_nav = rootView.findViewById(R.id.left_nav);
            right_nav = rootView.findViewById(R.id.right_nav);
            home_icon = rootView.findViewById(R.id.home_icon);
            gotoportfolio.setOnClickListener(this);
            hide_portfilo.setOnClickListener(this);
            show_portfilo.setOnClickListener(this);
            left_nav.setOnClickListener(this);
            right_nav.setOnClickListener(this);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views that onCreateView shows or hides depending on guest status.
     */
    private void initGuestView(){
        try {
            guestportfolio=rootView.findViewById(R.id.guestportfolio);
            noinsurance=rootView.findViewById(R.id.noinsurance);
            insuranceviewAll=rootView.findViewById(R.id.insuranceviewAll);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /*For indices from market watch*/
    private void displayIndices() {
        // Draws the stored snapshot of each index the market-watch data handler knows;
        // refreshIndices ignores null snapshots and codes other than 1 and 101, so extra indices
        // change nothing.
        try {
            for (Object indexCode : ObjectHolder.mktWatchDataHandler.getIndexCodes()) {
                StructIndex structIndex = ObjectHolder.mktWatchDataHandler.getIndicesData(indexCode);
                refreshIndices(structIndex);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in displayIndices: " + getClass().getName(), e);
        }
    }

    /**
     * clientCode is updated before the request, so when the reply arrives the handler caches it
     * under the new client's key. While ObjectHolder.client is null, only the code is stored.
     */
    @Override
    public void onClientSelectedListener(String clientCode) {
        try {
            this.clientCode = clientCode;
            if (ObjectHolder.client != null) {
                 ObjectHolder.createRequest.requestHomeData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. tradeOnline and payOnline open screens 11 and 15 through
        // openActivity, and the cast requires GlobalClass.mainContext to be a MainActivity.
        switch (view.getId()){
            case R.id.tradeOnline:
                ((MainActivity) GlobalClass.mainContext).openActivity(11);
                break;
            case R.id.payOnline:
                ((MainActivity) GlobalClass.mainContext).openActivity(15);
                break;

            // hide and show_portfilo swap the two portfolio panels: hide reveals show_portfilo and
            // hides hide_portfilo, and tapping show_portfilo does the reverse.
            case R.id.hide:
                show_portfilo.setVisibility(View.VISIBLE);
                hide_portfilo.setVisibility(View.GONE);
                break;

            case R.id.show_portfilo:
                show_portfilo.setVisibility(View.GONE);
                hide_portfilo.setVisibility(View.VISIBLE);
                break;

            case R.id.investlvlicon:
                // Builds a full-width, centred dialog from investlvl_popup; its views are looked
                // up on the dialog after setContentView, and the ok button dismisses it.
                final Dialog mBottomSheetDialog = new Dialog(getContext(), R.style.mytheme);
                mBottomSheetDialog.setContentView(R.layout.investlvl_popup);
                mBottomSheetDialog.setCancelable(false);
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
                mBottomSheetDialog.setCanceledOnTouchOutside(true);
                mBottomSheetDialog.show();
                TextView okButton=mBottomSheetDialog.findViewById(R.id.ok_button);
                TextView notetxt=mBottomSheetDialog.findViewById(R.id.notetxt);
                notetxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon,0,0,0);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.dismiss();

                    }
                });
                break;

            case R.id.startinvestingbtn:
                GlobalClass.displayView(PositionContraints.CONTACTUS);
                break;

            // Both navigate through GlobalClass.displayView with a position constant instead of
            // starting an activity.
            case R.id.gotoportfolio:
                GlobalClass.displayView(PositionContraints.PORTFOLIO);
                break;

            case R.id.left_nav:
                // The carousel keeps its state only in the displayed text: the keyword found in
                // the current text picks the next card. Left steps home, retirement, vacation,
                // education, marriage, then home again; e.g. a text containing home becomes the
                // retirement card. "home" is tested first, so a text with several keywords counts
                // as the home card, and a text with none leaves the card unchanged.
                GoalText = goaltxt.getText().toString().trim();
                if (GoalText.contains("home")) {
                    home_icon.setImageResource(R.drawable.retirement2_img);
                    goaltxt.setText("Invest now so that you dont have to depend after your retirement");
                }
                else if (GoalText.contains("marriage")) {
                    home_icon.setImageResource(R.drawable.home_icon);
                    goaltxt.setText("Buy your dream home, Invest in a plan that is the best for you");
                }
                else if (GoalText.contains("education")) {
                    home_icon.setImageResource(R.drawable.child_marriage_img);
                    goaltxt.setText("Invest for the marriage of your children so that you dont have to worry about the expenses");
                } else if (GoalText.contains("vacation")) {
                    home_icon.setImageResource(R.drawable.child_edu_img);
                    goaltxt.setText("The cost of education will be higher than it already is");
                } else if (GoalText.contains("retirement")) {
                    home_icon.setImageResource(R.drawable.holiday_img);
                    goaltxt.setText("Invest now for the dream vacation you deserve");
                }
                break;
            case R.id.right_nav:
                // Right steps the other way: home, marriage, education, vacation, retirement, then
                // home again. Each new text must contain its own keyword and no keyword tested
                // before it, or the next tap lands on the wrong card; trim removes the extra
                // spaces in two of the texts before matching.
                GoalText = goaltxt.getText().toString().trim();
                if (GoalText.contains("home")) {
                    home_icon.setImageResource(R.drawable.child_marriage_img);
                    goaltxt.setText("Invest for the marriage of your children so that you dont have to worry about the expenses");
                }
                else if (GoalText.contains("marriage")) {
                    home_icon.setImageResource(R.drawable.child_edu_img);
                    goaltxt.setText("The cost of education will be higher than it already is");
                }
                else if (GoalText.contains("education")) {
                    home_icon.setImageResource(R.drawable.holiday_img);
                    goaltxt.setText(" Invest now for the dream vacation you deserve");
                } else if (GoalText.contains("vacation")) {
                    home_icon.setImageResource(R.drawable.retirement2_img);
                    goaltxt.setText("Invest now so that you dont have to depend after your retirement");
                } else if (GoalText.contains("retirement")) {
                    home_icon.setImageResource(R.drawable.home_icon);
                    goaltxt.setText("Buy your dream home, Invest in a plan that is the best for you ");
                }
                break;
        }
    }

    @Override
    public void serverNotAvailable() {
    }

    @Override
    public void connected() {
         // Connection callback from ConnectionProcess; it sends a home-data request.
         ObjectHolder.createRequest.requestHomeData();
    }

    /**
     * Writes each home-data field into its view. Amounts pass through
     * Formatter.roundFormatterIndian, with a currency-symbol prefix on the portfolio figures and
     * none on the six ledger values. Sign colouring comes after the text is set, because the
     * helpers receive only the view.
     */
    private void displayData(HomeDataFromJSON homeDataFromJSON) {
        try {
            TextView txtPurchaseValue = rootView.findViewById(R.id.txtPurchaseValue);
            TextView txtCurrentMktValue = rootView.findViewById(R.id.txtCurrentMktValue);

            TextView bseValue = rootView.findViewById(R.id.bseValue);
            TextView nseValue = rootView.findViewById(R.id.nseValue);
            TextView derivativesValue = rootView.findViewById(R.id.derivativesValue);
            TextView currencyValue = rootView.findViewById(R.id.currencyValue);
            TextView mfssValue = rootView.findViewById(R.id.mfssValue);
            TextView slbValue = rootView.findViewById(R.id.slbValue);
			TextView investmentLevelPer = rootView.findViewById(R.id.investmentlevelper);

            txtPurchaseValue.setText("\u20b9 " + Formatter.roundFormatterIndian.format(homeDataFromJSON.getPurchaseValue()));
            txtCurrentMktValue.setText("\u20b9 " + Formatter.roundFormatterIndian.format(homeDataFromJSON.getCurrentMktValue()));
            bseValue.setText("" + Formatter.roundFormatterIndian.format(homeDataFromJSON.getBseCashLedger()));
            nseValue.setText("" + Formatter.roundFormatterIndian.format(homeDataFromJSON.getNseCashLedger()));
            derivativesValue.setText("" + Formatter.roundFormatterIndian.format(homeDataFromJSON.getDerivatives()));
            mfssValue.setText("" + Formatter.roundFormatterIndian.format(homeDataFromJSON.getMfss()));
            currencyValue.setText("" + Formatter.roundFormatterIndian.format(homeDataFromJSON.getCurrency()));
            slbValue.setText("" + Formatter.roundFormatterIndian.format(homeDataFromJSON.getSlb()));
            investmentval.setText("\u20b9 " + Formatter.roundFormatterIndian.format(homeDataFromJSON.getInvestment()));
            daysgainVal.setText("\u20b9 " + Formatter.roundFormatterIndian.format(homeDataFromJSON.getTodaysgainloss()));
            unrealisedgainVal.setText("\u20b9 " + Formatter.roundFormatterIndian.format(homeDataFromJSON.getOverallgainloss()));
            // Sums the six ledger values shown above, e.g. 1000 + 500 + (-200) + 0 + 0 + 0 = 1300;
            // the total comes from the getters, not from a field of the data.
            Double totalledger=(homeDataFromJSON.getBseCashLedger())+(homeDataFromJSON.getNseCashLedger())+(homeDataFromJSON.getDerivatives())+(homeDataFromJSON.getMfss())+(homeDataFromJSON.getCurrency())+(homeDataFromJSON.getSlb());
            totalledgerVal.setText("\u20b9 " + Formatter.roundFormatterIndian.format(totalledger));
            // Printed with Java's default double formatting, e.g. 1.5 becomes "1.5 %"; zero counts
            // as a gain when the background is chosen.
            pergainVal.setText(homeDataFromJSON.getPertodaysgainloss()+" "+"%");
            if (homeDataFromJSON.getPertodaysgainloss() >= 0)
                pergainVal.setBackground(getResources().getDrawable(R.drawable.circle_hideportfolio));
            else
                pergainVal.setBackground(getResources().getDrawable(R.drawable.circle_red));
            investmentLevelPer.setText(homeDataFromJSON.getInvestlvl()+" "+"%");

            // Colours the ledger, market-value and gain views by sign; the strings returned by
            // setPosNegativeColorwithValue are not used here.
            GlobalClass.setPosNegativeColor(bseValue);
            GlobalClass.setPosNegativeColor(nseValue);
            GlobalClass.setPosNegativeColor(derivativesValue);
            GlobalClass.setPosNegativeColor(mfssValue);
            GlobalClass.setPosNegativeColor(currencyValue);
            GlobalClass.setPosNegativeColor(slbValue);
            GlobalClass.setPosNegativeColorwithValue(unrealisedgainVal);
            GlobalClass.setPosNegativeColorwithValue(daysgainVal);
            GlobalClass.setPosNegativeColor(txtCurrentMktValue);
            GlobalClass.setPosNegativeColorwithValue(totalledgerVal);

            // Fonts are overridden on the whole root and then again on the two ledger labels.
            ObjectHolder.overrideFonts.overrideFonts(rootView);
            ObjectHolder.overrideFonts.overrideFonts(rootView.findViewById(R.id.bseLabel));
            ObjectHolder.overrideFonts.overrideFonts(rootView.findViewById(R.id.nseLabel));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each index shows its value, its change since close and its percentage change. E.g. a close
     * of 20000 and a value of 20100 give a change of 100 and 0.5 percent. A zero close gives 0 for
     * both, while a negative close still yields a percentage but a change of 0.
     */
    private void refreshIndices(StructIndex structIndex) {
        if (structIndex != null) {
            try {
                double indexChange;
                double indexPerChange;
                if (structIndex.indexCode.getValue() == 1) {
                    double  nifty=structIndex.indexValue.getValue();
                    txtNiftyValue.setText("" + Formatter.indices_value_formatter.format(nifty));
                    if (structIndex.closingIndex.getValue() != 0.0) {

                        indexPerChange = ((nifty - structIndex.closingIndex.getValue()) / structIndex.closingIndex.getValue()) * 100;
                    } else
                        indexPerChange = 0;
                    if (structIndex.closingIndex.getValue() > 0)
                        indexChange = nifty - structIndex.closingIndex.getValue();
                    else
                        indexChange = 0;

                    // The unsigned percentage is written first because
                    // setPosNegativeColorwithValue works only from the view. The string it returns
                    // then prefixes both the percentage and the change, so the change takes the
                    // percentage's sign marker.
                    txtNiftyPerChg.setText(Formatter.formatter.format(indexPerChange) + "%");

                    String sign = GlobalClass.setPosNegativeColorwithValue(txtNiftyPerChg);
                    txtNiftyPerChg.setText(sign + Formatter.formatter.format(indexPerChange) + "%");
                    txtNiftyChg.setText(sign + Formatter.formatter.format(indexChange));
                    GlobalClass.setPosNegativeColorwithValue(txtNiftyChg);

                } else if (structIndex.indexCode.getValue() == 101) {
                    // Same steps as the code-1 branch, except that the value text is set after the
                    // change is computed.
                    double sensex=structIndex.indexValue.getValue();
                    if (structIndex.closingIndex.getValue() != 0.0) {
                        indexPerChange = ((sensex - structIndex.closingIndex.getValue())/ structIndex.closingIndex.getValue()) * 100;
                    } else
                        indexPerChange = 0;
                    if (structIndex.closingIndex.getValue() > 0)
                        indexChange = sensex - structIndex.closingIndex.getValue();
                    else
                        indexChange = 0;

                    txtSensexValue.setText("" + Formatter.indices_value_formatter.format(sensex));
                    txtSensexPerChg.setText(Formatter.formatter.format(indexPerChange) + "%");
                    String sign = GlobalClass.setPosNegativeColorwithValue(txtSensexPerChg);
                    txtSensexPerChg.setText(sign + Formatter.formatter.format(indexPerChange) + "%");
                    txtSensexChg.setText(sign + Formatter.formatter.format(indexChange));
                    GlobalClass.setPosNegativeColorwithValue(txtSensexChg);
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in refreshIndices" + getClass().getName(), e);
            }
        }
    }

    /**
     * Created with the no-argument constructor in onCreateView, so it runs on the main thread's
     * Looper and may touch views. Each message carries a Bundle with an int msgCode and the raw
     * bytes in orgData.
     */
    class MktWatchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle data = msg.getData();
                if (data !=  null) {
                    // Any message with data stops the refresh spinner, index ticks included, so
                    // the spinner can stop before the home data itself arrives.
                    dismissSwipeRefresh(false);
                    int msgCode = data.getInt("msgCode");
                    byte[] orgData = data.getByteArray("orgData");
                    switch (msgCode) {
                        case MsgConstant.INDICES_CODE:{
                            StructIndex structIndex = new StructIndex(orgData);
                            refreshIndices(structIndex);
                            break;
                        }
                        case MsgConstant.HOME_DATA: {
                            System.out.println("HOME DATA RECEIVED");
                            // The first message builds the object from its bytes and is then also
                            // passed to processData; later messages only go through processData.
                            // Only when getDc() returns 1 is the merged JSON cached and drawn and
                            // the progress dialog closed; for any other message nothing is drawn.
                            if (homeDataFromJSON == null) {
                                homeDataFromJSON = new HomeDataFromJSON(orgData);
                            }
                            homeDataFromJSON.processData(orgData);
                            if (homeDataFromJSON.getDc() == 1) {
                                // The cache key uses the client code last selected, read in
                                // onCreateView or set by onClientSelectedListener.
                                ObjectHolder.sharedPref.storeData(getPrefKey(), homeDataFromJSON.getJSONString());
                                displayData(homeDataFromJSON);
                                GlobalClass.closeProgressDialog();
                            }
                            break;
                        }
                    }
                }
                // Reached for each message whose handling threw nothing, whatever its code.
                super.handleMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the refresh spinner state; MktWatchHandler passes false to stop it.
     */
    private void dismissSwipeRefresh(boolean flag) {
        refreshLayout.setRefreshing(flag);
    }
}
