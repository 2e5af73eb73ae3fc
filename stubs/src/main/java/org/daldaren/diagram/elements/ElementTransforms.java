// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.elements;

import java.awt.geom.AffineTransform;

import org.daldaren.Daldaren;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.g2d.diagram.IDiagram;

/** Rotates and flips elements about their own origin. Connections are left as they are. */
public final class ElementTransforms {
    public static void rotate(IDiagram diagram, Resource[] elements, boolean clockwise) throws DatabaseException {
        apply(elements, AffineTransform.getQuadrantRotateInstance(clockwise ? 1 : -1));
    }

    /** Flips about the x axis (upside down), else about the y axis. */
    public static void flip(IDiagram diagram, Resource[] elements, boolean xAxis) throws DatabaseException {
        apply(elements, AffineTransform.getScaleInstance(xAxis ? 1 : -1, xAxis ? -1 : 1));
    }

    private static void apply(Resource[] elements, AffineTransform change) throws DatabaseException {
        Daldaren.sync(new WriteRequest() {
            @Override
            public void perform(WriteGraph graph) throws DatabaseException {
                graph.markUndoPoint();
                for (Resource e : elements)
                    if (!graph.isInstanceOf(e, DiagramResource.getInstance(graph).Connection)) {
                        AffineTransform at = DiagramGraphUtil.getTransform(graph, e);
                        at.concatenate(change);
                        DiagramGraphUtil.changeTransform(graph, e, at);
                    }
            }
        });
    }

    private ElementTransforms() {
    }
}
