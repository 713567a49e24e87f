/*
 * Hosts the main screen and registers itself in static holders (mainContext, GlobalClass,
 * recreateMenu, the drawer callbacks) so that other code can call back into the newest instance.
 * Every route in leads to displayFragment: the drawer, the bottom bar, the toolbar menu and a
 * notification tap. displayFragment either swaps a fragment into R.id.container or acts at once,
 * for example with a dialog, a share chooser or a store page. The family spinner stores the chosen
 * code and forwards it to the screen that last set ObjectHolder.familyClientsInterface.
 * displayFragment clears that hook before each swap. isAppRunning follows onStart and onStop.
 */
package com.bridafen.sf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fcm.NotificationHandler;
import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.fragments.AlertFragment;
import com.bridafen.sf.fragments.BHIMUPIDetailScreen;
import com.bridafen.sf.fragments.FNOMTMSummary;
import com.bridafen.sf.fragments.Home;
import com.bridafen.sf.fragments.More;
import com.bridafen.sf.fragments.NetBankingUPIScreen;
import com.bridafen.sf.fragments.Portfolio;
import com.bridafen.sf.fragments.ProfileFragment;
import com.bridafen.sf.fragments.TradeDetails;
import com.bridafen.sf.fragments.pricealert;
import com.bridafen.sf.fragments.tradedetails.Notifcation_Screen;
import com.bridafen.sf.fragments.tradedetails.RealtimeTradeTable;
import com.bridafen.sf.handler.RateAlertHandler;
import com.bridafen.sf.MarketWatch.AddScripScreen;
import com.bridafen.sf.MarketWatch.MarketWatchMainScreen;
import com.bridafen.sf.marketDepth.CASHMarketDepth;
import com.bridafen.sf.marketDepth.FOMarketDepth;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

/**
 * The main screen: shows each position of PositionContraints in its container, with the family
 * client spinner in the toolbar, the badge menu, and a bottom bar for the main positions.
 */
public class MainActivity extends BaseActivity implements Settings.recreateMenu,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static, so it holds the most recently created instance; onCreate also copies it into
     * GlobalClass.mainContext.
     */
    public static Context mainContext;
    public static Spinner familtCCodesSpinner;
    /**
     * Reassigned on every menu inflation, so after a rebuild they point at the items of the
     * current menu.
     */
    public static MenuItem selectAll, deleteOption;
    public static FrameLayout layout_MainMenu;
    public static Settings.recreateMenu recreateMenu;
    private static LinearLayout bottomMenu;
    /**
     * Kept per instance: a recreated activity starts at false and pulls the queued messages once
     * more.
     */
    private boolean messagesPulled;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainContext = this;
        GlobalClass.mainContext = this;
        GlobalClass.isAppRunning = true;
        // Each creation installs a new RateAlertHandler, replacing any earlier one.
        ObjectHolder.alertHandler = new RateAlertHandler();
        // These hooks point at the newest instance, so callbacks made after a recreation reach it
        // and not the destroyed one.
        recreateMenu = this;
        NavigationDrawerFragment.mCallbacks = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        layout_MainMenu = findViewById(R.id.layout_MainMenu);
        // The layout must define a foreground drawable, or this call fails; alpha 0 hides it at
        // start.
        layout_MainMenu.getForeground().setAlpha(0);

        // Read from preferences as a comma-separated list, and only when no list is held yet.
        if (Variables.familyClientCodesWithName == null) {
            Variables.familyClientCodesWithName = ObjectHolder.sharedPref.getValue(SharedPref.FAMILY_CLIENT_CODES, "").split(",");
        }
        familtCCodesSpinner = findViewById(R.id.familyClientCodes);
        familtCCodesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String code = parent.getItemAtPosition(position).toString();
                // "All" keeps the selected code: Portfolio sends it with " | all".
                if (!code.equalsIgnoreCase("all")) {
                    ObjectHolder.sharedPref.storeData(SharedPref.SELECTED_CLIENT_CODE, code);
                }
                // Once a start: the messages queued while the app was closed, for the stored code.
                if (!messagesPulled) {
                    messagesPulled = true;
                    NotificationHandler.SendNotificationRequest();
                }
                // Null when the shown screen has not registered; the choice is then only stored.
                if (ObjectHolder.familyClientsInterface != null) {
                    ObjectHolder.familyClientsInterface.onClientSelectedListener(code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        GlobalClass.resetSpinner(this, 0);

        bottomMenu = findViewById(R.id.bottomMenu);
        // Each child of the bar needs a numeric tag equal to its position: a tag of "5" calls
        // displayFragment(5), while a missing or non-numeric tag throws on tap.
        for (int i = 0; i < bottomMenu.getChildCount(); i++) {
            bottomMenu.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayFragment(Integer.parseInt(v.getTag().toString()));
                }
            });
        }

        // The intent survives recreation, so the hint toast shows again after a configuration
        // change.
        String hint = getIntent().getStringExtra("hint");
        if (hint != null) {
            Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
        }
        // On recreation the fragment manager restores the shown fragment, so only a fresh start
        // picks the first screen; otherwise the restored screen would be replaced.
        if (savedInstanceState == null) {
            int type = SFNotificationService.type;
            // Opened from a notification: the screen PendingIntentReceiver maps its type to.
            if (getIntent().getIntExtra("notificationTap", 0) == 1 && (type == Variables.RESEARCH_NOTIFICATIONS || type == Variables.TRADE_NOTIFICATIONS || type == Variables.REAL_TIME_TRADE_NOTIFICATIONS || type == Variables.RATE_ALERT_NOTIFICATION || type == Variables.ALERT_MESSAGE_NOTIFICATION)) {
                // Traced: RESEARCH_NOTIFICATIONS opens RESEARCH_CALLS, RATE_ALERT_NOTIFICATION
                // opens RATEVIEW_ALERT, ALERT_MESSAGE_NOTIFICATION opens ALERT, and both trade
                // types open TRADE_DETAILS.
                displayFragment(type == Variables.RESEARCH_NOTIFICATIONS ? PositionContraints.RESEARCH_CALLS : type == Variables.RATE_ALERT_NOTIFICATION ? PositionContraints.RATEVIEW_ALERT : type == Variables.ALERT_MESSAGE_NOTIFICATION ? PositionContraints.ALERT : PositionContraints.TRADE_DETAILS);
            } else {
                displayFragment(PositionContraints.HOME);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Within this class, isAppRunning is true from onCreate or onStart until onStop.
        GlobalClass.isAppRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalClass.isAppRunning = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        selectAll = menu.findItem(R.id.selectAll);
        deleteOption = menu.findItem(R.id.deleteOption);
        // Badge counts are read from preferences each time the menu is built; RecreateMenu
        // rebuilds the menu to refresh them.
        setBadge(menu.findItem(R.id.ic_research), SharedPref.RESEARCH_CALLS_COUNT);
        setBadge(menu.findItem(R.id.ic_trades), SharedPref.TRADES_COUNT);
        setBadge(menu.findItem(R.id.ic_alert), SharedPref.ALERT_COUNT);
        return true;
    }

    private void setBadge(MenuItem item, String countKey) {
        int count = ObjectHolder.sharedPref.getValue(countKey, 0);
        // Stripping an old " (n)" first keeps repeated calls from stacking: "X (3)" with a count
        // of 5 becomes "X (5)", and with a count of 0 it becomes just "X".
        String title = item.getTitle().toString().replaceAll(" \\(\\d+\\)$", "");
        item.setTitle(count > 0 ? title + " (" + count + ")" : title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ic_research) {
            displayFragment(PositionContraints.RESEARCH_CALLS);
        } else if (id == R.id.ic_trades) {
            displayFragment(PositionContraints.TRADE_DETAILS);
        } else if (id == R.id.ic_alert) {
            displayFragment(PositionContraints.ALERT);
        } else if (id == R.id.selectAll) {
            // Shown by the multi-delete mode of NotificationView (inNotification) or
            // BROADCAST_Message; each tap flips between select all and select none.
            if (GlobalClass.select) {
                // Trace: when select is true, the tap selects all, shows the checked icon and
                // flips select to false; the next tap unselects all and shows the unchecked icon.
                if (GlobalClass.inNotification) NotificationView.selectAllMsg(); else BROADCAST_Message.selectAllMsg();
            } else {
                if (GlobalClass.inNotification) NotificationView.unSelectAllMsg(); else BROADCAST_Message.unSelectAllMsg();
            }
            item.setIcon(GlobalClass.select ? R.drawable.checked : R.drawable.unchecked);
            GlobalClass.select = !GlobalClass.select;
        } else if (id == R.id.deleteOption) {
            // The stored-message view holding the shown list deletes its selected rows.
            View view = findViewById(R.id.NotificationList);
            // Walks up from the list until it reaches the owning view. If the list isn't shown or
            // no such ancestor exists, nothing is deleted, but the item still counts as handled.
            while (view != null && !(view instanceof NotificationView) && !(view instanceof BROADCAST_Message)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view instanceof NotificationView) {
                ((NotificationView) view).deleteMultipleMsg();
            } else if (view instanceof BROADCAST_Message) {
                ((BROADCAST_Message) view).deleteMultipleMsg();
            }
        } else {
            // Items not matched above go to the framework.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Fragments ask through ActivityCompat with this activity: the shown one takes the result. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment in R.id.container is passed the result; fragments placed elsewhere
        // don't get it.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown != null) {
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void RecreateMenu() {
        // Makes the framework call onCreateOptionsMenu again, which refreshes the badge titles.
        invalidateOptionsMenu();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        displayFragment(position);
    }

    /**
     * Positions that build a fragment replace the container and move the bottom-bar highlight. The
     * other cases act at once and leave both unchanged, and an unknown position does nothing. Each
     * call builds a new instance, even for the screen already shown.
     */
    public void displayFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case PositionContraints.HOME: fragment = Home.newInstance(position); break;
            case PositionContraints.MARKET_WATCH: fragment = MarketWatchMainScreen.newInstance(position); break;
            case PositionContraints.FNO_MTM_SUMMARY: fragment = FNOMTMSummary.newInstance(position); break;
            case PositionContraints.SETTINGS: fragment = Settings.newInstance(position); break;
            case PositionContraints.MORE: fragment = More.newInstance(position); break;
            case PositionContraints.CONTACTUS: fragment = Aboutus.newInstance(position); break;
            case PositionContraints.HELP: GlobalClass.goToHelpScreen(this); break;
            case PositionContraints.DISCLAIMER:
                new AlertDialog.Builder(this).setMessage(R.string.sushilDisclaimer)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case PositionContraints.SHARE_APP:
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.app_name)));
                break;
            case PositionContraints.PORTFOLIO: fragment = Portfolio.newInstance(position); break;
            case PositionContraints.TRADE_DETAILS: fragment = TradeDetails.newInstance(position); break;
            case PositionContraints.ONLINE_TRADING: openActivity(position); break;
            case PositionContraints.RESEARCH_CALLS: fragment = Notifcation_Screen.newInstance(position, 1); break;
            case PositionContraints.REALTIME_TRADES: fragment = RealtimeTradeTable.newInstance(position); break;
            case PositionContraints.ADD_SCRIP: fragment = AddScripScreen.newInstance(position); break;
            case PositionContraints.CASH_MARKET_DEPTH: fragment = CASHMarketDepth.newInstance(position); break;
            case PositionContraints.FNO_MARKET_DEPTH: fragment = FOMarketDepth.newInstance(position); break;
            // Three positions share pricealert, which receives the position it was opened with.
            case PositionContraints.RATE_ALERT: case PositionContraints.VIEW_RATE_ALERT: case PositionContraints.RATEVIEW_ALERT: fragment = pricealert.newInstance(position); break;
            case PositionContraints.RATE_US: GlobalClass.openAppInPlayStore(this, "details?id=" + getPackageName()); break;
            case PositionContraints.PROFILE: case PositionContraints.PROFILE_DATA: fragment = ProfileFragment.newInstance(position); break;
            // PAYONLINE arrives here both directly and through openActivity.
            case PositionContraints.PAYONLINE: case PositionContraints.NETUPI: fragment = NetBankingUPIScreen.newInstance(position); break;
            case PositionContraints.YES_BHIM_UPI: fragment = BHIMUPIDetailScreen.newInstance(position); break;
            case PositionContraints.ALERT: fragment = AlertFragment.newInstance(position); break;
        }
        if (fragment != null) {
            // The screen shown next takes the family spinner's selection in its onCreateView.
            ObjectHolder.familyClientsInterface = null;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            highLightMenu(position);
        }
    }

    /** 11 shows online trading, 15 the pay online screen. */
    public void openActivity(int position) {
        if (position == PositionContraints.ONLINE_TRADING) {
            Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            dialog.setContentView(new OnlineTradindLayout(this));
            dialog.show();
        } else if (position == PositionContraints.PAYONLINE) {
            displayFragment(position);
        }
    }

    /** Marks the bottom bar item of the position; works from any instance once the bar exists. */
    public void highLightMenu(int position) {
        // Before onCreate has found the bar there is nothing to mark.
        if (bottomMenu == null) {
            return;
        }
        for (int i = 0; i < bottomMenu.getChildCount(); i++) {
            View item = bottomMenu.getChildAt(i);
            // Compares the tag text with the position's decimal text, so a tag of "7" matches only
            // position 7; every other item gets the normal background.
            boolean selected = item.getTag().toString().equals(String.valueOf(position));
            item.setSelected(selected);
            item.setBackgroundResource(selected ? R.color.selected_item_bg : R.color.navigation_drawer_bg);
        }
    }

    public void setspinner(boolean show) {
        // GONE also frees the spinner's space in the toolbar.
        familtCCodesSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void disablespinner(boolean enable) {
        // The flag is applied as given: true enables the spinner and false disables it.
        familtCCodesSpinner.setEnabled(enable);
    }

    public static void overrideFonts(View v) {
        // Delegates to the shared instance in ObjectHolder, which must be set before this is
        // called.
        ObjectHolder.overrideFonts.overrideFonts(v);
    }
}
