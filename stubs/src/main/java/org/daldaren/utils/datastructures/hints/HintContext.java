// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.datastructures.hints;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HintContext implements IHintContext {
    private final Map<Key, Object> hints = new LinkedHashMap<>();
    private final List<IHintListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Key, List<IHintListener>> keyListeners = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T getHint(Key key) {
        return (T) hints.get(key);
    }

    @Override
    public synchronized Map<Key, Object> getHints() {
        return new LinkedHashMap<>(hints);
    }

    private List<IHintListener> listenersOf(Key key) {
        List<IHintListener> result = new java.util.ArrayList<>(listeners);
        result.addAll(keyListeners.getOrDefault(key, List.of()));
        return result;
    }

    @Override
    public void setHint(Key key, Object value) {
        Object old;
        synchronized (this) {
            old = hints.put(key, value);
        }
        for (IHintListener l : listenersOf(key))
            l.hintChanged(this, key, old, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T removeHint(Key key) {
        Object old;
        synchronized (this) {
            old = hints.remove(key);
        }
        if (old != null)
            for (IHintListener l : listenersOf(key))
                l.hintRemoved(this, key, old);
        return (T) old;
    }

    @Override
    public void addHintListener(IHintListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeHintListener(IHintListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addKeyHintListener(Key key, IHintListener listener) {
        keyListeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeKeyHintListener(Key key, IHintListener listener) {
        keyListeners.getOrDefault(key, new CopyOnWriteArrayList<>()).remove(listener);
    }
}
