/*
 * Builds a five-level market-depth ladder with a buy panel and a sell panel, each with a total.
 * initDepthLayout runs once in the constructor and creates five rows per side with every value
 * preset to "0". refreshMD fills them from ObjectHolder.mktWatchDataHandler. Entries 0 to 4 of
 * structMD are the buy levels and entries 5 to 9 the sell levels at the same row index.
 */
package com.bridafen.sf.marketDepth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.req.structure.StructMDDetail;
import com.bridafen.sf.respstructure.StructMktDepth;
import com.bridafen.sf.www.ObjectHolder;

public class Depth extends LinearLayout {

    /**
     * Each array holds the five row cells of one column; refreshMD indexes them 0 to 4.
     */
    private TextView[] noOfBuyers, buyQty, buyRate, sellRate, sellQty, noOfSellers;
    private TextView totalBuy, totalSell;
    private String className = "Depth";
    private final Context context;

    public Depth(Context cntx) {
        super(cntx);

        this.context = cntx;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        addView(inflater.inflate(R.layout.mktwatch_cash_depth_screen, null));

        // Hides the screen-level separator view.
        findViewById(R.id.sep).setVisibility(View.GONE);

        initDepthLayout();
    }

    private void initDepthLayout() {
        try {

            View depthLayout = findViewById(R.id.depthView);
            // Both panels come from the same row/header layout, so each identical ID is looked up
            // under its own panel.
            View depthBuyLayout = depthLayout.findViewById(R.id.depthBuyLayout);
            View depthSellLayout = depthLayout.findViewById(R.id.depthSellLayout);

            TextView sell_buySellLable = depthSellLayout.findViewById(R.id.buySellLable);
            TextView sell_number = depthSellLayout.findViewById(R.id.number);
            TextView sell_totallable = depthSellLayout.findViewById(R.id.totallable);
            totalSell = depthSellLayout.findViewById(R.id.total);
            TextView sep1 = depthSellLayout.findViewById(R.id.sep);
            sep1.setBackgroundColor(GlobalClass.getColor(context, R.color.seller_red));

            TextView buy_buySellLable = depthBuyLayout.findViewById(R.id.buySellLable);
            TextView buy_number = depthBuyLayout.findViewById(R.id.number);
            TextView buy_totallable = depthBuyLayout.findViewById(R.id.totallable);
            totalBuy = depthBuyLayout.findViewById(R.id.total);
            TextView sep2 = depthBuyLayout.findViewById(R.id.sep);
            sep2.setBackgroundColor(GlobalClass.getColor(context, R.color.dark_green));

            sell_buySellLable.setText("BEST SELL");
            sell_buySellLable.setTextColor(GlobalClass.getColor(context, R.color.seller_red));

            sell_number.setText("Sellers (No.)");
            sell_number.setTextColor(GlobalClass.getColor(context, R.color.seller_red));

            // Only the sell panel shows a header label ("BEST SELL"); the buy header is hidden.
            buy_buySellLable.setVisibility(GONE);

            buy_number.setText("Buyers (No.)");
            buy_number.setTextColor(GlobalClass.getColor(context, R.color.dark_green));

            buy_totallable.setText("Total Buyers");
            sell_totallable.setText("Total Sellers");

            LinearLayout buy_depthDataLayout = depthBuyLayout.findViewById(R.id.depthDataLayout);
            LinearLayout sell_depthDataLayout = depthSellLayout.findViewById(R.id.depthDataLayout);

            noOfBuyers = new TextView[5];
            buyQty = new TextView[5];
            buyRate = new TextView[5];
            sellRate = new TextView[5];
            sellQty = new TextView[5];
            noOfSellers = new TextView[5];

            for (int i = 0; i < 5; i++) {
                View buy_child = LayoutInflater.from(context).inflate(R.layout.depth_row_layout, null);

                noOfBuyers[i] = buy_child.findViewById(R.id.number);
                noOfBuyers[i].setTextColor(GlobalClass.getColor(context, R.color.davy_grey));
                noOfBuyers[i].setText("0");

                buyQty[i] = buy_child.findViewById(R.id.qty);
                buyQty[i].setTextColor(GlobalClass.getColor(context, R.color.black));
                buyQty[i].setText("0");

                buyRate[i] = buy_child.findViewById(R.id.rate);
                buyRate[i].setTextColor(GlobalClass.getColor(context, R.color.black));
                buyRate[i].setText("0");

                TextView sep = buy_child.findViewById(R.id.sep);
                sep.setBackgroundColor(GlobalClass.getColor(context, R.color.dark_green));
                buy_depthDataLayout.addView(buy_child);

                View sell_child = LayoutInflater.from(context).inflate(R.layout.depth_row_layout, null);

                sellRate[i] = sell_child.findViewById(R.id.rate);
                sellRate[i].setTextColor(GlobalClass.getColor(context, R.color.black));
                sellRate[i].setText("0");

                sellQty[i] = sell_child.findViewById(R.id.qty);
                sellQty[i].setTextColor(GlobalClass.getColor(context, R.color.black));
                sellQty[i].setText("0");

                noOfSellers[i] = sell_child.findViewById(R.id.number);
                noOfSellers[i].setTextColor(GlobalClass.getColor(context, R.color.davy_grey));
                noOfSellers[i].setText("0");

                TextView sep3 = sell_child.findViewById(R.id.sep);
                sep3.setBackgroundColor(GlobalClass.getColor(context, R.color.low_red));
                sell_depthDataLayout.addView(sell_child);

                // The fifth row's separators are turned black instead of green or red, closing off
                // both tables.
                if(i==4){
                    sep3.setBackgroundColor(GlobalClass.getColor(context, R.color.black));
                    sep.setBackgroundColor(GlobalClass.getColor(context, R.color.black));
                }
            }

            // Bold fonts are applied to the two data layouts only after all rows have been added
            // to them.
            ObjectHolder.overrideFontsBold.overrideFonts(buy_depthDataLayout);
            ObjectHolder.overrideFontsBold.overrideFonts(sell_depthDataLayout);

        } catch (Exception e) {
            GlobalClass.onError(className, e);
        }
    }

    /**
     * If initDepthLayout failed, the arrays are null and the first write throws, which is caught.
     * structMD needs at least ten entries; fewer makes mdDetails[i + 5] throw, leaving later rows
     * unchanged.
     */
    public void refreshMD(int scripCode) {

        try {
            StructMktDepth structMktDepth = ObjectHolder.mktWatchDataHandler.getMktDepthData(scripCode);

            if (structMktDepth == null) {
                // With no depth data for the scrip, a fresh StructMktDepth is shown instead, so
                // the ladder shows whatever that object holds by default.
                structMktDepth = new StructMktDepth();
            }
            StructMDDetail[] mdDetails = structMktDepth.structMD;
            for (int i = 0; i < 5; i++) {
                noOfBuyers[i].setText("" + mdDetails[i].noOfOrders.getValue());
                buyQty[i].setText("" + mdDetails[i].qty.getValue());
                // The buy entry's segment decides the format for both rates in the row. For
                // segment 3, price 7512345 becomes 75.12345 and is printed with four digits. Other
                // segments print the raw price.
                if (mdDetails[i].segment.getValue() == 3) {
                    buyRate[i].setText(Formatter.getFourDigitFormatter(mdDetails[i].price.getValue() / 100000.0));
                    sellRate[i].setText(Formatter.getFourDigitFormatter(mdDetails[i + 5].price.getValue() / 100000.0));
                }
                else {
                    buyRate[i].setText(Formatter.formatter.format(mdDetails[i].price.getValue()));
                    sellRate[i].setText(Formatter.formatter.format(mdDetails[i + 5].price.getValue()));
                }

                sellQty[i].setText("" + mdDetails[i + 5].qty.getValue());
                noOfSellers[i].setText("" + mdDetails[i + 5].noOfOrders.getValue());

                if (mdDetails[i].noOfOrders.getValue() == 1)
                    mdDetails[i].noOfOrders.getValue();

                if (mdDetails[i + 5].noOfOrders.getValue() == 1)
                    mdDetails[i + 5].noOfOrders.getValue();
            }

            // The totals are printed with string concatenation, so the text comes from the
            // totalBidQty and totalOffQty fields' own string form.
            totalBuy.setText("" + structMktDepth.totalBidQty);
            totalSell.setText("" + structMktDepth.totalOffQty);

        } catch (Exception e) {
            GlobalClass.onError("Error in " + className, e);
        }
    }
}
