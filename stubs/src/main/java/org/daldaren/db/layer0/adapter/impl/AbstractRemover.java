// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.layer0.adapter.impl;

import java.util.Map;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;

public abstract class AbstractRemover {
    protected final Resource resource;

    public AbstractRemover(Resource resource) {
        this.resource = resource;
    }

    /** Null where the resource may be removed, else why not. */
    public abstract String canRemove(ReadGraph graph, Map<Object, Object> aux) throws DatabaseException;

    public abstract void remove(WriteGraph graph) throws DatabaseException;
}
