/*
 * Spinner adapter over a list of strings. It inflates one layout for the closed spinner and
 * another for the open dropdown, and in both it puts the string at the given position into the
 * text1 view.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridafen.sf.R;

import java.util.List;

public class CustomAdapter_upi extends ArrayAdapter<String> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<String> items;

    /**
     * A resource id of 0 is passed to the superclass because both view kinds are built here. The
     * same list backs the superclass and the items field, so positions line up.
     */
    public CustomAdapter_upi(Context context, List items) {
        super(context, 0, items);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createDropdownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createDropdownView(int position, View convertView, ViewGroup parent) {
        // Inflate the custom layout
        View dropdownView = mInflater.inflate(R.layout.simple_spinner_dropdown_1, parent, false);
        TextView textView = dropdownView.findViewById(R.id.text1);
        textView.setText(items.get(position));
        return dropdownView;
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        View itemView = mInflater.inflate(R.layout.simple_spinner_item, parent, false);
        TextView textView = itemView.findViewById(R.id.text1);
        textView.setText(items.get(position));
        return itemView;
    }
}
