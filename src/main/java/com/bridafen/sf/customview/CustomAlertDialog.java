/*
 * Dialog whose content comes from a custom layout. Callers set the header, body, icon and click
 * handlers through setters, then call showDialog, which inflates the layout, binds those values
 * and shows the dialog. The setters must run before showDialog because the values are only read
 * there.
 */
package com.bridafen.sf.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridafen.sf.R;

public class CustomAlertDialog extends AlertDialog {
    private View.OnClickListener positiveBtnClick;
    private View.OnClickListener negativeBtnClick;
    /**
     * Header and body default to empty strings, so an unset value produces blank text rather than
     * a null.
     */
    private String header = "";
    private String body = "";
    /**
     * An icon of 0 means no icon; showDialog hides the image view in that case.
     */
    private int icon;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    protected CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPositiveBtn(View.OnClickListener positiveBtnClick) {
        this.positiveBtnClick = positiveBtnClick;
    }

    public void setNegativeBtn(View.OnClickListener negativeBtnClick) {
        this.negativeBtnClick = negativeBtnClick;
    }

    public void setCenterIcon(int icon) {
        this.icon = icon;
    }

    /**
     * A button whose label is null or empty is left as the layout defines it. A visible negative
     * button with no handler set simply dismisses the dialog.
     */
    public void showDialog(String postvBtnTxt, String negativeBtnTxt) {
        final View dview = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        setView(dview);
        TextView titleTv = dview.findViewById(R.id.titleTv);
        TextView msgTv = dview.findViewById(R.id.msgTv);
        TextView negetiveBtnTv = dview.findViewById(R.id.negetiveBtnTv);
        TextView postiveBtnTv = dview.findViewById(R.id.positiveBtnTv);
        ImageView icon_iv = dview.findViewById(R.id.icon);
        if (icon != 0) {
            icon_iv.setVisibility(View.VISIBLE);
            icon_iv.setImageResource(icon);
        } else {
            icon_iv.setVisibility(View.GONE);
        }
        titleTv.setText(header);
        msgTv.setText(body);
        // The positive handler is attached as given, so if setPositiveBtn was never called,
        // tapping the button does nothing.
        if (!TextUtils.isEmpty(postvBtnTxt)) {
            postiveBtnTv.setVisibility(View.VISIBLE);
            postiveBtnTv.setText(postvBtnTxt);
            postiveBtnTv.setOnClickListener(positiveBtnClick);
        }
        if (!TextUtils.isEmpty(negativeBtnTxt)) {
            negetiveBtnTv.setVisibility(View.VISIBLE);
            negetiveBtnTv.setText(negativeBtnTxt);
            if (negativeBtnClick == null) {
                negetiveBtnTv.setOnClickListener((l) -> {
                    dismiss();
                });
            } else {
                negetiveBtnTv.setOnClickListener(negativeBtnClick);
            }
        }
        // The window tweaks come after show(), once the dialog window has been set up, so the
        // dialog's own setup does not replace them.
        show();
        getWindow().setBackgroundDrawable(null);
        getWindow().setDimAmount(0.7f);
        // The width is a fixed 750 pixels and the height wraps the content. A transparent
        // background then lets the layout draw its own shape.
        getWindow().setLayout(750, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
