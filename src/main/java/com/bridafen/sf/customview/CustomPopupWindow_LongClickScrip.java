/*
 * Shows a centred popup with a scrip's name and three values passed in as strings. It dims the
 * main menu while the popup is open and restores it on dismiss. openAutolineIndustriesWindow does
 * all of this in one call; getPopupWindow only builds the content-sized window.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;

public class CustomPopupWindow_LongClickScrip
{

    private String className = this.getClass().getName();

    private Context context;

    private View  parentView;

    private PopupWindow popupWindow;

    private Button ok;

    private View popupView;


    public CustomPopupWindow_LongClickScrip(Context context, View view)
    {
        this.context = context;
        this.parentView = view;

    }

    /**
     * Wraps popupView in a window sized to its content; view, xval and yval do not affect the
     * result, and showing the window is left to the caller.
     */
    public PopupWindow getPopupWindow(View popupView, View view, int xval, int yval)
    {
        PopupWindow popuWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuWindow.setOutsideTouchable(false);

        return popuWindow;
    }

    public void openAutolineIndustriesWindow(String scrip, String lastval, String slbmval, String dematval)
    {
        try
        {
            popupView = getViewLayout(R.layout.longclick_scripname);
            popupWindow = getPopupWindow(popupView, parentView,0,0);

            try
            {
                // Outside touches do not close this popup; the OK button below is what dismisses
                // it.
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.update();
                popupWindow.showAtLocation(parentView, Gravity.CENTER, 0,0);

                // Dims the main menu by setting its foreground alpha to 150 of 255. This needs
                // layout_MainMenu to have a foreground drawable; otherwise the exception is caught
                // below and the text fields stay unset.
                MainActivity.layout_MainMenu.getForeground().setAlpha(150);

                ok = popupView.findViewById(R.id.ok);
                TextView scripname_txt = popupView.findViewById(R.id.scripname);
                TextView dematval_txt = popupView.findViewById(R.id.dematval);
                TextView last_txt = popupView.findViewById(R.id.lasval);
                TextView slbmval_txt = popupView.findViewById(R.id.slbmval);



                dematval_txt.setText(dematval);
                last_txt.setText(lastval);
                slbmval_txt.setText(slbmval);

                scripname_txt.setText(scrip);

                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                     popupWindow.dismiss();

                    }
                });

                // Whatever closes the popup, this listener sets the foreground alpha back to 0,
                // which undims the main menu.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        MainActivity.layout_MainMenu.getForeground().setAlpha(0);
                    }
                });
            }
            catch(Exception e)
            {
                GlobalClass.onError("Error in "+className, e);
            }
        }
        catch(Exception e)
        {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * Inflates through GlobalClass.mainContext, not through the context passed to the constructor.
     */
    private View getViewLayout(int layout)
    {
        return ((LayoutInflater) GlobalClass.mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
    }

}
