// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.nodes;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.daldaren.scenegraph.g2d.G2DNode;

/** A node holding an SVG document. The stand-in has no SVG renderer: it draws nothing itself. */
public class SVGNode extends G2DNode {
    protected String data;
    protected Rectangle2D bounds;

    public void setData(String data) {
        this.data = data;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /** The document's bounds in local coordinates, null where not known. */
    public Rectangle2D getKnownBounds() {
        return bounds;
    }

    /** The stand-in has no dynamic parts to fill in. */
    public boolean hasAssignments() {
        return false;
    }

    public String getDynamicSVG() {
        return data;
    }

    @Override
    protected void paint(Graphics2D g) {
    }
}
