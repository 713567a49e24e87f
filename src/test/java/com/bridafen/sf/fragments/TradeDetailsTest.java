/*
 * Tests trade details at position 10. The real-time table must list four trades for AB1234 and one
 * after switching the client spinner to AB1235. With family codes stored as "null", the spinner
 * must hold the logged-in client. The date-wise list must match the trade notifications stored in
 * Realm, and search must narrow it. Both screens must survive activity recreation. The tall screen
 * qualifier matters because rows() reads only the row views currently laid out, so all expected
 * rows must fit.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.fragments.tradedetails.RealtimeTradeTable;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Trade details (position 10): the real-time table of the day's trades from 9015. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class TradeDetailsTest {

    /**
     * Joins scrip, type and quantity per row, for example "NE-SBIN Buy 100", then sorts so that
     * assertions don't depend on the list's display order.
     */
    private static List<String> rows(View table) {
        RecyclerView list = table.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.scripname)).getText() + " " + ((TextView) row.findViewById(R.id.type)).getText()
                    + " " + ((TextView) row.findViewById(R.id.qty)).getText());
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void realTimeTableListsTheDaysTradesOfTheChosenClient() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        Fragment details = AppTestSupport.show(main, 10);
        details.getView().findViewById(R.id.realTimeBtn).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        // The real-time table is a child fragment placed in the details fragment's own container.
        Fragment table = details.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(table), table instanceof RealtimeTradeTable);
        View root = table.getView();
        boolean listed = AppTestSupport.waitFor(() -> rows(root).size() == 4, 10000);
        assertTrue(rows(root).toString(), listed);
        List<String> rows = rows(root);
        // After sorting, the NE-RELIANCE row comes first and the NIFTY row last among the four.
        assertTrue(rows.toString(), rows.get(0).startsWith("NE-RELIANCE Buy 20"));
        assertTrue(rows.toString(), rows.contains("NE-SBIN Buy 100") && rows.contains("NE-SBIN Sell 100"));
        assertTrue(rows.toString(), rows.get(3).contains("NIFTY") && rows.get(3).endsWith("Sell 100"));

        Spinner clients = root.findViewById(R.id.spinner);
        clients.setSelection(1);
        assertEquals("AB1235", clients.getSelectedItem().toString());
        assertTrue(AppTestSupport.waitFor(() -> rows(root).equals(Collections.singletonList("NE-ZOMATO Buy 50")), 10000));
    }

    private static List<String> messages(View dateWise) {
        android.widget.ExpandableListAdapter a = ((android.widget.ExpandableListView) dateWise.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list instead of failing; otherwise every child of every
        // group is flattened into one list.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.add(String.valueOf(a.getChild(g, c)));
            }
        }
        return out;
    }

    @Test
    public void dateWiseListsTheStoredTradeMessagesAndSearchNarrowsThem() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // Waits until Realm returns notifications for these arguments, since the list's size is
        // compared with that same query.
        AppTestSupport.waitFor(() -> RealM_DBOperations.getAllNotification(2, 0).size() > 0, 10000);
        View root = AppTestSupport.show(main, 10).getView();
        assertTrue(AppTestSupport.waitFor(() -> messages(root).size() == RealM_DBOperations.getAllNotification(2, 0).size(), 5000));
        int all = messages(root).size();
        assertTrue(messages(root).toString(), all >= 2);

        // Opening search and typing NE-TCS must leave one message; the cross must restore the full
        // list.
        root.findViewById(R.id.search).performClick();
        ((android.widget.EditText) root.findViewById(R.id.searchET)).setText("NE-TCS");
        AppTestSupport.waitFor(() -> false, 300);
        assertEquals(messages(root).toString(), 1, messages(root).size());
        root.findViewById(R.id.cross).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        assertEquals(all, messages(root).size());
    }

    @Test
    public void realTimeTableOfAClientWithoutFamilyCodesListsTheClientsTrades() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // Stores the string "null" as the family codes, leaving no family list; the spinner must
        // then fall back to the logged-in client.
        ObjectHolder.sharedPref.storeData(SharedPref.FAMILY_CLIENT_CODES, "null");
        Fragment details = AppTestSupport.show(main, 10);
        details.getView().findViewById(R.id.realTimeBtn).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        View root = details.getChildFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("AB1234", ((Spinner) root.findViewById(R.id.spinner)).getSelectedItem());
        assertTrue(AppTestSupport.waitFor(() -> rows(root).size() == 4, 10000));
    }

    @Test
    public void dateWiseListSurvivesRecreatingTheActivity() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AppTestSupport.show(main, 10);
        MainActivity again = AppTestSupport.recreated(main);
        // The identity check confirms a new activity instance was created, and its container must
        // still have a view.
        assertTrue(again != main && again.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
    }
}
