/*
 * Drives the market-watch screens after a logged-in start: the home expandable list of groups with
 * live rates and depth screens, the change column toggle, currency formatting, row reuse on
 * scroll, and the add-scrip screen's search, add, remove, size limit and sorting. Each test starts
 * through AppTestSupport.startLoggedIn, reaches the market by tapping bottom tab 1, and polls with
 * AppTestSupport.waitFor, because rows fill in only as replies and ticks are handled on the
 * looper. The app keeps its state in static ObjectHolder handlers, so freshProcessState resets
 * them before and after every test. The helpers read rows back as text, and drawnFrom and order
 * let the sorting checks retry when quotes move between a tap and a read.
 */
package com.bridafen.sf.MarketWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.handler.GroupHandler;
import com.bridafen.sf.handler.GroupScripHandler;
import com.bridafen.sf.handler.MktDataHandler;
import com.bridafen.sf.handler.StartStopGroupHandler;
import com.bridafen.sf.marketDepth.CASHMarketDepth;
import com.bridafen.sf.marketDepth.FOMarketDepth;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.www.ObjectHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Market watch home lists (pos 1) and search / add / remove / sort (pos 14) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MarketWatchTest {

    /**
     * Group codes passed to serverGroup; the add-and-remove test expects a scrip added on the
     * add-scrip screen to appear in both groups and to leave both.
     */
    private static final long STOCKS = 1, STOCKS_DEF = 4;

    /**
     * The market state a freshly started app process has (these statics outlive a test in this JVM;
     * a start-up that finds start/stop already running sends 5099 amid its own requests).
     */
    @Before
    @After
    public void freshProcessState() {
        // New handlers drop the group lists, quotes and start/stop state an earlier test left
        // behind, so a later test never starts from stale quotes or a running start/stop.
        ObjectHolder.mktWatchDataHandler = new MktDataHandler();
        ObjectHolder.mktGroupHandler = new GroupHandler();
        ObjectHolder.gScripHandler = new GroupScripHandler();
        ObjectHolder.startStopGrpHandler = new StartStopGroupHandler();
        // Nulling these makes the next start build the market watch and its list handler anew;
        // showPerChg is set back to true because the header test switches the percent column off.
        ObjectHolder.mktWatch = null;
        MarketWatchMainScreen.groupListHandler = null;
        GlobalClass.showPerChg = true;
    }

    /**
     * The fragment in the container is the screen now shown; tests check its type after taps.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Market, then its "Search and add scrips" link; returns the add-scrip screen once its rows show. */
    private static AddScripScreen openAddScrip(MainActivity main) {
        // tapBottom returns the market fragment, whose floating search button opens the add-scrip
        // screen.
        AppTestSupport.tapBottom(main, 1).getView().findViewById(R.id.floating_search).performClick();
        // A condition that never holds makes waitFor spend its whole timeout, so this serves as a
        // timed pause while the fragment transaction settles; the same idiom recurs below.
        AppTestSupport.waitFor(() -> false, 300);
        AddScripScreen f = (AddScripScreen) current(main);
        // Waits until rows exist and the first row's rate is no longer "0", which is what a row
        // shows before its quote arrives.
        assertTrue(AppTestSupport.waitFor(() -> rows(f).size() > 0 && !rows(f).get(0)[1].equals("0"), 10000));
        return f;
    }

    /** The add-scrip screen's rows, in list order, as {scrip, ltp, chg, pct}. */
    private static List<String[]> rows(AddScripScreen f) {
        ListView lv = f.getView().findViewById(R.id.listview);
        List<String[]> rows = new ArrayList<>();
        // The null check in the loop condition returns an empty list before the adapter is set;
        // getView with a null convertView builds fresh rows, so the text comes from the adapter's
        // data rather than from views on screen.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            rows.add(new String[]{text(v, R.id.scrips), text(v, R.id.ltp), text(v, R.id.chgInRs), text(v, R.id.perChg)});
        }
        return rows;
    }

    private static String text(View v, int id) {
        // Trimmed so comparisons ignore any padding the row layout puts around the text.
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    private static String names(AddScripScreen f) {
        StringBuilder sb = new StringBuilder();
        // Names are joined with a trailing space, e.g. "USDINR EURINR ", which the equality checks
        // in the search test rely on.
        for (String[] r : rows(f)) sb.append(r[0]).append(' ');
        return sb.toString();
    }

    private static String lastToast() {
        // Returns an empty string when no toast or no toast view exists, so contains() checks fail
        // instead of throwing.
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v == null ? "" : AppTestSupport.texts(v);
    }

    private static void type(AddScripScreen f, String text) {
        ((EditText) f.getView().findViewById(R.id.search)).setText(text);
        // Setting the text fires the screen's search on its own; the 1500 ms pause lets that
        // search and its reply finish.
        AppTestSupport.waitFor(() -> false, 1500);
    }

    /** Asks the server again (16, through the app's GroupHandler) for a group's scrips; returns their names. */
    private static String serverGroup(long code) {
        // Removing the cached entry first makes the containsKey wait below see only the fresh
        // reply and not the list already held.
        ObjectHolder.gScripHandler.removeGrpFromMap(code);
        ObjectHolder.mktGroupHandler.sendGroupScripReq(code);
        AppTestSupport.waitFor(() -> ObjectHolder.gScripHandler.getGroupScripsMap().containsKey(code), 8000);
        StringBuilder sb = new StringBuilder();
        for (GroupScripDetails d : ObjectHolder.gScripHandler.getGroupScripsList(code)) sb.append(d.scripName.getValue()).append(' ');
        return sb.toString();
    }

    @Test
    public void homeListsShowTheServersGroupsWithLiveRatesAndOpenDepth() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        ExpandableListView elv = AppTestSupport.tapBottom(main, 1).getView().findViewById(R.id.expandableListView);
        // Four children means only the four collapsed group rows are drawn.
        assertTrue(AppTestSupport.waitFor(() -> elv.getExpandableListAdapter() != null && elv.getChildCount() == 4, 10000));
        assertEquals("STOCKS\nDERIVATIVES\nCURRENCY\nCOMMODITIES\n", AppTestSupport.texts(elv));

        elv.performItemClick(elv.getChildAt(0), 0, 0);   // expand STOCKS (STOCKS_DEF)
        // Ten children once STOCKS opens: its group row, one header row, five scrip rows and the
        // three other group rows (1 + 1 + 5 + 3).
        assertTrue(AppTestSupport.waitFor(() -> elv.getChildCount() == 10, 5000));
        String[] ltp = new String[5];
        assertTrue(AppTestSupport.waitFor(() -> {
            for (int i = 0; i < 5; i++) ltp[i] = text(elv.getChildAt(2 + i), R.id.ltp);
            // Waits until all five rates are past their "0.00" placeholder and the first is not
            // "0".
            return !String.join("", ltp).contains("0.00") && !ltp[0].equals("0");
        }, 8000));
        assertEquals("RELIANCE TCS INFY SBIN HDFCBANK", String.join(" ", text(elv.getChildAt(2), R.id.scrips),
                text(elv.getChildAt(3), R.id.scrips), text(elv.getChildAt(4), R.id.scrips),
                text(elv.getChildAt(5), R.id.scrips), text(elv.getChildAt(6), R.id.scrips)));
        String[] chg = new String[5];
        for (int i = 0; i < 5; i++) chg[i] = text(elv.getChildAt(2 + i), R.id.chgInRs);
        // the server moves its quotes: some row's rate changes without any action, its rupee change
        // with it (its percent may round to the same two places)
        int[] moved = {-1};
        assertTrue(AppTestSupport.waitFor(() -> {
            for (int i = 0; i < 5; i++) if (!text(elv.getChildAt(2 + i), R.id.ltp).equals(ltp[i])) moved[0] = i;
            return moved[0] >= 0;
        }, 15000));
        // The old rupee change is the failure message; the moved row's change must differ from it.
        assertFalse(chg[moved[0]], text(elv.getChildAt(2 + moved[0]), R.id.chgInRs).equals(chg[moved[0]]));

        elv.performItemClick(elv.getChildAt(0), 0, 0);   // collapse
        AppTestSupport.waitFor(() -> false, 300);
        // Collapsed, STOCKS no longer draws its scrip rows.
        assertFalse(AppTestSupport.texts(elv).contains("RELIANCE"));
        elv.performItemClick(elv.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(() -> elv.getChildCount() == 10, 3000);
        // Position 2 is the first scrip row, after the group row and the header row.
        elv.performItemClick(elv.getChildAt(2), 2, 0);   // RELIANCE
        AppTestSupport.waitFor(() -> false, 500);
        assertTrue(current(main) instanceof CASHMarketDepth);

        // Tapping tab 1 again comes back from the depth screen with a new list view; waiting for
        // four children shows every group collapsed.
        ExpandableListView elv2 = AppTestSupport.tapBottom(main, 1).getView().findViewById(R.id.expandableListView);
        AppTestSupport.waitFor(() -> elv2.getChildCount() == 4, 5000);
        elv2.performItemClick(elv2.getChildAt(1), 1, 1);   // expand DERIVATIVES
        AppTestSupport.waitFor(() -> elv2.getChildCount() > 5, 5000);
        // With DERIVATIVES at 1 open, 2 is its header and 3 its first contract.
        elv2.performItemClick(elv2.getChildAt(3), 3, 0);   // its first contract
        AppTestSupport.waitFor(() -> false, 500);
        assertTrue(current(main) instanceof FOMarketDepth);
    }

    @Test
    public void theHeadersChangeColumnSwitchesEveryOpenRowBetweenPercentAndRupees() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        ExpandableListView elv = AppTestSupport.tapBottom(main, 1).getView().findViewById(R.id.expandableListView);
        assertTrue(AppTestSupport.waitFor(() -> elv.getExpandableListAdapter() != null && elv.getChildCount() == 4, 10000));
        elv.performItemClick(elv.getChildAt(0), 0, 0);   // STOCKS: 0 group, 1 header, 2-6 rows
        assertTrue(AppTestSupport.waitFor(() -> elv.getChildCount() == 10 && !text(elv.getChildAt(6), R.id.ltp).equals("0"), 8000));
        // Percent is the column shown by default, matching showPerChg reset to true.
        assertShown(elv, R.id.perChg, R.id.chgInRs);

        // Child 1 is the header row; tapping its percent cell switches the whole list to rupees.
        elv.getChildAt(1).findViewById(R.id.perChg).performClick();
        assertShown(elv, R.id.chgInRs, R.id.perChg);
        // closed and opened again, STOCKS is drawn anew from the cached quotes, here with no
        // looper run, so no tick writes a row: each row shows its change at once
        elv.performItemClick(elv.getChildAt(0), 0, 0);
        elv.performItemClick(elv.getChildAt(0), 0, 0);
        // Measuring and laying out by hand draws the reopened rows without running the looper, so
        // the check sees values written at bind time only.
        elv.measure(View.MeasureSpec.makeMeasureSpec(elv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(elv.getHeight(), View.MeasureSpec.EXACTLY));
        elv.layout(elv.getLeft(), elv.getTop(), elv.getRight(), elv.getBottom());
        assertShown(elv, R.id.chgInRs, R.id.perChg);
        for (int i = 2; i <= 6; i++) {
            GroupScripDetails row = (GroupScripDetails) elv.getChildAt(i).getTag();
            double prevClose = ObjectHolder.mktWatchDataHandler.getMktWatchData(row.scripCode.getValue()).prevClose.getValue();
            // Rupee change must equal the shown rate minus the cached previous close, within
            // 0.011, about one step of two-place rounding.
            assertEquals(AppTestSupport.number(text(elv.getChildAt(i), R.id.ltp)) - prevClose, AppTestSupport.number(text(elv.getChildAt(i), R.id.chgInRs)), 0.011);
        }
        // Children 0 to 6 belong to STOCKS, so 7 is the DERIVATIVES group row.
        elv.performItemClick(elv.getChildAt(7), 7, 1);   // DERIVATIVES, opened after the switch
        assertTrue(AppTestSupport.waitFor(() -> elv.getChildCount() > 10, 5000));
        assertShown(elv, R.id.chgInRs, R.id.perChg);

        // Child 8 is the DERIVATIVES header, now showing rupees; tapping it must switch STOCKS
        // rows back too.
        elv.getChildAt(8).findViewById(R.id.chgInRs).performClick();   // back, in both groups
        assertShown(elv, R.id.perChg, R.id.chgInRs);
    }

    @Test
    public void aCurrencyRowShowsItsQuoteToFourPlacesAndItsPercentCellOnlyThePercent() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        ExpandableListView elv = AppTestSupport.tapBottom(main, 1).getView().findViewById(R.id.expandableListView);
        assertTrue(AppTestSupport.waitFor(() -> elv.getExpandableListAdapter() != null && elv.getChildCount() == 4, 10000));
        elv.performItemClick(elv.getChildAt(2), 2, 2);   // CURRENCY: 2 group, 3 header, 4 USDINR
        assertTrue(AppTestSupport.waitFor(() -> elv.getChildCount() > 5 && !text(elv.getChildAt(4), R.id.ltp).equals("0"), 8000));
        // the quote moves in steps of 0.0025: once it has a digit in its last two places, the
        // row shows it when the ticks queued for the screen are handled
        assertTrue(AppTestSupport.waitFor(() -> {
            StructMktWatch q = ObjectHolder.mktWatchDataHandler.getMktWatchData(((GroupScripDetails) elv.getChildAt(4).getTag()).scripCode.getValue());
            // The expected text is built the way the row builds it: the cached last rate divided
            // by 100000.0 and passed through the app's four-place formatter.
            String quote = Formatter.getFourDigitFormatter(q.lastRate.getValue() / 100000.0);
            // Requiring the last two places not to be "00" makes a two-place display fail, since
            // e.g. a rate ending in 25 shows those digits only at four places.
            return !quote.endsWith("00") && text(elv.getChildAt(4), R.id.ltp).equals(quote);
        }, 20000));
        String pct = text(elv.getChildAt(4), R.id.perChg);
        // The percent cell must hold only "( number % )", with no rupee amount beside it.
        assertTrue(pct, pct.matches("\\( -?[0-9.,]+ % \\)"));
    }

    /** A group row's icon shows its own group's state after the list scrolled and reused the row. */
    @Test
    @Config(qualifiers = "h480dp")
    public void groupIconsFollowTheirGroupsWhenRowsAreReused() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        ExpandableListView elv = AppTestSupport.tapBottom(main, 1).getView().findViewById(R.id.expandableListView);
        assertTrue(AppTestSupport.waitFor(() -> elv.getExpandableListAdapter() != null && elv.getChildCount() == 4, 10000));
        elv.performItemClick(elv.getChildAt(0), 0, 0);   // STOCKS
        // At 480dp the opened STOCKS group does not fit, so the last visible position stays below
        // 9 and scrolling must recycle rows.
        assertTrue(AppTestSupport.waitFor(() -> elv.getChildCount() > 4 && elv.getLastVisiblePosition() < 9, 5000));
        while (elv.canScrollList(1)) elv.scrollListBy(40);
        for (int i = 0; i < elv.getChildCount(); i++) {
            // Group rows are tagged with a Long; scrip rows carry their GroupScripDetails.
            if (!(elv.getChildAt(i).getTag() instanceof Long)) continue;   // a group's own row
            // The child index plus the first visible position gives the flat list position, which
            // is turned into the group index.
            int group = ExpandableListView.getPackedPositionGroup(elv.getExpandableListPosition(elv.getFirstVisiblePosition() + i));
            ImageView icon = elv.getChildAt(i).findViewById(R.id.expandCollapse);
            // An expanded group must show minus_green and a collapsed one plus, whichever group
            // last used the recycled row.
            assertEquals("group " + group, elv.isGroupExpanded(group) ? R.drawable.minus_green : R.drawable.plus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aUserGroupHolding150ScripsTakesNoMore() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AddScripScreen f = openAddScrip(main);
        // Setting the STOCKS group's size to 150 makes the app treat it as full before any add.
        ObjectHolder.mktGroupHandler.getGroupNameStruct("STOCKS").groupSize.setValue(150);
        type(f, "ZOMA");
        ListView found = f.getView().findViewById(R.id.searchScripListView);
        assertTrue(AppTestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1, 5000));
        // The search for "ZOMA" yields exactly one match, which is tapped to add it.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);   // NE-ZOMATO
        AppTestSupport.waitFor(() -> false, 500);
        assertTrue(lastToast(), lastToast().contains("only 150"));
        assertFalse(names(f).contains("ZOMATO"));
    }

    /** Every header and scrip row on screen shows the one change column and hides the other. */
    private static void assertShown(ExpandableListView elv, int shown, int hidden) {
        for (int i = 0; i < elv.getChildCount(); i++) {
            View row = elv.getChildAt(i);
            // Group rows hold no change cells, so findViewById returns null and they are skipped.
            if (row.findViewById(shown) == null) continue;   // a group's own row
            assertEquals("row " + i, View.VISIBLE, row.findViewById(shown).getVisibility());
            assertEquals("row " + i, View.GONE, row.findViewById(hidden).getVisibility());
        }
    }

    @Test
    public void searchShowsMatchesOrTheNoDataMessage() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AddScripScreen f = openAddScrip(main);
        ListView found = f.getView().findViewById(R.id.searchScripListView);
        type(f, "MA");
        // With two letters typed, the match list stays hidden; with three it appears.
        assertEquals(View.GONE, found.getVisibility());
        type(f, "MAR");
        assertTrue(AppTestSupport.waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 2, 5000));
        // NE-MARUTI comes first and BE-MARUTI second.
        assertEquals("NE-MARUTI\n", AppTestSupport.texts(found.getAdapter().getView(0, null, found)));
        assertEquals("BE-MARUTI\n", AppTestSupport.texts(found.getAdapter().getView(1, null, found)));
        type(f, "QQQ");
        // A text with no matches gives the "No Data Available" toast instead of a list.
        assertTrue(AppTestSupport.waitFor(() -> lastToast().contains("No Data Available"), 5000));

        // the segment tabs: each shows its group and searches its own segment
        f.getView().findViewById(R.id.der).performClick();
        // The derivatives tab shows its own group: BANKNIFTY present, the stock TCS absent.
        assertTrue(AppTestSupport.waitFor(() -> names(f).contains("BANKNIFTY") && !names(f).contains("TCS"), 5000));
        type(f, "BANKN");
        assertTrue(AppTestSupport.waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() > 1, 5000));
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // Every match must start with NF- or NO- and carry the BANKNIFTY name.
            assertTrue(AppTestSupport.texts(found.getAdapter().getView(i, null, found)).matches("N[FO]-BANKNIFTY-.*\n"));
        }
        f.getView().findViewById(R.id.curr).performClick();
        // Either order of the two currency rows is accepted.
        assertTrue(AppTestSupport.waitFor(() -> names(f).equals("USDINR EURINR ") || names(f).equals("EURINR USDINR "), 5000));
        // The first currency row's rate must read as a number between 80 and 95.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.number(rows(f).get(0)[1]) > 80 && AppTestSupport.number(rows(f).get(0)[1]) < 95, 5000));
    }

    @Test
    public void addingThenRemovingAScripChangesTheServersGroupsAndTheList() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AddScripScreen f = openAddScrip(main);
        // MARUTI must be absent beforehand, so its appearance proves the add.
        assertFalse(names(f).contains("MARUTI"));
        type(f, "MARU");
        ListView found = f.getView().findViewById(R.id.searchScripListView);
        assertTrue(AppTestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2, 5000));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);   // NE-MARUTI
        assertTrue(AppTestSupport.waitFor(() -> names(f).contains("MARUTI"), 5000));
        // Adding a match hides the search result list.
        assertEquals(View.GONE, found.getVisibility());

        AppTestSupport.tapBottom(main, 1);
        AppTestSupport.waitFor(() -> false, 500);
        // serverGroup asks the server afresh, so this checks the server's lists, not the screen.
        assertTrue(serverGroup(STOCKS).contains("NE-MARUTI"));
        assertTrue(serverGroup(STOCKS_DEF).contains("NE-MARUTI"));

        AddScripScreen f2 = openAddScrip(main);
        ListView lv = f2.getView().findViewById(R.id.listview);
        // Defaults to the last row's index; the loop below moves it to the row named MARUTI.
        int at = names(f2).split(" ").length - 1;
        for (int i = 0; i < rows(f2).size(); i++) if (rows(f2).get(i)[0].equals("MARUTI")) at = i;
        // The long-click listener is called directly with that row to raise the remove dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(at), at, at);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message names the scrip with its segment prefix.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("NE-MARUTI"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> !names(f2).contains("MARUTI"), 5000));
        // Five rows remain after the removal, the same count the home list shows for STOCKS.
        assertEquals(5, rows(f2).size());

        AppTestSupport.tapBottom(main, 1);
        AppTestSupport.waitFor(() -> false, 500);
        assertFalse(serverGroup(STOCKS).contains("MARUTI"));
        assertFalse(serverGroup(STOCKS_DEF).contains("MARUTI"));
    }

    @Test
    public void headersSortBothWaysTheChoiceIsKeptAndRowsFollowQuotes() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AddScripScreen f = openAddScrip(main);
        // Header ids in the same order as the columns rows() returns, so col indexes both.
        int[] headers = {R.id.scrips, R.id.ltp, R.id.chgInRs, R.id.perChg};
        int last = 0;
        for (int col = 0; col < 4; col++) {
            int first = 0;
            // The screen sorts on the quotes as they are at the tap, and rows(f) draws them as
            // they are at the read, so the pair of taps is made again (the toggle keeps its
            // phase) while a quote or the group's list changed across it.
            for (int pair = 0; pair < 10; pair++) {
                List<Object> before = drawnFrom();
                f.getView().findViewById(headers[col]).performClick();
                // Direction after the first tap; the second tap below must reverse it.
                first = order(rows(f), col);
                f.getView().findViewById(headers[col]).performClick();
                last = order(rows(f), col);
                // If neither the group's entries nor their rates changed across the pair, the
                // reads match the sort and the loop ends; otherwise the pair is tried again, up to
                // ten times.
                if (drawnFrom().equals(before)) break;
            }
            // Each column must sort one way and then the other, e.g. first 1 and last -1.
            assertTrue("column " + col + ": " + first + " then " + last, first != 0 && last == -first);
        }
        // the last choice (PCT, that direction) is kept on the next visit; the visit is made
        // again for the same reason
        int shown = 0;
        for (int visit = 0; visit < 10; visit++) {
            AppTestSupport.tapBottom(main, 1);
            List<Object> before = drawnFrom();
            current(main).getView().findViewById(R.id.floating_search).performClick();
            // Running the looper dry lets the new screen apply its kept sort before rows are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Column 3 is the percent column, the last one toggled above.
            shown = order(rows((AddScripScreen) current(main)), 3);
            if (drawnFrom().equals(before)) break;
        }
        assertEquals(last, shown);
        AddScripScreen again = (AddScripScreen) current(main);

        // the rows follow the quotes the server pushes: the first row changes, and shows what
        // the quote it is drawn from says once the ticks queued for the screen are handled
        ListView lv = again.getView().findViewById(R.id.listview);
        String before = text(lv.getChildAt(0), R.id.ltp);
        // The first row's text must change and equal what a fresh getView draws from the current
        // quote.
        assertTrue(AppTestSupport.waitFor(() -> !text(lv.getChildAt(0), R.id.ltp).equals(before)
                && text(lv.getChildAt(0), R.id.ltp).equals(rows(again).get(0)[1]), 30000));
    }

    /** What the add-scrip rows are drawn from: the selected group's entries, each with its quote's rates. */
    private static List<Object> drawnFrom() {
        List<Object> seen = new ArrayList<>();
        // toArray takes a snapshot, so a reply arriving during the loop cannot change the list
        // being read.
        for (Object o : ObjectHolder.gScripHandler.getGroupScripsList(ObjectHolder.mktGroupHandler.getSelectedGrpCode()).toArray()) {
            seen.add(o);   // a new list from the server refills it with new entries
            // Null entries still count in the comparison but have no quote to look up.
            if (o == null) continue;
            StructMktWatch q = ObjectHolder.mktWatchDataHandler.getMktWatchData(((GroupScripDetails) o).scripCode.getValue());
            // Including the rates makes a tick on any entry count as a change, which restarts the
            // retry loops.
            seen.add(q.lastRate.getValue());
            seen.add(q.prevClose.getValue());
        }
        return seen;
    }

    /** 1: rows ascending by the column, -1: descending, 0: neither or fewer than 5 rows (numbers within a rounding step count as equal). */
    private static int order(List<String[]> rows, int col) {
        // Fewer than five rows cannot show a trusted order.
        if (rows.size() < 5) return 0;
        boolean up = true, down = true;
        for (int i = 1; i < rows.size(); i++) {
            String a = rows.get(i - 1)[col], b = rows.get(i)[col];
            // Names compare by the sign of compareTo; other columns by the numeric difference of
            // their parsed text.
            double d = col == 0 ? b.compareTo(a) : AppTestSupport.number(b) - AppTestSupport.number(a);
            // A tolerance of 0.02 lets values equal to two places count as both rising and
            // falling.
            up &= d > -0.02;
            down &= d < 0.02;
        }
        // Both flags true (all equal) or both false (mixed) give 0; e.g. 1, 2, 2, 3, 4 keeps only
        // up true and gives 1.
        return up == down ? 0 : up ? 1 : -1;
    }
}
