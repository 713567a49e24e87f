/*
 * Decodes one market index snapshot from bytes. The record holds a 21-wide name, a short code,
 * nine money values (current, high, low, open, close, percent change, yearly high and low), up and
 * down move counts, and a long market capitalisation. The only constructor needs the raw bytes,
 * and decoding errors propagate to the caller rather than being reported here.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructLong;
import structure.StructMoney;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructIndex extends StructBase
{
    public StructString indexName;
    public StructShort indexCode;
    public StructMoney indexValue;
    public StructMoney highIndexValue;
    public StructMoney lowIndexValue;
    public StructMoney openingIndex;
    public StructMoney closingIndex;
    public StructMoney percentChange;
    public StructMoney yearlyHigh;
    public StructMoney yearlyLow;
    public StructInt noOfUpMoves;
    public StructInt noOfDownMoves;
    public StructLong marketCapitalisation;


    public StructIndex(byte[] orgData) throws Exception
    {
        this.className = getClass().getName();
        this.indexName = new StructString("IndexName",21,"");
        this.indexCode = new StructShort("IndexCode", 0);
        this.indexValue = new StructMoney("IndexValue", 0.00f);
        this.highIndexValue = new StructMoney("HighIndexValue", 0.00f);
        this.lowIndexValue = new StructMoney("LowIndexValue", 0.00f);
        this.openingIndex = new StructMoney("OpeningIndex", 0.00f);
        this.closingIndex = new StructMoney("ClosingIndex", 0.00f);
        this.percentChange = new StructMoney("PercentChange", 0.00f);
        this.yearlyHigh = new StructMoney("YearlyHigh", 0.00f);
        this.yearlyLow = new StructMoney("YearlyLow", 0.00f);
        this.noOfUpMoves = new StructInt("NoOfUpMoves", 0);
        this.noOfDownMoves = new StructInt("NoOfDownMoves", 0);
        this.marketCapitalisation = new StructLong("MarketCapitalisation",0l);

        // The order of this array fixes the byte layout. Moving an entry shifts the offset of
        // every field after it, so the array must track the sender's format.
        this.fields = new BaseStructure[]{this.indexName,this.indexCode,this.indexValue,this.highIndexValue,this.lowIndexValue,
                this.openingIndex,this.closingIndex,this.percentChange,this.yearlyHigh,this.yearlyLow,this.noOfUpMoves
                ,this.noOfDownMoves,this.marketCapitalisation};

        // Nothing catches here. A short or malformed buffer surfaces as the constructor's
        // exception, and no partly built object is returned.
        this.data = new StructValueSetter(this.fields,orgData);
    }
}
