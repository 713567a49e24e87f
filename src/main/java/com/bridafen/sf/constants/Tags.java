/*
 * Builds two label arrays and copies each label into a named static field. The named fields stay
 * null until the matching getter runs, so getCashDetailLabels must be called before LTP through
 * LOWER_CIRCUIT are read, and getFODetailLabels before the _FO fields. Each call allocates a fresh
 * array, stores it in the static array field and returns that same array, so a caller that changes
 * an element changes the stored array but not a named field already copied from it.
 */
package com.bridafen.sf.constants;

public class Tags {
    public static String[] cashDetailLabels;
    public static String[] foDetailLabels;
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

    /**
     * Indexes 0 to 8 follow the array order, with the upper circuit at 7 coming before the lower
     * circuit at 8.
     */
    public static String[] getCashDetailLabels() {
        cashDetailLabels = new String[]{"LTP", "Open", "High", "Low", "Prev Close", "52W High", "52W Low", "Upper Circuit", "Lower Circuit"};
        LTP = cashDetailLabels[0];
        OPEN = cashDetailLabels[1];
        HIGH = cashDetailLabels[2];
        LOW = cashDetailLabels[3];
        PREV_CLOSE = cashDetailLabels[4];
        YEAR_HIGH = cashDetailLabels[5];
        YEAR_LOW = cashDetailLabels[6];
        UPPER_CIRCUIT = cashDetailLabels[7];
        LOWER_CIRCUIT = cashDetailLabels[8];
        return cashDetailLabels;
    }

    public static String[] getFODetailLabels() {
        foDetailLabels = new String[]{"LTP", "OI", "OPEN", "%OI", "HIGH", "CHG IN OI", "LOW", "LOT SIZE",
                "PREV CLOSE", "VOLUME"};

        LTP_FO = foDetailLabels[0];
        OI_FO = foDetailLabels[1];
        OPEN_FO = foDetailLabels[2];
        OIPERC_FO = foDetailLabels[3];
        HIGH_FO = foDetailLabels[4];
        OICHG_FO = foDetailLabels[5];
        LOW_FO = foDetailLabels[6];
        LOT_SIZE_FO = foDetailLabels[7];
        PREV_CLOSE_FO = foDetailLabels[8];
        VOLUME_FO = foDetailLabels[9];
        return foDetailLabels;
    }
}
