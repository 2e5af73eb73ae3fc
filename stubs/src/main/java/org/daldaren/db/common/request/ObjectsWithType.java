// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import java.util.ArrayList;
import java.util.Collection;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;

/** The subject's own objects of the relation that are instances of the type. */
public class ObjectsWithType implements Read<Collection<Resource>> {
    final Resource subject, relation, type;

    public ObjectsWithType(Resource subject, Resource relation, Resource type) {
        this.subject = subject;
        this.relation = relation;
        this.type = type;
    }

    @Override
    public Collection<Resource> perform(ReadGraph graph) throws DatabaseException {
        Collection<Resource> result = new ArrayList<>();
        for (Resource o : graph.getObjects(subject, relation))
            if (graph.isInstanceOf(o, type))
                result.add(o);
        return result;
    }
}
