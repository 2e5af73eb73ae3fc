// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.connection;

import org.daldaren.g2d.diagram.handler.Topology.Terminal;
import org.daldaren.g2d.element.IElement;

/** Decides connections in place of the modeling rules, where a diagram has one. */
public interface IConnectionAdvisor {
    /** A judgement, null where they cannot be connected. */
    Object canBeConnected(Object backend, IElement element1, Terminal terminal1, IElement element2, Terminal terminal2);

    boolean canBeginConnection(Object backend, IElement element, Terminal terminal);
}
