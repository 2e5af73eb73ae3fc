// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.participant;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.daldaren.g2d.canvas.ICanvasContext;
import org.daldaren.g2d.canvas.impl.AbstractCanvasParticipant;
import org.daldaren.scenegraph.g2d.nodes.ShapeNode;

/** Shows the page (A4 landscape, in millimetres) as a border node below everything else. */
public class PageBorderParticipant extends AbstractCanvasParticipant {
    protected ShapeNode node;

    @Override
    public void addedToContext(ICanvasContext ctx) {
        super.addedToContext(ctx);
        node = ctx.getSceneGraph().addNode(new ShapeNode(new Rectangle2D.Double(), null));
        node.setZIndex(Integer.MIN_VALUE);
        updateNode(true);
    }

    @Override
    public void removedFromContext(ICanvasContext ctx) {
        node.remove();
        super.removedFromContext(ctx);
    }

    protected void updateNode(boolean markDirty) {
        node.setShape(new Rectangle2D.Double(0, 0, 297, 210));
        node.setColor(Color.GRAY);
        if (markDirty)
            canvas.getContentContext().setDirty();
    }
}
