// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.stubs;

import org.daldaren.db.Ontology;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

public class G2DResource extends Ontology {
    public Resource Alignment, Alignment_Leading, Alignment_Center, Alignment_Trailing, HasHorizontalAlignment,
            HasVerticalAlignment, HasStrokeWidth;

    public G2DResource(Session session) {
        super(session, "http://www.daldaren.org/G2D-1.1/");
    }

    public static G2DResource getInstance(ReadGraph graph) {
        return graph.getSession().ontology(G2DResource.class);
    }

    @Override
    protected void init(WriteGraph graph) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        for (Resource a : new Resource[] { Alignment_Leading, Alignment_Center, Alignment_Trailing })
            graph.claim(a, L0.InstanceOf, null, Alignment);
    }
}
