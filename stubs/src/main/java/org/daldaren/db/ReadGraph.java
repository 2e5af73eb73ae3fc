// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db;

import java.util.Collection;

import org.daldaren.databoard.Binding;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;

/**
 * Reads of one value (getPossibleObject, getSingleObject, get(Possible)RelatedValue,
 * getPossibleRelatedAdapter) give the subject's own statement, else the one of the resources it
 * obtains properties from. getObjects and hasStatement see the subject's own statements only.
 */
public interface ReadGraph {
    Resource getResource(String uri) throws DatabaseException;

    String getPossibleURI(Resource r) throws DatabaseException;

    String getURI(Resource r) throws DatabaseException;

    Resource getPossibleObject(Resource s, Resource p) throws DatabaseException;

    Resource getSingleObject(Resource s, Resource p) throws DatabaseException;

    Collection<Resource> getObjects(Resource s, Resource p) throws DatabaseException;

    boolean hasStatement(Resource s, Resource p) throws DatabaseException;

    boolean hasStatement(Resource s, Resource p, Resource o) throws DatabaseException;

    <T> T getPossibleRelatedValue(Resource s, Resource p) throws DatabaseException;

    <T> T getPossibleRelatedValue(Resource s, Resource p, Binding binding) throws DatabaseException;

    <T> T getRelatedValue(Resource s, Resource p) throws DatabaseException;

    <T> T getRelatedValue(Resource s, Resource p, Binding binding) throws DatabaseException;

    <T> T getPossibleRelatedAdapter(Resource s, Resource p, Class<T> clazz) throws DatabaseException;

    <T> T getValue(Resource r) throws DatabaseException;

    <T> T getPossibleValue(Resource r) throws DatabaseException;

    <T> T adapt(Resource r, Class<T> clazz) throws DatabaseException;

    <T> T getPossibleAdapter(Resource r, Class<T> clazz) throws DatabaseException;

    boolean isInstanceOf(Resource r, Resource type) throws DatabaseException;

    boolean isInheritedFrom(Resource type, Resource superType) throws DatabaseException;

    boolean isImmutable(Resource r) throws DatabaseException;

    <T> T syncRequest(Read<T> request) throws DatabaseException;

    Session getSession();

    <T> T getService(Class<T> clazz);
}
