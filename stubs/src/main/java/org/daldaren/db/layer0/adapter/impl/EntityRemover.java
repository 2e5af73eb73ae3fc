// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.layer0.adapter.impl;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

public final class EntityRemover {
    /** Removes the resource with its statements and value, and the parts it consists of. */
    public static void remove(WriteGraph graph, Resource r) throws DatabaseException {
        for (Resource part : graph.getObjects(r, Layer0.getInstance(graph).ConsistsOf))
            remove(graph, part);
        graph.deny(r);
        graph.claimValue(r, null);
    }

    private EntityRemover() {
    }
}
