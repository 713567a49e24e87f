/*
 * Checks DateUtil's conversions between dates, date numbers and text against
 * GlobalClass.getLongTime1980. It also checks that cancelling a DateDialog leaves its label on the
 * date it was opened with. Both sides use Calendar.getInstance in the default time zone, so they
 * are compared in the same zone.
 */
package com.bridafen.sf.dateutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Date numbers: seconds since 1 Jan 1980 as GlobalClass.getLongTime1980 counts them. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void textToDateNumberGivesTheNumberGetLongTime1980Gives() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, so after set the calendar holds midnight of that day, matching
        // a date text that has no time.
        day.clear();
        day.set(2016, Calendar.JANUARY, 27);

        assertEquals(GlobalClass.getLongTime1980(day.getTimeInMillis()), DateUtil.textToDateNumber("27Jan16"));
    }

    @Test
    public void dateNumbersRoundTrip() throws Exception {
        long n = DateUtil.textToDateNumber("27Jan16");

        // The text form is ddMMMyy HH:mm:ss. Formatting with DDMMMYY and parsing the result back
        // must give the same number.
        assertEquals("27Jan16 00:00:00", DateUtil.dateNumberToText(n));
        assertEquals(n, DateUtil.textToDateNumber(DateUtil.dateFormatter((int) n, DFConstraint.DDMMMYY)));
    }

    @Test
    public void toDateNumberMatchesGlobalClass() {
        Calendar t = Calendar.getInstance();
        t.set(2021, Calendar.MARCH, 5, 10, 15, 30);
        // Milliseconds are zeroed because date numbers count whole seconds.
        t.set(Calendar.MILLISECOND, 0);

        assertEquals(GlobalClass.getLongTime1980(t.getTimeInMillis()), DateUtil.toDateNumber(t.getTime()));
        assertEquals("05Mar21 10:15:30", DateUtil.dateNumberToText(DateUtil.toDateNumber(t.getTime())));
    }

    @Test
    public void datePickerCancelledKeepsTheDateItWasGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView label = new TextView(activity);
        // Day 5, month 0, year 2020: the month is zero-based, so this is January, shown as
        // 05-01-2020.
        new DateDialog(activity, label, 5, 0, 2020, () -> { }).openDatePicker("From");
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper runs the cancel callbacks before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05-01-2020", label.getText().toString());
        // The tag keeps the same date in yyyyMMdd form.
        assertEquals("20200105", label.getTag());
    }
}
