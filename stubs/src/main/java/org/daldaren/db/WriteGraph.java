// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db;

import org.daldaren.databoard.Binding;
import org.daldaren.db.exception.DatabaseException;

public interface WriteGraph extends ReadGraph {
    Resource newResource() throws DatabaseException;

    /** Also claims the inverse of the predicate, where it has one. */
    void claim(Resource s, Resource p, Resource o) throws DatabaseException;

    /** Claims the given inverse, none for null. */
    void claim(Resource s, Resource p, Resource inverse, Resource o) throws DatabaseException;

    /** Denies the subject's own statements of the predicate and its sub-relations, with their inverses. */
    void deny(Resource s, Resource p) throws DatabaseException;

    void deny(Resource s, Resource p, Resource o) throws DatabaseException;

    /** Denies every statement of the resource, both ways. */
    void deny(Resource s) throws DatabaseException;

    void claimLiteral(Resource s, Resource p, Object value) throws DatabaseException;

    void claimLiteral(Resource s, Resource p, Object value, Binding binding) throws DatabaseException;

    void claimLiteral(Resource s, Resource p, Resource type, Object value, Binding binding) throws DatabaseException;

    void addLiteral(Resource s, Resource p, Resource inverse, Resource type, Object value, Binding binding)
            throws DatabaseException;

    void claimValue(Resource r, Object value) throws DatabaseException;

    void markUndoPoint();

    <T> T getMetadata(Class<T> clazz);

    void addMetadata(Object metadata);
}
