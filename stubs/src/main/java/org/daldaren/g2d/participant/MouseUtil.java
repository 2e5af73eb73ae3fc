// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.participant;

import java.awt.geom.Point2D;

import org.daldaren.g2d.canvas.impl.AbstractCanvasParticipant;
import org.daldaren.scenegraph.g2d.events.MouseEvent;

/** Follows the mouse over the canvas. */
public class MouseUtil extends AbstractCanvasParticipant {
    private volatile Point2D position = new Point2D.Double();

    public boolean handleMouseEvent(MouseEvent e) {
        if (e instanceof MouseEvent.MouseMovedEvent)
            position = (Point2D) e.controlPosition.clone();
        return false;
    }

    /** The last position the mouse moved to, in canvas coordinates. */
    public Point2D getMousePosition() {
        return (Point2D) position.clone();
    }
}
