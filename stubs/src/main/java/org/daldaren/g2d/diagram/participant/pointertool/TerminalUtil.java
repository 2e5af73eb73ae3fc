// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant.pointertool;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.daldaren.g2d.connection.TerminalKeyOf;
import org.daldaren.g2d.diagram.handler.Topology.Terminal;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.g2d.element.IElement;

public final class TerminalUtil {
    public static class TerminalInfo {
        public IElement e;
        public Terminal t;
    }

    /** A terminal is drawn as a 4 by 4 square about its point. */
    public static Shape getTerminalShape(IElement e, Terminal t) {
        return new Rectangle2D.Double(-2, -2, 4, 4);
    }

    /** The terminal's transform on the diagram: the element's followed by the terminal's own. */
    public static AffineTransform getTerminalPosOnDiagram(IElement e, Terminal t) {
        AffineTransform at = new AffineTransform(ElementUtils.getTransform(e));
        AffineTransform own = e.getHint(new TerminalKeyOf(t));
        if (own != null)
            at.concatenate(own);
        return at;
    }

    private TerminalUtil() {
    }
}
