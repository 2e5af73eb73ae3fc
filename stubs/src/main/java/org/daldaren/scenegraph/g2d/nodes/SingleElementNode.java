// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.nodes;

import org.daldaren.scenegraph.g2d.G2DParentNode;

/** The node of one diagram element. */
public class SingleElementNode extends G2DParentNode {
    protected boolean hidden;
    protected boolean visible = true;

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return visible;
    }
}
