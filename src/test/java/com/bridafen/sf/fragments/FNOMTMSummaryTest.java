/*
 * Drives the F&O MTM summary screen for a logged-in client. The test switches between the
 * derivatives and currency tabs, checks which series each tab lists, and checks that the mtm
 * column adds up to the total shown. It also checks the quantity sort header, the mtm/overall
 * toggle on a row, and that tapping a row opens FOMarketDepth. The root field is set only once the
 * screen is shown, and every helper reads list columns through it, so no helper may run before
 * that assignment.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.marketDepth.FOMarketDepth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** F&O MTM summary (position 2) against the stand-in server's positions of AB1234. */
@RunWith(RobolectricTestRunner.class)
public class FNOMTMSummaryTest {

    /**
     * View of the summary fragment; column and assertTotalIsSumOfMtm both read the list and the
     * total from it.
     */
    private View root;

    private List<String> column(int id) {
        return AppTestSupport.column(root.findViewById(R.id.listView), id);
    }

    private void assertTotalIsSumOfMtm() {
        double sum = 0;
        for (String v : column(R.id.mtm)) {
            sum += AppTestSupport.number(v);
        }
        // The allowed error is the number of rows, so each displayed value may be off by up to one
        // unit of rounding; with three rows the sum may differ from the total by at most 3.
        assertEquals(AppTestSupport.number(((TextView) root.findViewById(R.id.totalEV)).getText()), sum, column(R.id.mtm).size());
    }

    @Test
    public void eachTabListsItsPositionsWithTheTotalAndSortsTogglesAndOpensDepth() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        root = AppTestSupport.tapBottom(main, 2).getView();
        root.findViewById(R.id.derivatives).performClick();
        // Derivatives must show exactly three series; on timeout the failure message dumps every
        // text under root.
        boolean shown = AppTestSupport.waitFor(() -> column(R.id.seriesName).size() == 3, 10000);
        assertTrue(AppTestSupport.texts(root), shown);
        String names = column(R.id.seriesName).toString();
        assertTrue(names, names.contains("NIFTY") && names.contains("RELIANCE") && !names.contains("USDINR"));
        assertTotalIsSumOfMtm();

        root.findViewById(R.id.qtyLabel).performClick();
        // A condition that never holds turns waitFor into a plain 200 ms pause that lets the sort
        // redraw.
        AppTestSupport.waitFor(() -> false, 200);
        List<String> qty = column(R.id.qty);
        // Only the first three rows are compared, which relies on the three-row count confirmed
        // above; the quantities must be non-increasing.
        assertTrue(qty.toString(), AppTestSupport.number(qty.get(0)) >= AppTestSupport.number(qty.get(1)) && AppTestSupport.number(qty.get(1)) >= AppTestSupport.number(qty.get(2)));

        ListView list = root.findViewById(R.id.listView);
        // Tapping mtm in a row must hide the mtm header and show the overall header; tapping
        // overall in the row must bring mtm back.
        list.getChildAt(0).findViewById(R.id.mtm).performClick();
        AppTestSupport.waitFor(() -> false, 200);
        assertEquals(View.VISIBLE, root.findViewById(R.id.overallLabel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.mtmLabel).getVisibility());
        list.getChildAt(0).findViewById(R.id.overall).performClick();
        AppTestSupport.waitFor(() -> false, 200);
        assertEquals(View.VISIBLE, root.findViewById(R.id.mtmLabel).getVisibility());

        root.findViewById(R.id.currency).performClick();
        // The currency tab must narrow to a single series.
        assertTrue(AppTestSupport.waitFor(() -> column(R.id.seriesName).size() == 1, 2000));
        assertTrue(column(R.id.seriesName).get(0).contains("USDINR"));
        assertTotalIsSumOfMtm();

        // Clicking the first row of the currency list must replace the container with a depth
        // screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(() -> false, 300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FOMarketDepth);
    }
}
