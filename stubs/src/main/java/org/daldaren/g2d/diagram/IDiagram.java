// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram;

import java.util.List;

import org.daldaren.g2d.element.IElement;
import org.daldaren.utils.datastructures.hints.IHintContext;

/** The elements of a diagram in z order, lowest first, and its hints. */
public interface IDiagram extends IHintContext {
    interface CompositionListener {
        void onElementAdded(IDiagram d, IElement e);

        void onElementRemoved(IDiagram d, IElement e);
    }

    /** A fresh list. */
    List<IElement> getElements();

    void addElement(IElement e);

    void removeElement(IElement e);

    /** Puts the elements in the given order. */
    void setElementOrder(List<IElement> order);

    void addCompositionListener(CompositionListener listener);

    void removeCompositionListener(CompositionListener listener);
}
