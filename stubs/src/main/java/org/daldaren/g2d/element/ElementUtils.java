// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.element;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collection;

import org.daldaren.g2d.connection.TerminalKeyOf;
import org.daldaren.g2d.diagram.handler.Topology.Terminal;
import org.daldaren.utils.datastructures.hints.IHintContext.Key;

public final class ElementUtils {
    /** What the element stands for (a resource in a diagram loaded from the graph). */
    public static <T> T getObject(IElement e) {
        return e.getHint(ElementHints.KEY_OBJECT);
    }

    public static AffineTransform getTransform(IElement e) {
        AffineTransform at = e.getHint(ElementHints.KEY_TRANSFORM);
        return at != null ? at : new AffineTransform();
    }

    /** Adds the element's terminals to the result. */
    public static <T extends Collection<Terminal>> T getTerminals(IElement e, T result, boolean onlyConnectable) {
        for (Key key : e.getHints().keySet())
            if (key instanceof TerminalKeyOf)
                result.add(((TerminalKeyOf) key).getTerminal());
        return result;
    }

    public static Point2D getPos(IElement e) {
        AffineTransform at = getTransform(e);
        return new Point2D.Double(at.getTranslateX(), at.getTranslateY());
    }

    public static void setPos(IElement e, Point2D pos) {
        AffineTransform at = getTransform(e);
        at = new AffineTransform(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), pos.getX(), pos.getY());
        e.setHint(ElementHints.KEY_TRANSFORM, at);
    }

    private ElementUtils() {
    }
}
