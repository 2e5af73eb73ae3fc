// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.elements;

import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

/** The element class of monitors: the hints a monitor element carries. */
public final class MonitorClass {
    public static final Key KEY_MONITOR_COMPONENT = new KeyOf(Object.class, "monitorComponent"),
            KEY_DIRECTION = new KeyOf(Double.class, "direction"),
            KEY_MONITOR_SUFFIX = new KeyOf(String.class, "monitorSuffix"),
            KEY_BORDER_WIDTH = new KeyOf(Double.class, "borderWidth");

    private MonitorClass() {
    }
}
