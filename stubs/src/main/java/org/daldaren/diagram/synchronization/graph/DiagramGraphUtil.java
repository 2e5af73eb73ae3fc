// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.synchronization.graph;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;

import org.daldaren.databoard.Binding;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.*;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.common.utils.OrderedSetUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.content.TerminalMap;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;

public final class DiagramGraphUtil {
    /** Sets the value of the resource's own literal of the relation, creating one of the type where needed. */
    public static void setRelatedValue(WriteGraph graph, Resource r, Resource relation, Resource type, Object value,
            Binding binding) throws DatabaseException {
        graph.claimLiteral(r, relation, type, value, binding);
    }

    /** DIA.HasTransform: six doubles in AffineTransform matrix order; identity where there is none. */
    public static AffineTransform getTransform(ReadGraph graph, Resource r) throws DatabaseException {
        double[] m = graph.getPossibleRelatedValue(r, DiagramResource.getInstance(graph).HasTransform);
        return m != null ? new AffineTransform(m) : new AffineTransform();
    }

    public static void changeTransform(WriteGraph graph, Resource r, AffineTransform at) throws DatabaseException {
        double[] m = new double[6];
        at.getMatrix(m);
        graph.claimLiteral(r, DiagramResource.getInstance(graph).HasTransform, m, Bindings.DOUBLE_ARRAY);
    }

    public static Resource getConnectionPointOfTerminal(ReadGraph graph, Resource terminal) throws DatabaseException {
        return graph.getPossibleObject(terminal, DiagramResource.getInstance(graph).HasConnectionPoint);
    }

    /** The terminals the element's type defines. */
    public static TerminalMap getElementTerminals(ReadGraph graph, Resource element) throws DatabaseException {
        Resource type = graph.getPossibleObject(element, Layer0.getInstance(graph).InstanceOf);
        return new TerminalMap(new LinkedHashSet<>(graph.getObjects(type, DiagramResource.getInstance(graph).HasTerminal)));
    }

    /** Where the element's terminal is on the diagram. */
    public static Point2D getTerminalPosition(ReadGraph graph, Resource element, Resource terminal) throws DatabaseException {
        AffineTransform at = getTransform(graph, element);
        at.concatenate(getTransform(graph, terminal));
        return new Point2D.Double(at.getTranslateX(), at.getTranslateY());
    }

    /** A new element of the type, last in the diagram; a symbol gets a component in the diagram's composite. */
    public static Resource newElement(WriteGraph graph, Resource diagram, Resource type, AffineTransform at)
            throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);
        ModelingResources MOD = ModelingResources.getInstance(graph);
        Resource e = graph.newResource();
        graph.claim(e, L0.InstanceOf, null, type);
        String name = NameUtils.findFreshEscapedName(graph, NameUtils.getSafeName(graph, type), diagram, L0.ConsistsOf);
        graph.claimLiteral(e, L0.HasName, name, Bindings.STRING);
        OrderedSetUtils.add(graph, diagram, e);
        if (at != null)
            changeTransform(graph, e, at);
        Resource composite = graph.getPossibleObject(diagram, MOD.DiagramToComposite);
        if (composite != null && graph.hasStatement(type, DIA.HasTerminal) && !graph.isInheritedFrom(type, DIA.Flag)) {
            Resource c = graph.newResource();
            graph.claimLiteral(c, L0.HasName, name, Bindings.STRING);
            graph.claim(composite, L0.ConsistsOf, c);
            graph.claim(e, MOD.ElementToComponent, c);
        }
        return e;
    }

    private DiagramGraphUtil() {
    }
}
