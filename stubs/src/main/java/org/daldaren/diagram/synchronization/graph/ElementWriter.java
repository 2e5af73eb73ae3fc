// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.synchronization.graph;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.g2d.element.IElement;

/** Writes an element of one class into the graph when the diagram synchroniser places it. */
public interface ElementWriter {
    void addToGraph(WriteGraph graph, IElement element, Resource elementResource) throws DatabaseException;

    void removeFromGraph(WriteGraph graph, Resource elementResource) throws DatabaseException;
}
