// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.layer0.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

/** Finds the instances of a type among the resources a root consists of, at any depth. */
public class Instances {
    private final Resource type;

    public Instances(Resource type) {
        this.type = type;
    }

    public Collection<Resource> find(ReadGraph graph, Resource root) throws DatabaseException {
        List<Resource> result = new ArrayList<>();
        collect(graph, root, Layer0.getInstance(graph), result);
        return result;
    }

    private void collect(ReadGraph graph, Resource r, Layer0 L0, List<Resource> result) throws DatabaseException {
        for (Resource part : graph.getObjects(r, L0.ConsistsOf)) {
            if (graph.isInstanceOf(part, type))
                result.add(part);
            collect(graph, part, L0, result);
        }
    }
}
