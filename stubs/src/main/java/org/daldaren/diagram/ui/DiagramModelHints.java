// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.ui;

import org.daldaren.db.Resource;
import org.daldaren.structural2.modelingRules.IModelingRules;
import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

public final class DiagramModelHints {
    public static final Key KEY_MODELING_RULES = new KeyOf(IModelingRules.class, "modelingRules");
    /** On a diagram loaded from the graph: its resource. */
    public static final Key KEY_DIAGRAM_RESOURCE = new KeyOf(Resource.class, "diagramResource");

    private DiagramModelHints() {
    }
}
