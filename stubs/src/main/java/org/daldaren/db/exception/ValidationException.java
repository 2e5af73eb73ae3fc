// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.exception;

public class ValidationException extends DatabaseException {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
