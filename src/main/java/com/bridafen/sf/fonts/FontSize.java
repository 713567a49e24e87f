/*
 * Font sizes for small, medium and large text as plain integer constants.
 */
package com.bridafen.sf.fonts;

public interface FontSize {
    int SMALL = 12;
    int MEDIUM = 14;
    int LARGE = 16;
}
