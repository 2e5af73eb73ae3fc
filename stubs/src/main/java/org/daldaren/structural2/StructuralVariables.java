// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.structural2;

import java.util.LinkedList;

import org.daldaren.databoard.util.URIStringUtils;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.common.ResourceArray;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

public final class StructuralVariables {
    /** The composites from its index root down to the composite. */
    public static ResourceArray getCompositeArray(ReadGraph graph, Resource composite) throws DatabaseException {
        Resource root = graph.syncRequest(new PossibleIndexRoot(composite));
        LinkedList<Resource> path = new LinkedList<>();
        for (Resource r = composite; r != null; r = r.equals(root) ? null : graph.getPossibleObject(r, Layer0.getInstance(graph).PartOf))
            path.addFirst(r);
        return new ResourceArray(path.toArray(new Resource[0]));
    }

    /** The relative variable identifier of the path: "/" and the escaped name of each. */
    public static String getRVI(ReadGraph graph, ResourceArray path) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        for (Resource r : path.resources)
            sb.append('/').append(URIStringUtils.escape(graph.getRelatedValue(r, Layer0.getInstance(graph).HasName)));
        return sb.toString();
    }

    private StructuralVariables() {
    }
}
