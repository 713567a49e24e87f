/*
 * Shows the selected client's profile: personal details, a list of bank accounts and a list of
 * depository accounts. onCreateView registers this fragment as the family-client listener, binds
 * the views with two empty adapters, installs a new static uiHandler and sends a profile request
 * through SendDataToServer. Uihandler closes the progress dialog and passes any PROFILE_DATA
 * payload to displayData. displayData fills the text fields from the first JSON object and splits
 * the "bankdet" and "dpdet" strings into rows for the two adapters. Choosing another family member
 * runs the same request again, and the edit link opens a server-supplied URL in a Custom Tab.
 */
package com.bridafen.sf.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.retrofit.ApiClient;
import com.bridafen.sf.retrofit.ApiInterface;
import com.bridafen.sf.retrofit.clientcodeResponse;
import com.bridafen.sf.utils.Methods;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements FamilyClients, ReqSent {

    TextView clientname,dob,clientmobile,clientemail,clientaddress,pan,aadhar,ckycrefno,edit;
    RecyclerView recyclerView,dprecyclerView;
    /**
     * Public and static, so code outside this class can post to it. onCreateView replaces it each
     * time, so only the newest fragment instance receives messages.
     */
    public static Handler uiHandler;
    TextView dematid,depositoryid,depository_name;
    private View rootView;
    /**
     * Word breaks for WordUtils.capitalizeFully: text is lowercased and then capitalized after
     * each space or comma, so "MAIN ROAD,CITY" becomes "Main Road,City".
     */
    final char[] delimiters = {' ', ','};


    private static String ARG_SECTION_NUMBER = "section_number";
    public static ProfileFragment newInstance(int sectionNumber) {
        ProfileFragment fragment = new ProfileFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, null);
        // Stores this instance in the shared ObjectHolder field, so whoever calls
        // onClientSelectedListener through that field reaches the most recently created profile
        // fragment.
        ObjectHolder.familyClientsInterface = this;
        init(rootView);
        // The handler is created before the request is sent, so a reply always has a handler to
        // land on. Handler() with no argument binds to the looper of the calling thread, which
        // here is the main thread.
        uiHandler = new Uihandler();
        fetchDataFromServer();
        return rootView;
    }

    /**
     * Binds the views and gives each list an empty adapter, which reports zero rows until
     * displayData refreshes it. Any exception here is printed, and the views bound after the
     * failing line stay null.
     */
    public void init(View rootView) {
        try {
                clientname = rootView.findViewById(R.id.clientname);
                dob = rootView.findViewById(R.id.dob);
                clientmobile = rootView.findViewById(R.id.clientmobile);
                clientemail = rootView.findViewById(R.id.clientemail);
                clientaddress = rootView.findViewById(R.id.clientaddress);
                pan = rootView.findViewById(R.id.pan);
                aadhar = rootView.findViewById(R.id.aadhar);
                ckycrefno = rootView.findViewById(R.id.ckycrefno);


            recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(null);
            // The adapter constructor casts getActivity() to MainActivity, so this fragment must
            // be attached to a MainActivity when init runs.
            recyclerView.setAdapter(new MyItemRecyclerViewAdapter());
            recyclerView.setNestedScrollingEnabled(false);


            dprecyclerView = rootView.findViewById(R.id.recycler_view_dp);
            dprecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            dprecyclerView.setItemAnimator(null);
            dprecyclerView.setAdapter(new DPRecyclerViewAdapter());
            dprecyclerView.setNestedScrollingEnabled(false);

            edit=rootView.findViewById(R.id.edit);
            // The edit link asks the server for an edit-profile URL for the selected client and
            // opens it.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEncryptedClientcode();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the back-office flow: sends the selected client code together with the
     * "EDITPROFILE" string to getEncryptedClientCode and opens the url of any reply that has a
     * body. The try block covers only building and enqueuing the call.
     */
    public void getEncryptedClientcode(){
        try {

            ObjectHolder.apiInterface = ApiClient.getClient().create(ApiInterface.class);

            Call<clientcodeResponse> encryptedClientCodeCall = ObjectHolder.apiInterface.getEncryptedClientCode(ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""), "EDITPROFILE");
            encryptedClientCodeCall.enqueue(new Callback<clientcodeResponse>() {
                @Override
                public void onResponse(Call<clientcodeResponse> call, Response<clientcodeResponse> response) {
                    Methods.logAsJson(response);
                    clientcodeResponse clientcodeResponse = response.body();
                    // An error status has no body, and nothing opens, as on a failure.
                    if (clientcodeResponse == null) {
                        return;
                    }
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

    public void openChromeTab(String url){
        CustomTabsIntent tabsIntent= new CustomTabsIntent.Builder().build();
        tabsIntent.launchUrl(getContext(), Uri.parse(url));
    }

    /**
     * Builds a one-field JSON object holding the selected client code and turns it into bytes. It
     * shows the progress dialog, then runs the send on AsyncTask's thread pool so it runs in
     * parallel rather than waiting behind other serial tasks.
     */
    public void fetchDataFromServer() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(Keys.jClientCode, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
            byte[] packet = JSONByteProccessing.JsonObjectToByteArr(obj);
            // The dialog opened here is closed in Uihandler for every message that carries a
            // Bundle, whatever its msgCode.
            GlobalClass.showProgressDialog(GlobalClass.mainContext, "Please wait...");
            // 9014 is the profile info request; the reply comes back through uiHandler
            new SendDataToServer(GlobalClass.mainContext, ProfileFragment.this, MsgConstant.PROFILE_DATA, true, packet, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reqSent(int msgId) {

    }

    @Override
    public void onClientSelectedListener(String selectedFamilyMemberCode) {
        // The member code passed in is ignored; fetchDataFromServer reads the selected code from
        // shared preferences, so that value must already be updated when this is called.
        try {
            fetchDataFromServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Routes replies on the main thread: it reads msgCode, where a missing key gives 0, and
     * orgData from the message Bundle, closes the dialog, and handles only PROFILE_DATA.
     */
    class Uihandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int msgCode = bundle.getInt("msgCode");
                    byte[] orgData = bundle.getByteArray("orgData");
                    GlobalClass.closeProgressDialog();
                    switch (msgCode) {
                        case MsgConstant.PROFILE_DATA:
                            displayData(orgData);
                            break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                // Any exception thrown while handling, displayData included, is reported through
                // GlobalClass.onError.
                GlobalClass.onError("Error in Portfolio", e);
            }
        }
    }
    public void displayData(byte [] orgData) {
        try {
            // Only the first element of the parsed array is used. getString throws when a key is
            // missing, which skips every line after it, so those fields keep their earlier text.
            JSONObject mainObject = (JSONObject) JSONByteProccessing.byteArrToJsonArray(orgData).get(0);
            clientname.setText(WordUtils.capitalizeFully(mainObject.getString("name"),delimiters));
            dob.setText(mainObject.getString("dob"));
            clientaddress.setText(WordUtils.capitalizeFully(mainObject.getString("address"),delimiters));
            pan.setText(mainObject.getString("pan"));
            aadhar.setText(mainObject.getString("aadhar"));
            ckycrefno.setText(mainObject.getString("ckycreferenceno"));
            String clientMobile=mainObject.getString("mobile");
            String clientEmail=WordUtils.capitalizeFully(mainObject.getString("email"),delimiters);
            // the server sends placeholder values when no mobile or e-mail is on record
            if(clientMobile.equalsIgnoreCase("6666666666"))
                clientmobile.setText("Number not registered");
            else
                clientmobile.setText(clientMobile);
            if(clientEmail.equalsIgnoreCase("notprovided@notprovided.com"))
                clientemail.setText("Email not registered");
            else
                clientemail.setText(clientEmail);

            // The regex "\\|" escapes the pipe, which would otherwise mean alternation.
            // "A~111~X1~1|B~222~X2~0" gives two rows, and split drops trailing empty strings,
            // while an empty field gives one row [""].
            String[] bankdetails=mainObject.getString("bankdet").split("\\|");
            String[] dpdetails=mainObject.getString("dpdet").split("\\|");

            ((MyItemRecyclerViewAdapter) recyclerView.getAdapter()).refreshAdapter(bankdetails);
            ((DPRecyclerViewAdapter) dprecyclerView.getAdapter()).refreshAdapter(dpdetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds bank account rows. Each row string is split on "~" into holder name, account number,
     * IFSC code and a default flag.
     */
    class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater inflater;
        private String[] data;
        public MyItemRecyclerViewAdapter() {
            // Built from the host activity, which init's caller has already checked to be a
            // MainActivity through this cast.
            inflater = LayoutInflater.from((MainActivity) getActivity());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.profile_bank_details, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {





            TextView accholdername,accno,ifsccode;
            ImageView defaulttick;
            public ViewHolder(View view) {
                super(view);
                accholdername = (TextView) view.findViewById(R.id.accholdername);
                accno = (TextView) view.findViewById(R.id.accno);
                ifsccode = (TextView) view.findViewById(R.id.ifsccode);
                defaulttick = (ImageView) view.findViewById(R.id.defaulttick);
            }

            @Override
            public String toString() {
                return super.toString() + " ''";
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                String row_items = data[position];
                String[] ary = row_items.split("\\~");
                String clientName= Variables.clientCodeANDNameHM.get(ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
                holder.accholdername.setText(ary[0]);
                holder.accno.setText(ary[1]);
                holder.ifsccode.setText(ary[2]);
                // Only an exact "1" shows the default tick. The else branch sets GONE explicitly
                // because a recycled holder may still show the tick from an earlier row.
                if(ary[3].equals("1"))
                    holder.defaulttick.setVisibility(View.VISIBLE);
                else
                    holder.defaulttick.setVisibility(View.GONE);


            } catch (Exception e) {
                // A row with fewer than four "~" parts throws here; the error is reported, and the
                // holder keeps whatever was set before the failing index.
                GlobalClass.onError("", e);
            }
        }

        @Override
        public int getItemCount() {
            // data stays null until the first refreshAdapter call, so the list shows no rows
            // before the server replies.
            if (data == null) {
                return 0;
            } else {
                return data.length;
            }
        }



        /**
         * Keeps the caller's array reference and asks RecyclerView to rebind every visible row.
         */
        void refreshAdapter(String[] data) {
            this.data = null;
            this.data = data;
            notifyDataSetChanged();

        }
    }

    /**
     * Binds depository rows split on "~" into demat id, depository id, depository name and a
     * default flag; it otherwise mirrors the bank adapter.
     */
    class DPRecyclerViewAdapter extends RecyclerView.Adapter<DPRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater inflater;
        private String[] data;
        public DPRecyclerViewAdapter() {
            inflater = LayoutInflater.from((MainActivity) getActivity());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.dplayout_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView dematid,depositoryid,depository_name;
            ImageView defaulttick;
            public ViewHolder(View view) {
                super(view);

                dematid = (TextView) view.findViewById(R.id.dematid);
                depositoryid = (TextView) view.findViewById(R.id.depositoryid);
                depository_name = (TextView) view.findViewById(R.id.depository_name);
                defaulttick = (ImageView) view.findViewById(R.id.defaulttick);


            }

            @Override
            public String toString() {
                return super.toString() + " ''";
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                String row_items = data[position];
                String[] ary = row_items.split("\\~");
                holder.dematid.setText(ary[0]);
                holder.depositoryid.setText(ary[1]);
                // Only the depository name is recapitalized, with the same space and comma breaks
                // as the profile fields.
                holder.depository_name.setText(WordUtils.capitalizeFully(ary[2],delimiters));
                // The visibility is set explicitly either way, because recycled holders would
                // otherwise keep the previous row's tick.
                if(ary[3].equals("1"))
                    holder.defaulttick.setVisibility(View.VISIBLE);
                else
                    holder.defaulttick.setVisibility(View.GONE);

            } catch (Exception e) {
                GlobalClass.onError("", e);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until refreshAdapter supplies data.
            if (data == null) {
                return 0;
            } else {
                return data.length;
            }
        }



        /**
         * Replaces the row array and rebinds all rows; each profile reply supplies a new array.
         */
        void refreshAdapter(String[] data) {
            this.data = null;
            this.data = data;
            notifyDataSetChanged();
        }
    }

}
