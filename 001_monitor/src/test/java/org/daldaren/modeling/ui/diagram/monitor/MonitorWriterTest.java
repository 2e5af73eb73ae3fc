/*
 * Checks that MonitorWriter.addToGraph copies a placed monitor element's hints onto an existing
 * monitor resource and links it to a template, using the model helpers of
 * MonitorTemplateRemoverTest. monitorElement builds a bare element with known hint values, and
 * each test writes it in one transaction and reads the statements back in another. The first test
 * covers the root's default template and a component reached through a diagram element. The second
 * covers an alignment set on the template, and an element without the component hint.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import static org.daldaren.modeling.ui.diagram.monitor.MonitorTemplateRemoverTest.model;
import static org.daldaren.modeling.ui.diagram.monitor.MonitorTemplateRemoverTest.part;
import static org.daldaren.modeling.ui.diagram.monitor.MonitorTemplateRemoverTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.daldaren.Daldaren;
import org.daldaren.db.Resource;
import org.daldaren.db.request.Write;
import org.daldaren.diagram.elements.MonitorClass;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.g2d.element.ElementClass;
import org.daldaren.g2d.element.ElementHints;
import org.daldaren.g2d.element.IElement;
import org.daldaren.g2d.element.impl.Element;
import org.daldaren.g2d.utils.Alignment;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.operation.Layer0X;
import org.junit.jupiter.api.Test;

/** Writing a newly placed monitor element into the graph. */
class MonitorWriterTest {

    /**
     * Each hint value set here is asserted back as a graph statement: direction 90.0 as
     * HasDirection, suffix "#x" as HasMonitorSuffix, border width 2.0 as HasStrokeWidth, and
     * trailing and center as the two alignment resources.
     */
    static IElement monitorElement(Object component) {
        IElement e = new Element(new ElementClass(null));
        e.setHint(MonitorClass.KEY_MONITOR_COMPONENT, component);
        e.setHint(MonitorClass.KEY_DIRECTION, 90.0);
        e.setHint(MonitorClass.KEY_MONITOR_SUFFIX, "#x");
        e.setHint(MonitorClass.KEY_BORDER_WIDTH, 2.0);
        e.setHint(ElementHints.KEY_HORIZONTAL_ALIGN, Alignment.TRAILING);
        e.setHint(ElementHints.KEY_VERTICAL_ALIGN, Alignment.CENTER);
        return e;
    }

    @Test
    void writesTheDefaultTemplateComponentAndHintsOfANewMonitor() throws Exception {
        Resource[] r = new Resource[4];
        Daldaren.sync((Write) g -> {
            Layer0 L0 = Layer0.getInstance(g);
            DiagramResource DIA = DiagramResource.getInstance(g);
            Resource[] m = model(g, "Writer");
            r[0] = m[2];
            // The root default template is the one the new monitor is expected to obtain through
            // ObtainsProperty1.
            g.claim(m[0], DIA.HasDefaultMonitorTemplate, m[2]);
            r[1] = part(g, m[0], L0.IndexRoot, "Component");
            r[2] = part(g, m[0], DIA.Element, "Symbol");
            // The component hint is the diagram element Symbol, mapped to r[1] through
            // ElementToComponent; the monitor is expected to get r[1], not the element, as
            // HasMonitorComponent.
            g.claim(r[2], ModelingResources.getInstance(g).ElementToComponent, r[1]);
            r[3] = part(g, m[0], DIA.Monitor, "New");
            new MonitorWriter().addToGraph(g, monitorElement(r[2]), r[3]);
        });
        read(g -> {
            DiagramResource DIA = DiagramResource.getInstance(g);
            G2DResource G2D = G2DResource.getInstance(g);
            assertEquals(List.of(r[0]), g.getObjects(r[3], Layer0X.getInstance(g).ObtainsProperty1));
            // The writer is expected to give the monitor an empty-string label.
            assertEquals("", g.getRelatedValue(r[3], Layer0.getInstance(g).HasLabel));
            assertEquals(90.0, (Double) g.getRelatedValue(r[3], DIA.HasDirection));
            assertEquals(r[1], g.getSingleObject(r[3], DIA.HasMonitorComponent));
            assertEquals("#x", g.getRelatedValue(r[3], DIA.HasMonitorSuffix));
            assertEquals(2.0, (Double) g.getRelatedValue(r[3], G2D.HasStrokeWidth));
            assertEquals(G2D.Alignment_Trailing, g.getSingleObject(r[3], G2D.HasHorizontalAlignment));
            assertEquals(G2D.Alignment_Center, g.getSingleObject(r[3], G2D.HasVerticalAlignment));
            return null;
        });
    }

    @Test
    void aTemplateAlignmentWinsAndAComponentIsRequired() throws Exception {
        Resource[] m = new Resource[4];
        Daldaren.sync((Write) g -> {
            System.arraycopy(model(g, "Aligned"), 0, m, 0, 4);
            G2DResource G2D = G2DResource.getInstance(g);
            // Only the template carries a horizontal alignment, leading, while the element's hint
            // says trailing.
            g.claim(m[2], G2D.HasHorizontalAlignment, null, G2D.Alignment_Leading);
            new MonitorWriter().addToGraph(g, monitorElement(m[0]), m[3]);
        });
        read(g -> {
            G2DResource G2D = G2DResource.getInstance(g);
            // The monitor is expected to have no horizontal alignment statement of its own, yet
            // getPossibleObject is expected to report the template's leading value.
            assertEquals(List.of(), g.getObjects(m[3], G2D.HasHorizontalAlignment));
            assertEquals(G2D.Alignment_Leading, g.getPossibleObject(m[3], G2D.HasHorizontalAlignment));
            // Here the component hint is the model itself, with no ElementToComponent mapping, and
            // it is expected to be written unchanged.
            assertEquals(m[0], g.getSingleObject(m[3], DiagramResource.getInstance(g).HasMonitorComponent));
            return null;
        });
        // An element without the component hint is expected to make addToGraph throw
        // IllegalArgumentException, which Daldaren.sync passes on.
        assertThrows(IllegalArgumentException.class, () -> Daldaren.sync(
                (Write) g -> new MonitorWriter().addToGraph(g, new Element(new ElementClass(null)), m[3])));
    }
}
