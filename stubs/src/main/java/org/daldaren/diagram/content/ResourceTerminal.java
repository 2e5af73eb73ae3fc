// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.content;

import org.daldaren.db.Resource;
import org.daldaren.g2d.diagram.handler.Topology;

/** A terminal that is a resource of the graph. */
public class ResourceTerminal implements Topology.Terminal {
    private final Resource resource;

    public ResourceTerminal(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceTerminal && resource.equals(((ResourceTerminal) o).resource);
    }

    @Override
    public int hashCode() {
        return resource.hashCode();
    }
}
