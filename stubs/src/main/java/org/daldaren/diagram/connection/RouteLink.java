// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.connection;

/** The corner where two perpendicular lines meet. */
public class RouteLink implements RoutePoint {
    RouteLine a, b;

    RouteLink(RouteLine a, RouteLine b) {
        this.a = a;
        this.b = b;
    }

    public RouteLine getA() {
        return a;
    }

    public RouteLine getB() {
        return b;
    }

    RouteLine other(RouteLine line) {
        return line == a ? b : a;
    }

    void replace(RouteLine from, RouteLine to) {
        if (a == from)
            a = to;
        else
            b = to;
    }

    @Override
    public double getX() {
        return a.horizontal ? b.position : a.position;
    }

    @Override
    public double getY() {
        return a.horizontal ? a.position : b.position;
    }
}
