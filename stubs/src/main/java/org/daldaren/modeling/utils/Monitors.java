// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.modeling.utils;

import java.util.ArrayList;
import java.util.List;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.operation.Layer0X;

public final class Monitors {
    /** The templates the monitor obtains properties from, directly. */
    public static List<Resource> getObtainedTemplates(ReadGraph graph, Resource monitor) throws DatabaseException {
        return new ArrayList<>(graph.getObjects(monitor, Layer0X.getInstance(graph).ObtainsProperty));
    }

    /** The monitor's own horizontal alignment, else its templates'. */
    public static Resource getPossibleHorizontalAlignment(ReadGraph graph, Resource monitor) throws DatabaseException {
        return graph.getPossibleObject(monitor, G2DResource.getInstance(graph).HasHorizontalAlignment);
    }

    /** The horizontal alignment the monitor's templates give, ignoring the monitor's own. */
    public static Resource getPossibleTemplateHorizontalAlignment(ReadGraph graph, Resource monitor)
            throws DatabaseException {
        for (Resource template : getObtainedTemplates(graph, monitor)) {
            Resource alignment = graph.getPossibleObject(template, G2DResource.getInstance(graph).HasHorizontalAlignment);
            if (alignment != null)
                return alignment;
        }
        return null;
    }

    private Monitors() {
    }
}
