/*
 * Checks the scrip-wise trade list opened from the Scrip Wise button of Trade details at position
 * 10. Two date dialogs set the range, and the expandable list's groups give the scrips listed for
 * it. A from-date later than the to-date must be refused with a toast while the previous list
 * stays. The root field points at the child fragment's view and must be set before pick or scrips
 * run.
 */
package com.bridafen.sf.fragments.tradedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;

/** Scrip-wise trades (9004) for a range picked in the two date dialogs, from Trade details' Scrip Wise button. */
@RunWith(RobolectricTestRunner.class)
public class ScripWiseTradeDetailsTest {

    private View root;

    private void pick(int id, LocalDate day) {
        // Clicking the date view opens its picker, which is then the latest dialog.
        root.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this call only lets 100 ms pass for the screen to react.
        AppTestSupport.waitFor(() -> false, 100);
    }

    /**
     * Collects the group labels into a set, so order and duplicates do not matter. A missing
     * adapter gives an empty set.
     */
    private Set<String> scrips() {
        ExpandableListAdapter adapter = ((ExpandableListView) root.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        Set<String> out = new HashSet<>();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            out.add(String.valueOf(adapter.getGroup(i)));
        }
        return out;
    }

    @Test
    public void rangeListsThatRangesTradesAndFromAfterToIsRefused() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        androidx.fragment.app.Fragment details = AppTestSupport.show(main, 10);
        details.getView().findViewById(R.id.scripWiseBtn).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        // The scrip-wise fragment is looked up in the details fragment's child manager under
        // R.id.container.
        androidx.fragment.app.Fragment scripWise = details.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(scripWise), scripWise instanceof ScripWiseTradeDetails);
        root = scripWise.getView();
        // Today is fixed in the Asia/Kolkata zone, so the minusDays offsets do not depend on the
        // test machine's zone.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));

        pick(R.id.fromDate, today.minusDays(3));
        pick(R.id.toDate, today.minusDays(1));
        // A range from three days ago to yesterday should list four scrips, three of which are
        // named below.
        boolean listed = AppTestSupport.waitFor(() -> scrips().size() == 4, 10000);
        assertTrue(scrips().toString(), listed);
        Set<String> s = scrips();
        assertTrue(s.toString(), s.contains("NE-TCS") && s.contains("BE-ITC") && s.contains("NE-TATAMOTORS"));
        assertTrue(s.toString(), !s.contains("NE-SBIN") && !s.contains("NE-RELIANCE"));

        // Narrowing the range to the single day three days ago leaves only NE-TATAMOTORS.
        pick(R.id.toDate, today.minusDays(3));
        assertTrue(AppTestSupport.waitFor(() -> scrips().equals(java.util.Collections.singleton("NE-TATAMOTORS")), 10000));

        // Setting the from-date to yesterday puts it after the to-date of three days ago.
        pick(R.id.fromDate, today.minusDays(1));
        // Lets 1.5 s pass so the toast can appear.
        AppTestSupport.waitFor(() -> false, 1500);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textToast);
        assertEquals("Please select valid intervals", toast.getText().toString());
        // The refused range must leave the previous list untouched.
        assertEquals(java.util.Collections.singleton("NE-TATAMOTORS"), scrips());
    }
}
