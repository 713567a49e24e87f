/*
 * Checks ValueConversion's lenient parsing, which trims, drops thousands commas and gives 0 for
 * null, blank or non-numeric text. It also checks Formatter's remainder and divisibility tests on
 * doubles.
 */
package com.bridafen.sf.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ValueConversionTest {

    @Test
    public void stringToDoubleTrimsAndDropsCommas() {
        assertEquals(1234.5, ValueConversion.stringToDouble(" 1,234.50 "), 0.0);
        assertEquals(-12.25, ValueConversion.stringToDouble("-12.25"), 0.0);
    }

    @Test
    public void stringToDoubleGivesZeroForNullEmptyOrText() {
        assertEquals(0.0, ValueConversion.stringToDouble(null), 0.0);
        assertEquals(0.0, ValueConversion.stringToDouble("  "), 0.0);
        assertEquals(0.0, ValueConversion.stringToDouble("n/a"), 0.0);
    }

    @Test
    public void stringToIntegerTrimsAndDropsCommas() {
        assertEquals(20160127, ValueConversion.stringToInteger("20160127"));
        assertEquals(1000, ValueConversion.stringToInteger(" 1,000 "));
    }

    @Test
    public void stringToIntegerGivesZeroForNullEmptyOrText() {
        assertEquals(0, ValueConversion.stringToInteger(null));
        assertEquals(0, ValueConversion.stringToInteger(""));
        // The text "null" counts as non-numeric, so it also gives 0.
        assertEquals(0, ValueConversion.stringToInteger("null"));
    }

    @Test
    public void modValueOfAMultipleIsZeroDespiteFloatingError() {
        // 1.15 is 23 times 0.05, but neither value is exact as a double, so the remainder must
        // still come out as 0 despite the floating error.
        assertEquals(0, Formatter.getModValue(1.15, 0.05));
    }

    @Test
    public void aValueThatIsNoMultipleIsNotDivisible() {
        // 1.85 / 0.20 is 9.25, which leaves 0.05 over, so it is not divisible.
        assertFalse(Formatter.isDivisible(1.85, 0.20));
    }
}
