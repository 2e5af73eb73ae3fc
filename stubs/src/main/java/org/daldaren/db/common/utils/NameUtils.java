// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.utils;

import java.util.HashSet;
import java.util.Set;

import org.daldaren.databoard.util.URIStringUtils;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

public final class NameUtils {
    private static String own(ReadGraph graph, Resource r, Resource relation) throws DatabaseException {
        return graph.getPossibleValue(graph.getObjects(r, relation).stream().findFirst().orElse(null));
    }

    /** The label, else the name, else the resource's id. */
    public static String getSafeLabel(ReadGraph graph, Resource r) throws DatabaseException {
        String label = own(graph, r, Layer0.getInstance(graph).HasLabel);
        return label != null && !label.isEmpty() ? label : getSafeName(graph, r);
    }

    public static String getSafeName(ReadGraph graph, Resource r) throws DatabaseException {
        return getSafeName(graph, r, false);
    }

    /** The name, else the resource's id; with id, the id follows the name. */
    public static String getSafeName(ReadGraph graph, Resource r, boolean id) throws DatabaseException {
        String name = own(graph, r, Layer0.getInstance(graph).HasName);
        if (name == null)
            return r.toString();
        return id ? name + " " + r : name;
    }

    /** The escaped name, or it followed by " 2", " 3"..., not taken by the container's parts. */
    public static String findFreshEscapedName(ReadGraph graph, String name, Resource container, Resource relation)
            throws DatabaseException {
        Set<String> used = new HashSet<>();
        for (Resource part : graph.getObjects(container, relation))
            used.add(own(graph, part, Layer0.getInstance(graph).HasName));
        String base = URIStringUtils.escape(name), result = base;
        for (int i = 2; used.contains(result); i++)
            result = base + " " + i;
        return result;
    }

    private NameUtils() {
    }
}
