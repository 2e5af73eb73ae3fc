// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.ui.colors;

import org.eclipse.swt.graphics.RGB;
import org.daldaren.common.color.Color;

public final class Colors {
    public static RGB rgb(Color c) {
        return new RGB((int) Math.round(c.getR() * 255), (int) Math.round(c.getG() * 255),
                (int) Math.round(c.getB() * 255));
    }

    public static Color irgb(RGB rgb) {
        return new org.daldaren.datatypes.literal.RGB.Integer(rgb.red, rgb.green, rgb.blue);
    }

    private Colors() {
    }
}
