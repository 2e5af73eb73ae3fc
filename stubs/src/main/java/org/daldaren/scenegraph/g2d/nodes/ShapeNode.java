// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.nodes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import org.daldaren.scenegraph.g2d.G2DNode;

/** A filled and outlined shape. */
public class ShapeNode extends G2DNode {
    protected Shape shape;
    protected Color fill;
    protected Color color = Color.BLACK;
    protected float strokeWidth = 1;

    public ShapeNode(Shape shape, Color fill) {
        this.shape = shape;
        this.fill = fill;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    protected void paint(Graphics2D g) {
        if (fill != null) {
            g.setColor(fill);
            g.fill(shape);
        }
        g.setColor(color);
        g.setStroke(new BasicStroke(strokeWidth));
        g.draw(shape);
    }
}
