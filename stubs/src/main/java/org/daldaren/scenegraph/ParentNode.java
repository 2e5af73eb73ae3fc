// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph;

import java.util.Collection;

public interface ParentNode<T extends INode> extends INode {
    Collection<T> getNodes();
}
