/*
 * Shows a date picker bound to a TextView and writes the chosen day back as dd-MM-yyyy text plus a
 * yyyyMMdd tag. Each constructor seeds the shared Calendar and the day, month and year fields and
 * installs the set listener; openDatePicker shows a dialog limited to today or earlier. Picking a
 * date only changes the Calendar, except with the listener-less constructor, which also refreshes
 * at once. Every dismissal calls updateLabel, which refreshes the text, tag and fields and
 * notifies the DatePickerListener.
 */
package com.bridafen.sf.dateutil;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bridafen.sf.interfaces.DatePickerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Will display the Date on TextView
 *
 */

public class DateDialog {
    private TextView txtDate;
    /**
     * Month is zero-based, as in Calendar and DatePickerDialog; these fields seed the next dialog.
     */
    private int intDay, intMonth, intYear;
    private Calendar myCalendar;
    private Context context;
    private DatePickerListener datePickerListener;

    /**
     * Does not call updateLabel, so the TextView stays as it is until the first dismissal.
     */
    public DateDialog(Context context, TextView tv, int day, int month, int year, DatePickerListener datePickerListener) {
        this.txtDate = tv;
        this.context = context;
        this.intDay = day;
        this.intMonth = month;
        this.intYear = year;
        this.datePickerListener = datePickerListener;
        myCalendar = Calendar.getInstance();
        myCalendar.set(year, month, day);
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }

        };
    }

    /**
     * Without a listener, datePickerListener stays null, so each updateLabel throws at the final
     * callback and is caught after the text, tag and fields are already set.
     */
    public DateDialog(Context context, TextView tv, int day, int month, int year) {
        this.txtDate = tv;
        this.context = context;
        this.intDay = day;
        this.intMonth = month;
        this.intYear = year;

        myCalendar = Calendar.getInstance();
        myCalendar.set(year, month, day);
        updateLabel();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
    }

    /**
     * The fields start at zero, but updateLabel fills them from today's Calendar before any dialog
     * opens.
     */
    public DateDialog(Context context, TextView tv, DatePickerListener datePickerListener) {
        this.txtDate = tv;
        this.context = context;
        this.datePickerListener = datePickerListener;
        myCalendar = Calendar.getInstance();

        updateLabel();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };
    }

    public void openDatePicker(String title) {
        DatePickerDialog mdate = new DatePickerDialog(context, dateSetListener, intYear, intMonth, intDay);
        mdate.setTitle(title);
        // Dates after the current moment cannot be chosen.
        mdate.getDatePicker().setMaxDate(System.currentTimeMillis());
        mdate.show();
        // Runs on cancel too; the Calendar is then unchanged, and the label shows the last picked
        // date again.
        mdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                updateLabel();
            }

        });
    }

    private void updateLabel() {
        try {
            int iYear, iMonth, iDay;

            // MM prints the month index plus one, so day 5 with month 0 shows as 05-01 followed by
            // the year.
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            // The label is formatted in the calendar's time zone, as the fields below are read.
            sdf.setTimeZone(myCalendar.getTimeZone());
            txtDate.setText(sdf.format(myCalendar.getTime()));


            myFormat = "yyyyMMdd";
            sdf = new SimpleDateFormat(myFormat);

            iDay = myCalendar.get(Calendar.DAY_OF_MONTH);
            iMonth = myCalendar.get(Calendar.MONTH);
            iYear = myCalendar.get(Calendar.YEAR);
            // The tag holds the same day as one digit string, e.g. month 11, day 9 ends in 1209.
            txtDate.setTag(sdf.format(myCalendar.getTime()));
            // Storing the fields makes the next openDatePicker start on the last chosen date.
            intDay = iDay;
            intMonth = iMonth;
            intYear = iYear;
            datePickerListener.onDateSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener;
}
