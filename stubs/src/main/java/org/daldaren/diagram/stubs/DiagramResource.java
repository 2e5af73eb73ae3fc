// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.stubs;

import org.daldaren.databoard.Bindings;
import org.daldaren.db.Ontology;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.layer0.Layer0;

public class DiagramResource extends Ontology {
    public Resource Element, Connection, RouteGraphConnection, Monitor, MonitorTemplate, MonitorTemplateLibrary,
            DefaultMonitorTemplate, HasDefaultMonitorTemplate, HasMonitorComponent, HasMonitorSuffix, HasDirection,
            HasFont, RealizedFont, RealizedFont_HasFamily, RealizedFont_HasStyle, RealizedFont_HasSize, HasColor,
            RealizedColor, RealizedColor_HasRGB, HasFormatter, RealizedFormatter, ConnectionCrossingStyle_Width,
            ConnectionCrossingStyle_HasType;
    /** Diagrams and their elements, terminals and connections (see the README for the graph shape). */
    public Resource Diagram, Flag, FlagTerminal, TextElement, Terminal, HasTerminal, HasConnectionPoint, HasTransform,
            HasBounds, HasText, HasBackgroundColor, Connector, Connects, Connects_Inverse, ConnectsTerminal, RouteLine,
            IsHorizontal, HasPosition, AreConnected;

    public DiagramResource(Session session) {
        super(session, "http://www.daldaren.org/Diagram-2.2/");
    }

    public static DiagramResource getInstance(ReadGraph graph) {
        return graph.getSession().ontology(DiagramResource.class);
    }

    /** The ontology is an index root holding the built-in default monitor template. */
    @Override
    protected void init(WriteGraph graph) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        graph.claim(ontology, L0.InstanceOf, null, L0.IndexRoot);
        graph.claim(Connection, L0.Inherits, null, Element);
        graph.claim(RouteGraphConnection, L0.Inherits, null, Connection);
        graph.claim(Monitor, L0.Inherits, null, Element);
        graph.claim(DefaultMonitorTemplate, L0.InstanceOf, null, MonitorTemplate);
        graph.claimLiteral(DefaultMonitorTemplate, L0.HasLabel, "Default", Bindings.STRING);
        graph.claim(ontology, L0.ConsistsOf, DefaultMonitorTemplate);
        inverse(Connects, Connects_Inverse);
        inverse(AreConnected, AreConnected);
        graph.claim(Flag, L0.Inherits, null, Element);
        graph.claim(TextElement, L0.Inherits, null, Element);
        graph.claim(FlagTerminal, L0.InstanceOf, null, Terminal);
        graph.claim(Flag, HasTerminal, null, FlagTerminal);
        graph.claimLiteral(Flag, HasBounds, new double[] { -12, -6, 24, 12 }, Bindings.DOUBLE_ARRAY);
    }
}
