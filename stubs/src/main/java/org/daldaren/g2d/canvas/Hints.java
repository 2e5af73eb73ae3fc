// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.canvas;

import java.awt.Color;

import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

public final class Hints {
    public static final Key KEY_DIRTY = new KeyOf(Object.class, "dirty");
    /** The element's scene graph changed. */
    public static final Object VALUE_SG_DIRTY = "sgDirty";
    public static final Key KEY_BACKGROUND_COLOR = new KeyOf(Color.class, "backgroundColor");

    private Hints() {
    }
}
