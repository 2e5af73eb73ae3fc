// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.daldaren.Daldaren;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.ui.DiagramModelHints;
import org.daldaren.g2d.element.*;
import org.daldaren.g2d.element.impl.Element;

public final class DiagramUtils {
    public interface DiagramMutator {
        /** A new element of the class; it is written into the graph when the mutation ends. */
        IElement newElement(ElementClass elementClass);
    }

    /** Runs the mutation, then writes its new elements into the graph, which gives them to the diagram. */
    public static void mutateDiagram(IDiagram diagram, Consumer<DiagramMutator> mutation) throws DatabaseException {
        List<IElement> added = new ArrayList<>();
        mutation.accept(ec -> {
            IElement e = new Element(ec);
            added.add(e);
            return e;
        });
        if (added.isEmpty())
            return;
        Resource diagramResource = diagram.getHint(DiagramModelHints.KEY_DIAGRAM_RESOURCE);
        Daldaren.sync(new WriteRequest() {
            @Override
            public void perform(WriteGraph graph) throws DatabaseException {
                graph.markUndoPoint();
                for (IElement e : added)
                    DiagramGraphUtil.newElement(graph, diagramResource, (Resource) e.getElementClass().getType(),
                            ElementUtils.getTransform(e));
            }
        });
    }

    private DiagramUtils() {
    }
}
