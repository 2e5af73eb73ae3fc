// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d;

public interface IG2DNodeVisitor {
    void enter(IG2DNode node);

    void leave(IG2DNode node);
}
