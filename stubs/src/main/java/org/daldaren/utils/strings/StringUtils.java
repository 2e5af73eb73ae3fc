// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.strings;

public final class StringUtils {
    /** The string, or "" for null. */
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    private StringUtils() {
    }
}
