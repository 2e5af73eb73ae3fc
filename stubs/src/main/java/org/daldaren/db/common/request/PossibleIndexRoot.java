// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

/** The resource itself or the nearest resource up its PartOf chain that is an index root. */
public class PossibleIndexRoot extends UnaryRead<Resource, Resource> {
    public PossibleIndexRoot(Resource resource) {
        super(resource);
    }

    @Override
    public Resource perform(ReadGraph graph) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        for (Resource r = parameter; r != null; r = graph.getObjects(r, L0.PartOf).stream().findFirst().orElse(null))
            if (graph.isInstanceOf(r, L0.IndexRoot))
                return r;
        return null;
    }
}
