/*
 * Builds a white, vertical credits panel from the credits layout and turns its social icons into
 * links. Every ImageView that is a direct child of the sociallinks container gets this view as its
 * click listener, and a click opens that icon's content description as a URI with ACTION_VIEW, so
 * each icon's link text lives in its content description.
 */
package com.bridafen.sf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class credits extends LinearLayout implements View.OnClickListener {


    public credits(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        addView(LayoutInflater.from(getContext()).inflate(R.layout.credits, null));

        LinearLayout litSocial = this.findViewById(R.id.sociallinks);
        // Only direct children are checked; images nested deeper inside sociallinks are not wired.
        for (int i = 0; i < litSocial.getChildCount(); i++) {
            View child = litSocial.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView vChildView = (ImageView) litSocial.getChildAt(i);
                vChildView.setOnClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v instanceof ImageView) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContentDescription().toString()));
            getContext().startActivity(intent);
        }
    }
}
