// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.elementclass;

import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

/** Hints a route-graph connection element holds. */
public class RouteGraphConnectionClass {
    public static final Key KEY_ROUTEGRAPH = new KeyOf(Object.class, "routeGraph"),
            KEY_RG_NODE = new KeyOf(Object.class, "routeGraphNode"), KEY_RENDERER = new KeyOf(Object.class, "renderer"),
            KEY_PICK_TOLERANCE = new KeyOf(Double.class, "pickTolerance"),
            KEY_RG_LISTENER = new KeyOf(Object.class, "routeGraphListener"),
            KEY_USE_TOLERANCE_IN_SELECTION = new KeyOf(Boolean.class, "useToleranceInSelection");
}
