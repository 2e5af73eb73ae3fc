// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.databoard.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URIStringUtils {
    /** Percent-escapes a name for use as one URI segment. */
    public static String escape(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String unescape(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private URIStringUtils() {
    }
}
