// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.structural2.modelingRules;

import org.daldaren.db.Resource;

/** A connection point of a component (here its diagram element); relation null for none. */
public class CPTerminal implements IConnectionPoint {
    public final Resource component;
    public final Resource relation;

    public CPTerminal(Resource component, Resource relation) {
        this.component = component;
        this.relation = relation;
    }
}
