// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.participant;

import java.awt.geom.Point2D;

import org.daldaren.g2d.elementclass.BranchPoint.Direction;

/** A point a new connection is routed through. */
public class ControlPoint {
    private final Point2D position;

    public ControlPoint(Point2D position, Direction direction) {
        this.position = position;
    }

    public Point2D getPosition() {
        return position;
    }
}
