// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.participant;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.daldaren.g2d.canvas.impl.AbstractCanvasParticipant;
import org.daldaren.g2d.element.IElement;

/** The selected elements of each pointer. */
public class Selection extends AbstractCanvasParticipant {
    private final Map<Integer, Set<IElement>> selections = new ConcurrentHashMap<>();

    public void setSelection(int selectionId, java.util.Collection<IElement> elements) {
        selections.put(selectionId, new LinkedHashSet<>(elements));
    }

    public Set<IElement> getSelection(int selectionId) {
        return new LinkedHashSet<>(selections.getOrDefault(selectionId, Set.of()));
    }
}
