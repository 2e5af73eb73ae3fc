// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.tooltip;

import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

public class TooltipParticipant {
    /** An element's tooltip. */
    public static final Key TOOLTIP_KEY = new KeyOf(Object.class, "tooltip");
}
