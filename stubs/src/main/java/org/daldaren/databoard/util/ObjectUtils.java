// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.databoard.util;

import java.util.Objects;

public final class ObjectUtils {
    public static boolean objectEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    private ObjectUtils() {
    }
}
