// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.handler;

public interface Topology {
    /** A point of an element that connections can end at. */
    interface Terminal {
    }
}
