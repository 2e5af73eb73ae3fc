// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.exception;

public class DatabaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
