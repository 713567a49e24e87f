/*
 * Builds and immediately shows a non-cancelable dialog with the platform black theme, and reports
 * the button the user pressed to an OnAlertListener along with a caller-supplied tag, so one
 * listener can tell several dialogs apart. The message is rendered as HTML by getMsg.
 */
package com.bridafen.sf.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;

import com.bridafen.sf.listener.OnAlertListener;

public class AlertBox {

    /**
     * The dialog is shown from inside the constructor. Because setCancelable(false) blocks
     * back-press and outside-tap dismissal, the listener always hears either onOk or onCancel.
     */
    public AlertBox(final Context context, final String positive, final String negative, String msg, final OnAlertListener listener, final String tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Black));
        builder.setMessage(getMsg(msg)).setCancelable(false).setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The listener runs before dismiss, so the dialog is still on screen while the
                // callback executes.
                listener.onOk(tag);
                dialog.dismiss();
            }
        }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onCancel(tag);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * This single-button variant can only end through onOk.
     */
    public AlertBox(final Context context, final String positive, String msg, final OnAlertListener listener, final String tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Black));
        builder.setMessage(getMsg(msg)).setCancelable(false).setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onOk(tag);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A message containing "REJECT" (case-sensitive) is wrapped in a red font tag before HTML
     * parsing, so "Order REJECT" shows in red while "Order placed" keeps the default color. msg
     * must not be null because contains is called on it.
     */
    private Spanned getMsg(String msg) {
        Spanned str;
        if (msg.contains("REJECT")) {
            str = Html.fromHtml("<font color='#FF0000'>" + msg + "</font>");
        } else {
            str = Html.fromHtml(msg);
        }
        return str;
    }

}
