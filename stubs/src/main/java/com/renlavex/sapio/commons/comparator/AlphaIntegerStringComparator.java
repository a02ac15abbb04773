// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.comparator;

import java.util.Comparator;

/**
 * Natural-order string comparison: digit runs compare by numeric value, other runs compare
 * ignoring case; ties are broken by plain string order. Nulls sort first.
 */
public class AlphaIntegerStringComparator implements Comparator<String> {

    public static final AlphaIntegerStringComparator ALPHA_INTEGER = new AlphaIntegerStringComparator();

    @Override
    public int compare(String first, String second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        int i = 0;
        int j = 0;
        while (i < first.length() && j < second.length()) {
            char a = first.charAt(i);
            char b = second.charAt(j);
            if (Character.isDigit(a) && Character.isDigit(b)) {
                int endA = digitRunEnd(first, i);
                int endB = digitRunEnd(second, j);
                int result = compareDigitRuns(first.substring(i, endA), second.substring(j, endB));
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                int result = Character.compare(Character.toLowerCase(Character.toUpperCase(a)),
                        Character.toLowerCase(Character.toUpperCase(b)));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        int result = Integer.compare(first.length() - i, second.length() - j);
        return result != 0 ? result : first.compareTo(second);
    }

    private static int digitRunEnd(String value, int start) {
        int end = start;
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end;
    }

    private static int compareDigitRuns(String a, String b) {
        String strippedA = stripLeadingZeros(a);
        String strippedB = stripLeadingZeros(b);
        if (strippedA.length() != strippedB.length()) {
            return Integer.compare(strippedA.length(), strippedB.length());
        }
        int result = strippedA.compareTo(strippedB);
        return result != 0 ? result : Integer.compare(a.length(), b.length());
    }

    private static String stripLeadingZeros(String digits) {
        int index = 0;
        while (index < digits.length() - 1 && digits.charAt(index) == '0') {
            index++;
        }
        return digits.substring(index);
    }
}
