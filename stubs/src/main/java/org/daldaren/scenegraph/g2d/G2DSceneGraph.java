// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

/** The root of a canvas' scene graph. */
public class G2DSceneGraph extends G2DParentNode {
    public G2DSceneGraph getRootNode() {
        return this;
    }

    /** Drops the children that were detached from this root while they still listed it. */
    public synchronized void performCleanup() {
        children.removeIf(c -> c.getParent() != this);
    }
}
