/*
 * Asset file names of the regular and bold typefaces used for text.
 */
package com.bridafen.sf.fonts;

public class Fonts {
    public static String AVENIR_NORMAL = "avenir_normal.otf";
    public static String AVENIR_BOLD = "avenir_bold.otf";
}
