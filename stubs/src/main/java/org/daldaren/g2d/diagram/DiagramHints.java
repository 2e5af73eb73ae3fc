// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram;

import java.util.Map;

import org.daldaren.g2d.connection.IConnectionAdvisor;
import org.daldaren.g2d.layers.ILayers;
import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

public final class DiagramHints {
    /** On a canvas: the diagram it shows. */
    public static final Key KEY_DIAGRAM = new KeyOf(IDiagram.class, "diagram");
    public static final Key KEY_LAYERS = new KeyOf(ILayers.class, "layers");
    public static final Key CONNECTION_ADVISOR = new KeyOf(IConnectionAdvisor.class, "connectionAdvisor");
    /** False where new connections may not end at new flags. */
    public static final Key KEY_USE_CONNECTION_FLAGS = new KeyOf(Boolean.class, "useConnectionFlags");
    /** Each element's scene graph node to the element. */
    public static final Key NODE_TO_ELEMENT_MAP = new KeyOf(Map.class, "nodeToElementMap");

    private DiagramHints() {
    }
}
