// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.request;

import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;

public interface Write {
    void perform(WriteGraph graph) throws DatabaseException;
}
