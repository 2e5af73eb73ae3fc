/*
 * Records which diagram elements need to be sent again and which were removed since the last poll.
 * When a diagram is set, every existing element is marked dirty and gets a listener on the dirty
 * hint. The composition listener then marks added elements dirty and records removed ones by
 * resource id. A consumer calls fetchChanges to take both sets at once, reset to mark the whole
 * diagram dirty again, and clear to drop pending changes.
 */
package org.daldaren.modeling.web;

import java.util.HashSet;
import java.util.Set;

import org.daldaren.db.Resource;
import org.daldaren.g2d.canvas.Hints;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.diagram.participant.AbstractDiagramParticipant;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.g2d.element.IElement;
import org.daldaren.utils.datastructures.Pair;
import org.daldaren.utils.datastructures.hints.IHintContext;
import org.daldaren.utils.datastructures.hints.IHintListener;
import org.daldaren.utils.datastructures.hints.IHintObservable;

public class DirtyElementsTracker extends AbstractDiagramParticipant {
    
    /**
     * Elements whose scene graph changed, were added, or were present when the diagram was set.
     */
    private Set<IElement> dirtyElements = new HashSet<IElement>();
    /**
     * Resource ids of removed elements; elements with no Resource object are not recorded.
     */
    private Set<Long> removedElements = new HashSet<Long>();
    private volatile IDiagram diagram;
    
    /**
     * Swaps in new sets instead of clearing them, so the caller keeps the returned sets while
     * later listener events fill fresh ones.
     */
    public synchronized Pair<Set<IElement>, Set<Long>> fetchChanges() {
        Pair<Set<IElement>, Set<Long>> result = new Pair<Set<IElement>, Set<Long>>(dirtyElements, removedElements);
        dirtyElements = new HashSet<IElement>();
        removedElements = new HashSet<Long>();
        return result;
    }
    /**
     * Marks every element of the current diagram dirty and forgets removals, so the next fetch
     * carries the whole diagram.
     */
    public synchronized void reset() {
        dirtyElements.clear();
        if(diagram != null) {
            for(IElement e : diagram.getElements()) {
                dirtyElements.add(e);
            }
        }
        removedElements.clear();
    }
    public synchronized void clear() {
        dirtyElements = new HashSet<IElement>();
        removedElements = new HashSet<Long>();
    }
    
    class ChangeListener implements IDiagram.CompositionListener, IHintListener {

        @Override
        public void hintChanged(IHintObservable sender, IHintContext.Key key, Object oldValue, Object newValue) {
            // Both key and value are compared by identity, and only a change to VALUE_SG_DIRTY
            // counts; other dirty values are ignored.
            if(key == Hints.KEY_DIRTY && newValue == Hints.VALUE_SG_DIRTY && sender instanceof IElement)
                DirtyElementsTracker.this.addDirtyElement((IElement)sender);

        }

        @Override
        public void hintRemoved(IHintObservable sender, IHintContext.Key key, Object oldValue) {
        }

        @Override
        public void onElementAdded(IDiagram d, IElement e) {
            // Listens to all hints here, whereas addElement listens to KEY_DIRTY only; hintChanged
            // filters by key either way.
            e.addHintListener(this);
            DirtyElementsTracker.this.addDirtyElement(e);
        }
        @Override
        public void onElementRemoved(IDiagram d, IElement e) {
            DirtyElementsTracker.this.removeElement(e);
            // The element is not taken out of dirtyElements, so one fetch may report it both as
            // dirty and as removed.
            DirtyElementsTracker.this.addRemovedElement(e);
        }
        
        
    }
    
    private final ChangeListener changeListener = new ChangeListener();
    
    private void addDirtyElement(IElement e) {
        synchronized(this) {
            dirtyElements.add(e);
        }
    }
    private void addRemovedElement(IElement e) {
        synchronized(this) {
            Resource res = (Resource)ElementUtils.getObject(e);
            if(res != null) {
                removedElements.add(res.getResourceId());
            }
        }
    }

    @Override
    protected void onDiagramSet(IDiagram newValue, IDiagram oldValue) {
        // Stored before the identity check, so reset always sees the latest diagram.
        this.diagram = newValue;
        if (oldValue == newValue)
            return;
        if (oldValue != null) {
            for (IElement e : oldValue.getElements())
                removeElement(e);
            oldValue.removeCompositionListener(changeListener);
        }
        if (newValue != null) {
            for (IElement e : newValue.getElements()) {
                addElement(e);
                // Existing elements count as dirty, so the first fetch after a diagram is set
                // covers all of them.
                addDirtyElement(e);
            }
            newValue.addCompositionListener(changeListener);
        }
    }
    protected void addElement(IElement e) {
        e.addKeyHintListener(Hints.KEY_DIRTY, changeListener);
    }

    protected void removeElement(IElement e) {
        e.removeKeyHintListener(Hints.KEY_DIRTY, changeListener);
        e.removeHintListener(changeListener);
    }
    
}
