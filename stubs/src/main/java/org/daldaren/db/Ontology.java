// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.daldaren.db.exception.DatabaseException;

/**
 * Base of the ontology classes: every public non-final Resource field becomes a built-in resource
 * whose URI is the base followed by the field name, '_' read as '/'. The base itself, without its
 * last '/', is the ontology's own resource.
 */
public abstract class Ontology {
    protected final Session session;
    protected final Resource ontology;

    protected Ontology(Session session, String base) {
        this.session = session;
        this.ontology = session.builtin(base.substring(0, base.length() - 1));
        try {
            for (Field f : getClass().getFields())
                if (f.getType() == Resource.class && !Modifier.isFinal(f.getModifiers()))
                    f.set(this, session.builtin(base + f.getName().replace('_', '/')));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Relation facts and built-in statements. */
    protected abstract void init(WriteGraph graph) throws DatabaseException;

    protected void inverse(Resource a, Resource b) {
        session.inverse(a, b);
    }

    protected void subRelation(Resource sub, Resource sup) {
        session.subRelation(sub, sup);
    }
}
