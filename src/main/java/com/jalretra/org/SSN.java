/*
 * Stores a social security number as an int plus a nine-digit zero-padded string, both fixed at
 * construction; string input is parsed to an int first, so both constructors share one range check
 * and format.
 */
package com.jalretra.org;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class SSN implements Serializable {

    private String strValue;
    private int intValue;

    public SSN(int value) throws IllegalArgumentException {

        // Only positive values of 1,000,000,000 or more reach the throw.
        if (value > 0 && !isValid(value)) {
            throw new IllegalArgumentException("Invalid Social Security Number.");
        }

        intValue = value;

        // Nine digits with no separators, so 12345 becomes 000012345.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(9);
        strValue = nf.format(intValue);
    }

    public SSN(String value) throws IllegalArgumentException {
        this(convert(value));
    }

    private static int convert(String value) {

        try {
            // Text such as 123-45-6789 fails the parse and surfaces as IllegalArgumentException.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ne) {
            throw new IllegalArgumentException("Invalid Social Security Number.");
        }
    }

    public static boolean isValid(int ssn) {

        return (ssn > 0 && ssn < 1000000000);
    }

    public String toString() {
        return strValue;
    }

    public int intValue() {
        return intValue;
    }

}
