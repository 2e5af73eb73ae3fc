// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.connection;

import java.awt.geom.Rectangle2D;
import java.util.*;

/** The route of a connection: lines, the terminals it ends at and the corners joining lines. */
public class RouteGraph {
    final List<RouteLine> lines = new ArrayList<>();
    final List<RouteTerminal> terminals = new ArrayList<>();

    public RouteLine addLine(boolean horizontal, double position, Object data) {
        RouteLine line = new RouteLine(horizontal, position, data);
        lines.add(line);
        return line;
    }

    public RouteTerminal addTerminal(double x, double y, Rectangle2D bounds, int allowedDirections, Object data) {
        RouteTerminal t = new RouteTerminal(x, y, bounds, allowedDirections, data);
        terminals.add(t);
        return t;
    }

    public void link(RouteLine a, RouteLine b) {
        RouteLink link = new RouteLink(a, b);
        a.points.add(link);
        b.points.add(link);
    }

    public void link(RouteTerminal t, RouteLine line) {
        t.line = line;
        line.points.add(t);
    }

    public Collection<RouteLine> getLines() {
        return lines;
    }

    public Collection<RouteTerminal> getTerminals() {
        return terminals;
    }

    /** A fresh list of the lines. */
    public List<RouteLine> getAllLines() {
        return new ArrayList<>(lines);
    }

    public RouteGraph copy() {
        RouteGraph rg = new RouteGraph();
        Map<RouteLine, RouteLine> map = new HashMap<>();
        for (RouteLine l : lines)
            map.put(l, rg.addLine(l.horizontal, l.position, l.data));
        for (RouteLine l : lines)
            for (RoutePoint p : l.points)
                if (p instanceof RouteLink && ((RouteLink) p).a == l)
                    rg.link(map.get(l), map.get(((RouteLink) p).b));
        for (RouteTerminal t : terminals) {
            RouteTerminal c = rg.addTerminal(t.x, t.y, t.bounds, t.allowedDirections, t.data);
            if (t.line != null)
                rg.link(c, map.get(t.line));
        }
        return rg;
    }

    /** Moves the line through the point: a horizontal line to y, a vertical one to x. */
    public void setLocation(RouteLine line, double x, double y) {
        line.position = line.horizontal ? y : x;
    }

    /** Removes the line; the lines it crossed become one, at their mean position, taking its terminals. */
    public void merge(RouteLine line) {
        if (!lines.remove(line))
            return;
        List<RouteLine> crossing = new ArrayList<>();
        List<RouteTerminal> ts = new ArrayList<>();
        for (RoutePoint p : line.points)
            if (p instanceof RouteLink) {
                RouteLine o = ((RouteLink) p).other(line);
                o.points.remove(p);
                if (!crossing.contains(o))
                    crossing.add(o);
            } else
                ts.add((RouteTerminal) p);
        for (RouteTerminal t : ts)
            t.line = null;
        if (crossing.isEmpty())
            return;
        RouteLine keep = crossing.get(0);
        keep.position = crossing.stream().mapToDouble(l -> l.position).average().getAsDouble();
        for (RouteLine o : crossing.subList(1, crossing.size())) {
            lines.remove(o);
            for (RoutePoint p : o.points) {
                if (p instanceof RouteLink)
                    ((RouteLink) p).replace(o, keep);
                else
                    ((RouteTerminal) p).line = keep;
                keep.points.add(p);
            }
        }
        for (RouteTerminal t : ts)
            link(t, keep);
    }

    /** Takes the corner out by merging away its second line. */
    public void deleteCorner(RouteLink link) {
        merge(link.b);
    }

    /** The points past the position go to a new parallel line, joined by a new perpendicular one there. */
    public void split(RouteLine line, double position) {
        RouteLine rest = addLine(line.horizontal, line.position, null);
        for (RoutePoint p : line.getPoints())
            if (line.along(p) > position) {
                line.points.remove(p);
                if (p instanceof RouteLink)
                    ((RouteLink) p).replace(line, rest);
                else
                    ((RouteTerminal) p).line = rest;
                rest.points.add(p);
            }
        RouteLine cross = addLine(!line.horizontal, position, null);
        link(line, cross);
        link(cross, rest);
    }
}
