// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.connection;

import java.util.ArrayList;
import java.util.List;

/** A horizontal or vertical line at a position; its extent is given by the points on it. */
public class RouteLine implements RouteNode {
    boolean horizontal;
    double position;
    Object data;
    final List<RoutePoint> points = new ArrayList<>();

    RouteLine(boolean horizontal, double position, Object data) {
        this.horizontal = horizontal;
        this.position = position;
        this.data = data;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public double getPosition() {
        return position;
    }

    @Override
    public Object getData() {
        return data;
    }

    /** A fresh list of the links and terminals on the line. */
    public List<RoutePoint> getPoints() {
        return new ArrayList<>(points);
    }

    /** The terminal of a transient line; the stand-in has no transient lines. */
    public RouteTerminal getTerminal() {
        return null;
    }

    public RouteLine getNextTransient() {
        return null;
    }

    double along(RoutePoint p) {
        return horizontal ? p.getX() : p.getY();
    }
}
