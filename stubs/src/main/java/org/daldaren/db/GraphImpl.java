// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daldaren.common.color.Color;
import org.daldaren.databoard.Binding;
import org.daldaren.databoard.util.URIStringUtils;
import org.daldaren.db.common.CommentMetadata;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.adapter.Instances;
import org.daldaren.db.request.Read;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.operation.Layer0X;
import org.daldaren.ui.fonts.FontDescriptor;

/** The graph a request works on; a read request gets one without a write record. */
class GraphImpl implements WriteGraph {

    private final Session session;
    private final Session.WriteRecord record;

    GraphImpl(Session session, Session.WriteRecord record) {
        this.session = session;
        this.record = record;
    }

    private Layer0 L0() {
        return session.ontology(Layer0.class);
    }

    /** The relation and its sub-relations, transitively. */
    private Set<Resource> withSubs(Resource p) {
        Set<Resource> result = new LinkedHashSet<>();
        result.add(p);
        for (Resource sub : session.subRelations.getOrDefault(p, Set.of()))
            result.addAll(withSubs(sub));
        return result;
    }

    @Override
    public Collection<Resource> getObjects(Resource s, Resource p) {
        List<Resource> result = new ArrayList<>();
        Map<Resource, Set<Resource>> m = session.statements.get(s);
        if (m != null)
            for (Resource q : withSubs(p))
                result.addAll(m.getOrDefault(q, Set.of()));
        return result;
    }

    @Override
    public boolean hasStatement(Resource s, Resource p) {
        return !getObjects(s, p).isEmpty();
    }

    @Override
    public boolean hasStatement(Resource s, Resource p, Resource o) {
        return getObjects(s, p).contains(o);
    }

    /** The subject's own object, else the one of what it obtains properties from, followed on. */
    private Resource possibleObject(Resource s, Resource p, Set<Resource> visited) {
        if (s == null || !visited.add(s))
            return null;
        Collection<Resource> own = getObjects(s, p);
        if (!own.isEmpty())
            return own.iterator().next();
        Layer0X L0X = session.ontology(Layer0X.class);
        for (Resource template : getObjects(s, L0X.ObtainsProperty)) {
            Resource o = possibleObject(template, p, visited);
            if (o != null)
                return o;
        }
        return null;
    }

    @Override
    public Resource getPossibleObject(Resource s, Resource p) {
        return possibleObject(s, p, new HashSet<>());
    }

    @Override
    public Resource getSingleObject(Resource s, Resource p) throws DatabaseException {
        Resource o = getPossibleObject(s, p);
        if (o == null)
            throw new DatabaseException("No object of " + p + " for " + s);
        return o;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getPossibleValue(Resource r) {
        return r == null ? null : (T) session.values.get(r);
    }

    @Override
    public <T> T getValue(Resource r) throws DatabaseException {
        T value = getPossibleValue(r);
        if (value == null)
            throw new DatabaseException("No value for " + r);
        return value;
    }

    @Override
    public <T> T getPossibleRelatedValue(Resource s, Resource p) {
        return getPossibleValue(getPossibleObject(s, p));
    }

    @Override
    public <T> T getPossibleRelatedValue(Resource s, Resource p, Binding binding) {
        return getPossibleRelatedValue(s, p);
    }

    @Override
    public <T> T getRelatedValue(Resource s, Resource p) throws DatabaseException {
        return getValue(getSingleObject(s, p));
    }

    @Override
    public <T> T getRelatedValue(Resource s, Resource p, Binding binding) throws DatabaseException {
        return getRelatedValue(s, p);
    }

    @Override
    public <T> T getPossibleRelatedAdapter(Resource s, Resource p, Class<T> clazz) throws DatabaseException {
        Resource o = getPossibleObject(s, p);
        return o == null ? null : getPossibleAdapter(o, clazz);
    }

    @Override
    public <T> T adapt(Resource r, Class<T> clazz) throws DatabaseException {
        DiagramResource DIA = session.ontology(DiagramResource.class);
        Object value = session.values.get(r);
        if (clazz == String.class && value instanceof String)
            return clazz.cast(value);
        if (clazz == Instances.class)
            return clazz.cast(new Instances(r));
        if (clazz == Color.class && isInstanceOf(r, DIA.RealizedColor)) {
            double[] rgb = getRelatedValue(r, DIA.RealizedColor_HasRGB);
            return clazz.cast(new Color(rgb[0], rgb[1], rgb[2]));
        }
        if (clazz == FontDescriptor.class && isInstanceOf(r, DIA.RealizedFont))
            return clazz.cast(new FontDescriptor(getRelatedValue(r, DIA.RealizedFont_HasFamily),
                    (Integer) getRelatedValue(r, DIA.RealizedFont_HasStyle),
                    (Integer) getRelatedValue(r, DIA.RealizedFont_HasSize)));
        throw new DatabaseException("Cannot adapt " + r + " to " + clazz.getName());
    }

    @Override
    public <T> T getPossibleAdapter(Resource r, Class<T> clazz) {
        try {
            return adapt(r, clazz);
        } catch (DatabaseException e) {
            return null;
        }
    }

    @Override
    public boolean isInstanceOf(Resource r, Resource type) {
        for (Resource t : getObjects(r, L0().InstanceOf))
            if (isInheritedFrom(t, type))
                return true;
        return false;
    }

    @Override
    public boolean isInheritedFrom(Resource type, Resource superType) {
        if (type.equals(superType))
            return true;
        for (Resource t : getObjects(type, L0().Inherits))
            if (isInheritedFrom(t, superType))
                return true;
        return false;
    }

    @Override
    public boolean isImmutable(Resource r) {
        return session.immutable.contains(r);
    }

    @Override
    public String getPossibleURI(Resource r) {
        String uri = session.builtinURIs.get(r);
        if (uri != null)
            return uri;
        Layer0 L0 = L0();
        String name = getPossibleValue(getObjects(r, L0.HasName).stream().findFirst().orElse(null));
        if (name == null)
            return null;
        Resource parent = getObjects(r, L0.PartOf).stream().findFirst().orElse(null);
        String parentURI = parent == null ? "http:/" : getPossibleURI(parent);
        return parentURI == null ? null : parentURI + "/" + URIStringUtils.escape(name);
    }

    @Override
    public String getURI(Resource r) throws DatabaseException {
        String uri = getPossibleURI(r);
        if (uri == null)
            throw new DatabaseException("No URI for " + r);
        return uri;
    }

    @Override
    public Resource getResource(String uri) throws DatabaseException {
        Resource r = session.builtinByURI.get(uri);
        if (r != null)
            return r;
        for (Resource s : session.statements.keySet())
            if (uri.equals(getPossibleURI(s)))
                return s;
        throw new DatabaseException("No resource for " + uri);
    }

    @Override
    public <T> T syncRequest(Read<T> request) throws DatabaseException {
        return request.perform(this);
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        return session.getService(clazz);
    }

    // Writes

    private void add(Resource s, Resource p, Resource o) {
        session.statements.computeIfAbsent(s, k -> new java.util.LinkedHashMap<>())
                .computeIfAbsent(p, k -> new LinkedHashSet<>()).add(o);
    }

    private boolean remove(Resource s, Resource p, Resource o) {
        Map<Resource, Set<Resource>> m = session.statements.get(s);
        if (m == null || !m.containsKey(p) || !m.get(p).remove(o))
            return false;
        if (m.get(p).isEmpty())
            m.remove(p);
        if (m.isEmpty())
            session.statements.remove(s);
        return true;
    }

    @Override
    public Resource newResource() {
        return session.newResource();
    }

    @Override
    public void claim(Resource s, Resource p, Resource o) {
        claim(s, p, session.inverses.get(p), o);
    }

    @Override
    public void claim(Resource s, Resource p, Resource inverse, Resource o) {
        add(s, p, o);
        if (inverse != null)
            add(o, inverse, s);
    }

    @Override
    public void deny(Resource s, Resource p) {
        for (Resource q : withSubs(p))
            for (Resource o : getObjects(s, q))
                deny(s, q, o);
    }

    @Override
    public void deny(Resource s, Resource p, Resource o) {
        for (Resource q : withSubs(p))
            if (remove(s, q, o) && session.inverses.containsKey(q))
                remove(o, session.inverses.get(q), s);
    }

    @Override
    public void deny(Resource s) {
        session.statements.remove(s);
        for (Map<Resource, Set<Resource>> m : session.statements.values())
            for (Set<Resource> objects : m.values())
                objects.remove(s);
        session.statements.values().forEach(m -> m.values().removeIf(Set::isEmpty));
        session.statements.values().removeIf(Map::isEmpty);
    }

    @Override
    public void claimLiteral(Resource s, Resource p, Object value) {
        claimLiteral(s, p, null, value, null);
    }

    @Override
    public void claimLiteral(Resource s, Resource p, Object value, Binding binding) {
        claimLiteral(s, p, null, value, binding);
    }

    /** Sets the value of the subject's own literal of the relation, or replaces its object with a new literal. */
    @Override
    public void claimLiteral(Resource s, Resource p, Resource type, Object value, Binding binding) {
        Collection<Resource> own = getObjects(s, p);
        if (own.size() == 1 && session.values.containsKey(own.iterator().next())) {
            session.values.put(own.iterator().next(), value);
            return;
        }
        deny(s, p);
        addLiteral(s, p, null, type, value, binding);
    }

    @Override
    public void addLiteral(Resource s, Resource p, Resource inverse, Resource type, Object value, Binding binding) {
        Resource literal = newResource();
        if (type != null)
            claim(literal, L0().InstanceOf, null, type);
        session.values.put(literal, value);
        claim(s, p, inverse, literal);
    }

    @Override
    public void claimValue(Resource r, Object value) {
        if (value == null)
            session.values.remove(r);
        else
            session.values.put(r, value);
    }

    @Override
    public void markUndoPoint() {
        if (record != null)
            record.undoPoint = true;
    }

    @Override
    public <T> T getMetadata(Class<T> clazz) {
        return clazz == CommentMetadata.class && record != null ? clazz.cast(record.comments) : null;
    }

    @Override
    public void addMetadata(Object metadata) {
        if (record != null && metadata instanceof CommentMetadata)
            record.comments = (CommentMetadata) metadata;
    }
}
