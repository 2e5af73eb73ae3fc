// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.service;

import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;

public interface SerialisationSupport {
    /** The resource of the id, null where no resource has it. */
    Resource getResource(long id) throws DatabaseException;
}
