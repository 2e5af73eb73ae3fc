// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.layer0.exception;

import org.daldaren.db.exception.DatabaseException;

public class CannotRemoveException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public CannotRemoveException(String message) {
        super(message);
    }
}
