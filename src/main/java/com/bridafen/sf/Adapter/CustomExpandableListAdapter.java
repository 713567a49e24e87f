/*
 * Backs an expandable list whose groups are title strings and whose children are
 * ScripWiseTradeRowDataFromJson trade rows, looked up in the map by each title. getGroupView and
 * getChildView inflate rows, alternate their colours by group position, and fill the buy, sell and
 * net figures through Formatter.formatter. Each group's arrow ImageView is kept in the views array
 * by position, so onGroupExpanded and onGroupCollapsed can switch it between the up and down
 * icons. Every title must have an entry in the map, because getChild and getChildrenCount call
 * methods on the list they look up.
 */
package com.bridafen.sf.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridafen.sf.JSONParser.ScripWiseTradeRowDataFromJson;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> expandableListTitle;
    private HashMap<String, ArrayList<ScripWiseTradeRowDataFromJson>> expandableListDetail;
    private View []views;

    public CustomExpandableListAdapter(Context context, ArrayList<String> expandableListTitle,
                                       HashMap<String, ArrayList<ScripWiseTradeRowDataFromJson>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        // Holds one slot per group, sized to the title count given here. getGroupView fills slot
        // listPosition each time it binds a group.
        views=new View[expandableListTitle.size()];
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Resolves the group title first and then indexes that title's list, so listPosition and
        // expandedListPosition must both be in range.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ScripWiseTradeRowDataFromJson scripWiseTradeRowDataFromJson = (ScripWiseTradeRowDataFromJson) getChild(groupPosition, childPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is ignored and a new row is inflated on every call, so no visibility or
        // colour set below carries over from an earlier row.
        View convertView1= null;
        // Even group positions use the blue child layout and odd ones the navy blue one. For
        // example, the children of group 2 are blue and those of group 3 are navy blue.
        if(groupPosition%2==0){
            convertView1=layoutInflater.inflate(R.layout.scrip_wise_child_blue,null);
        }else{
            convertView1=layoutInflater.inflate(R.layout.scrip_wise_child_navyblue,null);
        }
        // The green separator is hidden only under the last child of each group.
        if(isLastChild){
            convertView1.findViewById(R.id.greenSep).setVisibility(View.GONE);
        }else {
            convertView1.findViewById(R.id.greenSep).setVisibility(View.VISIBLE);
        }

        TextView date=(TextView)convertView1.findViewById(R.id.date);
        TextView buyRate=(TextView)convertView1.findViewById(R.id.buyRate);
        TextView buyQty=(TextView)convertView1.findViewById(R.id.buyQty);
        TextView buyValue=(TextView)convertView1.findViewById(R.id.buyValue);
        View sellRow=convertView1.findViewById(R.id.sellRow);
        TextView sellRate=(TextView)convertView1.findViewById(R.id.sellRate);
        TextView sellQty=(TextView)convertView1.findViewById(R.id.sellQty);
        TextView sellValue=(TextView)convertView1.findViewById(R.id.sellValue);
        TextView netRate=(TextView)convertView1.findViewById(R.id.netRate);
        TextView netQty=(TextView)convertView1.findViewById(R.id.netQty);
        TextView netValue=(TextView)convertView1.findViewById(R.id.netValue);

        date.setText(scripWiseTradeRowDataFromJson.getTradedate());
        buyQty.setText(""+scripWiseTradeRowDataFromJson.getBuyqty());
        buyRate.setText(Formatter.formatter.format(scripWiseTradeRowDataFromJson.getBuyrate()));
        buyValue.setText(Formatter.formatter.format(scripWiseTradeRowDataFromJson.getBuyvalue()));

        // A row with zero sell quantity hides the whole sell row, though the sell fields below are
        // still filled.
        if(scripWiseTradeRowDataFromJson.getSellqty()==0){
            sellRow.setVisibility(View.GONE);
        }

        sellQty.setText(""+scripWiseTradeRowDataFromJson.getSellqty());
        sellRate.setText(Formatter.formatter.format(scripWiseTradeRowDataFromJson.getSellrate()));
        sellValue.setText(Formatter.formatter.format(scripWiseTradeRowDataFromJson.getSellvalue()));

        // A zero net quantity or zero net rate shows as blank text, while a zero net value is
        // still formatted.
        netQty.setText(scripWiseTradeRowDataFromJson.getNetqty()==0?"":""+scripWiseTradeRowDataFromJson.getNetqty());
        netRate.setText(scripWiseTradeRowDataFromJson.getNetrate()==0?"":Formatter.formatter.format(scripWiseTradeRowDataFromJson.getNetrate()));
        netValue.setText(Formatter.formatter.format(scripWiseTradeRowDataFromJson.getNetvalue()));
        // Only a strictly positive net value is green. Zero and negative values are red, so a net
        // value of 0 shows in red.
        if(scripWiseTradeRowDataFromJson.getNetvalue()>0){
            netValue.setTextColor(context.getResources().getColor(R.color.high_green));
        }else{
            netValue.setTextColor(context.getResources().getColor(R.color.low_red));
        }
        ObjectHolder.overrideFonts.overrideFonts(convertView1);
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
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }

        TextView scripName = (TextView) convertView.findViewById(R.id.groupName);
        scripName.setText(listTitle);
        // Group backgrounds alternate the opposite way from the child layouts: even positions are
        // navy blue and odd ones blue.
        if(listPosition%2==0){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.background_navyblue));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.blue));
        }
        // The arrow is stored by position and set from isExpanded here, so a rebound view matches
        // its group's state even when the recycled view last showed another group.
        views[listPosition]=convertView.findViewById(R.id.upDownImg);
        ((ImageView)views[listPosition]).setImageResource(isExpanded ? R.drawable.upward_icon : R.drawable.downward_icon);
        ObjectHolder.overrideFontsBold.overrideFonts(convertView);
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Relies on getGroupView having already stored this group's arrow in views, because the
        // slot stays null until then.
        super.onGroupExpanded(groupPosition);
        ((ImageView)views[groupPosition]).setImageResource(R.drawable.upward_icon);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Mirrors onGroupExpanded and switches the stored arrow back to the down icon.
        super.onGroupCollapsed(groupPosition);
        ((ImageView)views[groupPosition]).setImageResource(R.drawable.downward_icon);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
