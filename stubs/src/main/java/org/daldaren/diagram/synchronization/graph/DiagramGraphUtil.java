// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.synchronization.graph;

import org.daldaren.databoard.Binding;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;

public final class DiagramGraphUtil {
    /** Sets the value of the resource's own literal of the relation, creating one of the type where needed. */
    public static void setRelatedValue(WriteGraph graph, Resource r, Resource relation, Resource type, Object value,
            Binding binding) throws DatabaseException {
        graph.claimLiteral(r, relation, type, value, binding);
    }

    private DiagramGraphUtil() {
    }
}
