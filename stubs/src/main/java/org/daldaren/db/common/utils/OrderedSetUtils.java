// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.daldaren.db.*;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;

/** A diagram's elements in order: the order of its L0.ConsistsOf statements to diagram elements. */
public final class OrderedSetUtils {
    public static List<Resource> toList(ReadGraph graph, Resource set) throws DatabaseException {
        List<Resource> result = new ArrayList<>();
        for (Resource r : graph.getObjects(set, Layer0.getInstance(graph).ConsistsOf))
            if (graph.isInstanceOf(r, DiagramResource.getInstance(graph).Element))
                result.add(r);
        return result;
    }

    public static void add(WriteGraph graph, Resource set, Resource element) throws DatabaseException {
        graph.claim(set, Layer0.getInstance(graph).ConsistsOf, element);
    }

    /** Puts the set's elements in the given order. */
    public static void reorder(WriteGraph graph, Resource set, List<Resource> order) throws DatabaseException {
        for (Resource r : order)
            graph.deny(set, Layer0.getInstance(graph).ConsistsOf, r);
        for (Resource r : order)
            add(graph, set, r);
    }

    private OrderedSetUtils() {
    }
}
