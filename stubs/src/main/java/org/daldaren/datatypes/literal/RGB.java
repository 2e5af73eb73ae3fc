// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.datatypes.literal;

import org.daldaren.common.color.Color;

public final class RGB {
    /** A colour from red, green and blue from 0 to 255. */
    public static class Integer extends Color {
        public Integer(int red, int green, int blue) {
            super(red / 255.0, green / 255.0, blue / 255.0);
        }
    }

    private RGB() {
    }
}
