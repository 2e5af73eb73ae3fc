// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.strings;

import java.math.BigInteger;
import java.util.Comparator;

/** Compares runs of digits by their number, so "Monitor 2" comes before "Monitor 10". */
public final class AlphanumComparator implements Comparator<String> {
    public static final AlphanumComparator CASE_INSENSITIVE_COMPARATOR = new AlphanumComparator();

    @Override
    public int compare(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            int ie = run(a, i), je = run(b, j);
            String x = a.substring(i, ie), y = b.substring(j, je);
            int c = Character.isDigit(x.charAt(0)) && Character.isDigit(y.charAt(0))
                    ? new BigInteger(x).compareTo(new BigInteger(y))
                    : x.compareToIgnoreCase(y);
            if (c != 0)
                return c;
            i = ie;
            j = je;
        }
        return (a.length() - i) - (b.length() - j);
    }

    private static int run(String s, int start) {
        boolean digit = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digit)
            end++;
        return end;
    }
}
