// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;

public class PossibleObjectWithType implements Read<Resource> {
    final ObjectsWithType objects;

    public PossibleObjectWithType(Resource subject, Resource relation, Resource type) {
        objects = new ObjectsWithType(subject, relation, type);
    }

    @Override
    public Resource perform(ReadGraph graph) throws DatabaseException {
        return objects.perform(graph).stream().findFirst().orElse(null);
    }
}
