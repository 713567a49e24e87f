/*
 * Shows the notifications stored in the notificationDB SQLite table under two tab buttons, Event
 * and TradeConf, and lets the user open, copy or delete them one at a time, several at a time or
 * all of one type. A tab click runs onClick, which styles both tabs, stores the chosen type in
 * SFNotificationService.type and calls updateNotification, which reads rows through
 * getAllNotification and inflates one row view per message id. Row taps and long presses go to
 * rowClickListener and rowLongClickListener, and the popup choices go to onMenuItemClick. Every
 * delete path refreshes the list by calling performClick on the current tab. Static fields and
 * GlobalClass fields hold shared state (the list container, the selection, the multi-delete flag
 * and the tab buttons), so the static helpers act on the most recently built view.
 */
package com.bridafen.sf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.ReadTaskPostNoDialog;
import com.bridafen.sf.www.WebLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class NotificationView extends LinearLayout implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {

	/**
	 * Holds the two tab buttons so that static removeDelete can click the current tab without an
	 * instance.
	 */
	public static Button event, tradeConf;
	/**
	 * Holds the context from the most recent constructor call, used to inflate rows and cast to
	 * Activity in deleteMultipleMsg.
	 */
	public static Context con;

	/**
	 * Holds the row container, static so selectAllMsg and unSelectAllMsg can reach it;
	 * updateNotification returns early while it is still null.
	 */
	static LinearLayout NotificationList;
	/**
	 * Holds the message id of the row last long-pressed, which the delete menu action removes.
	 */
	int id;
	/**
	 * Holds the row last long-pressed; every popup menu action reads or paints this view.
	 */
	private View notificationpopupview;
	private static Button savedButton;
	/**
	 * Holds the ids checked in multi-delete mode; each row build replaces it with an empty list,
	 * so a selection never survives a rebuild.
	 */
	private static ArrayList<Integer> selectedMsg;

	/**
	 * While true, a row tap toggles selection instead of opening details; every tab click and
	 * removeDelete set it back to false.
	 */
	private static boolean multipleDelete = false;
	/**
	 * Used only inside selectMultipleViews to record that the tapped id was already selected; it
	 * is reset after the removal.
	 */
	private boolean deleteView = false;
	ArrayList message;
	/**
	 * Pattern giving text such as "05Mar 14:30:00" (day, short month, 24-hour time).
	 */
	public static SimpleDateFormat format = new SimpleDateFormat(
			"ddMMM HH:mm:ss");
	/**
	 * Counts the distinct rows added by the last updateNotification, for the NoLen label.
	 */
	private int counter;

	/**
	 * @param context
	 * @param infl
	 */
	public NotificationView(Context context, final LayoutInflater infl) {

		super(context);
		this.setOrientation(LinearLayout.VERTICAL);

		// Runs only while SAVESETTINGS is still true, and it defaults to true when absent. It
		// writes the default sound, vibration, 7-day history and font size, clears the flag so the
		// block runs once, posts the default category flags to CallSettings and prunes history.
		// Any exception is logged and construction goes on.
		try {
			if (ObjectHolder.sharedPref.getValue(GlobalClass.SAVESETTINGS,
					true)) {
				GlobalClass.saveSettings = false;

				SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
				editor.putInt(GlobalClass.SOUNDS, 1);
				editor.putInt(GlobalClass.VIBRATION, 1);
				editor.putInt(GlobalClass.DeleteHistory, 7);

				editor.putFloat(GlobalClass.FontSize,
						GlobalClass.getFontSize(getContext()));
				editor.putBoolean(GlobalClass.SAVESETTINGS, false);
				editor.apply();

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);

				nameValuePairs.add(new BasicNameValuePair("clientcode",
						GlobalClass.getCLIENT_CODE()));
				nameValuePairs.add(new BasicNameValuePair("intraday", String
						.valueOf(0)));
				nameValuePairs.add(new BasicNameValuePair("shortterm", String
						.valueOf(1)));
				nameValuePairs.add(new BasicNameValuePair("longterm", String
						.valueOf(0)));
				nameValuePairs.add(new BasicNameValuePair("fno",
						String.valueOf(0)));
				nameValuePairs.add(new BasicNameValuePair("comCur", String
						.valueOf(0)));
				nameValuePairs.add(new BasicNameValuePair("realTimeTrade",
						String.valueOf(1)));

				ReadTaskPostNoDialog CallSettings_ReadTask = new ReadTaskPostNoDialog(
						null, nameValuePairs);
				CallSettings_ReadTask.execute(GlobalClass.CallSettings);

				RealM_DBOperations.deleteHistory();
				// Recounts after pruning so the tab labels show the remaining rows.
				GlobalClass.eventCount = GlobalClass.getEventCount();
				GlobalClass.tradeCount = GlobalClass.getTradeConfCount();
			}

		} catch (Exception e) {
			WebLog.log("CallSettings_ReadTask", e);
		}

		// Changes the default time zone of the whole process to ID "IST", which affects all later
		// Calendar and date formatting, including deleteHistory; failures are ignored.
		try {
			con = context;
			TimeZone tz = TimeZone.getTimeZone("IST");
			TimeZone.setDefault(tz);
		} catch (Exception e) {

		}

		// Both handlers bind to the constructing thread's Looper, so the view must be built on a
		// Looper thread such as the UI thread; other code reaches this view through
		// GlobalClass.uiHander.
		GlobalClass.uiHander = new uiHandler();

		GlobalClass.inNotification = true;
		// A message to this handler rebinds GlobalClass.uiHander to a new uiHandler owned by this
		// view.
		GlobalClass.initUiHander = new initUiHander();

		LayoutInflater mInflater = LayoutInflater.from(this.getContext());
		View childLayout = mInflater.inflate(R.layout.dummytabs, null);
		this.addView(childLayout);
		NotificationList = (LinearLayout) this
				.findViewById(R.id.NotificationList);

		findViewById(R.id.Event).setOnClickListener(this);
		findViewById(R.id.TradeConf).setOnClickListener(this);

		savedButton = findViewById(R.id.Event);

		event = this.findViewById(R.id.Event);
		tradeConf = this.findViewById(R.id.TradeConf);

		// Opens the tab that matches the last notification type; performClick goes through
		// onClick, which loads the rows. For any other type, no rows load until a tab is tapped.
		if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
			((Button) this.findViewById(R.id.Event)).performClick();
		} else if (SFNotificationService.type == Variables.TRADE_NOTIFICATIONS) {
			((Button) this.findViewById(R.id.TradeConf)).performClick();
		}

        // For broadcast notifications the drawer switches to market watch instead.
        if (SFNotificationService.type == Variables.BROADCAST_NOTIFICATIONS) {
            NavigationDrawerFragment.mCallbacks.onNavigationDrawerItemSelected(PositionContraints.MARKET_WATCH);
        }

	}

	/**
	 * Deletes rows whose mtime is older than the configured number of days, but keeps type 2 rows.
	 * A value outside 0..91 falls back to 7. Example: 7 days at 10 Mar 12:00 gives a cutoff of 3
	 * Mar 12:00 in epoch milliseconds, and older rows of any other type are deleted.
	 */
	public static void deleteHistory() {

		int days = ObjectHolder.sharedPref.getValue(GlobalClass.DeleteHistory,
				7);
		if (days < 0 || days > 91) {
			days = 7;
		}
		Calendar now = Calendar.getInstance();

		now.add(Calendar.DAY_OF_YEAR, -days);
		long finalTime = now.getTimeInMillis();

		DBHelper.myDataBase.execSQL("delete from notificationDB where mtime <"
				+ finalTime + " and type!=2;");

	}

	/**
	 * Resets the unread counter stored under the key type + "cnt" (for example "2cnt" for type 2)
	 * and hides the select-all icon, then rebuilds the list from the database.
	 */
	public void updateNotification(int type) {

		ObjectHolder.sharedPref.storeData(type + "cnt", 0);
		GlobalClass.select = true;

		if (MainActivity.selectAll != null) {
			MainActivity.selectAll.setIcon(R.drawable.unchecked);
			MainActivity.selectAll.setVisible(false);
		}
		if (NotificationList == null) {
			return;
		}
		// When the database is closed, a toast is shown and the existing rows stay on screen.
		if (DBHelper.myDataBase.isOpen()) {
			GlobalClass.updateTimeInDatabase();
			NotificationList.removeAllViews();
			Cursor c = getAllNotification(type);
			counter = 0;
			// The query is distinct over all four columns, so one id can still come back twice;
			// this list keeps only the first row, the newest because of the mtime DESC order.
			ArrayList<Integer> msgIdlist = new ArrayList<>();

            if (c != null) {
                while (c.moveToNext()) {
                    // Column indexes follow the select order: 0 message, 1 mtime, 2 tag, 3 id.
                    int msgId = c.getInt(3);
                    if (!msgIdlist.contains(msgId)) {

                        counter++;
                        View v = LayoutInflater.from(con).inflate(
                                R.layout.notificationlayout, null);
                        ((TextView) v.findViewById(R.id.message)).setText(c
                                .getString(0));

                        // A tag that cannot be read stays 0, which shows the general icon.
                        int tag = 0;
                        try {
                            tag = c.getInt(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            WebLog.log(e);
                        }
                        setTagIcon(v, tag);

                        ((TextView) v.findViewById(R.id.time)).setText(GlobalClass
                                .getDateTime1970(c.getLong(1)));
                        // The message id as the view tag lets delete find the row with
                        // findViewWithTag and lets selection read the id back.
                        v.setTag(msgId);

                        System.err.println("Message in DB : " + c.getString(0)
                                + "" + " Time : " + c.getLong(1));

                        selectedMsg = new ArrayList<>();
                        v.setOnClickListener(rowClickListener);
                        v.setOnLongClickListener(rowLongClickListener);

                        NotificationList.addView(v);
                        msgIdlist.add(msgId);

                        MainActivity.overrideFonts(v);

                    }

                }
                // With no cursor the counter stays 0; with three distinct ids the label reads "No
                // Of Notification 3".
                c.close();
            }

            ((TextView) findViewById(R.id.NoLen)).setText("No Of Notification "
                    + counter);
        } else {
            Toast.makeText(getContext(), "Cannot Connect to DB", Toast.LENGTH_SHORT).show();
        }

	}

	/**
	 * Displays the given messages in the list.
	 *
	 * @param selected
	 */
	void displayAllMsgs(ArrayList selected) {

		// Each element must be a list of message, time text, an Integer drawable resource id and
		// the message id, at indexes 0 to 3. Unlike updateNotification, this method does not
		// remove duplicates or apply fonts.
		NotificationList.removeAllViews();

		for (int i = 0; i < selected.size(); i++) {

			ArrayList obj = new ArrayList<>();
			obj = (ArrayList) selected.get(i);

			View v = LayoutInflater.from(con).inflate(
					R.layout.notificationlayout, null);
			v.setTag(obj.get(3));
			((TextView) v.findViewById(R.id.message)).setText(obj.get(0)
					.toString());
			((TextView) v.findViewById(R.id.time)).setText(obj.get(1)
					.toString());
			((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(
					((Integer) obj.get(2)).intValue(), 0, 0, 0);

			selectedMsg = new ArrayList<>();
			v.setOnClickListener(rowClickListener);
			v.setOnLongClickListener(rowLongClickListener);
			NotificationList.addView(v);
		}

	}

    /**
     * Tags 1 to 5 get their category icon, and any other value, including 0 and negatives, gets
     * general_new_2; getDrawable uses the same mapping.
     */
    private void setTagIcon(View v, int tag) {
        switch (tag) {
            case 1:
                ((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.i_icon, 0, 0, 0);
                break;
            case 2:
                ((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.st_icon, 0, 0, 0);
                break;
            case 3:
                ((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.lt_icon, 0, 0, 0);
                break;
            case 4:
                ((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.f_icon, 0, 0, 0);
                break;
            case 5:
                ((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.c_icon, 0, 0, 0);
                break;
            default:
                ((TextView) v.findViewById(R.id.message)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.general_new_2, 0, 0, 0);
                break;
        }
    }

	/**
	 * Toggles one row: an id already in selectedMsg is unchecked and removed, otherwise it is
	 * checked and added. Exceptions are printed and the tap is ignored.
	 */
	private void selectMultipleViews(int msgID, View v) {

		try {
			if (selectedMsg.size() > 0) {
				for (int i = 0; i < selectedMsg.size(); i++) {
					// The Integer is unboxed, so the ids are compared by value.
					if (msgID == selectedMsg.get(i)) {
						deleteView = true;
						break;
					}
				}
				if (deleteView) {
					((CheckBox) v.findViewById(R.id.viewCheckbox))
							.setChecked(false);
					// Passes an Integer so the list removes by value; an int argument would remove
					// by position.
					selectedMsg.remove(Integer.valueOf(msgID));
					deleteView = false;
				} else {
					((CheckBox) v.findViewById(R.id.viewCheckbox))
							.setChecked(true);
					selectedMsg.add(msgID);
				}
			} else {
				((CheckBox) v.findViewById(R.id.viewCheckbox)).setChecked(true);
				selectedMsg.add(msgID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Animates the tagged row out, deletes its database row and recounts both tabs. The view
	 * itself stays in place until the caller rebuilds the tab.
	 */
	private void delete(int id) {
		try {
			View v = NotificationView.this
					.findViewWithTag(id);
			GlobalClass.PlayAnim(v, con,R.anim.slide_left_out, 0);

			DBHelper.myDataBase.execSQL("delete from notificationDB where id=" + id);

			GlobalClass.eventCount = GlobalClass.getEventCount();
			GlobalClass.tradeCount = GlobalClass.getTradeConfCount();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteMultipleMsg() {
		// Does nothing when the selection is empty. Otherwise it hides the menu items and clicks
		// the current tab; that rebuild empties selectedMsg and clears multipleDelete. con must be
		// an Activity.
		if (selectedMsg.size() > 0) {
			for (int i = 0; i < selectedMsg.size(); i++) {
				delete(selectedMsg.get(i));
			}

			MainActivity.deleteOption.setVisible(false);
			MainActivity.selectAll.setVisible(false);
			if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
				GlobalClass.messageEventList.clear();
				((Activity) con).findViewById(R.id.Event).performClick();
			} else {
				GlobalClass.messageTradeList.clear();
				((Activity) con).findViewById(R.id.TradeConf).performClick();
			}
		}
	}

	/**
	 * Replaces the selection with every row's id, in display order, and checks each box.
	 */
	public static void selectAllMsg() {
		selectedMsg = new ArrayList<>();
		for (int i = 0; i < NotificationList.getChildCount(); i++) {
			View v = NotificationList.getChildAt(i);
			((CheckBox) v.findViewById(R.id.viewCheckbox)).setChecked(true);
			selectedMsg.add((Integer) v.getTag());
		}
	}

	public static void unSelectAllMsg() {

		if (selectedMsg != null)
			selectedMsg.clear();
		for (int i = 0; i < NotificationList.getChildCount(); i++) {
			View v = NotificationList.getChildAt(i);
			((CheckBox) v.findViewById(R.id.viewCheckbox)).setChecked(false);

		}
	}

	/**
	 * First runs a probe query on the tag column. If the probe throws, the column is added with
	 * default 0, and if that also fails null is returned, which leaves an empty list with count 0.
	 * An exception in the main query also returns null.
	 */
	private Cursor getAllNotification(int type) {
		Cursor c = null;
		try {
			String query = "select tag from notificationDB;";
			@SuppressWarnings("deprecation")
			Cursor cu = DBHelper.myDataBase.rawQuery(query, null);
		} catch (Exception e) {
			// Older databases lack the tag column
			String query = "ALTER TABLE notificationDB ADD COLUMN tag int NOT NULL DEFAULT 0;";

			try {
				DBHelper.myDataBase.execSQL(query);
			} catch (Exception e2) {
				return null;
			}

		}
		try {
			// Reads rows of the given type, newest first, with the type put directly into the SQL
			// text.
			String query = "select distinct message,mtime,tag,id from notificationDB where type="
					+ type + " ORDER BY mtime  DESC ;";
			@SuppressWarnings("deprecation")
			Cursor cs = DBHelper.myDataBase.rawQuery(query, null);
			c = cs;

		} catch (Exception e) {
		}
		return c;
	}

	// Vibrates and refreshes the current tab
	class uiHandler extends Handler {

		/**
		 * Reacts to any message: it posts a small notification, then clicks the current tab to
		 * reload it.
		 */
		@Override
		public void handleMessage(Message msg) {

			NotificationManager nm = (NotificationManager) MainActivity.mainContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			@SuppressWarnings("deprecation")
			Notification notification = new NotificationCompat.Builder(MainActivity.mainContext,
					SFNotificationService.CHANNEL_THREE_ID).setSmallIcon(R.drawable.general_new_1).build();

			// The values are milliseconds alternating wait and vibrate: wait 100, vibrate 200,
			// wait 100, vibrate 500. On channel-based Android versions the channel's settings
			// decide vibration.
			notification.vibrate = new long[] { 100, 200, 100, 500 };

			// The fixed id 0 makes each alert replace the previous one instead of stacking.
			final int UNIQUE_ID = 0;

			nm.notify(UNIQUE_ID, notification);
			if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
				((Button) findViewById(R.id.Event)).performClick();
			} else {
				((Button) findViewById(R.id.TradeConf)).performClick();

			}

		}
	};

	class initUiHander extends Handler {

		@Override
		public void handleMessage(Message msg) {

			GlobalClass.uiHander = new uiHandler();

		}
	};

	

	OnClickListener rowClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// In normal mode it opens NotificationDetails with the text already shown in the row,
			// so Time carries the formatted date, not the raw mtime.
			if (!multipleDelete) {
				Intent in = new Intent(getContext(), NotificationDetails.class);

				in.putExtra("Message",
						((TextView) v.findViewById(R.id.message)).getText()
								.toString());

				in.putExtra("Time",
						((TextView) v.findViewById(R.id.time)).getText()
								.toString());

				getContext().startActivity(in);
			} else {
				// The tag holds the Integer id; toString and parseInt read it back.
				int msgID = Integer.parseInt(v.getTag().toString());
				selectMultipleViews(msgID, v);
			}
		}
	};
	OnLongClickListener rowLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (!multipleDelete) {
				PopupMenu popup = new PopupMenu(getContext(), v);
				MenuInflater inflate = popup.getMenuInflater();
				inflate.inflate(R.menu.popup_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(NotificationView.this);
				// The row is remembered because the popup callbacks run later and only receive the
				// menu item.
				notificationpopupview = v;

				// On API 16 and above, the row is highlighted while the popup is open and the
				// background is cleared on dismiss.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

						@Override
						public void onDismiss(PopupMenu menu) {
							notificationpopupview
									.setBackgroundResource(0);
						}
					});

					notificationpopupview
							.setBackgroundResource(R.drawable.text_view_round_white);
				}

				popup.show();
				// The id is recorded before any menu item can be chosen, so the delete action
				// reads this row's id.
				id = Integer.parseInt(v.getTag().toString());
			}

			// Outside multi-delete mode the long press is consumed, so releasing it does not
			// also click the row.
			return !multipleDelete;
		}
	};

	/**
	 * Maps tags to icons the same way as setTagIcon, with 0 and unknown tags giving general_new_2.
	 */
	private int getDrawable(int tag) {
		switch (tag) {
		case 0:
			return R.drawable.general_new_2;
		case 1:
			return R.drawable.i_icon;
		case 2:

			return R.drawable.st_icon;

		case 3:
			return R.drawable.lt_icon;

		case 4:
			return R.drawable.f_icon;

		case 5:
			return R.drawable.c_icon;

		}
		return R.drawable.general_new_2;
	}

	/**
	 * OnClickListener
	 */
	@Override
	public void onClick(View v) {

		try {
			// Any clicked view other than Event takes the trade branch, not only TradeConf. The
			// chosen tab gets tab_blue with white text and the other tab gets tab_white with dark
			// text.
			if (v.getId() == R.id.Event) {
				findViewById(R.id.TradeConf).setBackgroundResource(
						R.drawable.tab_white);
				((Button) this.findViewById(R.id.TradeConf))
						.setTextColor(getResources().getColor(
								R.color.blue_dark_text));
				findViewById(R.id.Event).setBackgroundResource(R.drawable.tab_blue);
				((Button) this.findViewById(R.id.Event))
						.setTextColor(getResources().getColor(
								R.color.white_text));

				SFNotificationService.type = Variables.RESEARCH_NOTIFICATIONS;
				updateNotification(Variables.RESEARCH_NOTIFICATIONS);

            } else {
                findViewById(R.id.TradeConf).setBackgroundResource(
                        R.drawable.tab_blue);
                ((Button) this.findViewById(R.id.TradeConf))
                        .setTextColor(getResources().getColor(R.color.white_text));
                findViewById(R.id.Event).setBackgroundResource(
                        R.drawable.tab_white);
                ((Button) this.findViewById(R.id.Event))
                        .setTextColor(getResources().getColor(
                                R.color.blue_dark_text));
                SFNotificationService.type = Variables.TRADE_NOTIFICATIONS;
                updateNotification(Variables.TRADE_NOTIFICATIONS);
            }

            // Rebuilding re-inflates every row with its checkbox in the layout default state, and
            // clearing the flag restores normal taps.
            multipleDelete = false;

            try {
                GlobalClass.eventCount = GlobalClass.getEventCount();
                GlobalClass.tradeCount = GlobalClass.getTradeConfCount();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, eventCount 12 gives the label "Research calls (12)", with the count in
            // small text. Only Resources.NotFoundException is caught.
            int eventCount = GlobalClass.eventCount;

            ((Button) this.findViewById(R.id.Event)).setText(Html.fromHtml("Research calls <small>(" + eventCount + ")</small>"));
            int tradeCount = GlobalClass.tradeCount;

            ((Button) this.findViewById(R.id.TradeConf)).setText(Html.fromHtml("Trade Conf" + " <small>(" + tradeCount
                    + ")</small>"));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Counts type 1 rows, returning 0 if the query fails or returns no row.
	 */
	private int getEventCount() {
		int count = 0;
		try {

			Cursor c = DBHelper.myDataBase.rawQuery(
					"select count(*) from notificationDB where type=1;", null);
			if (c.moveToNext()) {
				count = c.getInt(0);

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Counts type 2 rows, returning 0 if the query fails or returns no row.
	 */
	public int getTradeConfCount() {
		int count = 0;
		try {
			Cursor c = DBHelper.myDataBase.rawQuery(
					"select count(*) from notificationDB where type=2;", null);
			if (c.moveToNext()) {
				count = c.getInt(0);

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.delete:
			// Paints the row, its text and its line red as a cue during the 500 ms delay before
			// removal.
			notificationpopupview.setBackgroundColor(Color.RED);
			((TextView) notificationpopupview.findViewById(R.id.message))
					.setTextColor(Color.RED);
			((TextView) notificationpopupview.findViewById(R.id.time))
					.setTextColor(Color.RED);
			((TextView) notificationpopupview.findViewById(R.id.line))
					.setBackgroundColor(Color.RED);

			// The runnable runs on the UI thread 500 ms later, deletes, then re-clicks the
			// current tab to rebuild.
			notificationpopupview.postDelayed(new Runnable() {

				@Override
				public void run() {
					delete(id);
					if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
						GlobalClass.messageEventList.clear();
						((Button) findViewById(R.id.Event)).performClick();
					} else {
						GlobalClass.messageTradeList.clear();
						((Button) findViewById(R.id.TradeConf)).performClick();
					}
				}
			}, 500);
			break;
		// Copies only the message text of the long-pressed row to the clipboard.
		case R.id.copy:
			ClipData clip = ClipData.newPlainText(
					"text",
					((TextView) notificationpopupview
							.findViewById(R.id.message)).getText().toString());
			GlobalClass.myClipboard.setPrimaryClip(clip);
			Toast.makeText(getContext(), "Text Copied", Toast.LENGTH_SHORT)
					.show();
			break;

		// Shows a checkbox on every current row and the delete and select-all menu items; new rows
		// built later start without this state.
		case R.id.mul_delete:
			multipleDelete = true;
			for (int i = 0; i < NotificationList.getChildCount(); i++) {
				View v = NotificationList.getChildAt(i);
				v.findViewById(R.id.viewCheckbox).setVisibility(View.VISIBLE);
				// Checkboxes are not clickable, so a row tap reaches rowClickListener, which toggles the
				// selection.
				v.findViewById(R.id.viewCheckbox).setClickable(false);
			}
			MainActivity.deleteOption.setVisible(true);
			MainActivity.selectAll.setVisible(true);
			break;

		// After 500 ms, deletes every row of the current type and rebuilds; unlike single delete,
		// the row is not highlighted first.
		case R.id.delete_all:
			notificationpopupview.postDelayed(new Runnable() {

				@Override
				public void run() {
					deleteAll(SFNotificationService.type);
					if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
						GlobalClass.messageEventList.clear();
						((Button) findViewById(R.id.Event)).performClick();
					} else {
						GlobalClass.messageTradeList.clear();
						((Button) findViewById(R.id.TradeConf)).performClick();
					}
				}
			}, 500);

			break;
		}
		// Every path returns false, reporting the click as not consumed.
		return false;
	}

	/**
	 * Removes all rows of the given type, including type 2, which deleteHistory keeps, then
	 * recounts both tabs.
	 */
	private void deleteAll(int type) {
		try {

			DBHelper.myDataBase.execSQL("delete from notificationDB where type=" + type);
			GlobalClass.eventCount = GlobalClass.getEventCount();
			GlobalClass.tradeCount = GlobalClass.getTradeConfCount();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clicks the Event button saved by the last constructor call; does nothing before any view
	 * exists.
	 */
	public static void doClick() {
		if (savedButton != null) {
			savedButton.performClick();
		}

	}

	/**
	 * Leaves multi-delete mode, rebuilds the current tab so its checkboxes are reset, and hides
	 * the menu items. Exceptions, such as an unset tab button, are logged.
	 */
	public static void removeDelete() {
		try {
			multipleDelete = false;
			if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
				event.performClick();
			} else {
				tradeConf.performClick();
			}
			MainActivity.deleteOption.setVisible(false);
			MainActivity.selectAll.setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
			WebLog.log(e);
			
		}
	}
}
