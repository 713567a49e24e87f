/*
 * Shows stored alert notifications as a tappable list. On each view creation it zeroes the saved
 * alert count and the alert badge, then runs DBTask, which shows a progress dialog, reads
 * alert-type notifications from Realm in the background and passes them to displayData on the main
 * thread. displayData fills the shared dataList field, which the inner AlertMsg adapter reads for
 * its count and rows, so the adapter is attached only after that field is set. Tapping a row opens
 * NotificationDetails with that row's message and date text.
 */
package com.bridafen.sf.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.DateWiseTradeRowData;
import com.bridafen.sf.JSONParser.DateWiseTradesData;
import com.bridafen.sf.NotificationDetails;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import io.realm.RealmResults;

import java.util.ArrayList;

public class AlertFragment extends Fragment {
    /**
     * Rows read directly by AlertMsg, which keeps no list of its own; null until displayData runs.
     */
    public ArrayList<DateWiseTradeRowData> dataList;
    public AlertMsg alertMsg;
    public ListView listView;
    public ImageView backarrow;
    public String className;
    private View rootView;
    /**
     * Stores the section number in the arguments bundle; nothing in this class reads it back.
     */
    public static AlertFragment newInstance(int sectionNumber) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_alert, container, false);
        GlobalClass.setspinnerView(false);
        // Used as the tag for errors passed to GlobalClass.onError from this fragment.
        className = getClass().getName().trim() + " ";


        backarrow=(ImageView)rootView.findViewById(R.id.backarrow);

        listView=(ListView)rootView.findViewById(R.id.listView);

        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass.displayView(PositionContraints.HOME);
            }
        });

        // Both the persisted count and the badge are reset on every view creation, before the list
        // has loaded.
        ObjectHolder.sharedPref.storeData(SharedPref.ALERT_COUNT,0);
        GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_alert, 0);

        // real-time alert notifications
        int notificationType = Variables.ALERT_MESSAGE_NOTIFICATION;
        getRealTimeAlertsDataFromDB(notificationType);

        return rootView;
    }
    private void getRealTimeAlertsDataFromDB(int notificationType) {
        try {
            DBTask task = new DBTask(GlobalClass.mainContext, notificationType);
            // The thread pool executor lets this query run alongside other AsyncTasks instead of
            // queuing behind them; the empty array fills the unused params argument.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DateWiseTradesData[]{});
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }


    /**
     * Runs on the main thread from onPostExecute. A null list leaves any earlier adapter in place,
     * and a new adapter is made on each load because it only reads dataList.
     */
    private void displayData(DateWiseTradesData result, int notificationType) {
        try {
            dataList = result.getList();

            GlobalClass.select = true;



            if (dataList != null) {
                alertMsg = new AlertMsg(GlobalClass.mainContext,R.layout.alertmsg_row,false);
                listView.setAdapter(alertMsg);
                alertMsg.notifyDataSetChanged();
            }
        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }
    /**
     * Bypasses ArrayAdapter's own storage: getCount and getView read the fragment's dataList, so
     * that field must be non-null before the adapter is attached.
     */
    public class AlertMsg extends ArrayAdapter {
        private Context mContext;
        private int NO_POS = -1;
        private int selected_pos = -1;
        private boolean showCheckboxes;
        private final int resource;

        public AlertMsg(Context context, int resource, boolean showCheckboxes) {
            super(context, resource);
            mContext = context;
            this.resource = resource;
            this.showCheckboxes = showCheckboxes;
        }
        @Override
        public int getCount() {
            return dataList.size();
        }

        public void setSelectedPosition(int pos){
            selected_pos = pos;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
            if (v == null) {
                LayoutInflater inflator = LayoutInflater.from(mContext);
                v = inflator.inflate(resource, null);
            }
                TextView msg = (TextView) v.findViewById(R.id.msg);
                TextView date = (TextView) v.findViewById(R.id.date);

                DateWiseTradeRowData tr = dataList.get(position);
                msg.setText(tr.getMsg());
                date.setText(DateUtil.dateNumberToText(tr.getDateTime()));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends the text as displayed, so Time carries the formatted date from
                        // dateNumberToText, not the raw stored value.
                        Intent intent = new Intent(GlobalClass.mainContext, NotificationDetails.class);
                        intent.putExtra("Message", ((TextView) v.findViewById(R.id.msg)).getText().toString());
                        intent.putExtra("Time", ((TextView) v.findViewById(R.id.date)).getText().toString());
                        GlobalClass.mainContext.startActivity(intent);
                    }
                });
            }catch (Exception e) {
                GlobalClass.onError("Error in Alert Msg", e);
            }
                return v;
        }
    }

    /**
     * The dialog is created only when a context was given, and onPostExecute dismisses it under
     * the same check so the two stay paired.
     */
    private class DBTask extends AsyncTask<DateWiseTradesData, Void, DateWiseTradesData> {
        private ProgressDialog mDialog;
        private int notificationType;
        private Context context;

        DBTask(Context context, int notificationType) {
            this.notificationType = notificationType;
            this.context = context;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected DateWiseTradesData doInBackground(DateWiseTradesData... result) {
            try {
                RealmResults<Notification> notifications;
                notifications = RealM_DBOperations.getAllNotification(notificationType, 0);
                // A failure here is reported and becomes a null result, which is still handed to
                // displayData.
                return new DateWiseTradesData(notifications);
            } catch (Exception e) {
                GlobalClass.onError("", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(DateWiseTradesData result) {
            if (context != null)
                this.mDialog.dismiss();
            displayData(result, notificationType);
        }

        @Override
        protected void onPreExecute() {
            if (context != null) {
                this.mDialog = new ProgressDialog(context);
                this.mDialog.setMessage("Please wait...");
                this.mDialog.show();
            }
        }
    }

}
