// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.nodes;

import java.awt.Graphics2D;

import org.daldaren.scenegraph.g2d.G2DNode;

/** The selection frame; the stand-in draws none. */
public class SelectionNode extends G2DNode {
    @Override
    protected void paint(Graphics2D g) {
    }
}
