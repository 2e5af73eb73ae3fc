// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;

public abstract class ReadRequest implements Read<Object> {
    public abstract void run(ReadGraph graph) throws DatabaseException;

    @Override
    public Object perform(ReadGraph graph) throws DatabaseException {
        run(graph);
        return null;
    }
}
