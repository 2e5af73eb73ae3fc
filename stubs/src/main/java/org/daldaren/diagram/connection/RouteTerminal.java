// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.connection;

import java.awt.geom.Rectangle2D;

/** Where a connection ends: a point on an element, within the element's bounds. */
public class RouteTerminal implements RouteNode, RoutePoint {
    public interface ILineEndStyle {
        double getLineEndLength(int direction);
    }

    final double x, y;
    final Rectangle2D bounds;
    final int allowedDirections;
    final Object data;
    RouteLine line;

    RouteTerminal(double x, double y, Rectangle2D bounds, int allowedDirections, Object data) {
        this.x = x;
        this.y = y;
        this.bounds = bounds;
        this.allowedDirections = allowedDirections;
        this.data = data;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public double getMinX() {
        return bounds.getMinX();
    }

    public double getMinY() {
        return bounds.getMinY();
    }

    public double getMaxX() {
        return bounds.getMaxX();
    }

    public double getMaxY() {
        return bounds.getMaxY();
    }

    /** Bits 1 right, 2 down, 4 left, 8 up. */
    public int getAllowedDirections() {
        return allowedDirections;
    }

    @Override
    public Object getData() {
        return data;
    }

    public boolean isRouteToBounds() {
        return false;
    }

    /** No line end decoration in the stand-in. */
    public ILineEndStyle getStyle() {
        return null;
    }

    /** The line the terminal joins, null where it joins the other terminal directly. */
    public RouteLine getLine() {
        return line;
    }
}
