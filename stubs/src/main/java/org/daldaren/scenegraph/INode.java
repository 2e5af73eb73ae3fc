// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph;

public interface INode {
    long getId();

    ParentNode<?> getParent();

    /** Brings the node's fields up to date before they are read. */
    void refresh();
}
