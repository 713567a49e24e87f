/*
 * Holds one market-watch quote for an instrument as a flat fixed record of 30 fields: ints for
 * quantities and open interest, money values for rates and limits, a date, a short and a long
 * token. It is built either empty or by decoding a byte array. Decoding errors from the byte
 * constructor propagate to the caller.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.req.StructBase;

import java.util.Date;

import structure.BaseStructure;
import structure.StructDate;
import structure.StructInt;
import structure.StructLong;
import structure.StructMoney;
import structure.StructShort;
import structure.StructValueSetter;

public class StructMktWatch extends StructBase
{
    /**
     * Declaration order here does not matter. The layout follows the fields array in init, where
     * these values are interleaved with the money fields.
     */
    public StructInt token, segment, lastQty, totalQty, totalBidQty, totalAskQty,deltaOI, openInterest,
            bestAskQty, bestBidQty,buyVol, sellVol, ltq;
    public StructMoney  lastRate,high, low, openRate, prevClose, bestBidRate, bestAskRate,dayHighOI, dayLowOI,avgRate, highestEver, lowestEver,
            lowerCircuit, upperCircuit;
    public StructDate time;
    public StructShort prevInd;
    public StructLong xToken;

    public StructMktWatch(byte[] orgData) throws Exception
    {
        init();
        this.data = new StructValueSetter(this.fields,orgData);
    }

      public StructMktWatch() {
          init();
          this.data = new StructValueSetter(this.fields);
    }

    private void init()
    {
        this.className = getClass().getName();
        this.token = new StructInt("token", 0);
        this.segment = new StructInt("segment", 0);
        this.lastRate = new StructMoney("lastRate", 0.00f);
        this.lastQty = new StructInt("lastQty", 0);
        this.totalQty = new StructInt("totalQty", 0);
        this.high = new StructMoney("high", 0.00f);
        this.low = new StructMoney("low", 0.00f);
        this.openRate = new StructMoney("openRate", 0.00f);
        this.prevClose = new StructMoney("prevClose", 0.00f);
        this.avgRate = new StructMoney("avgRate", 0.00f);
        this.bestBidQty = new StructInt("bestBidQty", 0);
        this.bestBidRate = new StructMoney("bestBidRate", 0.00f);
        this.bestAskQty = new StructInt("bestAskQty", 0);
        this.bestAskRate = new StructMoney("bestAskRate", 0.00f);
        this.totalBidQty = new StructInt("totalBidQty", 0);
        this.totalAskQty = new StructInt("totalAskQty", 0);
        // This is the only field whose default is the current date at construction instead of
        // zero, so an empty quote carries its creation time.
        this.time = new StructDate("time", new Date());
        this.openInterest = new StructInt("openInterest", 0);
        this.deltaOI = new StructInt("deltaOI", 0);
        this.dayHighOI = new StructMoney("dayHighOI", 0.00f);
        this.dayLowOI = new StructMoney("dayLowOI", 0.00f);
        this.upperCircuit = new StructMoney("upperCircuit", 0.00f);
        this.lowerCircuit = new StructMoney("lowerCircuit", 0.00f);
        this.highestEver = new StructMoney("highestEver", 0.00f);
        this.lowestEver = new StructMoney("lowestEver", 0.00f);
        this.xToken = new StructLong("xToken", 0L);
        this.prevInd = new StructShort("PrevInd", 0);

        // These three fields come last in the fields array, after prevInd, so they occupy the
        // final bytes of the record.
        this.buyVol = new StructInt("buyVol", 0);
        this.sellVol = new StructInt("sellVol", 0);
        this.ltq = new StructInt("ltq", 0);

        // This array lists all 30 fields once, and its order is the byte layout. The record must
        // be read and written in exactly this sequence.
        this.fields = new BaseStructure[]{this.token,this.segment,this.lastRate,this.lastQty,this.totalQty,this.high,
                this.low,this.openRate,this.prevClose,this.avgRate,this.bestBidQty,this.bestBidRate,this.bestAskQty,
                this.bestAskRate,this.totalBidQty,this.totalAskQty,this.time,
                this.openInterest,this.deltaOI,this.dayHighOI,this.dayLowOI,this.upperCircuit,this.lowerCircuit,
                this.highestEver, this.lowestEver,this.xToken,this.prevInd,this.buyVol,this.sellVol,this.ltq};
    }
}
