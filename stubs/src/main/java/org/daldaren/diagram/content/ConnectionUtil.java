// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.content;

import java.util.*;

import org.daldaren.databoard.Bindings;
import org.daldaren.db.*;
import org.daldaren.db.common.request.ObjectsWithType;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.adapter.impl.EntityRemover;
import org.daldaren.db.service.SerialisationSupport;
import org.daldaren.diagram.connection.*;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.g2d.diagram.participant.pointertool.TerminalUtil;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.layer0.Layer0;
import org.daldaren.structural2.modelingRules.CPTerminal;
import org.daldaren.structural2.modelingRules.IConnectionPoint;

/**
 * Writes the parts of route-graph connections: connectors (each joining one element's terminal)
 * and route lines, both parts of the connection, joined by DIA.AreConnected.
 */
public class ConnectionUtil {
    private final WriteGraph graph;
    private final Layer0 L0;
    private final DiagramResource DIA;

    public ConnectionUtil(WriteGraph graph) {
        this.graph = graph;
        this.L0 = Layer0.getInstance(graph);
        this.DIA = DiagramResource.getInstance(graph);
    }

    public static IConnectionPoint toConnectionPoint(ReadGraph graph, TerminalUtil.TerminalInfo ti) throws DatabaseException {
        Resource terminal = ((ResourceTerminal) ti.t).getResource();
        return new CPTerminal(ElementUtils.getObject(ti.e), DiagramGraphUtil.getConnectionPointOfTerminal(graph, terminal));
    }

    public static Collection<Resource> parts(ReadGraph graph, Resource connection, Resource type) throws DatabaseException {
        return graph.syncRequest(new ObjectsWithType(connection, Layer0.getInstance(graph).ConsistsOf, type));
    }

    /** Moves horizontal lines by dy and vertical ones by dx. */
    public void translateRouteNodes(Resource connection, double dx, double dy) throws DatabaseException {
        for (Resource line : parts(graph, connection, DIA.RouteLine)) {
            boolean horizontal = graph.getRelatedValue(line, DIA.IsHorizontal);
            double position = graph.getRelatedValue(line, DIA.HasPosition);
            graph.claimLiteral(line, DIA.HasPosition, position + (horizontal ? dy : dx), Bindings.DOUBLE);
        }
    }

    public Resource newConnector(Resource connection, Resource element, Resource terminal) throws DatabaseException {
        Resource c = graph.newResource();
        graph.claim(c, L0.InstanceOf, null, DIA.Connector);
        graph.claim(connection, L0.ConsistsOf, c);
        graph.claim(c, DIA.Connects, element);
        graph.claim(c, DIA.ConnectsTerminal, null, terminal);
        return c;
    }

    public Resource newRouteLine(Resource connection, boolean horizontal, double position) throws DatabaseException {
        Resource line = graph.newResource();
        graph.claim(line, L0.InstanceOf, null, DIA.RouteLine);
        graph.claim(connection, L0.ConsistsOf, line);
        graph.claimLiteral(line, DIA.IsHorizontal, horizontal, Bindings.BOOLEAN);
        graph.claimLiteral(line, DIA.HasPosition, position, Bindings.DOUBLE);
        return line;
    }

    public void connect(Resource a, Resource b) throws DatabaseException {
        graph.claim(a, DIA.AreConnected, b);
    }

    /** Writes the lines and links; lines without data (a resource id) are new, lines not in it go. */
    public void writeRouteGraph(Resource connection, RouteGraph rg) throws DatabaseException {
        Map<RouteLine, Resource> lines = new HashMap<>();
        List<Resource> old = new ArrayList<>(parts(graph, connection, DIA.RouteLine));
        for (RouteLine l : rg.getLines()) {
            Resource r = l.getData() == null ? null : graph.getService(SerialisationSupport.class).getResource((Long) l.getData());
            if (r == null || !old.remove(r)) {
                r = newRouteLine(connection, l.isHorizontal(), l.getPosition());
            } else {
                graph.claimLiteral(r, DIA.IsHorizontal, l.isHorizontal(), Bindings.BOOLEAN);
                graph.claimLiteral(r, DIA.HasPosition, l.getPosition(), Bindings.DOUBLE);
                graph.deny(r, DIA.AreConnected);
            }
            lines.put(l, r);
        }
        for (Resource r : old)
            EntityRemover.remove(graph, r);
        Map<Object, Resource> connectors = new HashMap<>();
        for (Resource c : parts(graph, connection, DIA.Connector)) {
            graph.deny(c, DIA.AreConnected);
            connectors.put(c.getResourceId(), c);
        }
        for (RouteLine l : rg.getLines())
            for (RoutePoint p : l.getPoints())
                if (p instanceof RouteLink)
                    connect(lines.get(((RouteLink) p).getA()), lines.get(((RouteLink) p).getB()));
        for (RouteTerminal t : rg.getTerminals())
            if (t.getLine() != null)
                connect(connectors.get(t.getData()), lines.get(t.getLine()));
        RouteTerminal[] ts = rg.getTerminals().toArray(new RouteTerminal[0]);
        if (rg.getLines().isEmpty() && ts.length == 2)
            connect(connectors.get(ts[0].getData()), connectors.get(ts[1].getData()));
    }
}
