/*
 * Drives the derivatives and currency depth screen of a logged-in MainActivity and compares what
 * it shows with replies fetched straight from the server through CASHMarketDepthTest helpers.
 * serverContracts asks the server's 701 search for the contract names, and the tests take expiries
 * and strikes from those names by their dash-separated fields. ratesOf and rowsOf read the
 * rendered rows back out of the depth layouts and the option-chain ListView. Each test opens the
 * screen with openDepth, then flips the FUT/OPT and detail/depth toggles or the expiry spinner. It
 * then waits with AppTestSupport.waitFor until the views match the server data or move with its
 * ticks.
 */
package com.bridafen.sf.marketDepth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Tags;
import com.bridafen.sf.constants.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FOMarketDepthTest {

    /** The names the server's 701 search gives for a derivatives symbol (instrument 1 futures, 2 options). */
    private static List<String> serverContracts(String symbol, int instrument) throws Exception {
        // Exchange 2 is the derivatives one, so NIFTY futures and options need only the
        // instrument.
        return serverContracts(symbol, 2, instrument);
    }

    /** The same for an exchange (2 derivatives, 3 currency). */
    private static List<String> serverContracts(String symbol, int exchange, int instrument) throws Exception {
        // 30 bytes: a 20-byte symbol field, a 4-byte exchange and three 2-byte fields, all
        // little-endian as the reply is read.
        ByteBuffer req = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
        // The symbol's bytes go first and the rest of its field stays zero. position(20) then
        // jumps past that field, so a symbol up to 20 bytes is NUL-padded.
        req.put(symbol.getBytes(StandardCharsets.US_ASCII)).position(20);
        // The last two shorts are always 0 and 1 here; only the exchange and instrument vary
        // between calls.
        req.putInt(exchange).putShort((short) instrument).putShort((short) 0).putShort((short) 1);
        ByteBuffer b = CASHMarketDepthTest.serverReply(701, req.array());
        List<String> names = new ArrayList<>();
        // The reply starts with a record count; each record is a 4-byte int, which is skipped,
        // then a 40-byte name.
        for (int i = b.getInt(); i > 0; i--) {
            b.getInt();
            byte[] name = new byte[40];
            b.get(name);
            // trim() drops every char at or below a space, so the NUL padding after a short name
            // is removed too.
            names.add(new String(name, StandardCharsets.US_ASCII).trim());
        }
        return names;
    }

    /** The rates a depth side shows, from its top row down. */
    private static List<Double> ratesOf(View side) {
        android.view.ViewGroup rows = side.findViewById(R.id.depthDataLayout);
        List<Double> rates = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Commas are removed before parsing, so a shown "1,234.50" becomes 1234.5.
            rates.add(Double.parseDouble(((TextView) rows.getChildAt(i).findViewById(R.id.rate)).getText().toString().replace(",", "")));
        }
        return rates;
    }

    /**
     * Reads the strike text of every row the chain's adapter holds, rendered fresh with a null
     * convertView, so rows scrolled off screen count too. With no adapter set it gives an empty
     * list.
     */
    private static List<String> rowsOf(ListView list) {
        List<String> strikes = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            strikes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.strikePrice)).getText().toString());
        }
        return strikes;
    }

    @Test
    public void foDepthListsExpiriesFutureDetailsAndTheOptionChainOfTheChosenExpiry() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        List<String> futures = serverContracts("NIFTY", 1);
        List<String> options = serverContracts("NIFTY", 2);
        // The screen opens on the first future, so its expiry spinner should list every future's
        // expiry.
        View root = CASHMarketDepthTest.openDepth(main, 40000, futures.get(0), "DERIVATIVES", 17);

        Spinner expiries = root.findViewById(R.id.expiryDate);
        assertTrue(AppTestSupport.waitFor(() -> expiries.getCount() == futures.size(), 10000));
        for (int i = 0; i < futures.size(); i++) {
            // In a future's name the third dash-separated field is its expiry, in the server's
            // order, and the spinner shows it unchanged.
            assertEquals(futures.get(i).split("-")[2], expiries.getItemAtPosition(i));
        }
        // The lot size appears in the view texts as its label, a newline, 50 and a newline.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(root).contains(Tags.LOT_SIZE_FO + "\n50\n"), 10000));

        View futOpt = root.findViewById(R.id.futOpt_nseBse);
        futOpt.findViewById(R.id.toggle2).performClick();   // OPT
        ListView chain = root.findViewById(R.id.listview);
        // Expiry index 1 is used because index 0 is already selected at open, so selecting it
        // forces a change of chain.
        String second = futures.get(1).split("-")[2];
        expiries.setSelection(1);
        // In an option's name field 3 is the expiry and field 4 the strike. A TreeSet drops the
        // repeat of each strike (a call and a put share it) and ignores row order.
        TreeSet<String> expected = new TreeSet<>();
        for (String o : options) {
            if (o.split("-")[3].equals(second)) {
                expected.add(o.split("-")[4]);
            }
        }
        // With at least two strikes the comparison below cannot pass on an empty or single-row
        // chain.
        assertTrue(expected.size() > 1);
        // The chain is compared as a set of its strike texts, so row order and repeats don't
        // matter.
        boolean chainShown = AppTestSupport.waitFor(() -> new TreeSet<>(rowsOf(chain)).equals(expected), 10000);
        assertTrue(rowsOf(chain) + " " + expected, chainShown);
        // The pattern matches "", "0" and "0.00", so this waits until the first row's call price
        // is a real, non-zero value.
        assertTrue(AppTestSupport.waitFor(() -> !((TextView) chain.getChildAt(0).findViewById(R.id.ltpCall)).getText().toString().matches("[0.]*"), 10000));
        // The chain's rows follow the server's ticks.
        String ltp = ((TextView) chain.getChildAt(0).findViewById(R.id.ltpCall)).getText().toString();
        // The first row's call price must change from the value just read within 20 s.
        assertTrue(ltp, AppTestSupport.waitFor(() -> !((TextView) chain.getChildAt(0).findViewById(R.id.ltpCall)).getText().toString().equals(ltp), 20000));

        View detDepth = root.findViewById(R.id.detail_depth);
        detDepth.findViewById(R.id.toggle2).performClick();   // depth
        Spinner strikes = root.findViewById(R.id.strikePrice);
        // In depth mode the strike spinner lists one entry per distinct strike of the chosen
        // expiry.
        assertTrue(AppTestSupport.waitFor(() -> strikes.getCount() == expected.size(), 10000));
        View buy = root.findViewById(R.id.depthBuyLayout);
        // A buy row quantity other than "0" shows that depth data has arrived for the selected
        // strike.
        assertTrue(AppTestSupport.waitFor(() -> !((TextView) ((android.view.ViewGroup) buy.findViewById(R.id.depthDataLayout))
                .getChildAt(0).findViewById(R.id.qty)).getText().toString().equals("0"), 10000));
    }

    @Test
    public void futureDepthViewShowsTheServersDepthAndFollowsItsTicks() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = CASHMarketDepthTest.openDepth(main, 40000, serverContracts("NIFTY", 1).get(0), "DERIVATIVES", 17);
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(root).contains(Tags.LOT_SIZE_FO + "\n50\n"), 10000));

        root.findViewById(R.id.detail_depth).findViewById(R.id.toggle2).performClick();   // depth
        View buy = root.findViewById(R.id.depthBuyLayout);
        View sell = root.findViewById(R.id.depthSellLayout);
        // Each row of serverDepth holds quantity then order count. Rows 0–4 are the buy side and
        // rows 5–9 the sell side, matched to the shown rows by index below.
        int[][] server = CASHMarketDepthTest.serverDepth(40000);
        for (int i = 0; i < 5; i++) {
            View b = ((android.view.ViewGroup) buy.findViewById(R.id.depthDataLayout)).getChildAt(i);
            View s = ((android.view.ViewGroup) sell.findViewById(R.id.depthDataLayout)).getChildAt(i);
            assertEquals(String.valueOf(server[i][0]), ((TextView) b.findViewById(R.id.qty)).getText().toString());
            assertEquals(String.valueOf(server[i][1]), ((TextView) b.findViewById(R.id.number)).getText().toString());
            assertEquals(String.valueOf(server[i + 5][0]), ((TextView) s.findViewById(R.id.qty)).getText().toString());
            assertEquals(String.valueOf(server[i + 5][1]), ((TextView) s.findViewById(R.id.number)).getText().toString());
        }
        List<Double> first = ratesOf(buy);
        first.addAll(ratesOf(sell));
        // The rates run buy rows then sell rows, so index 0 is the best bid and index 5 the best
        // ask. The bid must be positive and below the ask.
        assertTrue(first.toString(), first.get(0) > 0 && first.get(0) < first.get(5));

        // The server moves the book on its ticks; the shown rows follow them.
        List<Double> now = new ArrayList<>();
        // The lambda refills now on every poll, so when the wait ends now holds the last rates
        // read, whether or not they changed.
        boolean followed = AppTestSupport.waitFor(() -> {
            now.clear();
            now.addAll(ratesOf(buy));
            now.addAll(ratesOf(sell));
            return !now.equals(first);
        }, 20000);
        assertTrue(first.toString(), followed);
        // The moved book must still keep its best bid positive and below its best ask.
        assertTrue(now.toString(), now.get(0) > 0 && now.get(0) < now.get(5));
    }

    @Test
    public void aNameWithoutDashesStillSetsUpTheScreen() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = CASHMarketDepthTest.openDepth(main, 40000, "NIFTY", "DERIVATIVES", 17);
        // A bare "NIFTY" has no fields to split, yet the call/put spinner still gets its two
        // entries and the FUT toggle its label.
        assertEquals(2, ((Spinner) root.findViewById(R.id.callputspin)).getCount());
        assertEquals("FUT", ((TextView) root.findViewById(R.id.futOpt_nseBse).findViewById(R.id.toggle1)).getText().toString());
    }

    @Test
    public void anOptionsNameListsItsUnderlyingsExpiries() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        List<String> futures = serverContracts("NIFTY", 1);
        String option = serverContracts("NIFTY", 2).get(0);
        View root = CASHMarketDepthTest.openDepth(main, 40100, option, "DERIVATIVES", 17);
        Spinner expiries = root.findViewById(R.id.expiryDate);
        assertTrue(AppTestSupport.waitFor(() -> expiries.getCount() == futures.size(), 10000));
        // Opened on an option, the spinner lists the futures' expiries and selects the option's
        // own expiry, the fourth dash field.
        assertEquals(option.split("-")[3], expiries.getSelectedItem());
    }

    /** Switches to options and their depth; gives the strike spinner once it lists strikes. */
    private static Spinner showOptionDepth(View root) {
        // OPT is chosen before depth, so the strike spinner fills from the option chain.
        root.findViewById(R.id.futOpt_nseBse).findViewById(R.id.toggle2).performClick();   // OPT
        root.findViewById(R.id.detail_depth).findViewById(R.id.toggle2).performClick();    // depth
        Spinner strikes = root.findViewById(R.id.strikePrice);
        // The spinner fills asynchronously, so the caller gets it only once it lists at least one
        // strike.
        assertTrue(AppTestSupport.waitFor(() -> strikes.getCount() > 0, 10000));
        return strikes;
    }

    @Test
    public void headerFollowsTicksAgainAfterTheAppComesBack() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = CASHMarketDepthTest.openDepth(main, 40000, serverContracts("NIFTY", 1).get(0), "DERIVATIVES", 17);
        TextView ltp = CASHMarketDepthTest.pricedLtp(root);
        CASHMarketDepthTest.backgroundAndBack(main);
        CASHMarketDepthTest.assertFollowsTicks(ltp);
    }

    @Test
    public void optionDepthShowsTheStrikesOfTheChosenExpiry() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        List<String> futures = serverContracts("NIFTY", 1);
        View root = CASHMarketDepthTest.openDepth(main, 40000, futures.get(0), "DERIVATIVES", 17);
        Spinner expiries = root.findViewById(R.id.expiryDate);
        assertTrue(AppTestSupport.waitFor(() -> expiries.getCount() == futures.size(), 10000));
        Spinner strikes = showOptionDepth(root);
        // The last expiry has futures only.
        expiries.setSelection(futures.size() - 1);
        // The spinner must drop to zero entries and not keep the strikes of the expiry shown
        // before.
        assertTrue(AppTestSupport.waitFor(() -> strikes.getCount() == 0, 10000));
    }

    @Test
    public void headerFollowsTicksWhileTheOptionDepthIsShown() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = CASHMarketDepthTest.openDepth(main, 40000, serverContracts("NIFTY", 1).get(0), "DERIVATIVES", 17);
        TextView ltp = CASHMarketDepthTest.pricedLtp(root);
        showOptionDepth(root);
        CASHMarketDepthTest.assertFollowsTicks(ltp);
    }

    @Test
    public void anExpiryShownAgainKeepsItsStoredChain() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        List<String> futures = serverContracts("NIFTY", 1);
        View root = CASHMarketDepthTest.openDepth(main, 40000, futures.get(0), "DERIVATIVES", 17);
        Spinner expiries = root.findViewById(R.id.expiryDate);
        assertTrue(AppTestSupport.waitFor(() -> expiries.getCount() == futures.size(), 10000));
        root.findViewById(R.id.futOpt_nseBse).findViewById(R.id.toggle2).performClick();   // OPT
        // Variables.searchScripHM keys chains by symbol plus expiry, e.g. "NIFTY" followed by a
        // future's third dash field.
        String first = "NIFTY" + futures.get(0).split("-")[2];
        String second = "NIFTY" + futures.get(1).split("-")[2];
        // Choosing OPT stores the first expiry's chain in the static map.
        assertTrue(AppTestSupport.waitFor(() -> Variables.searchScripHM.containsKey(first), 10000));
        // The count of the first chain's records is kept to compare after the round trip.
        int stored = Variables.searchScripHM.get(first).length;
        expiries.setSelection(1);
        assertTrue(AppTestSupport.waitFor(() -> Variables.searchScripHM.containsKey(second), 10000));
        expiries.setSelection(0);
        // The condition never holds, so this only lets the app run for 500 ms to finish any work
        // the reselection starts.
        AppTestSupport.waitFor(() -> false, 500);
        // Going back to expiry 0 must reuse the stored array and not replace it with one of a
        // different length.
        assertEquals(stored, Variables.searchScripHM.get(first).length);
    }

    @Test
    public void currencyChainShowsTheChangeOfScaledPrices() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // Exchange 3 with instrument 1 gives the currency futures for USDINR.
        List<String> futures = serverContracts("USDINR", 3, 1);
        View root = CASHMarketDepthTest.openDepth(main, 50000, futures.get(0), "CURRENCY", 17);
        Spinner expiries = root.findViewById(R.id.expiryDate);
        assertTrue(AppTestSupport.waitFor(() -> expiries.getCount() == futures.size(), 10000));
        root.findViewById(R.id.futOpt_nseBse).findViewById(R.id.toggle2).performClick();   // OPT
        ListView chain = root.findViewById(R.id.listview);
        assertTrue(AppTestSupport.waitFor(() -> chain.getChildCount() > 0
                && !((TextView) chain.getChildAt(0).findViewById(R.id.ltpCall)).getText().toString().matches("[0.]*"), 10000));
        // Every call-side change in the chain must lie between -50 and 50.
        for (String chg : AppTestSupport.column(chain, R.id.perChgCall)) {
            assertTrue(chg, Math.abs(AppTestSupport.number(chg)) < 50);
        }
    }
}
