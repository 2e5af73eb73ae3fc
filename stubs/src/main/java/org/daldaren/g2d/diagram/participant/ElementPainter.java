// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant;

import java.awt.Graphics2D;

import org.daldaren.scenegraph.g2d.G2DNode;

public class ElementPainter {
    /** The outline drawn over a selected element; the stand-in draws none. */
    public static class SelectionShapeNode extends G2DNode {
        @Override
        protected void paint(Graphics2D g) {
        }
    }
}
