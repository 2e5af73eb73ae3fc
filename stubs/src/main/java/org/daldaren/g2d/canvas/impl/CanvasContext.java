// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.g2d.canvas.impl;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.g2d.canvas.*;
import org.daldaren.scenegraph.g2d.G2DSceneGraph;
import org.daldaren.utils.datastructures.hints.HintContext;
import org.daldaren.utils.datastructures.hints.IHintContext;
import org.daldaren.utils.threads.WorkerThread;

public class CanvasContext implements ICanvasContext {
    private final WorkerThread thread;
    private final List<ICanvasParticipant> items = new CopyOnWriteArrayList<>();
    private final IHintContext hints = new HintContext();
    private final G2DSceneGraph sceneGraph = new G2DSceneGraph();
    private final List<IContentContext.IContentListener> contentListeners = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;
    private final IContentContext content = new IContentContext() {
        @Override
        public void setDirty() {
            for (IContentListener l : contentListeners)
                l.onDirty(this);
        }

        @Override
        public void addPaintableContextListener(IContentListener listener) {
            contentListeners.add(listener);
        }
    };

    public CanvasContext(WorkerThread thread) {
        this.thread = thread;
    }

    @Override
    public IHintContext getDefaultHintContext() {
        return hints;
    }

    @Override
    public IContentContext getContentContext() {
        return content;
    }

    @Override
    public G2DSceneGraph getSceneGraph() {
        return sceneGraph;
    }

    @Override
    public WorkerThread getThreadAccess() {
        return thread;
    }

    @Override
    public void add(ICanvasParticipant participant) {
        items.add(participant);
        participant.addedToContext(this);
    }

    @Override
    public <T> T getAtMostOneItemOfClass(Class<T> clazz) {
        T found = null;
        for (ICanvasParticipant p : items)
            if (clazz.isInstance(p)) {
                if (found != null)
                    throw new IllegalStateException("More than one " + clazz.getName());
                found = clazz.cast(p);
            }
        return found;
    }

    @Override
    public <T> T getSingleItem(Class<T> clazz) {
        T item = getAtMostOneItemOfClass(clazz);
        if (item == null)
            throw new IllegalStateException("No " + clazz.getName());
        return item;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** Removes the participants, last added first. */
    @Override
    public void dispose() {
        disposed = true;
        List<ICanvasParticipant> reversed = new ArrayList<>(items);
        Collections.reverse(reversed);
        items.clear();
        for (ICanvasParticipant p : reversed)
            p.removedFromContext(this);
        contentListeners.clear();
    }
}
