// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.participant;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Deque;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.content.ConnectionUtil;
import org.daldaren.diagram.content.ResourceTerminal;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.ui.DiagramModelHints;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.diagram.participant.pointertool.TerminalUtil.TerminalInfo;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.structural2.modelingRules.ConnectionJudgement;

/** Writes new connections of a diagram into the graph. */
public class ConnectionBuilder {
    private final IDiagram diagram;

    public ConnectionBuilder(IDiagram diagram) {
        this.diagram = diagram;
    }

    /** A connection with one vertical line half-way; a missing end is a new flag at the first or last point. */
    public void create(WriteGraph graph, ConnectionJudgement judgement,
            Deque<ControlPoint> controlPoints, TerminalInfo start, TerminalInfo end) throws DatabaseException {
        Resource diagramResource = diagram.getHint(DiagramModelHints.KEY_DIAGRAM_RESOURCE);
        Resource[] s = end(graph, diagramResource, start, controlPoints.peekFirst());
        Resource[] e = end(graph, diagramResource, end, controlPoints.peekLast());
        Resource connection = DiagramGraphUtil.newElement(graph, diagramResource, judgement.connectionType, null);
        ConnectionUtil cu = new ConnectionUtil(graph);
        Point2D p1 = DiagramGraphUtil.getTerminalPosition(graph, s[0], s[1]);
        Point2D p2 = DiagramGraphUtil.getTerminalPosition(graph, e[0], e[1]);
        Resource line = cu.newRouteLine(connection, false, (p1.getX() + p2.getX()) / 2);
        cu.connect(cu.newConnector(connection, s[0], s[1]), line);
        cu.connect(cu.newConnector(connection, e[0], e[1]), line);
        graph.markUndoPoint();
    }

    /** The element and terminal of an end. */
    private static Resource[] end(WriteGraph graph, Resource diagram, TerminalInfo ti, ControlPoint cp) throws DatabaseException {
        if (ti != null)
            return new Resource[] { ElementUtils.getObject(ti.e), ((ResourceTerminal) ti.t).getResource() };
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Point2D p = cp.getPosition();
        Resource flag = DiagramGraphUtil.newElement(graph, diagram, DIA.Flag, AffineTransform.getTranslateInstance(p.getX(), p.getY()));
        return new Resource[] { flag, DIA.FlagTerminal };
    }
}
