// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.management;

import org.daldaren.db.Session;

public interface ISessionContext {
    Session getSession();
}
