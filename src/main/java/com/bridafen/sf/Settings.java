/*
 * Builds the settings screen as a fragment: it inflates the settings layout into a scroll view,
 * fills the font-size and history spinners and the sound, vibration and call-category check boxes
 * from stored preferences, and waits for Save or Cancel. Spinner listeners turn the chosen row
 * into the static historyDays and fontSizePx, which saveStatus later reads together with the check
 * boxes. Saving writes every value through the shared preference editor, posts the call categories
 * to the CallSettings web service, prunes history, refreshes event and trade counts and returns to
 * the home screen. The view lookups in init depend on rootView, so onCreateView must set it first.
 */
package com.bridafen.sf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.ReadTaskPostNoDialog;
import com.bridafen.sf.www.WebLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Views and chosen values live in static fields, so each new view from onCreateView replaces the
 * ones held by the previous instance, and historyDays and fontSizePx carry over between instances
 * until the spinners report a new selection.
 */
public class Settings extends Fragment {
    @SuppressWarnings("FieldCanBeLocal")
    private static String ARG_SECTION_NUMBER = "section_number";
    /**
     * Days of history to keep; starts at 15 and is replaced by the history spinner's listener with
     * 2, 7, 15, 30, 60 or 90 according to the row chosen.
     */
    private static int historyDays = 15;
    /**
     * Chosen font size in pixels, resolved from the smallFont dimension when the class is loaded,
     * so GlobalClass.mainContext must be set before Settings is first used; the font spinner's
     * listener swaps it for the medium or large dimension.
     */
    private static float fontSizePx = GlobalClass.mainContext.getResources().getDimension(R.dimen.smallFont);
    private static Context context;
    private MainActivity mainActivity;
    private static RadioGroup radioGroup;
    private static RadioGroup fontRadioGroup;
    private static CheckBox checkBox;
    private static CheckBox vibrationCheckBox;
    private View rootView;
    private Spinner fontSizeSpin, historytillSpin;
    private Button save;
    private final String OFF = "Sound's OFF";
    private final String ON = "Sound's ON";
    private boolean isChecking = true;
    private static CheckBox intradayCheckBox, shortTermCheckBox, longTermCheckbox, fnoCheckbox,comm_currCheckbox,realtimeTrade;
    /**
     * Zero-or-one flags for the call categories, filled from the check boxes in saveStatus and
     * used both for the stored preferences and for the web request, so both receive the same
     * values.
     */
    private static int intraday, shortTerm, longTerm, fno, commCurr;
    private static RadioGroup mFirstGroup;
    private static RadioGroup mSecondGroup;
    private static RadioGroup mThirdGroup;
    private List<String> fontsizeArr = new ArrayList<>();
    private List<String> historyTillArr = new ArrayList<>();

    /**
     * Public no-argument constructor lets the framework recreate the fragment; callers go through
     * newInstance to attach arguments.
     */
    public Settings() {
    }

    @Override
    public void onAttach(Context context) {
        //triggered when fragment is attached to the activity
        if (context instanceof MainActivity) {
            // Only a MainActivity host is remembered; saveStatus calls displayFragment on it, so
            // with any other host mainActivity stays null and saving fails at that step.
            mainActivity = (MainActivity) context;
        }
        super.onAttach(context);
    }


    /**
     * Puts the section number into the arguments bundle, which the framework keeps across fragment
     * recreation.
     */
    public static Settings newInstance(int sectionNumber) {
        Settings fragment = new Settings();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is wrapped in a scroll view created from the global context, and
        // that scroll view, not the layout, is returned as the fragment's view.
        ScrollView scrollView = new ScrollView(GlobalClass.mainContext);
        View view = inflater.inflate(R.layout.settings_layout_new, null);
        // rootView must be assigned before init and the click wiring below, because every view
        // lookup goes through it.
        rootView = view;
        scrollView.addView(view);

        GlobalClass.disablespinnerView(true);
        // Spinner lists are filled before init builds the adapters that display them.
        setArrforSpinner();
        init();

        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStatus();
            }
        });

        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes straight home without writing anything, leaving stored preferences
                // untouched.
                GlobalClass.displayView(PositionContraints.HOME);
            }
        });
        return scrollView;
    }


    /**
     * Row order here defines the positions the two spinner listeners and the restore switch in
     * init rely on: font rows 0 to 2 are small, medium and large, and history rows 0 to 5 are 2 to
     * 90 days.
     */
    private void setArrforSpinner() {
        try {
            fontsizeArr.add("Small");
            fontsizeArr.add("Medium");
            fontsizeArr.add("Large");

            historyTillArr.add("2 days");
            historyTillArr.add("7 days");
            historyTillArr.add("15 days");
            historyTillArr.add("30 days");
            historyTillArr.add("60 days");
            historyTillArr.add("90 days");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //initialize all the items
    private void init() {
        try {
            checkBox = rootView.findViewById(R.id.SoundStatus);
            vibrationCheckBox = rootView.findViewById(R.id.VibrationStatus);

            realtimeTrade = rootView.findViewById(R.id.realtimeTrade);
            intradayCheckBox = rootView.findViewById(R.id.intraday);
            shortTermCheckBox = rootView.findViewById(R.id.shortTerm);
            longTermCheckbox = rootView.findViewById(R.id.longTerm);
            fnoCheckbox = rootView.findViewById(R.id.fno);
            comm_currCheckbox = rootView.findViewById(R.id.comm_curr);

            fontSizeSpin = rootView.findViewById(R.id.fontSize);
            // Both spinners use the same item and dropdown layouts; each adapter reads from the
            // list filled by setArrforSpinner.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_settings, fontsizeArr);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_1);
            fontSizeSpin.setAdapter(dataAdapter);

            historytillSpin = rootView.findViewById(R.id.historytill);
            ArrayAdapter<String> dataAdapter_hist = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_settings, historyTillArr);
            dataAdapter_hist.setDropDownViewResource(R.layout.simple_spinner_dropdown_1);
            historytillSpin.setAdapter(dataAdapter_hist);

            // Listeners are attached before the stored selections are applied below, so restoring
            // a selection goes through the same mapping that a user choice does.
            historytillSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position maps to days in the order of historyTillArr, e.g. position 3 sets
                    // 30; any other position leaves historyDays as it was.
                    switch (position) {
                        case 0:
                            historyDays = 2;
                            break;
                        case 1:
                            historyDays = 7;
                            break;
                        case 2:
                            historyDays = 15;
                            break;
                        case 3:
                            historyDays = 30;
                            break;
                        case 4:
                            historyDays = 60;
                            break;
                        case 5:
                            historyDays = 90;
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            fontSizeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0, 1 and 2 load the small, medium and large dimensions from the
                    // global context's resources.
                    switch (position) {
                        case 0:
                            fontSizePx = GlobalClass.mainContext.getResources().getDimension(R.dimen.smallFont);
                            break;
                        case 1:
                            fontSizePx = GlobalClass.mainContext.getResources().getDimension(R.dimen.mediumFont);
                            break;
                        case 2:
                            fontSizePx = GlobalClass.mainContext.getResources().getDimension(R.dimen.largeFont);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            vibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });

            // Inverse of the history listener: a stored 30 selects row 3, with 15 as the default
            // when nothing is stored; a stored value outside the six leaves the selection
            // unchanged.
            switch (ObjectHolder.sharedPref.getValue(GlobalClass.DeleteHistory, 15)) {
                case 2:
                    historytillSpin.setSelection(0);
                    break;
                case 7:
                    historytillSpin.setSelection(1);
                    break;
                case 15:
                    historytillSpin.setSelection(2);
                    break;
                case 30:
                    historytillSpin.setSelection(3);
                    break;
                case 60:
                    historytillSpin.setSelection(4);
                    break;
                case 90:
                    historytillSpin.setSelection(5);
                    break;
            }
            fontRadioGroup = rootView.findViewById(R.id.fontradiogroup);

            // The stored font size is compared exactly against the large and medium dimensions;
            // any other value selects the small row.
            float fontsize = GlobalClass.getFontSize(GlobalClass.mainContext);
            if (fontsize == getResources().getDimension(R.dimen.largeFont))
                fontSizeSpin.setSelection(2);
            else if (fontsize == getResources().getDimension(R.dimen.mediumFont))
                fontSizeSpin.setSelection(1);
            else
                fontSizeSpin.setSelection(0);


            // Sound and vibration default to on (1) when nothing has been stored.
            if (ObjectHolder.sharedPref.getValue(GlobalClass.SOUNDS, 1) == 1) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if (ObjectHolder.sharedPref.getValue(GlobalClass.VIBRATION, 1) == 1) {
                vibrationCheckBox.setChecked(true);
            } else {
                vibrationCheckBox.setChecked(false);
            }
            setCallSettings();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores each call-category box from its stored flag; only ShortTerm defaults to checked,
     * the others start unchecked when no value is stored. An exception on one box skips the
     * remaining boxes through the shared catch.
     */
    private void setCallSettings() {
        try {
            if (ObjectHolder.sharedPref.getValue(GlobalClass.Intraday, 0) == 1)
                intradayCheckBox.setChecked(true);
            else
                intradayCheckBox.setChecked(false);

            if (ObjectHolder.sharedPref.getValue(GlobalClass.RealTimeTrade, 0) == 1)
                realtimeTrade.setChecked(true);
            else
                realtimeTrade.setChecked(false);

            if (ObjectHolder.sharedPref.getValue(GlobalClass.ShortTerm, 1) == 1)
                shortTermCheckBox.setChecked(true);
            else
                shortTermCheckBox.setChecked(false);

            if (ObjectHolder.sharedPref.getValue(GlobalClass.LongTerm, 0) == 1)
                longTermCheckbox.setChecked(true);
            else
                longTermCheckbox.setChecked(false);

            if (ObjectHolder.sharedPref.getValue(GlobalClass.FnO, 0) == 1)
                fnoCheckbox.setChecked(true);
            else
                fnoCheckbox.setChecked(false);

            if (ObjectHolder.sharedPref.getValue(GlobalClass.CommCurr, 0) == 1)
                comm_currCheckbox.setChecked(true);
            else
                comm_currCheckbox.setChecked(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Stores status and returns to menubar
    public void saveStatus() {
        try {

            int getDays;
            // Accepts only the known day counts and falls back to 15 for anything else, so a bad
            // historyDays never reaches storage.
            switch (historyDays) {
                case 1:
                    getDays = 1;
                    break;
                case 2:
                    getDays = 2;
                    break;
                case 7:
                    getDays = 7;
                    break;
                case 15:
                    getDays = 15;
                    break;
                case 30:
                    getDays = 30;
                    break;
                case 60:
                    getDays = 60;
                    break;
                case 90:
                    getDays = 90;
                    break;
                default:
                    getDays = 15;
                    break;
            }

            // Each check box becomes 1 or 0 in a static field so the same numbers feed the editor
            // and the request below.
            if (intradayCheckBox.isChecked()) intraday = 1;
            else intraday = 0;

            if (shortTermCheckBox.isChecked()) shortTerm = 1;
            else shortTerm = 0;

            if (longTermCheckbox.isChecked()) longTerm = 1;
            else longTerm = 0;

            if (fnoCheckbox.isChecked()) fno = 1;
            else fno = 0;

            if (comm_currCheckbox.isChecked()) commCurr = 1;
            else commCurr = 0;

            // All values go into one editor and are written together by apply, which updates the
            // in-memory preferences at once and writes to disk in the background.
            SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
            editor.putInt(GlobalClass.SOUNDS, checkBox.isChecked() ? 1 : 0);
            editor.putInt(GlobalClass.VIBRATION, vibrationCheckBox.isChecked() ? 1 : 0);
            editor.putInt(GlobalClass.DeleteHistory, getDays);
            editor.putFloat(GlobalClass.FontSize, fontSizePx);
            editor.putInt(GlobalClass.Intraday, intraday);
            editor.putInt(GlobalClass.ShortTerm, shortTerm);
            editor.putInt(GlobalClass.LongTerm, longTerm);
            editor.putInt(GlobalClass.FnO, fno);
            editor.putInt(GlobalClass.CommCurr, commCurr);
            editor.putInt(GlobalClass.RealTimeTrade, realtimeTrade.isChecked() ? 1 : 0);
            editor.apply();

            ObjectHolder.sharedPref.storeData(GlobalClass.SOUNDS, (checkBox.isChecked() ? 1 : 0));
            ObjectHolder.sharedPref.storeData(GlobalClass.VIBRATION, (vibrationCheckBox.isChecked() ? 1 : 0));
            radioGroup = null;   //resetting radio group


            //Calling webservice for changing the Call Notifications
            try {
                // The request carries the client code plus the six call-category flags; the
                // capacity given here is only an initial size and the list grows to hold all seven
                // pairs.
                ArrayList<NameValuePair> nameValue = new ArrayList<>(3);
                nameValue.add(new BasicNameValuePair("clientcode", GlobalClass.getCLIENT_CODE()));
                nameValue.add(new BasicNameValuePair("intraday", String.valueOf(intraday)));
                nameValue.add(new BasicNameValuePair("shortterm", String.valueOf(shortTerm)));
                nameValue.add(new BasicNameValuePair("longterm", String.valueOf(longTerm)));
                nameValue.add(new BasicNameValuePair("fno", String.valueOf(fno)));
                nameValue.add(new BasicNameValuePair("comCur", String.valueOf(commCurr)));
                nameValue.add(new BasicNameValuePair("realTimeTrade", String.valueOf(realtimeTrade.isChecked() ? 1 : 0)));
                // Posted without a progress dialog; an exception while building or starting the
                // request is only logged, so the local save, history pruning and navigation below
                // still run.
                new ReadTaskPostNoDialog(null, nameValue).execute(GlobalClass.CallSettings);
            } catch (Exception e) {
                WebLog.log("CallSettings_ReadTask", e);
            }


            // Runs after the new history length has been applied to the preferences, and the
            // counts below are read after it so they match the history that remains.
            RealM_DBOperations.deleteHistory();
            //refreshing the event and trade counts
            GlobalClass.eventCount = GlobalClass.getEventCount();
            GlobalClass.tradeCount = GlobalClass.getTradeConfCount();

            Toast.makeText(GlobalClass.mainContext, "Settings Saved", Toast.LENGTH_SHORT).show();


            // Navigation goes through the attached MainActivity, then the menu is rebuilt through
            // the static recreateMenu callback.
            mainActivity.displayFragment(PositionContraints.HOME);
            MainActivity.recreateMenu.RecreateMenu();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback that saveStatus invokes through MainActivity.recreateMenu after returning home, so
     * the menu is rebuilt once settings are saved.
     */
    public interface recreateMenu {
        void RecreateMenu();
    }
}
