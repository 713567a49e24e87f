/*
 * Tests the portfolio screen for AB1234 and its family. The stock, fund and bond tabs must each
 * list exactly the expected names, with market values adding up to the tab total. A long press
 * shows a popup naming the row, and a tap opens CASHMarketDepth. A sort chosen in the popup must
 * survive leaving and returning. "All" must split the pie into one share per client totalling 100.
 * Export must ask for storage and, once granted, write a PDF with all three tabs. A refresh reply
 * for a tab already left must not appear under the next tab, and denied storage must keep export
 * off. Every test calls open() first, because it sets main and root, which all helpers read.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.marketDepth.CASHMarketDepth;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Portfolio (position 9) against the stand-in server's holdings of AB1234 and its family. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    /**
     * Expected names for each tab; tab() accepts them in any order but allows no extra rows.
     */
    private static final List<String> STOCKS = Arrays.asList("RELIANCE INDUSTRIES LTD", "TATA CONSULTANCY SERVICES LTD",
            "HDFC BANK LTD", "ITC LTD", "TATA MOTORS LTD", "INDIAN RAILWAY CATERING AND TOURISM CORP LTD", "SUNRISE INDUSTRIES LTD");
    private static final List<String> FUNDS = Arrays.asList("Example Bluechip Fund - Growth", "Example Liquid Fund - Growth");
    private static final List<String> BONDS = Arrays.asList("7.26% GOI 2033", "8.20% NHAI TAX FREE 2029");

    private MainActivity main;
    private View root;

    /**
     * Logs in, shows the portfolio and waits for the stock tab, so every test starts from the same
     * listed state.
     */
    private void open() throws Exception {
        main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        root = AppTestSupport.show(main, 9).getView();
        tab(R.id.stock, STOCKS);
    }

    private void tab(int id, List<String> names) {
        root.findViewById(id).performClick();
        // Both checks are needed: containsAll alone would pass with extra rows, and the size check
        // alone would pass with the wrong names.
        boolean shown = AppTestSupport.waitFor(() -> column(R.id.scripName).containsAll(names) && column(R.id.scripName).size() == names.size(), 10000);
        assertTrue(AppTestSupport.texts(root), shown);
    }

    private List<String> column(int id) {
        return AppTestSupport.column(root.findViewById(R.id.listView), id);
    }

    /** Taps the value header until it shows market value; the rows then add up to the tab's total. */
    private void assertRowsAddUpToTotal() {
        // The value header cycles through these labels; each round taps whichever one is visible,
        // and four rounds at most must reach the market-value label, or the assertion below fails.
        int[] cycle = {R.id.qtylabel, R.id.investlabel, R.id.Avgcost};
        for (int n = 0; n < 4 && root.findViewById(R.id.mktvaluelabel).getVisibility() != View.VISIBLE; n++) {
            for (int id : cycle) {
                if (root.findViewById(id).getVisibility() == View.VISIBLE) {
                    root.findViewById(id).performClick();
                    break;
                }
            }
            AppTestSupport.waitFor(() -> false, 100);
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.mktvaluelabel).getVisibility());
        double sum = 0;
        for (String v : column(R.id.mktValue)) {
            sum += AppTestSupport.number(v);
        }
        double total = AppTestSupport.number(((TextView) root.findViewById(R.id.cpValue)).getText());
        // The allowed error equals the row count, allowing up to one unit of display rounding per
        // row.
        assertEquals(total, sum, column(R.id.mktValue).size());
    }

    @Test
    public void eachTabListsTheHoldingsWithTotalsAndARowOpensItsDepth() throws Exception {
        open();
        assertRowsAddUpToTotal();
        tab(R.id.mf, FUNDS);
        assertRowsAddUpToTotal();
        tab(R.id.bonds, BONDS);
        assertRowsAddUpToTotal();
        assertEquals("Current Bond Value", ((TextView) root.findViewById(R.id.totalValueLabel)).getText().toString());

        tab(R.id.stock, STOCKS);
        RecyclerView list = root.findViewById(R.id.listView);
        // A long press on the first row must show a popup naming that row's scrip.
        list.getChildAt(0).performLongClick();
        String popup = AppTestSupport.texts(popupWindow().getContentView());
        assertTrue(popup, popup.contains(column(R.id.scripName).get(0)));
        popupWindow().dismiss();
        list.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CASHMarketDepth);
        // Opening depth from a row must also set a positive scrip code on selectedGSDetails.
        assertTrue(GlobalClass.selectedGSDetails.scripCode.getValue() > 0);
    }

    @Test
    public void sortChosenInThePopupIsKeptOnTheNextVisit() throws Exception {
        open();
        root.findViewById(R.id.floatBtn).performClick();
        View popup = popupWindow().getContentView();
        ((RadioButton) popup.findViewById(R.id.cmp)).setChecked(true);
        popup.findViewById(R.id.ok_button).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        List<String> sorted = column(R.id.scripName);
        List<String> rates = column(R.id.mktRate);
        for (int i = 1; i < rates.size(); i++) {
            assertTrue(rates.toString(), AppTestSupport.number(rates.get(i - 1)) >= AppTestSupport.number(rates.get(i)));
        }

        // Leaving for position 0 and showing position 9 again gives a new view, so root is
        // reassigned before the order is compared.
        AppTestSupport.show(main, 0);
        root = AppTestSupport.show(main, 9).getView();
        assertTrue(AppTestSupport.waitFor(() -> column(R.id.scripName).equals(sorted), 10000));
    }

    @Test
    public void allShowsOnePieSharePerFamilyClient() throws Exception {
        open();
        Spinner spinner = MainActivity.familtCCodesSpinner;
        // Selects the "All" item; if none exists, the selection is unchanged and the legend wait
        // below fails.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals("All")) {
                spinner.setSelection(i);
            }
        }
        ListView legend = root.findViewById(R.id.piechartlist);
        // The legend must hold exactly one row per family client.
        boolean shown = AppTestSupport.waitFor(() -> legend.getChildCount() == 2, 10000);
        assertTrue(AppTestSupport.texts(root), shown);
        String texts = AppTestSupport.texts(legend);
        assertTrue(texts, texts.contains("RAVI KUMAR") && texts.contains("SUNITA KUMAR"));
        double shares = 0;
        for (int i = 0; i < 2; i++) {
            shares += AppTestSupport.number(((TextView) legend.getChildAt(i).findViewById(R.id.investper)).getText());
        }
        // The percentages are rounded text, so their sum may miss 100 by up to 0.02.
        assertEquals(100, shares, 0.02);
        // Reads the pie view's private config and its data list by reflection to count the drawn
        // slices.
        Object config = field(root.findViewById(R.id.animatedPieView), "config");
        List<?> slices = (List<?>) field(config, "data");
        assertEquals(2, slices.size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll2).getVisibility());
    }

    private static android.widget.PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void exportAsksForStorageAndOnTheGrantWritesAPdfHoldingTheRowsOfAllThreeTabs() throws Exception {
        open();
        // With storage denied, tapping export must request the permission instead of writing
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.click).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        AppTestSupport.grantPermissions();
        int[] granted = new int[asked.requestedPermissions.length];
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every requested
        // permission is answered as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AcmeBroking/Portfolio");
        String[] text = {""};
        // Polls until a PDF exists and parses; a read that fails, for example on a file still
        // being written, returns false so the next poll retries.
        boolean written = AppTestSupport.waitFor(() -> {
            File[] pdfs = dir.listFiles();
            if (pdfs == null || pdfs.length == 0) {
                return false;
            }
            try {
                PdfReader reader = new PdfReader(pdfs[0].getPath());
                StringBuilder sb = new StringBuilder();
                // iText numbers pages from 1, so the loop runs up to and including
                // getNumberOfPages.
                for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                    sb.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
                }
                reader.close();
                text[0] = sb.toString();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        assertTrue("no PDF in " + dir, written);
        List<String> all = new ArrayList<>(STOCKS);
        all.addAll(FUNDS);
        all.addAll(BONDS);
        // The section headings and the client code must appear alongside every holding.
        all.addAll(Arrays.asList("STOCKS", "MUTUAL FUNDS", "BONDS", "AB1234"));
        for (String name : all) {
            // Long names wrap inside their narrow cells, so each word is looked for.
            for (String word : name.split(" ")) {
                assertTrue(name + " not in\n" + text[0], text[0].contains(word));
            }
        }
    }

    @Test
    public void aReplyForTheTabLeftIsKeptForThatTabAndNotShownUnderTheNextOne() throws Exception {
        open();
        tab(R.id.mf, FUNDS);
        tab(R.id.bonds, BONDS);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field(root.findViewById(R.id.swipeRefresh), "mListener")).onRefresh();
        root.findViewById(R.id.mf).performClick();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Once the refresh's progress dialog closes, the funds tab must still list only funds, so
        // the bond reply was not drawn there.
        assertTrue(AppTestSupport.waitFor(() -> !progress.isShowing(), 10000));
        assertTrue(column(R.id.scripName).toString(), column(R.id.scripName).containsAll(FUNDS) && column(R.id.scripName).size() == FUNDS.size());
        // Returning to bonds must still list the bonds, showing the reply was kept for its own
        // tab.
        tab(R.id.bonds, BONDS);
    }

    @Test
    public void exportWaitsWhileStorageIsDeniedThoughPhoneStateIsGranted() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        root.findViewById(R.id.click).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            // Phone state is answered 0 (granted) and every other permission -1 (denied).
            answers[i] = asked.requestedPermissions[i].equals(Manifest.permission.READ_PHONE_STATE) ? 0 : -1;
        }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // With storage refused, the fragment must not enter export mode.
        assertTrue(!((Portfolio) main.getSupportFragmentManager().findFragmentById(R.id.container)).isExporttoPDF);
    }
}
