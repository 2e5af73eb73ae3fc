// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.layer0;

import org.daldaren.db.Ontology;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;

public class Layer0 extends Ontology {
    public Resource InstanceOf, Inherits, ConsistsOf, PartOf, IsLinkedTo, IsLinkedTo_Inverse, HasName, NameOf, HasLabel,
            IndexRoot, String, Integer, Double, Boolean, Long, DoubleArray;

    public Layer0(Session session) {
        super(session, "http://www.daldaren.org/Layer0-1.1/");
    }

    public static Layer0 getInstance(ReadGraph graph) {
        return graph.getSession().ontology(Layer0.class);
    }

    @Override
    protected void init(WriteGraph graph) {
        inverse(ConsistsOf, PartOf);
        inverse(IsLinkedTo, IsLinkedTo_Inverse);
        inverse(HasName, NameOf);
    }
}
