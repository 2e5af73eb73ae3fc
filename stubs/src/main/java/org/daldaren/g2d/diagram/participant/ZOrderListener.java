// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant;

import org.daldaren.g2d.diagram.IDiagram;

public interface ZOrderListener {
    void orderChanged(IDiagram diagram);
}
