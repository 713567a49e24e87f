/*
 * Builds two popups over the main menu: a price-alert form for one scrip and an investment-level
 * notice with a single OK button. The alert form pre-fills the rate with the last traded price and
 * lets the user pick a greater-than or less-than condition and optionally add a comment. On OK it
 * hands the parsed rate to ObjectHolder.alertHandler unless that handler reports the alert as a
 * duplicate or over a limit. Both popups dim the main menu's foreground while open and restore it
 * on dismiss.
 */
package com.bridafen.sf.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.www.ObjectHolder;

import static com.bridafen.sf.GlobalClass.mainContext;
import static com.bridafen.sf.GlobalClass.onError;

public class CustomPopupWindow_MWAlert implements ReqSent
{
	private String className = this.getClass().getName();

	private View parentView;

	/**
	 * The scrip the alert is for; only the five-argument constructor sets it, together with ltp,
	 * exch and type, which processInput passes on.
	 */
	private GroupScripDetails groupScripDetails;

	private PopupWindow pw;
    private PopupWindow popupWindow;

    private View popupView;

	/**
	 * Condition codes sent with the alert; condition starts as greater-than, and the two toggle
	 * buttons switch it.
	 */
	short greaterCondition = 1; // more than this  (>)
	short lesserCondition = 2; // less than this (<)
	short condition = greaterCondition;

	private String ltp;
    String exch, type;

    public CustomPopupWindow_MWAlert(View parentView)
	{
		this.parentView = parentView;

	}

	public CustomPopupWindow_MWAlert(GroupScripDetails groupScripDetails, View parentView, String ltp, String exch, String type) {
		this.groupScripDetails = groupScripDetails;
		this.parentView = parentView;
		this.ltp = ltp;
        this.exch = exch;
        this.type = type;
    }

	/**
	 * Returns a full-width window whose height wraps its content; the other parameters do not
	 * affect it.
	 */
	public PopupWindow getPopupWindow(View popupView, View view, int xval, int yval)
	{
		PopupWindow popuWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return popuWindow;
	}



	public void openPriceAlertWindow()
	{
        try
        {
            popupView = getViewLayout(R.layout.setpricealert_popup);
            popupWindow = getPopupWindow(popupView, parentView,0,0);

            TextView curPrice = popupView.findViewById(R.id.rate);
            // The rate field that processInput later parses starts with the price passed in, so
            // submitting without changes uses that price.
            curPrice.setText(ltp);

            final EditText comments = popupView.findViewById(R.id.comments);
            final TextView addcomenttxt = popupView.findViewById(R.id.addcomenttxt);

            try
            {
                addcomenttxt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                      // Toggles by the label text: a label containing "Add" shows the comment box
                      // and switches the label, and any other label hides the box again.
                      if(addcomenttxt.getText().toString().contains("Add"))
                      {
                          addcomenttxt.setText("Remove Comment");
                          comments.setVisibility(View.VISIBLE);
                      }
                      else
                      {
                          addcomenttxt.setText("Add Comment");
                          comments.setVisibility(View.GONE);
                      }
                    }
                });

                popupView.findViewById(R.id.greaterRB).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only the condition field and the button backgrounds change here; nothing
                        // is sent until OK is pressed.
                        condition = greaterCondition;
                        popupView.findViewById(R.id.greaterRB).setBackgroundResource(R.drawable.tablayout_seleted_background);
                        popupView.findViewById(R.id.lesserRB).setBackgroundResource(R.drawable.tablayout_unselect_background1);
                    }
                });

                popupView.findViewById(R.id.lesserRB).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        condition = lesserCondition;
                        popupView.findViewById(R.id.greaterRB).setBackgroundResource(R.drawable.tablayout_unselect_background);
                        popupView.findViewById(R.id.lesserRB).setBackgroundResource(R.drawable.tablayout_selected_background1);
                    }
                });

                popupView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        processInput(popupView);
                    }
                });

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // These modes let the keyboard open for the rate and comment fields and resize the
                // window so the form stays above the keyboard.
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Pinned to the bottom of the screen; the main menu stays dimmed at alpha 150
                // until the dismiss listener resets it to 0.
                popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0,0);

                MainActivity.layout_MainMenu.getForeground().setAlpha(150);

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
                onError("Error in "+className, e);
            }
        }
        catch(Exception e)
        {
            onError(className, e);
        }



	}

    public void openInvestmentLevelWindow()
    {
        try
        {
            popupView = getViewLayout(R.layout.investlvl_popup);
            popupWindow = getPopupWindow(popupView, parentView,0,0);

            TextView okButton = popupView.findViewById(R.id.ok_button);
            try
            {
                okButton.setOnClickListener(new View.OnClickListener()
                {
                  @Override
                  public void onClick(View v)
                  {
                      popupWindow.dismiss();
                  }
                });
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Centred, then shifted one pixel left and two pixels up by the negative offsets.
                popupWindow.showAtLocation(parentView, Gravity.CENTER, -1,-2);

                MainActivity.layout_MainMenu.getForeground().setAlpha(150);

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
                onError("Error in "+className, e);
            }
        }
        catch(Exception e)
        {
            onError(className, e);
        }
    }

    private View getViewLayout(int layout)
    {
        return ((LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
    }

    /**
     * Reads the rate and comment from the form and strips commas before parsing, so "1,234.50"
     * becomes 1234.5. It sends an alert only if the handler reports no identical alert, no reached
     * limit and no second rate already set for this scrip.
     */
    private void processInput(View v)
    {
        try
        {
            TextView rate = v.findViewById(R.id.rate);
            TextView comment = v.findViewById(R.id.comments);

            // A blank or non-numeric rate throws here, so the catch logs it and the popup stays
            // open; any rate that parses dismisses the popup, whether or not an alert is sent.
            float rateF = Float.parseFloat(rate.getText().toString().trim().replace(",",""));
            String comm = comment.getText().toString().trim();

            if(ObjectHolder.alertHandler.isAlertExists(groupScripDetails, rateF, condition)
                    ||ObjectHolder.alertHandler.isMaxLimitReached()
                    ||ObjectHolder.alertHandler.isRateSetTwiceForSameScrip(groupScripDetails))
            {

            }
            else
            {
                // Besides the rate, comment and chosen condition, this passes exch and type from
                // the constructor and a System.nanoTime() reading.
                ObjectHolder.alertHandler.sendAlertReq(0, System.nanoTime(), groupScripDetails, rateF, comm, condition, true, exch, type);
            }

            if (popupWindow != null)
            {
                popupWindow.dismiss();
            }

        }
        catch(Exception e)
        {
            onError(className, e);
        }
    }

	/**
	 * Required by ReqSent; this class does nothing when a request is reported sent.
	 */
	@Override
	public void reqSent(int messageCode)
	{

	}

}
