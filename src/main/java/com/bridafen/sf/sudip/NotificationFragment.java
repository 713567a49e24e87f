/*
 * Shows stored notifications of one type in a RecyclerView. newInstance puts the type into the
 * fragment arguments. onResume copies it into the global Variables.Notification_Type, clears the
 * matching badge and stored count, and loads rows from Realm through getNotificationsFromDB into
 * the adapter. While the fragment is resumed, other code can post any message to the static
 * _uiHandler to reload the list, and onPause drops that handler.
 */
package com.bridafen.sf.sudip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.DateWiseTradeRowData;
import com.bridafen.sf.JSONParser.DateWiseTradesData;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import io.realm.RealmResults;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {


    /**
     * Set only when the host is a MainActivity; refreshNotification needs it to reach the UI
     * thread.
     */
    private MainActivity mainActivity;
    private NotificationAdapter _nAdapter;
    /**
     * Static so other classes can reach the live fragment's handler. It is non-null only between
     * onResume and onPause, so a sender that posts outside that window hits a null reference.
     */
    public static Handler _uiHandler;

    private CheckBox selectAllChk;
    private ImageView delete, close;
    private RecyclerView notificationRecycler;
    private LinearLayout multideleteOptions;


    public NotificationFragment() {
    }

    /**
     * param1 is the notification type that onResume compares against the Variables constants; any
     * other value leaves Variables.Notification_Type unchanged.
     */
    public static NotificationFragment newInstance(int param1) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putInt(TagConstant.ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // With any other host, mainActivity stays null and refreshNotification fails inside its
        // try block, so the list never loads.
        if (context instanceof MainActivity){
            mainActivity = (MainActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so the same adapter and its list are reused when
        // the view is recreated. getContext() is non-null because onCreate follows onAttach.
        _nAdapter = new NotificationAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectAllChk = view.findViewById(R.id.selectAllChk);
        delete = view.findViewById(R.id.delete);
        close = view.findViewById(R.id.close);
        notificationRecycler = view.findViewById(R.id.notificationRecycler);
        multideleteOptions = view.findViewById(R.id.multideleteOptions);


        // The list stays empty until onResume calls refreshNotification.
        notificationRecycler.setAdapter(_nAdapter);



    }

    @Override
    public void onResume() {
        super.onResume();
        // A new handler is made on each resume. It is created on the main thread, so its messages
        // are handled on the main looper.
        _uiHandler = new UIhandler();
        // The arguments must exist and carry the int key TagConstant.ARG_PARAM1 that newInstance
        // writes. A missing key reads as 0.
        int typeOfNotification = getArguments().getInt(TagConstant.ARG_PARAM1);
        // Only these three values change the global type. For any other value the type from an
        // earlier screen stays in effect, and the badge cleared and the rows loaded follow that
        // older value.
        if(typeOfNotification == Variables.RESEARCH_NOTIFICATIONS){
            Variables.Notification_Type =  Variables.RESEARCH_NOTIFICATIONS;
        }else if(typeOfNotification == Variables.RATE_ALERT_NOTIFICATION){
            Variables.Notification_Type =  Variables.RATE_ALERT_NOTIFICATION;
        }else if(typeOfNotification == Variables.ALERT_MESSAGE_NOTIFICATION){
            Variables.Notification_Type =  Variables.ALERT_MESSAGE_NOTIFICATION;
        }

          // Clears the badge count of the section being shown
          switch (Variables.Notification_Type){
              case Variables.RESEARCH_NOTIFICATIONS:
                  ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, 0);
                  GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, 0);
                  break;
              // Rate alerts have no badge or stored count to clear here.
              case Variables.RATE_ALERT_NOTIFICATION:
                  break;
              case Variables.ALERT_MESSAGE_NOTIFICATION:
                  ObjectHolder.sharedPref.storeData(SharedPref.ALERT_COUNT, 0);
                  GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_alert, 0);
                  break;
              // Any type other than the three named ones clears the trades badge and count.
              default:
                  ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, 0);
                  GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_trades, 0);
                  break;
          }
        // Reads the type from the global rather than from the arguments, so it uses the value
        // settled above.
        refreshNotification();
    }

    /**
     * Loads rows for the current global type and swaps them into the adapter on the UI thread. If
     * the database read fails, getNotificationsFromDB returns null and getList throws. That error,
     * or a null mainActivity, is caught and printed, and the previous list stays on screen.
     */
    private void refreshNotification(){
        try {
            DateWiseTradesData alertsData = getNotificationsFromDB(Variables.Notification_Type);
            ArrayList<DateWiseTradeRowData> list = alertsData.getList();
            // runOnUiThread runs the lambda at once when already on the UI thread, and otherwise
            // queues it.
            mainActivity.runOnUiThread(()->{
                _nAdapter.refreshAdapter(list); //Refreshing Adapter
            });
        }catch (Exception e){
            SFException.print(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the static reference stops later messages from refreshing this paused
        // fragment's adapter.
        _uiHandler = null;
    }

    /**
     * Returns null instead of throwing when the Realm query or the wrapper constructor fails.
     */
    private DateWiseTradesData getNotificationsFromDB(int type){
        try {
            RealmResults<Notification> results = RealM_DBOperations.getAllNotification(type, 0);
            DateWiseTradesData data = new DateWiseTradesData(results);
            return data;
        }catch (Exception e){
            SFException.print(e);
            return null;
        }
    }

    /**
     * Holds the list passed to refreshAdapter; a null list counts as zero rows.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
        private ArrayList<DateWiseTradeRowData> list;
        private LayoutInflater inflater;

        public NotificationAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.notification_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position is below getItemCount, so list is non-null here.
            DateWiseTradeRowData rowData = list.get(position);
            holder.message.setText(rowData.getMsg());
            // The stored date-time is a number that DateUtil turns into display text.
            holder.time.setText(DateUtil.dateNumberToText(rowData.getDateTime()));
            setTagIcon(holder.typeIcon, rowData.getTag());
        }

        @Override
        public int getItemCount() {
            if(list == null){
                return 0;
            }else {
                return list.size();
            }
        }

        /**
         * Replaces the reference without copying it and redraws every row; passing null empties
         * the list.
         */
        public void refreshAdapter(ArrayList<DateWiseTradeRowData> list){
            this.list = list;
            this.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView typeIcon;
            TextView message;
            TextView time;
            CheckBox viewCheckbox;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                typeIcon = itemView.findViewById(R.id.typeIcon);
                message = itemView.findViewById(R.id.message);
                time = itemView.findViewById(R.id.time);
                viewCheckbox = itemView.findViewById(R.id.viewCheckbox);
            }
        }

        /**
         * Tags 1 to 5 each select their own icon, so tag 3, for example, shows lt_icon. Any other
         * value, including 0 or a negative, gets the general icon.
         */
        private void setTagIcon(ImageView iconView, int tag){
            int iconRes;
            switch (tag){
                case 1:
                    iconRes = R.drawable.i_icon;
                    break;
                case 2:
                    iconRes = R.drawable.st_icon;
                    break;
                case 3:
                    iconRes = R.drawable.lt_icon;
                    break;
                case 4:
                    iconRes = R.drawable.f_icon;
                    break;
                case 5:
                    iconRes = R.drawable.c_icon;
                    break;
                default:
                    iconRes = R.drawable.general_new_2;
                    break;
            }
            iconView.setImageResource(iconRes);
        }
    }

    /**
     * Any message triggers a full reload, whatever its what or payload.
     */
    private class UIhandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            refreshNotification();
        }
    }
}
