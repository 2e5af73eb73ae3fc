// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.scenegraph.g2d.nodes;

/** The node of one connection element. */
public class ConnectionNode extends SingleElementNode {
}
