/*
 * Writes a monitor diagram element's hints into its graph resource: template link, empty label,
 * direction, monitored component, suffix, border width and alignments. addToGraph requires the
 * monitor-component hint, and removeFromGraph does nothing.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.databoard.Bindings;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.elements.MonitorClass;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.synchronization.graph.ElementWriter;
import org.daldaren.g2d.element.ElementHints;
import org.daldaren.g2d.element.IElement;
import org.daldaren.g2d.utils.Alignment;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.modeling.utils.Monitors;
import org.daldaren.operation.Layer0X;
import org.daldaren.utils.strings.StringUtils;

/**
 * Writes monitor elements into the graph.
 *
 * @see MonitorClass
 */
public class MonitorWriter implements ElementWriter {

    public static final Object LABEL = new Object();

    /* (non-Javadoc)
     * @see org.daldaren.diagram.synchronization.graph.ElementWriter#addToGraph(org.daldaren.db.WriteGraph, org.daldaren.g2d.element.IElement, org.daldaren.db.Resource)
     */
    @Override
    public void addToGraph(WriteGraph g, IElement element, Resource elementResource) throws DatabaseException {
        // The component hint is required; when it is missing, the call throws before anything is
        // written to the graph.
        Resource monitorComponent = element.getHint(MonitorClass.KEY_MONITOR_COMPONENT);
        if (monitorComponent==null)
            throw new IllegalArgumentException("KEY_MONITOR_COMPONENT hint not set");
        Layer0 L0 = Layer0.getInstance(g);
        Layer0X L0X = Layer0X.getInstance(g);
        G2DResource G2D = G2DResource.getInstance(g);
        DiagramResource DIA = DiagramResource.getInstance(g);

        // Only a monitor that has no template yet is linked; any existing ObtainsProperty links
        // are kept as they are.
        if(!g.hasStatement(elementResource, L0X.ObtainsProperty)) {
            // Link a monitor without a template to the default template of its index root, if any
            Resource model = g.syncRequest(new PossibleIndexRoot(elementResource));
            if(model != null) {
                Resource template = g.getPossibleObject(model, DIA.HasDefaultMonitorTemplate);
                if(template != null)
                    g.claim(elementResource, L0X.ObtainsProperty1, null, template);
            }
        }

        // The label is written as an empty string on every call, overwriting any previous label.
        g.claimLiteral(elementResource, L0.HasLabel, "");

        // Direction is written only when the hint is present; otherwise any stored direction
        // stays.
        Double ddir = element.getHint(MonitorClass.KEY_DIRECTION);
        if (ddir!=null)
            DiagramGraphUtil.setRelatedValue(g, elementResource, DIA.HasDirection, L0.Double, ddir, Bindings.DOUBLE);
        // A monitor attached to a diagram element is bound to the element's component when it has one
        if (g.isInstanceOf(monitorComponent, DIA.Element)) {
            ModelingResources MOD = ModelingResources.getInstance(g);
            Resource component = g.getPossibleObject(monitorComponent, MOD.ElementToComponent);
            if (component!=null)
                monitorComponent = component;
        }
        g.claim(elementResource, DIA.HasMonitorComponent, monitorComponent);
        // The suffix literal is claimed on every call.
        String monitorSuffix = StringUtils.safeString(element.getHint(MonitorClass.KEY_MONITOR_SUFFIX));
        g.claimLiteral(elementResource, DIA.HasMonitorSuffix, monitorSuffix, Bindings.STRING);

        Double borderWidth = element.getHint(MonitorClass.KEY_BORDER_WIDTH);
        Alignment hAlign = element.getHint(ElementHints.KEY_HORIZONTAL_ALIGN);
        Alignment vAlign = element.getHint(ElementHints.KEY_VERTICAL_ALIGN);

        if (borderWidth!=null)
            g.claimLiteral(elementResource, G2D.HasStrokeWidth, borderWidth, Bindings.DOUBLE);
        // A horizontal alignment given by the template takes precedence
        if(hAlign != null && Monitors.getPossibleTemplateHorizontalAlignment(g, elementResource) == null)
            g.claim(elementResource, G2D.HasHorizontalAlignment, toResource(g, hAlign, G2D) );
        // Vertical alignment has no template check and is always written when the hint is set.
        if(vAlign != null)
            g.claim(elementResource, G2D.HasVerticalAlignment, toResource(g, vAlign , G2D));
    }

    /**
     * Maps an alignment to its G2D alignment resource.
     */
    Resource toResource(ReadGraph g, Alignment alignment, G2DResource g2d) {
        // Only LEADING, TRAILING and CENTER have G2D resources; any other alignment throws
        // IllegalArgumentException.
        switch( alignment ) {
        case LEADING: return g2d.Alignment_Leading;
        case TRAILING: return g2d.Alignment_Trailing;
        case CENTER: return g2d.Alignment_Center;
        default: throw new IllegalArgumentException("unsupported alignment: " + alignment );
        }
    }

    /* (non-Javadoc)
     * @see org.daldaren.diagram.synchronization.graph.ElementWriter#removeFromGraph(org.daldaren.db.WriteGraph, org.daldaren.db.Resource)
     */
    @Override
    public void removeFromGraph(WriteGraph graph, Resource elementResource) throws DatabaseException {
    }

}
