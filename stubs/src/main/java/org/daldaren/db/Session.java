// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.daldaren.db.common.CommentMetadata;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.procedure.Listener;
import org.daldaren.db.request.Read;
import org.daldaren.db.request.Write;
import org.daldaren.db.service.SerialisationSupport;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.operation.Layer0X;

/**
 * An in-memory graph database. Requests run under one lock; asynchronous ones on one database
 * thread. A listened read runs again after each write, and its listener is told when its result
 * changed.
 */
public class Session {

    /** What one write recorded, for whoever inspects the history. */
    public static class WriteRecord {
        public boolean undoPoint;
        public CommentMetadata comments = new CommentMetadata();
    }

    long nextId = 1;
    final Map<Resource, Map<Resource, Set<Resource>>> statements = new LinkedHashMap<>();
    final Map<Resource, Object> values = new HashMap<>();
    final Map<Resource, Resource> inverses = new HashMap<>();
    final Map<Resource, Set<Resource>> subRelations = new HashMap<>();
    final Set<Resource> immutable = new HashSet<>();
    final Map<String, Resource> builtinByURI = new HashMap<>();
    final Map<Resource, String> builtinURIs = new HashMap<>();
    private final Map<Class<?>, Object> ontologies = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<WriteRecord> writeLog = Collections.synchronizedList(new ArrayList<>());
    private final ReentrantLock lock = new ReentrantLock();
    private final ExecutorService databaseThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Database");
        t.setDaemon(true);
        return t;
    });
    private final List<ListenedRead<?>> listened = new CopyOnWriteArrayList<>();
    private final AtomicBoolean refreshPending = new AtomicBoolean();
    private GraphImpl currentWrite;

    public Session() {
        services.put(SerialisationSupport.class, (SerialisationSupport) id -> {
            Resource r = new Resource(id);
            return statements.containsKey(r) || values.containsKey(r) ? r : null;
        });
        GraphImpl graph = new GraphImpl(this, new WriteRecord());
        try {
            for (Ontology o : new Ontology[] { new Layer0(this), new Layer0X(this), new DiagramResource(this),
                    new G2DResource(this), new ModelingResources(this) })
                ontologies.put(o.getClass(), o);
            for (Object o : ontologies.values())
                ((Ontology) o).init(graph);
        } catch (DatabaseException e) {
            throw new IllegalStateException(e);
        }
        immutable.addAll(statements.keySet());
    }

    synchronized Resource newResource() {
        return new Resource(nextId++);
    }

    /** A built-in, immutable resource with the given URI. */
    Resource builtin(String uri) {
        Resource r = newResource();
        builtinByURI.put(uri, r);
        builtinURIs.put(r, uri);
        immutable.add(r);
        return r;
    }

    void inverse(Resource a, Resource b) {
        inverses.put(a, b);
        inverses.put(b, a);
    }

    void subRelation(Resource sub, Resource sup) {
        subRelations.computeIfAbsent(sup, k -> new LinkedHashSet<>()).add(sub);
    }

    @SuppressWarnings("unchecked")
    public <T> T ontology(Class<T> clazz) {
        return (T) ontologies.get(clazz);
    }

    public <T> T syncRequest(Read<T> request) throws DatabaseException {
        lock.lock();
        try {
            return request.perform(currentWrite != null ? currentWrite : new GraphImpl(this, null));
        } finally {
            lock.unlock();
        }
    }

    public void syncRequest(Write request) throws DatabaseException {
        lock.lock();
        GraphImpl outer = currentWrite;
        try {
            if (outer != null) {
                request.perform(outer);
                return;
            }
            WriteRecord record = new WriteRecord();
            currentWrite = new GraphImpl(this, record);
            request.perform(currentWrite);
            writeLog.add(record);
        } finally {
            currentWrite = outer;
            lock.unlock();
        }
        if (outer == null && refreshPending.compareAndSet(false, true))
            databaseThread.execute(this::refresh);
    }

    public <T> T sync(Read<T> request) throws DatabaseException {
        return syncRequest(request);
    }

    public void sync(Write request) throws DatabaseException {
        syncRequest(request);
    }

    /** Runs the write on the database thread. */
    public void asyncRequest(Write request) {
        databaseThread.execute(() -> {
            try {
                syncRequest(request);
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        });
    }

    /** Runs the read on the database thread now and again after every write, until the listener is disposed. */
    public <T> void async(Read<T> request, Listener<T> listener) {
        ListenedRead<T> read = new ListenedRead<>(request, listener);
        listened.add(read);
        databaseThread.execute(read::run);
    }

    private void refresh() {
        refreshPending.set(false);
        for (ListenedRead<?> read : listened)
            read.run();
    }

    private class ListenedRead<T> {
        final Read<T> request;
        final Listener<T> listener;
        boolean done;
        T last;

        ListenedRead(Read<T> request, Listener<T> listener) {
            this.request = request;
            this.listener = listener;
        }

        void run() {
            if (listener.isDisposed()) {
                listened.remove(this);
                return;
            }
            try {
                T result = syncRequest(request);
                if (done && Objects.deepEquals(result, last))
                    return;
                done = true;
                last = result;
                listener.execute(result);
            } catch (Throwable t) {
                listener.exception(t);
            }
        }
    }

    public <T> T peekService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    public <T> T getService(Class<T> clazz) {
        return peekService(clazz);
    }

    public <T> void registerService(Class<T> clazz, T service) {
        services.put(clazz, service);
    }

    /** The record of every write made so far, in order. */
    public List<WriteRecord> getWriteLog() {
        return writeLog;
    }
}
