// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.synchronization.graph;

import java.awt.geom.AffineTransform;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;

/** Moves an element by an offset on the diagram. */
public class TranslateElement extends WriteRequest {
    private final Resource element;
    private final double dx, dy;

    private TranslateElement(Resource element, double dx, double dy) {
        this.element = element;
        this.dx = dx;
        this.dy = dy;
    }

    public static TranslateElement offset(Resource element, double dx, double dy) {
        return new TranslateElement(element, dx, dy);
    }

    @Override
    public void perform(WriteGraph graph) throws DatabaseException {
        AffineTransform at = DiagramGraphUtil.getTransform(graph, element);
        at.preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
        DiagramGraphUtil.changeTransform(graph, element, at);
    }
}
