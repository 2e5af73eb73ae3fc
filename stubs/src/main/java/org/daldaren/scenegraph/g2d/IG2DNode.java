// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.daldaren.scenegraph.INode;

public interface IG2DNode extends INode {
    int getZIndex();

    void setZIndex(int z);

    AffineTransform getTransform();

    void setTransform(AffineTransform transform);

    /** Draws the node with its transform. */
    void render(Graphics2D g);

    void accept(IG2DNodeVisitor visitor);
}
