// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.connection;

public interface RouteNode {
    /** What the node stands for, here the Long id of its resource; null for a new node. */
    Object getData();
}
