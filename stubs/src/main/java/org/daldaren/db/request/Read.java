// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.request;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;

public interface Read<T> {
    T perform(ReadGraph graph) throws DatabaseException;
}
