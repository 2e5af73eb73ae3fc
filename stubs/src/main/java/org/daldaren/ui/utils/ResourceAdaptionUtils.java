// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.ui.utils;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.daldaren.db.Resource;

/** The resources of an input: a resource, an array, a collection or a structured selection of them. */
public final class ResourceAdaptionUtils {
    public static Resource[] toResources(Object input) {
        if (input instanceof Resource)
            return new Resource[] { (Resource) input };
        if (input instanceof Resource[])
            return (Resource[]) input;
        Collection<?> c = input instanceof IStructuredSelection ? ((IStructuredSelection) input).toList()
                : input instanceof Collection ? (Collection<?>) input : List.of();
        return c.stream().filter(Resource.class::isInstance).toArray(Resource[]::new);
    }

    /** The one resource of the input, else null. */
    public static Resource toSingleResource(Object input) {
        Resource[] resources = toResources(input);
        return resources.length == 1 ? resources[0] : null;
    }

    private ResourceAdaptionUtils() {
    }
}
