/*
 * Builds a PDF portfolio statement with iText and saves it to external storage. createPdf drives
 * everything: it picks an output folder by Android version and loads the latest index values into
 * the sensex and nifty fields through displayIndices and refreshIndices. It then adds, in order, a
 * header row with the logo and an index table, a client banner, one titled table per non-empty
 * holdings list, a disclaimer and the generation time. The three holdings lists are flat, eight
 * strings per row in the order of the matching header array, and createTable relies on that layout
 * for colouring and borders. displayIndices must run before imageWithParagraph, because the index
 * table reads the fields it fills.
 */
package com.bridafen.sf.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.DottedLineSeparator;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.respstructure.StructIndex;
import com.bridafen.sf.www.ObjectHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ExportToPDF {
    private File pdfFile;
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.NORMAL, BaseColor.RED);
    private Font headFont = new Font(Font.FontFamily.TIMES_ROMAN, 32, Font.BOLD, BaseColor.RED);
    private Font headerFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.BLACK);
    private Font smallThinFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.NORMAL, BaseColor.BLACK);
    private Font segmentFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD, BaseColor.BLACK);
    private Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL, BaseColor.BLACK);
    /**
     * The eight-point green and red fonts colour the gain/loss column in createTable by the sign
     * of its text.
     */
    private Font positiveFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.GREEN);
    private Font negativeFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.RED);
    private Font blackFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.BLACK);
    /**
     * These index fields are filled by refreshIndices and read by createTablewithimg: the
     * percentage fields choose the arrow image, and the string fields are printed.
     */
    String sensexVal;
    double sensexPerChg;
    String sensexAbsChg;
    String niftyVal;
    double niftyPerChg;
    String niftyAbsChg;
    /**
     * Twelve-point fonts for the index label and value cells in the logo row.
     */
    private Font headerFontrates = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);
    private Font blackFontrates = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.BLACK);
    /**
     * Each header array has eight entries, which must match the eight width weights hard-coded in
     * createTable and the eight strings per row in each data list.
     */
    private String[] cashheaders = {"Sr.No", "Scrip Name", "CMP", "Qty", "Avg Cost", " Mkt Val", "Investment", "Unrealised \n Gain/Loss"};
    private String[] mfheaders = {"Sr.No", "Scheme Name", "Folio no.", "UNITS", "NAV", "Mkt Val", "Investment", "Unrealised \n Gain/Loss"};
    private String[] bondsheaders = {"Sr.No", "Bond Name", "CMP", "Qty", "Avg Cost", "Mkt Val", "Investment", "Unrealised \n Gain/Loss"};
    /**
     * Flat row-major data: entries 0-7 are row one, 8-15 are row two, and so on.
     */
    private ArrayList<String> stocksdata;
    private ArrayList<String> mfdata;
    private ArrayList<String> bondsdata;
    private String clientcode;

    /**
     * Keeps the lists by reference; a clientcode of "all" (any case) leaves the client name out of
     * the banner.
     */
    public ExportToPDF(ArrayList<String> stocksdata, ArrayList mfdata, ArrayList bondsdata, String clientcode) {
        this.stocksdata = stocksdata;
        this.mfdata = mfdata;
        this.bondsdata = bondsdata;
        this.clientcode = clientcode;
    }

    /**
     * Any exception in the body, whether from file, asset or iText calls, is caught and printed,
     * so the declared exceptions never reach the caller and no toast is shown on that path.
     */
    public void createPdf() throws FileNotFoundException, DocumentException {
        try {

            File myDirectory = null;
            String savedAlreadymsg = "";

            // From KitKat on, the file goes to a folder under the public Documents directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myDirectory = new File(Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_DOCUMENTS)) + "/AcmeBroking/Portfolio");
                savedAlreadymsg = "Saved in Documents/AcmeBroking/Portfolio";
            }

            // On Android 10 exactly, this second check overrides the first and uses the
            // app-specific external files folder; later versions keep the public path chosen
            // above.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                myDirectory = new File(GlobalClass.mainContext.getExternalFilesDir(null) + "/Portfolio");
                savedAlreadymsg = "Saved in Android/data/com.bridafen.sf/files/Portfolio";
            }


            // An existing folder counts as success; otherwise mkdirs builds the whole chain, and
            // its result decides whether a file is written.
            boolean isDirectoryCreated = myDirectory.exists();
            if (!isDirectoryCreated) {
                isDirectoryCreated = myDirectory.mkdirs();
            }


            if (isDirectoryCreated) {

                // The timestamp name has one-second resolution, so a second export within the same
                // second reuses the name and FileOutputStream replaces the earlier file.
                pdfFile = new File(myDirectory.getAbsolutePath(), "Portfolio" + getFileNameStamp() + ".pdf");

                FileOutputStream output = new FileOutputStream(pdfFile);
                Document document = new Document();
                // The writer must be bound before open so that content added afterwards is
                // streamed to output.
                PdfWriter.getInstance(document, output);
                document.open();
                // Fills the index fields now, before imageWithParagraph builds the index table
                // that reads them.
                displayIndices();

                imageWithParagraph(document, "", GlobalClass.mainContext.getAssets().open("sushilfinance_logo.png"));
                createSeparatorline(document);
                emptyLine(document, 1);
                String clientinfo = "";
                // For a specific client the banner reads code - name, with the name taken from the
                // shared map; for "all" it shows just the code.
                if (!clientcode.equalsIgnoreCase("all")) {
                    clientinfo = " - " + Variables.clientCodeANDNameHM.get(clientcode);
                }
                // Alignments 0 and 2 are iText's left and right, so the client sits on the left
                // and the date on the right of a light grey band; the date shown is yesterday's.
                twoParagraphwithBackgroundColor(document, clientcode + " " + clientinfo, "Portfolio As on ( " + getPrevDateTime() + " )", 0, 2, BaseColor.LIGHT_GRAY);

                // A list needs more than one entry to get a section, so an empty or single-entry
                // list produces no title and no table.
                if (stocksdata.size() > 1) {
                    emptyLine(document, 1);
                    createTitle(document, "STOCKS", 1, BaseColor.YELLOW);
                    createTable(document, cashheaders, stocksdata);
                }
                if (mfdata.size() > 1) {
                    emptyLine(document, 1);
                    createTitle(document, "MUTUAL FUNDS", 1, BaseColor.YELLOW);
                    createTable(document, mfheaders, mfdata);
                }
                if (bondsdata.size() > 1) {
                    emptyLine(document, 1);
                    createTitle(document, "BONDS", 1, BaseColor.YELLOW);
                    createTable(document, bondsheaders, bondsdata);
                }

                emptyLine(document, 2);
                createParagraph(document, GlobalClass.mainContext.getResources().getString(R.string.sushilDisclaimer));
                emptyLine(document, 1);
                createParagraph(document, getGenerationTime());

                // Closing the document writes the PDF trailer and flushes it to the file; the
                // toast then tells the user where it was saved.
                document.close();
                GlobalClass.showCustomToast(GlobalClass.mainContext, savedAlreadymsg);
            } else {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "Directory creation problem in your Mobile");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void twoParagraphwithBackgroundColor(Document document, String para1, String para2, int align1, int align2, BaseColor color) throws DocumentException, IOException {
        // Two equal-weight columns spanning the full page width.
        int[] widthsp2 = new int[]{1, 1};
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.setWidths(widthsp2);
        table.addCell(createTextCell(para1, align1, color));
        table.addCell(createTextCell(para2, align2, color));
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        document.add(table);

    }

    private void imageWithParagraph(Document document, String para1, InputStream imagepath) throws DocumentException, IOException {
        // Weights of 2:1:3 give the logo a third of the width, a blank spacer a sixth and the
        // index table half.
        int[] widthsp2 = new int[]{2, 1,3};
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        table.setWidths(widthsp2);
        table.addCell(createImageCell(imagepath));
        table.addCell(createTextCell("", 1, BaseColor.WHITE));
        // Opens the two arrow assets; createTablewithimg chooses between them by the sign of each
        // index's change.
        table.addCell(createTextCell(document, GlobalClass.mainContext.getAssets().open("greenhigh.png"), GlobalClass.mainContext.getAssets().open("redlow.png")));
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        document.add(table);
    }

    /**
     * Wraps the nested index table in a borderless cell so it can sit in the logo row.
     */
    public PdfPCell createTextCell(Document document, InputStream sensimage, InputStream niftyimage) throws DocumentException, IOException {
        PdfPCell cell = new PdfPCell(createTablewithimg(document, sensimage, niftyimage));
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Builds a borderless, padded, coloured cell. Alignment is set on the paragraph because, once
     * elements are added to a cell in composite mode, iText ignores the cell's own horizontal
     * alignment for them.
     */
    public PdfPCell createTextCell(String text, int align, BaseColor color) throws DocumentException, IOException {
        PdfPCell cell = new PdfPCell();
        Paragraph p = new Paragraph(text);
        p.setAlignment(align);
        cell.addElement(p);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(color);
        cell.setPaddingBottom(8f);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    /**
     * Decodes the asset into a bitmap and re-encodes it as PNG so that iText receives plain PNG
     * bytes; the quality of 100 has no effect for PNG, which is lossless.
     */
    public static PdfPCell createImageCell(InputStream path) throws DocumentException, IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(path);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Image staticImage = Image.getInstance(byteArray);
        // The true flag scales the image to fit the cell, and the fixed height of 60 points bounds
        // that size.
        PdfPCell cell = new PdfPCell(staticImage, true);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setFixedHeight(60);
        cell.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return cell;
    }

    /**
     * Builds a table of three columns and two rows (label, arrow image, and value with its
     * absolute change), first from the Sensex fields, then from the Nifty fields.
     */
    private PdfPTable createTablewithimg(Document document, InputStream sensimage, InputStream niftyimage) throws DocumentException, IOException {
        //Green
        Bitmap bitmapgreen = BitmapFactory.decodeStream(sensimage);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapgreen.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArraygreen = byteArrayOutputStream.toByteArray();
        Image staticImagegreen = Image.getInstance(byteArraygreen);

        //Red
        Bitmap bitmapred = BitmapFactory.decodeStream(niftyimage);
        ByteArrayOutputStream byteArrayOutputStreamred = new ByteArrayOutputStream();
        bitmapred.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStreamred);
        byte[] byteArrayred = byteArrayOutputStreamred.toByteArray();
        Image staticImagered = Image.getInstance(byteArrayred);

        // Both rows default to the green image; a row switches to red when its formatted
        // percentage change contains a minus sign, so a change of -0.5 shows red.
        Image image_sensex = staticImagegreen;
        Image image_nifty = staticImagegreen;

        if (Formatter.formatter.format(sensexPerChg).contains("-")) {
            image_sensex = staticImagered;
        }
        if (Formatter.formatter.format(niftyPerChg).contains("-")) {
            image_nifty = staticImagered;
        }

        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100f);
        table.setWidths(new int[]{2, 1, 3});
        table.setHorizontalAlignment(6);

        PdfPCell cellOne2 = new PdfPCell(getHeaderrates("BSE SENSEX "));

        PdfPCell cellTwo2 = new PdfPCell(image_sensex);
        PdfPCell cellThird2 = new PdfPCell(dataParagraphrates(sensexVal + " (" + sensexAbsChg + ")"));

        PdfPCell cellOne3 = new PdfPCell(getHeaderrates("NSE NIFTY "));

        PdfPCell cellTwo3 = new PdfPCell(image_nifty);
        PdfPCell cellThird3 = new PdfPCell(dataParagraphrates(niftyVal + " (" + niftyAbsChg + ")"));

        cellOne2.setBorder(Rectangle.NO_BORDER);
        cellTwo2.setBorder(Rectangle.NO_BORDER);
        cellThird2.setBorder(Rectangle.NO_BORDER);


        cellOne3.setBorder(Rectangle.NO_BORDER);
        cellTwo3.setBorder(Rectangle.NO_BORDER);
        cellThird3.setBorder(Rectangle.NO_BORDER);


        cellOne2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
        cellOne3.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
        cellTwo2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellTwo3.setHorizontalAlignment(Element.ALIGN_CENTER);

        table.addCell(cellOne2);
        table.addCell(cellTwo2);
        table.addCell(cellThird2);
        table.addCell(cellOne3);
        table.addCell(cellTwo3);
        table.addCell(cellThird3);

        return table;
    }

    /**
     * Emits a header row, then one cell per list entry. iText starts a new row every
     * headers.length cells, so the list must hold whole rows of eight.
     */
    private void createTable(Document document, String[] headers, ArrayList<String> Array) throws DocumentException {
        PdfPTable table = new PdfPTable(headers.length);
        table.setPaddingTop(20f);
        table.setWidthPercentage(100f);
        table.setWidths(new int[]{1, 2, 1, 1, 1, 1, 1, 1});
        for (String header : headers) {
            PdfPCell cell = new PdfPCell(getHeader(header));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setBorderColorBottom(BaseColor.BLACK);
            cell.setBorderWidthBottom(2f);
            cell.setPaddingBottom(10f);
            cell.setPaddingTop(10f);
            cell.setBorder(Rectangle.BOTTOM);
            table.addCell(cell);
        }

        // Marks the first row as a header, which iText repeats when the table breaks across pages.
        table.setHeaderRows(1);
        int gainloss = 0;
        // gainloss counts completed rows: it starts at 0 and matches index 7, then 15, then 23. So
        // only column eight of each row gets red text when it contains a minus sign, and green
        // text otherwise.
        for (int ii = 0; ii < Array.size(); ii++) {
            PdfPCell cell;

            // The last of every eight cells is the gain/loss column, coloured by sign
            if (ii == 8 * gainloss + 7) {
                gainloss++;
                if (Array.get(ii).contains("-")) {
                    cell = new PdfPCell(dataParagraphwithred(Array.get(ii)));
                } else {
                    cell = new PdfPCell(dataParagraphwithgreen(Array.get(ii)));
                }
            } else {
                cell = new PdfPCell(dataParagraph(Array.get(ii)));
            }


            cell.setHorizontalAlignment(Element.ALIGN_CENTER);


            // Borders are set by position. With 24 entries, indices 8-15 (the second-to-last row)
            // get a thick black bottom line, 16-23 (the last row) a white one, and 0-7 a thin blue
            // one; with 16 entries, 0-7 are black and 8-15 are white.
            if (ii > Array.size() - 1 - 16 && ii <= Array.size() - 1 - 8) {
                cell.setBorderColorBottom(BaseColor.BLACK);
                cell.setBorderWidthBottom(2f);
            } else if (ii > Array.size() - 1 - 8) {
                cell.setBorderColorBottom(BaseColor.WHITE);
                cell.setBorderWidthBottom(1f);
            } else {
                cell.setBorderColorBottom(BaseColor.BLUE);
                cell.setBorderWidthBottom(1f);
            }


            // BOTTOM keeps only the bottom edge, so the colours set above are the only visible
            // borders.
            cell.setBorder(Rectangle.BOTTOM);
            cell.setPaddingBottom(4f);
            table.addCell(cell);


        }
        document.add(table);
    }

    private Paragraph dataParagraph(String s) {
        return new Paragraph(s, blackFont);
    }

    private Paragraph dataParagraphrates(String s) {
        return new Paragraph(s, blackFontrates);
    }

    private Paragraph dataParagraphwithred(String s) {
        return new Paragraph(s, negativeFont);
    }

    private Paragraph dataParagraphwithgreen(String s) {
        return new Paragraph(s, positiveFont);
    }

    /**
     * The loop runs number+1 times, so a count of 1 adds two newline paragraphs and a count of 2
     * adds three.
     */
    private void emptyLine(Document document, int number)
            throws DocumentException {
        Paragraph paragraph = new Paragraph("\n");
        for (int i = 0; i <= number; i++) {
            document.add(paragraph);
        }
    }


    /**
     * Adds a left-aligned 18-point bold heading.
     */
    private void segmentsParagraph(Document document, String string)
            throws DocumentException {
        Paragraph paragraph = new Paragraph(string, segmentFont);
        paragraph.setAlignment(Element.ALIGN_LEFT);
        document.add(paragraph);
    }

    /**
     * A dotted rule shifted 2 points down, with 2-point gaps.
     */
    private void createSeparator(Document document)
            throws DocumentException {
        DottedLineSeparator separator = new DottedLineSeparator();
        separator.setOffset(-2);
        separator.setGap(2f);
        document.add(separator);
    }

    /**
     * A full-width solid black rule, drawn under the logo row.
     */
    private void createSeparatorline(Document document)
            throws DocumentException {
        LineSeparator lineSeparator = new LineSeparator();
        lineSeparator.setLineColor(BaseColor.BLACK);
        document.add(lineSeparator);
    }

    private Paragraph getHeader(String string) {
        return new Paragraph(string, headerFont);
    }

    private Paragraph getHeaderrates(String string) {
        return new Paragraph(string, headerFontrates);
    }

    private void createParagraph(Document document, String string)
            throws DocumentException {
        Paragraph paragraph = new Paragraph(string, smallFont);
        paragraph.setAlignment(Element.ALIGN_LEFT);
        document.add(paragraph);
    }

    /**
     * A single full-width cell holds the title; createPdf passes 1, which is iText's centre
     * alignment, with a yellow band.
     */
    private void createTitle(Document document, String string, int allignment, BaseColor Color) throws DocumentException, Exception {
        int[] widthsp1 = new int[]{1};
        PdfPTable table = new PdfPTable(1);

        table.setWidthPercentage(100);

        table.setWidths(widthsp1);
        table.addCell(createTextCell(string, allignment, Color));
        table.setHorizontalAlignment(1);
        document.add(table);


    }

    /**
     * Two-digit day, month and year, then hours, minutes and seconds, giving twelve digits.
     */
    private String getFileNameStamp()
    {// Current Date
        String str = (new SimpleDateFormat("ddMMyyHHmmss")
                .format(Calendar.getInstance().getTime())).toString();
        return str;
    }

    /**
     * Printed as the last line of the PDF.
     */
    private String getGenerationTime() {
        String date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss")
                .format(Calendar.getInstance().getTime());
        return date;
    }

    /**
     * Calendar.add rolls over the month and year, so a run on the first of a month yields the last
     * day of the previous month.
     */
    private String getPrevDateTime() {
        final DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        // Today's date, then one day back.
        Date today = new Date();
        String reportDate = df.format(today);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, -1);
        return df.format(calendar.getTime());
    }

    private void basanHeading(Document document, String string)
            throws DocumentException {
        Paragraph paragraph = new Paragraph(string, headFont);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);
    }

    /**
     * Visits every index code the market-watch handler reports; the first exception is logged and
     * ends the loop, so later indices are not read.
     */
    private void displayIndices() {
        try {
            for (Object indexCode : ObjectHolder.mktWatchDataHandler.getIndexCodes()) {
                refreshIndices(ObjectHolder.mktWatchDataHandler.getIndicesData(indexCode));
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in displayIndices: " + getClass().getName(), e);
        }
    }

    // Index code 1 is NIFTY, 101 is SENSEX
    private void refreshIndices(StructIndex structIndex) {
        // The percentage change is (value - previous close) / close * 100, computed on the
        // formatted value: a value of 105 with a close of 100 gives 5.0, and a zero close gives 0
        // instead of dividing by zero.
        try {
            if (structIndex != null) {
                try {
                    if (structIndex.indexCode.getValue() == 1) {
                        niftyVal = Formatter.indices_value_formatter.format(structIndex.indexValue
                                .getValue());
                        if (structIndex.closingIndex.getValue() != 0) {
                            niftyPerChg = ((Double.parseDouble(niftyVal) - Float
                                    .valueOf(structIndex.closingIndex.getValue()))
                                    / Float.valueOf(structIndex.closingIndex
                                    .getValue())) * 100;
                        } else {
                            niftyPerChg = 0.0f;
                        }

                        try {
                            // The absolute change needs a positive close: 105 against 100 gives a
                            // formatted 5, and a zero or negative close gives "0". A failure here
                            // is logged and leaves the percentage already set in place.
                            if (structIndex.closingIndex.getValue() > 0) {
                                niftyAbsChg = Formatter.formatter.format(Double
                                        .parseDouble(niftyVal)
                                        - Float.valueOf(structIndex.closingIndex
                                        .getValue()));
                            } else {
                                niftyAbsChg = "0";
                            }
                        } catch (Exception ex) {
                            GlobalClass.onError("Error in refreshIndices" + getClass().getName(), ex);
                        }


                    } else if (structIndex.indexCode.getValue() == 101) {
                        // Same steps as the code-1 branch, but storing into the Sensex fields.
                        sensexVal = Formatter.indices_value_formatter
                                .format(structIndex.indexValue.getValue());
                        if (structIndex.closingIndex.getValue() != 0) {
                            sensexPerChg = ((Double.parseDouble(sensexVal) - Float
                                    .valueOf(structIndex.closingIndex.getValue()))
                                    / Float.valueOf(structIndex.closingIndex
                                    .getValue())) * 100;
                        } else {
                            sensexPerChg = 0.0f;
                        }

                        try {
                            if (structIndex.closingIndex.getValue() > 0) {
                                sensexAbsChg = Formatter.formatter.format(Double
                                        .parseDouble(sensexVal)
                                        - Float.valueOf(structIndex.closingIndex
                                        .getValue()));
                            } else {
                                sensexAbsChg = "0";
                            }
                        } catch (Exception ex) {
                            GlobalClass.onError("Error in refreshIndices" + getClass().getName(), ex);
                        }


                    } else {
                        // Any other index code leaves all the fields as they were.
                        return;
                    }

                } catch (Exception e) {
                    GlobalClass.onError("Error in refreshIndices" + getClass().getName(), e);
                }

            }
        } catch (Exception e) {
            GlobalClass.onError("Error in refreshIndices" + getClass().getName(), e);
        }
    }
}
