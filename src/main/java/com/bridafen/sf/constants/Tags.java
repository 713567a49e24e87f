package com.bridafen.sf.constants;

/**
 * These fields stay null until getCashDetailLabels or getFODetailLabels runs. Each call builds a
 * fresh array and reassigns the fields.
 */
public class Tags {
    public static String[] nameArr;
    public static String[] nameArr_FO;
    public static String LTP;
    public static String OPEN;
    public static String HIGH;
    public static String LOW;
    public static String PREV_CLOSE;
    public static String YEAR_HIGH;
    public static String YEAR_LOW;
    public static String CHGOI;
    public static String LOWER_CIRCUIT;
    public static String UPPER_CIRCUIT;
    public static String LTP_FO;
    public static String OI_FO;
    public static String OPEN_FO;
    public static String OIPERC_FO;
    public static String HIGH_FO;
    public static String OICHG_FO;
    public static String LOW_FO;
    public static String LOT_SIZE_FO;
    public static String PREV_CLOSE_FO;
    public static String VOLUME_FO;
    public static String LOT_SIZE;
    public static String VOLUME;
    public static String OI;
    public static String PEROI;

    public static String[] getCashDetailLabels() {
        // Array order fixes which label each constant receives, so reordering the array shifts LTP
        // through LOWER_CIRCUIT.
        nameArr = new String[]{"LTP", "Open", "High", "Low", "Prev Close", "52W High", "52W Low", "Upper Circuit", "Lower Circuit"};
        LTP = nameArr[0];
        OPEN = nameArr[1];
        HIGH = nameArr[2];
        LOW = nameArr[3];
        PREV_CLOSE = nameArr[4];
        YEAR_HIGH = nameArr[5];
        YEAR_LOW = nameArr[6];
        UPPER_CIRCUIT = nameArr[7];
        LOWER_CIRCUIT = nameArr[8];
        return nameArr;
    }

    public static String[] getFODetailLabels() {
        // Ten uppercase labels at indices 0-9. The assignments below depend on this order.
        nameArr_FO = new String[]{"LTP", "OI", "OPEN", "%OI", "HIGH", "CHG IN OI", "LOW", "LOT SIZE",
                "PREV CLOSE", "VOLUME"};

        LTP_FO = nameArr_FO[0];
        OI_FO = nameArr_FO[1];
        OPEN_FO = nameArr_FO[2];
        OIPERC_FO = nameArr_FO[3];
        HIGH_FO = nameArr_FO[4];
        OICHG_FO = nameArr_FO[5];
        LOW_FO = nameArr_FO[6];
        LOT_SIZE_FO = nameArr_FO[7];
        PREV_CLOSE_FO = nameArr_FO[8];
        VOLUME_FO = nameArr_FO[9];
        return nameArr_FO;
    }
}
