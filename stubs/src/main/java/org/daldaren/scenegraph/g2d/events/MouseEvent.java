// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.events;

import java.awt.geom.Point2D;

public abstract class MouseEvent {
    public final Point2D controlPosition;

    protected MouseEvent(Point2D controlPosition) {
        this.controlPosition = controlPosition;
    }

    public static class MouseMovedEvent extends MouseEvent {
        public MouseMovedEvent(Object context, long time, int mouseId, int buttons, int stateMask,
                Point2D controlPosition, Point2D screenPosition) {
            super(controlPosition);
        }
    }
}
