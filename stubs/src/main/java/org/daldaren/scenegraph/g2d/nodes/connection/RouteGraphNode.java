// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.nodes.connection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import org.daldaren.diagram.connection.*;
import org.daldaren.scenegraph.g2d.G2DNode;

/** Draws a route graph. */
public class RouteGraphNode extends G2DNode {
    /** Told when an edit replaces the route graph. */
    public interface IRouteGraphListener {
        void routeGraphChanged(RouteGraph before, RouteGraph after);
    }

    protected RouteGraph rg;
    protected boolean ignoreSelection;
    protected transient IRouteGraphListener listener;

    public RouteGraphNode(RouteGraph rg, IRouteGraphListener listener) {
        this.rg = rg;
        this.listener = listener;
    }

    public RouteGraph getRouteGraph() {
        return rg;
    }

    public void setRouteGraph(RouteGraph rg) {
        this.rg = rg;
    }

    public void setIgnoreSelection(boolean ignoreSelection) {
        this.ignoreSelection = ignoreSelection;
    }

    /** Keeps the new graph and tells the listener. */
    public void setRouteGraphAndFireChanges(RouteGraph before, RouteGraph after) {
        this.rg = after;
        if (listener != null)
            listener.routeGraphChanged(before, after);
    }

    @Override
    protected void paint(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1));
        for (RouteLine line : rg.getLines()) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (RoutePoint p : line.getPoints()) {
                double a = line.isHorizontal() ? p.getX() : p.getY();
                min = Math.min(min, a);
                max = Math.max(max, a);
                if (p instanceof RouteTerminal)
                    g.draw(line.isHorizontal() ? new Line2D.Double(p.getX(), p.getY(), p.getX(), line.getPosition())
                            : new Line2D.Double(p.getX(), p.getY(), line.getPosition(), p.getY()));
            }
            if (min <= max)
                g.draw(line.isHorizontal() ? new Line2D.Double(min, line.getPosition(), max, line.getPosition())
                        : new Line2D.Double(line.getPosition(), min, line.getPosition(), max));
        }
        if (rg.getLines().isEmpty() && rg.getTerminals().size() == 2) {
            RouteTerminal[] t = rg.getTerminals().toArray(new RouteTerminal[2]);
            g.draw(new Line2D.Double(t[0].getX(), t[0].getY(), t[1].getX(), t[1].getY()));
        }
    }
}
