/*
 * Lists stored trade notification messages grouped under month titles, with each title mapped to
 * its DateWiseTradeRowData rows. Each row's more icon opens a popup whose items onMenuItemClick
 * handles: delete one message, copy its text, start multi-delete, or delete all. In multi-delete
 * mode, taps on a row's background reach onClick, which toggles the message id in the static
 * selectedMsg list until deleteMultipleMsg confirms and deletes those messages. Every delete goes
 * through RealM_DBOperations under the client code saved in shared preferences. refreshView then
 * reloads the titles and rows from DateWiseTradeDetails, clears the selection and notifies the
 * list.
 */
package com.bridafen.sf.Adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.DateWiseTradeRowData;
import com.bridafen.sf.JSONParser.DateWiseTradesData;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.fragments.tradedetails.DateWiseTradeDetails;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateWiseTradesExpandableListAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    private Context context;
    private ArrayList<String> expandableListTitle;
    private HashMap<String, ArrayList<DateWiseTradeRowData>> expandableListDetail;

    private View[] views;
    /**
     * Message id of the row whose popup opened most recently. The single-delete confirmation reads
     * it when Okay is pressed.
     */
    private int popupMsgId;
    /**
     * deletell is shown when multi-delete starts and hidden when a delete finishes or is
     * cancelled. This class only stores deletelayout.
     */
    public LinearLayout deletelayout, deletell;
    private boolean deleteView = false;
    /**
     * The row view taken from the more icon's grandparent when a popup opens. The copy item reads
     * its message text and the multi-delete item clicks it.
     */
    private View notificationpopupview;
    private boolean selectAllMsgs = false;
    private boolean unSelectAllMsgs = false;
    /**
     * True while a popup menu is open. onClick ignores row taps during that time.
     */
    private boolean isPopupOn = false;
    /**
     * Set when the multi-delete item is chosen and cleared after a confirmed delete. Row taps
     * select messages only while it is true.
     */
    public boolean isMultiDelete = false;
    /**
     * searchTag and searchText choose the query refreshView runs: a search for searchText when
     * true, the normal list otherwise.
     */
    public boolean searchTag;
    public String searchText;

    /**
     * Static, so all instances share one selection, and the constructor replaces it with an empty
     * list. It never holds an id twice, because selectMultipleViews removes an id that is already
     * present instead of adding it again.
     */
    private static ArrayList<Integer> selectedMsg;
    private static boolean multipleDelete;
    /**
     * Month titles are parsed with this pattern in the default locale. currentMonth and
     * currentYear are fixed when the adapter is created. getYear() gives the year minus 1900 here
     * and in isCurrentMonth, so the two compare directly.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
    private int currentMonth = Calendar.getInstance().getTime().getMonth();
    private int currentYear = Calendar.getInstance().getTime().getYear();
    private DateWiseTradeDetails dateWiseTradeDetails;

    public DateWiseTradesExpandableListAdapter(Context context, ArrayList<String> expandableListTitle,
                                               HashMap<String, ArrayList<DateWiseTradeRowData>> expandableListDetail, LinearLayout deletel,
                                               boolean searchTag, String searchText, LinearLayout deletell) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.deletelayout = deletel;
        this.searchTag = searchTag;
        this.searchText = searchText;
        this.deletell = deletell;
        views = new View[expandableListTitle.size()];
        selectedMsg = new ArrayList<Integer>();
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final DateWiseTradeRowData dateWiseTradeRowData = (DateWiseTradeRowData) getChild(groupPosition, childPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so the listeners, tags
        // and backgrounds set below start from the layout's defaults each time.
        View convertView1 = layoutInflater.inflate(R.layout.notification_row_layout, null);

        TextView date = (TextView) convertView1.findViewById(R.id.date);
        TextView message = (TextView) convertView1.findViewById(R.id.message);
        TextView time = (TextView) convertView1.findViewById(R.id.time);
        TextView clientCode = (TextView) convertView1.findViewById(R.id.clientcode);
        LinearLayout listBackground = (LinearLayout) convertView1.findViewById(R.id.listbackground);
        ImageView more = (ImageView) convertView1.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before the popup shows, so a tap that reaches onClick in the meantime does
                // not toggle the selection.
                isPopupOn = true;
                PopupMenu popup = new PopupMenu(GlobalClass.mainContext, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu2, popup.getMenu());
                popup.setOnMenuItemClickListener(DateWiseTradesExpandableListAdapter.this);
                // The more icon's grandparent is kept as the popup's row, so copy and multi-delete
                // act on the row that holds the icon.
                notificationpopupview = (View) v.getParent().getParent();
                if (Build.VERSION.SDK_INT >= 16) {
                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            notificationpopupview.setBackgroundResource(0);
                        }
                    });
                }
                // This listener clears isPopupOn so that row taps select again in multi-delete
                // mode. It also resets the row background.
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        isPopupOn = false;
                        notificationpopupview.setBackgroundResource(0);
                    }
                });
                popup.show();
                // The icon's tag is the row data set further down in getChildView, so the id comes
                // from the tag rather than from childPosition.
                DateWiseTradeRowData dateWiseTradeRowData = (DateWiseTradeRowData) v.getTag();
                popupMsgId = dateWiseTradeRowData.getMsgId();
            }
        });
        String d = dateWiseTradeRowData.getDay() + "";
        date.setText(d);
        message.setText(dateWiseTradeRowData.getMsg().trim());
        String ccode = "";
        // Every key of Variables.clientCodeANDNameHM found anywhere in the message overwrites
        // ccode. When several keys match, the last one in the map's iteration order is shown, and
        // with no match the field stays empty.
        for (String clientcode : Variables.clientCodeANDNameHM.keySet()) {
            if (dateWiseTradeRowData.getMsg().contains(clientcode))
                ccode = clientcode;
        }
        clientCode.setText(ccode);
        time.setText(DateUtil.getTimeText(dateWiseTradeRowData.getDateTime()).trim());
        // The same row data is tagged on the icon, the background and the row, because the click
        // listeners receive only the view and read the message back from its tag.
        more.setTag(dateWiseTradeRowData);
        listBackground.setTag(dateWiseTradeRowData);
        // The checked flag lives on the row data, so a selected row still shows its blue border
        // after the list rebuilds it.
        if (dateWiseTradeRowData.isChecked()) {
            listBackground.setBackgroundResource(R.drawable.rectangle_blue_boarder);
        } else {
            convertView1.setBackgroundColor(Color.TRANSPARENT);
        }
        convertView1.setTag(dateWiseTradeRowData);
        // Taps on the background go to this adapter's onClick, and long presses on the row go to
        // onLongClick.
        listBackground.setOnClickListener(this);
        convertView1.setOnLongClickListener(this);
        ObjectHolder.overrideFonts.overrideFonts(convertView1);
        ObjectHolder.overrideFonts.applyFontSize(message);
        return convertView1;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        // parent is cast to ExpandableListView, so this adapter must be attached to one.
        final ExpandableListView expandableListView = (ExpandableListView) parent;
        final View groupView;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
            // Only a newly inflated group view sets its starting state: the current month expands
            // and every other month collapses. A recycled view keeps the tag it already carries.
            if (isCurrentMonth(listTitle)) {
                expandableListView.expandGroup(groupPosition);
                ((ImageView) convertView.findViewById(R.id.upDownImg)).setImageResource(R.drawable.blue_down_arrow);
                convertView.setTag("T");
            } else {
                expandableListView.collapseGroup(groupPosition);
                ((ImageView) convertView.findViewById(R.id.upDownImg)).setImageResource(R.drawable.blue_down_arrow);
                convertView.setTag("F");
            }
        }
        TextView scripName = (TextView) convertView.findViewById(R.id.groupName);
        scripName.setText(listTitle);
        groupView = convertView;
        // Group backgrounds alternate by position: even groups are grayish and odd groups light
        // blue.
        if (groupPosition % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.grayish));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.colorLightBlue));
        }

        View root = convertView.findViewById(R.id.root);

        // Tag "T"/"F" tracks whether the group is currently expanded
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is flipped before the list is told, so the next tap takes the other
                // branch. For example, a current-month group starts as "T", so the first tap
                // collapses it and the second expands it again.
                if (groupView.getTag().equals("T")) {
                    groupView.setTag("F");
                    expandableListView.collapseGroup(groupPosition);
                    ((ImageView) groupView.findViewById(R.id.upDownImg)).setImageResource(R.drawable.blue_down_arrow);
                } else {
                    groupView.setTag("T");
                    expandableListView.expandGroup(groupPosition);
                    ((ImageView) groupView.findViewById(R.id.upDownImg)).setImageResource(R.drawable.blue_down_arrow);
                }
            }
        });
        ObjectHolder.overrideFontsBold.overrideFonts(convertView);
        return convertView;
    }


    /**
     * Parses the title with sdf and compares its zero-based month and its getYear value with the
     * values fixed at construction. A title that does not match the pattern prints the stack trace
     * and returns false, so that group starts collapsed.
     */
    private boolean isCurrentMonth(String monthTitle) {
        Date date = null;
        try {
            date = sdf.parse(monthTitle);
            int month = date.getMonth();
            int year = date.getYear();
            System.out.println(currentMonth + "   " + currentYear);
            if (month == currentMonth && year == currentYear) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Returning false leaves the long press unconsumed, so the view's default long-press handling
     * still runs.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    private class Holder {
        View itemView;

        public Holder(View v) {
            this.itemView = v;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();
        // Single delete asks for confirmation first. Only Okay deletes popupMsgId, reloads the
        // list, hides deletell and leaves multi-delete mode.
        if (itemId == R.id.delete) {
            AlertDialog.Builder dialogbox = new AlertDialog.Builder(GlobalClass.mainContext);
            dialogbox.setTitle("Confirmation");
            dialogbox.setMessage("Are you sure you want to delete?");
            dialogbox.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the message stored in popupMsgId under the client code saved in shared
                    // preferences, which defaults to an empty string.
                    RealM_DBOperations.delete(popupMsgId, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
                    refreshView();
                    deletell.setVisibility(View.GONE);
                    isMultiDelete = false;
                }
            });
            // Cancel hides deletell too but leaves isMultiDelete unchanged.
            dialogbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deletell.setVisibility(View.GONE);
                }
            });
            dialogbox.show();
        }
        if (itemId == R.id.copy) {
            // Copies the text shown in the row captured when the popup opened, so the clipboard
            // gets the trimmed message seen on screen.
            ClipData clip = ClipData.newPlainText("text", ((TextView) notificationpopupview.findViewById(R.id.message)).getText().toString());
            GlobalClass.myClipboard.setPrimaryClip(clip);
            GlobalClass.showMsg("Text Copied", GlobalClass.mainContext);
        }
        // Starting multi-delete shows deletell, clicks the captured row and calls
        // deleteMultipleMsg, which asks for confirmation only if ids are already selected.
        // isMultiDelete is set last, so later taps reach selectMultipleViews.
        if (itemId == R.id.mul_delete) {
            deletell.setVisibility(View.VISIBLE);
            multipleDelete = true;
            notificationpopupview.performClick();
            deleteMultipleMsg();
            isMultiDelete = true;
        }
        if (itemId == R.id.delete_all) {
            AlertDialog.Builder dialogbox = new AlertDialog.Builder(GlobalClass.mainContext);
            dialogbox.setTitle("Confirmation");
            dialogbox.setMessage("Are you sure you want to delete?");
            dialogbox.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Delete all passes the current Variables.TradeScreenType and the saved client
                    // code, then reloads the list.
                    RealM_DBOperations.deleteAll(Variables.TradeScreenType, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""), 0);
                    refreshView();
                }
            });
            dialogbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogbox.show();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Acts only in multi-delete mode and while no popup is open. The tag read here is the row
        // data that getChildView placed on the background view.
        if (isMultiDelete) {
            try {
                DateWiseTradeRowData dateWiseTradeRowData = (DateWiseTradeRowData) v.getTag();
                int id1 = dateWiseTradeRowData.getMsgId();
                if (!isPopupOn) {
                    selectMultipleViews(id1, v, dateWiseTradeRowData);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void selectMultipleViews(int msgId, View v, DateWiseTradeRowData dateWiseTradeRowData) {
        try {
            // Toggles membership: an id already in selectedMsg is unchecked and removed, and any
            // other id is checked and added. For example, with [5, 9] selected, tapping message 9
            // leaves [5], and tapping message 7 then gives [5, 7].
            if (selectedMsg.size() > 0) {
                int listSize = selectedMsg.size();
                for (int i = 0; i < listSize; i++) {
                    if (msgId == selectedMsg.get(i)) {
                        deleteView = true;
                        break;
                    }
                }
                if (deleteView) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    dateWiseTradeRowData.setChecked(false);
                    // Integer.valueOf makes this the remove(Object) overload, which removes the id
                    // by value. Passing the int would remove by index instead.
                    selectedMsg.remove(Integer.valueOf(msgId));
                    // deleteView is a field, so it must be reset here or the next call would act
                    // on a stale match.
                    deleteView = false;
                } else {
                    v.setBackgroundResource(R.drawable.rectangle_blue_boarder);
                    dateWiseTradeRowData.setChecked(true);
                    selectedMsg.add(msgId);
                }
            } else {
                v.setBackgroundResource(R.drawable.rectangle_blue_boarder);
                dateWiseTradeRowData.setChecked(true);
                selectedMsg.add(msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeDelete() {
        try {
            multipleDelete = false;
            if (selectedMsg.size() > 0) {
                refreshView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WebLog.log(e);
        }
    }

    /**
     * Does nothing when no message is selected. Okay deletes every selected id, hides deletell,
     * leaves multi-delete mode and reloads. Cancel hides deletell and clears the selection through
     * removeDelete but stays in multi-delete mode.
     */
    public void deleteMultipleMsg() {
        try {
            if (selectedMsg.size() > 0) {
                AlertDialog.Builder dialogbox = new AlertDialog.Builder(GlobalClass.mainContext);
                dialogbox.setTitle("Confirmation");
                dialogbox.setMessage("Are you sure you want to delete?");
                dialogbox.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int listSize = selectedMsg.size();
                        // listSize is read before the loop and selectedMsg does not change inside
                        // it, so each selected id is deleted once.
                        for (int i = 0; i < listSize; i++) {
                            RealM_DBOperations.delete(selectedMsg.get(i), ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
                        }
                        deletell.setVisibility(View.GONE);
                        isMultiDelete = false;
                        // selectedMsg is still non-empty here, so removeDelete reloads first and
                        // that reload clears it. refreshView then reloads once more.
                        removeDelete();
                        refreshView();

                    }
                });
                dialogbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deletell.setVisibility(View.GONE);
                        removeDelete();

                    }
                });
                dialogbox.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads from the database in search or normal mode according to searchTag, replaces both the
     * titles and the per-month map, empties selectedMsg and notifies the list. Any exception goes
     * to GlobalClass.onError.
     */
    public void refreshView() {
        try {
            DateWiseTradesData dateWiseTradesData;
            if (searchTag) {
                dateWiseTradesData = DateWiseTradeDetails.getTradesDataFromDB("search", searchText);
            } else {
                dateWiseTradesData = DateWiseTradeDetails.getTradesDataFromDB("normal", "");
            }
            expandableListTitle = dateWiseTradesData.getDistinctMonths();
            expandableListDetail = dateWiseTradesData.getMsgDetails(expandableListTitle);
            selectedMsg.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }
}
