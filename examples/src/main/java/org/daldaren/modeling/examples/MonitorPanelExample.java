/*
 * Builds a model in one synchronous write, places a monitor of a pump component in it, and then
 * shows MonitorComposite for that monitor in an SWT window. The write stores the monitor in a
 * one-slot array because the anonymous request cannot assign a local variable of main. After the
 * write returns, the panel is built in a two-column body, opened, and handed the monitor through
 * WidgetSupport.fireInput. The SWT event loop runs until the shell is closed, after which the
 * display is disposed and the JVM exits.
 */
package org.daldaren.modeling.examples;

import java.awt.geom.AffineTransform;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.daldaren.Daldaren;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;
import org.daldaren.common.color.Color;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.elements.MonitorClass;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.g2d.element.ElementClass;
import org.daldaren.g2d.element.ElementHints;
import org.daldaren.g2d.element.IElement;
import org.daldaren.g2d.element.impl.Element;
import org.daldaren.g2d.utils.Alignment;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.modeling.ui.diagram.monitor.MonitorComposite;
import org.daldaren.modeling.ui.diagram.monitor.MonitorTemplates;
import org.daldaren.modeling.ui.diagram.monitor.MonitorTemplates.Style;
import org.daldaren.modeling.ui.diagram.monitor.MonitorWriter;
import org.daldaren.ui.fonts.FontDescriptor;

/**
 * Opens the monitor panel as the platform's selection view would: builds a model with a diagram, a
 * component, a "Monitor Templates" library of two templates and two formatters, places a monitor of
 * the component through MonitorWriter, and shows MonitorComposite for it until the window is closed.
 */
public class MonitorPanelExample {

	public static void main(String[] args) throws Exception {
		// A one-slot array because the anonymous request below can only capture effectively final
		// locals; the write fills it.
		Resource[] monitor = new Resource[1];
		Daldaren.sync(new WriteRequest() {
			@Override
			public void perform(WriteGraph g) throws DatabaseException {
				Layer0 L0 = Layer0.getInstance(g);
				DiagramResource DIA = DiagramResource.getInstance(g);
				ModelingResources MOD = ModelingResources.getInstance(g);
				Resource model = named(g, null, "Model", L0.IndexRoot);
				// The model uses the diagram ontology, whose built-in "Default" template it is offered.
				g.claim(model, L0.IsLinkedTo, g.syncRequest(new PossibleIndexRoot(DIA.DefaultMonitorTemplate)));
				// Both formatters are plain named instances of DIA.RealizedFormatter under the
				// model.
				Resource integer = named(g, model, "Integer", DIA.RealizedFormatter);
				Resource decimals = named(g, model, "Two decimals", DIA.RealizedFormatter);
				// Uses the model's template library, creating it when the model has none.
				Resource library = MonitorTemplates.getOrCreateTemplateLibrary(g, model);
				// The Highlighted template uses the decimals formatter, a colour and centre
				// alignment; it stays in the library but is not made the default.
				MonitorTemplates.createTemplate(g, library, "Highlighted", new Style(new FontDescriptor("Serif", 1, 16),
						new Color(0.8, 0, 0), decimals, null, G2DResource.getInstance(g).Alignment_Center));
				// The Standard template leaves the colour and alignment null and uses the integer
				// formatter.
				Resource standard = MonitorTemplates.createTemplate(g, library, "Standard",
						new Style(new FontDescriptor("SansSerif", 0, 10), null, integer, null, null));
				// Standard becomes the model's default monitor template.
				g.claim(model, DIA.HasDefaultMonitorTemplate, standard);

				Resource composite = named(g, model, "Composite", null);
				Resource diagram = named(g, composite, "Diagram", DIA.Diagram);
				g.claim(diagram, MOD.DiagramToComposite, composite);
				// The component lives in the composite, and a generic DIA.Element on the diagram
				// points to it through ElementToComponent.
				Resource pump = named(g, composite, "Pump", null);
				Resource pumpElement = DiagramGraphUtil.newElement(g, diagram, DIA.Element,
						AffineTransform.getTranslateInstance(50, 50));
				g.claim(pumpElement, MOD.ElementToComponent, pump);

				// The monitor element as the diagram editor hands it over when the user places it.
				IElement element = new Element(new ElementClass(DIA.Monitor));
				element.setHint(MonitorClass.KEY_MONITOR_COMPONENT, pumpElement);
				element.setHint(MonitorClass.KEY_MONITOR_SUFFIX, "#Flow");
				element.setHint(ElementHints.KEY_HORIZONTAL_ALIGN, Alignment.LEADING);
				// The monitor resource is created first so addToGraph has a resource to write
				// into.
				monitor[0] = DiagramGraphUtil.newElement(g, diagram, DIA.Monitor,
						AffineTransform.getTranslateInstance(50, 80));
				new MonitorWriter().addToGraph(g, element, monitor[0]);
			}
		});

		// The UI is built only after the synchronous write has returned, so monitor[0] is already
		// set.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Monitor");
		shell.setLayout(new FillLayout());
		Composite body = new Composite(shell, SWT.NONE);
		// A two-column grid that the panel's widgets are laid out in.
		body.setLayout(new GridLayout(2, false));
		WidgetSupport support = new WidgetSupport();
		new MonitorComposite().create(body, null, Daldaren.getSessionContext(), support);
		// An 800 by 260 window.
		shell.setSize(800, 260);
		shell.open();
		// The selection view hands the selected monitor to the panel's widgets.
		support.fireInput(Daldaren.getSessionContext(), new StructuredSelection(monitor[0]));
		// Standard SWT event loop, which sleeps whenever no event is waiting.
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		display.dispose();
		// Ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}

	/**
	 * Creates a named resource; the type and parent are optional, as in the test diagram helper.
	 */
	private static Resource named(WriteGraph g, Resource parent, String name, Resource type) throws DatabaseException {
		Layer0 L0 = Layer0.getInstance(g);
		Resource r = g.newResource();
		g.claimLiteral(r, L0.HasName, name, Bindings.STRING);
		if (type != null)
			g.claim(r, L0.InstanceOf, null, type);
		if (parent != null)
			g.claim(parent, L0.ConsistsOf, r);
		return r;
	}
}
