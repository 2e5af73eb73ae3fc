// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren;

import org.daldaren.db.Session;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.management.ISessionContext;
import org.daldaren.db.request.Read;
import org.daldaren.db.request.Write;

/** The host's one database session and its shorthands. */
public final class Daldaren {
    private static final Session SESSION = new Session();

    public static Session getSession() {
        return SESSION;
    }

    public static ISessionContext getSessionContext() {
        return () -> SESSION;
    }

    public static <T> T sync(Read<T> request) throws DatabaseException {
        return SESSION.syncRequest(request);
    }

    public static void sync(Write request) throws DatabaseException {
        SESSION.syncRequest(request);
    }

    private Daldaren() {
    }
}
