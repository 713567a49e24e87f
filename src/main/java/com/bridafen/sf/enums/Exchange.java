/*
 * Converts between exchange codes, exchange names and dash-separated scrip names such as a prefix,
 * a symbol and an expiry. The EXCH table is the single mapping. An index into it is an exchange
 * code, matching the int constants (NSE_CODE 0 through NCDEX_CODE 6). The name lookups and
 * scrip-name parsers all resolve through that array.
 */
package com.bridafen.sf.enums;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.exception.NotFoundException;

import java.util.Arrays;

public class Exchange {
    public static final int NSE_CODE = 0;
    public static final int BSE_CODE = 1;
    public static final int NSE_FNO_CODE = 2;
    public static final int NSE_CUR = 3;
    public static final int MCX_CODE = 4;
    public static final int MCX_CUR = 5;
    public static final int NCDEX_CODE = 6;

    /**
     * Order matters: each position must equal the matching *_CODE constant, because codes are used
     * directly as indexes.
     */
    public static final String[] EXCH = {"NSE", "BSE", "FNO", "NSECUR", "MCX", "MCXCURR", "NCDEX"};

    public static String getExchangeName(int exch) throws NotFoundException {
        // Only codes past the end are turned into NotFoundException; for example 7 throws, while 6
        // returns "NCDEX".
        if (exch >= EXCH.length) {
            throw new NotFoundException();
        }
        return EXCH[exch];
    }

    public static int getExchangeCode(String scripname) throws NotFoundException {
        // Matching is exact and case-sensitive, so "nse" is not found while "NSE" gives 0.
        int index = Arrays.asList(EXCH).indexOf(scripname);
        if (index > -1) {
            return index;
        }
        throw new NotFoundException();
    }

    public static String[] getExchangeNames() {
        // The live array is returned, so a caller that writes into it changes every later lookup.
        return EXCH;
    }

    public static String getExchFromScripName(String scripname) throws NotFoundException {
        // Only the prefix before the first dash is read; any prefix other than NE or BE, for
        // example "M-GOLD", yields "FNO".
        String[] scrip = scripname.split("-");
        if (scrip[0].equalsIgnoreCase("NE")) {
            return EXCH[0];
        } else if (scrip[0].equalsIgnoreCase("BE")) {
            return EXCH[1];
        } else {
            return EXCH[2];
        }

    }

    public static int getExchCodeFromScripName(String scripname) throws NotFoundException {
        String[] scrip = scripname.split("-");
        if (scrip[0].equalsIgnoreCase("NE")) {
            return getExchangeCode(EXCH[0]);
        } else if (scrip[0].equalsIgnoreCase("BE")) {
            return getExchangeCode(EXCH[1]);
        } else if (scrip[0].equalsIgnoreCase("NF")) {
            return getExchangeCode(EXCH[2]);
        } else {
            return getExchangeCode(EXCH[3]);
        }
    }

    public static long getExpiryFromScripName(String scripname) {
        long expiry = 0;
        try {
            String[] scrip = scripname.split("-");

            // With exactly three parts the expiry is the third; with four or more it is the
            // fourth; with fewer than three, or when parsing fails, the result stays 0.
            if (scrip.length==3) {
                expiry = DateUtil.textToDateNumber(scrip[2]);
            }else   if  (scrip.length>3) {
                expiry = DateUtil.textToDateNumber(scrip[3]);
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return expiry;
    }

    public static String getScripName(int exch, String scripCode) {
        String scripName = "";
        try {
            // Only NSE (0) and BSE (1) get a prefix; any other code returns the empty string.
            if (exch == Exch.NSE.value) {
                scripName = "NE-" + scripCode;
            } else if (exch == Exch.BSE.value) {
                scripName = "BE-" + scripCode;
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in ", e);
        }
        return scripName;
    }
}
