// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.modeling;

import org.daldaren.db.Ontology;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;

public class ModelingResources extends Ontology {
    public Resource ElementToComponent, ComponentToElement, HasLocalLibrary, DiagramToComposite, CompositeToDiagram;

    public ModelingResources(Session session) {
        super(session, "http://www.daldaren.org/Modeling-1.2/");
    }

    public static ModelingResources getInstance(ReadGraph graph) {
        return graph.getSession().ontology(ModelingResources.class);
    }

    @Override
    protected void init(WriteGraph graph) {
        inverse(ElementToComponent, ComponentToElement);
        inverse(DiagramToComposite, CompositeToDiagram);
    }
}
