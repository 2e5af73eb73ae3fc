// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant;

import java.util.Optional;

import org.daldaren.g2d.canvas.ICanvasParticipant;
import org.daldaren.g2d.element.IElement;

/** Gives other parts of the platform an element as JSON. */
public interface ElementJSON extends ICanvasParticipant {
    Optional<String> getJSON(IElement element);
}
