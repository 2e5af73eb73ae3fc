// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common;

import java.util.Arrays;

import org.daldaren.db.Resource;

public class ResourceArray {
    public final Resource[] resources;

    public ResourceArray(Resource... resources) {
        this.resources = resources;
    }

    public ResourceArray removeFromBeginning(int n) {
        return new ResourceArray(Arrays.copyOfRange(resources, n, resources.length));
    }
}
