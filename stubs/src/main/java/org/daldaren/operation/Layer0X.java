// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.operation;

import org.daldaren.db.Ontology;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;

public class Layer0X extends Ontology {
    /** ObtainsProperty1 is a sub-relation of ObtainsProperty: reading or denying the latter covers it. */
    public Resource ObtainsProperty, ObtainsProperty1, HasExpression;

    public Layer0X(Session session) {
        super(session, "http://www.daldaren.org/Layer0X-1.1/");
    }

    public static Layer0X getInstance(ReadGraph graph) {
        return graph.getSession().ontology(Layer0X.class);
    }

    @Override
    protected void init(WriteGraph graph) {
        subRelation(ObtainsProperty1, ObtainsProperty);
    }
}
