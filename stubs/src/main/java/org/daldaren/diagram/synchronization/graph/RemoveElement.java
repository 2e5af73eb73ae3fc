// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.synchronization.graph;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.adapter.impl.EntityRemover;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;

public final class RemoveElement {
    /** Removes the element from the diagram with its component and the connections ending at it. */
    public static void removeElement(WriteGraph graph, Resource diagram, Resource element) throws DatabaseException {
        for (Resource connector : graph.getObjects(element, DiagramResource.getInstance(graph).Connects_Inverse)) {
            Resource connection = graph.getPossibleObject(connector, Layer0.getInstance(graph).PartOf);
            if (connection != null)
                EntityRemover.remove(graph, connection);
        }
        Resource component = graph.getPossibleObject(element, ModelingResources.getInstance(graph).ElementToComponent);
        if (component != null)
            EntityRemover.remove(graph, component);
        EntityRemover.remove(graph, element);
    }

    private RemoveElement() {
    }
}
