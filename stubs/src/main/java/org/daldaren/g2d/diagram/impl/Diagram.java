// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.diagram.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.element.IElement;
import org.daldaren.utils.datastructures.hints.HintContext;

public class Diagram extends HintContext implements IDiagram {
    private final List<IElement> elements = new ArrayList<>();
    private final List<CompositionListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public synchronized List<IElement> getElements() {
        return new ArrayList<>(elements);
    }

    @Override
    public void addElement(IElement e) {
        synchronized (this) {
            elements.add(e);
        }
        for (CompositionListener l : listeners)
            l.onElementAdded(this, e);
    }

    @Override
    public void removeElement(IElement e) {
        synchronized (this) {
            if (!elements.remove(e))
                return;
        }
        for (CompositionListener l : listeners)
            l.onElementRemoved(this, e);
    }

    @Override
    public synchronized void setElementOrder(List<IElement> order) {
        elements.clear();
        elements.addAll(order);
    }

    @Override
    public void addCompositionListener(CompositionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeCompositionListener(CompositionListener listener) {
        listeners.remove(listener);
    }
}
