/*
 * Shows the broadcast notifications stored in the local SQLite table as a vertical list of
 * inflated rows, newest first. From each row the user can open it, copy it, delete it, delete all,
 * or select several rows for deletion. Construction resets the unread count and the stored
 * notification type, then calls updateNotification. Every delete path and the static handler call
 * updateNotification again to rebuild the list from the database. The container, mode flag and
 * selected ids are static, so MainActivity's menu items reach them through static methods, and a
 * long press records the row and id that onMenuItemClick later acts on.
 */
package com.bridafen.sf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.WebLog;

import java.util.ArrayList;
import java.util.TimeZone;

public class BROADCAST_Message extends LinearLayout implements PopupMenu.OnMenuItemClickListener{

    /**
     * Context kept from construction so delete can load its slide-out animation.
     */
    private Context con;
    /**
     * Static so the static select methods can reach it; it holds the container of whichever
     * instance ran init last.
     */
    private static LinearLayout NotificationList;
    /**
     * Replaced on every init; any message sent to it raises an alert and rebuilds the list.
     */
    public static Handler bcHandler;
    /**
     * Row that was last long-pressed; the popup menu's actions and its dismiss listener work on
     * this view.
     */
    private View notificationpopupview;
    /**
     * counter counts the cursor rows read in the last rebuild, duplicates included; id is the
     * message id of the long-pressed row and is used by single delete.
     */
    private int counter, id;
    /**
     * Scratch flag for selectMultipleViews, set when the tapped id is already selected and cleared
     * again after use.
     */
    private boolean deleteView = false;
    /**
     * True while checkbox selection mode is on; it turns row clicks into selection toggles and
     * stops long presses from opening the popup.
     */
    private static boolean multipleDelete;
    /**
     * Message ids marked for deletion in selection mode.
     */
    private static ArrayList<Integer> selectedMsg;

    /**
     * Each constructor stores the context and runs init, so all three build the same view.
     */
    public BROADCAST_Message(Context context) {
        super(context);
        con=context;
        init();
    }

    public BROADCAST_Message(Context context, AttributeSet attrs) {
        super(context, attrs);
        con=context;
        init();
    }

    public BROADCAST_Message(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        con=context;
        init();
    }

    /**
     * Order matters: flags and counters are reset first, then the layout is inflated and added,
     * and only then can the container be found and filled.
     */
    public void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Failures in this block are swallowed, so a missing badge view or service state does not
        // stop the list from being built.
        try {
            bcHandler= new uiHandler();
            GlobalClass.inNotification=false;
            multipleDelete=false;
            GlobalClass.select=true;
            // The user is now viewing broadcasts, so their unread count is zeroed and stored.
            SFNotificationService.bcMsgCount=0;
            SFNotificationService.storePermanent(SFNotificationService.BCMSGTAG, SFNotificationService.bcMsgCount);
            // The badge text is refreshed only when that TextView exists.
            if (SFNotificationService.msgBCCountTxt!=null){
                String text= SFNotificationService.getBCMSGTEXT(MainActivity.mainContext.getString(R.string.title_section4));
                SFNotificationService.msgBCCountTxt.setText(Html.fromHtml(text));
            }
            // Changes the process-wide default time zone, affecting every later date formatting
            // that uses the default zone.
            TimeZone timeZone =TimeZone.getTimeZone("IST");
            TimeZone.setDefault(timeZone);
        }
        catch (Exception e){}
        SFNotificationService.type = Variables.RESEARCH_NOTIFICATIONS;
        SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
        editor.putInt(GlobalClass.type, Variables.RESEARCH_NOTIFICATIONS);
        editor.apply();
        addView(LayoutInflater.from(getContext()).inflate(R.layout.broadcast_message, null));
        NotificationList =  findViewById(R.id.NotificationList);
        updateNotification(Variables.BROADCAST_NOTIFICATIONS);
    }

    /**
     * Rebuilds the list for one type. The "<type>cnt" key is zeroed first, whatever happens next;
     * for type 2 the key is "2cnt". It returns silently if the container is missing, shows a toast
     * if the database is closed, and leaves an emptied list without a toast if the query gives
     * null.
     */
    public void updateNotification(int type){

        ObjectHolder.sharedPref.storeData(type+"cnt", 0);

        if(NotificationList == null)
            return;

        if(!DBHelper.myDataBase.isOpen()) {
            Toast.makeText(getContext(), "Cannot Connect to DB", Toast.LENGTH_SHORT).show();
            return;
        }

        // Column indexes follow the select order: 0 is message, 1 is mtime, 2 is tag, 3 is id.
        Cursor cursor = getAllNotification(type);
        counter=0;
        NotificationList.removeAllViews();

        // DISTINCT covers the whole selected row, so this list also keeps only the first row for
        // each id.
        ArrayList<Integer> msgIdList = new ArrayList<Integer>();

        if(cursor==null)
            return;
        while (cursor.moveToNext()) {

            // Counts every row, skipped duplicates too, so it serves only the empty check below.
            counter++;
            final int msgId=cursor.getInt(3);

            if(!msgIdList.contains(msgId)) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.notificationlayout, null);
                ((TextView) v.findViewById(R.id.message)).setText(cursor.getString(0));
                ((TextView) v.findViewById(R.id.time)).setText(GlobalClass.getDateTime1970(cursor.getLong(1)));
                // The tag carries the message id; delete's findViewWithTag and the click handlers
                // read it back.
                v.setTag(msgId);
                // If the tag column cannot be read, tag stays 0 and the row gets the default icon.
                int tag=0;
                try {
                    tag = cursor.getInt(2);
                }
                catch (Exception e){
                    e.printStackTrace();
                    WebLog.log(e);
                }
                setTagIcon(v,tag);

                // A new empty selection is assigned while rows are built, so a rebuild drops any
                // earlier selection.
                selectedMsg=new ArrayList<Integer>();

                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Outside selection mode the click opens NotificationDetails with the
                        // row's shown message and time text; inside it, the row's id is toggled in
                        // the selection.
                        if(!multipleDelete){
                            Intent i = new Intent(getContext(), NotificationDetails.class);
                            i.putExtra("Message", ((TextView) view.findViewById(R.id.message)).getText().toString());
                            i.putExtra("Time", ((TextView) view.findViewById(R.id.time)).getText().toString());
                            getContext().startActivity(i);
                        }else {
                            int id=Integer.parseInt(view.getTag().toString());
                            selectMultipleViews(id,view);
                        }
                    }
                });

                v.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(!multipleDelete) {
                            PopupMenu popup = new PopupMenu(getContext(), v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.popup_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(BROADCAST_Message.this);
                            // Stored for onMenuItemClick and the dismiss listener, which run after
                            // this method returns.
                            notificationpopupview = v;

                            // The highlight is applied only where the dismiss listener exists to
                            // clear it again.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {
                                        notificationpopupview.setBackgroundResource(0);
                                    }
                                });
                                notificationpopupview.setBackgroundResource(R.drawable.text_view_round_white);
                            }
                            popup.show();
                            // The id is set before the user can pick an item, because menu
                            // callbacks run on a later tap.
                            BROADCAST_Message.this.id = Integer.parseInt(v.getTag().toString());
                        }
                        // Consumed outside multi-delete mode, so releasing it does not also click
                        // the row.
                        return !multipleDelete;
                    }
                });
                msgIdList.add(msgId);
                NotificationList.addView(v);
            }

        }
        cursor.close();
        // counter stays 0 only when the cursor returned no rows.
        if(counter==0) {
            Toast.makeText(getContext(), "You don't have any broadcast messages", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps tag values 1 to 5 to their own left icons on the message text; any other value,
     * including 0, gets the general icon. For example tag 3 shows lt_icon.
     */
    private void setTagIcon(View view, int tag) {
        switch (tag){
            case 1:
                ((TextView) view.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.i_icon,0,0,0);
                break;
            case 2:
                ((TextView) view.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.st_icon,0,0,0);
                break;
            case 3:
                ((TextView) view.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.lt_icon,0,0,0);
                break;
            case 4:
                ((TextView) view.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.f_icon,0,0,0);
                break;
            case 5:
                ((TextView) view.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.c_icon,0,0,0);
                break;
            default:
                ((TextView) view.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.general_new_2,0,0,0);
        }
    }

    /**
     * Animates the row whose tag equals the id, then deletes that id from the table. The view
     * itself stays in place, so callers rebuild the list afterwards; failures are only printed.
     */
    private void delete(Integer tag) {
        try {
            GlobalClass.PlayAnim(findViewWithTag(tag),con,R.anim.slide_left_out,0);
            DBHelper.myDataBase.execSQL("delete from notificationDB where id=" + tag);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing and stays in selection mode when no id is selected. Otherwise it deletes each
     * id, leaves the mode, hides MainActivity's delete and select-all items, and rebuilds.
     */
    public void deleteMultipleMsg() {
        if (selectedMsg.size() > 0) {
            for (int i = 0; i < selectedMsg.size(); i++) {
                delete(selectedMsg.get(i));
            }
            multipleDelete = false;
            MainActivity.deleteOption.setVisible(false);
            MainActivity.selectAll.setVisible(false);
            updateNotification(Variables.BROADCAST_NOTIFICATIONS);
        }
    }

    /**
     * Toggles one id. If the id is already selected it is unchecked and removed, otherwise checked
     * and added. With [4, 7] selected, tapping 7 leaves [4] and tapping 9 gives [4, 9].
     */
    private void selectMultipleViews(int id, View view) {
        try {
            if (selectedMsg.size() > 0) {
                for (int i = 0; i < selectedMsg.size(); i++) {
                    if (id == selectedMsg.get(i)) {
                        deleteView = true;
                        break;
                    }
                }
                if (deleteView) {
                    ((CheckBox) view.findViewById(R.id.viewCheckbox)).setChecked(false);
                    // The Integer cast makes remove match by value, not by list index.
                    selectedMsg.remove((Integer) id);
                    deleteView = false;
                } else {
                    ((CheckBox) view.findViewById(R.id.viewCheckbox)).setChecked(true);
                    selectedMsg.add(id);
                }
            } else {
                ((CheckBox) view.findViewById(R.id.viewCheckbox)).setChecked(true);
                selectedMsg.add(id);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the selection with the id of every row currently shown and checks each box.
     */
    public static void selectAllMsg() {
        selectedMsg=new ArrayList<Integer>();
        for(int i=0;i<NotificationList.getChildCount();i++) {
            View view=NotificationList.getChildAt(i);
            ((CheckBox) view.findViewById(R.id.viewCheckbox)).setChecked(true);
            // The tag was stored as an Integer, so the cast unboxes it.
            selectedMsg.add((int) view.getTag());
        }
    }

    /**
     * Empties the selection and unchecks every row's box; the mode itself stays on.
     */
    public static void unSelectAllMsg() {
        if(selectedMsg!=null)
            selectedMsg.clear();
        for(int i=0;i<NotificationList.getChildCount();i++) {
            ((CheckBox) NotificationList.getChildAt(i).findViewById(R.id.viewCheckbox)).setChecked(false);
        }
    }

    /**
     * Returns rows of the given type, newest first, or null if the tag column cannot be added or
     * the query fails; the caller treats null as nothing to show.
     */
    private Cursor getAllNotification(int type) {
        // Older databases lack the tag column; add it when the probe query fails
        try {
            // The probe's result is not used; only whether it throws decides if the column is
            // added.
            Cursor check=DBHelper.myDataBase.rawQuery("select tag from notificationDB;", null);
        }catch (Exception e){
            try {
                // Existing rows get tag 0 and therefore the default icon.
                DBHelper.myDataBase.execSQL("ALTER TABLE notificationDB ADD COLUMN tag int NOT NULL DEFAULT 0;");
            }catch (Exception e1){
                return null;
            }
        }
        try {
            Cursor c = DBHelper.myDataBase.rawQuery("select distinct message,mtime,tag,id from notificationDB where type=" + type + " ORDER BY mtime  DESC ;", null);
            return c;
        }
        catch (Exception e){
            return null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.delete){
            // The row is painted red first. The runnable is posted to run 1000 ms later, deleting
            // and rebuilding.
            notificationpopupview.setBackgroundColor(Color.RED);
            ((TextView)notificationpopupview.findViewById(R.id.message)).setTextColor(Color.RED);
            ((TextView)notificationpopupview.findViewById(R.id.time)).setTextColor(Color.RED);
            ((TextView)notificationpopupview.findViewById(R.id.line)).setBackgroundColor(Color.RED);
            notificationpopupview.postDelayed(new Runnable() {
                public void run() {
                    delete(BROADCAST_Message.this.id);
                    updateNotification(Variables.BROADCAST_NOTIFICATIONS);
                }
            }, 1000);
        }
        // Copies the remembered row's message text to the shared clipboard.
        if(id == R.id.copy) {
            ClipData clip = ClipData.newPlainText("text", ((TextView) notificationpopupview.findViewById(R.id.message)).getText().toString());
            GlobalClass.myClipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Text Copied", Toast.LENGTH_SHORT).show();
        }
        // Enters selection mode: each row's checkbox is shown but made non-clickable, so taps
        // reach the row listener, which toggles it. MainActivity's delete and select-all items are
        // then shown.
        if (id == R.id.mul_delete){
            multipleDelete=true;
            for(int i=0;i<NotificationList.getChildCount();i++) {
                View view=NotificationList.getChildAt(i);
                view.findViewById(R.id.viewCheckbox).setVisibility(View.VISIBLE);
                view.findViewById(R.id.viewCheckbox).setClickable(false);
            }
            MainActivity.deleteOption.setVisible(true);
            MainActivity.selectAll.setVisible(true);
        }
        // After 500 ms, removes every broadcast row from the table and rebuilds.
        if(id==R.id.delete_all)
            notificationpopupview.postDelayed(new Runnable() {
                public void run() {

                    deleteAll(Variables.BROADCAST_NOTIFICATIONS);
                    updateNotification(Variables.BROADCAST_NOTIFICATIONS);
                }
            }, 500);
        return false;
    }

    /**
     * Deletes all rows whose type equals i; failures are only printed.
     */
    private void deleteAll(int i) {
        try{
            DBHelper.myDataBase.execSQL("delete from notificationDB where type=" + i);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode and rebuilds the list from the database before hiding MainActivity's
     * items. Failures are printed and logged, not thrown.
     */
    public void removeDelete() {
        try {
            multipleDelete = false;
            updateNotification(Variables.BROADCAST_NOTIFICATIONS);
            MainActivity.deleteOption.setVisible(false);
            MainActivity.selectAll.setVisible(false);
        }
        catch (Exception e){
            e.printStackTrace();
            WebLog.log(e);
        }
    }

    /**
     * Created in init on the constructing thread's looper. Each message posts a notification with
     * id 0 on the vibration-only channel, replacing the previous one; before Android 8.0 its
     * pattern waits 100 ms, vibrates 200, waits 100, vibrates 500. It then rebuilds the list.
     */
    class uiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // The message's contents are ignored; any message triggers the alert and the rebuild.
            NotificationManager mNotificationManager = (NotificationManager) MainActivity.mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final Notification notify = new NotificationCompat.Builder(MainActivity.mainContext, SFNotificationService.CHANNEL_THREE_ID).setSmallIcon(R.drawable.general_new_1).build();
            notify.vibrate = new long[]{100, 200, 100, 500};
            mNotificationManager.notify(0, notify);
            updateNotification(Variables.BROADCAST_NOTIFICATIONS);
        }
    }

}
