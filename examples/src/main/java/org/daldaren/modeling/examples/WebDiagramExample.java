/*
 * Builds a model in one synchronous write, with a pump type that has two fluid terminals, two
 * pumps, a text element and a connection from the first pump's Out to the second pump's In. The
 * write passes the diagram and the second pump out through a two-slot array. A SceneGraphWebalizer
 * prints every message and queues it as "type json". main waits for the init message, offsets the
 * second pump, waits for an update that lists elements, and then disposes the webalizer. await
 * throws IllegalStateException when no matching message arrives within a 10-second poll.
 */
package org.daldaren.modeling.examples;

import java.awt.geom.AffineTransform;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.daldaren.Daldaren;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.content.ConnectionUtil;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.synchronization.graph.TranslateElement;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.modeling.web.SceneGraphWebalizer;

/**
 * Streams a small diagram as the platform's web server would: builds a model with two pumps, a text
 * and a connection in the graph, prints every message of a SceneGraphWebalizer, moves one pump and
 * prints the update that follows.
 */
public class WebDiagramExample {

	public static void main(String[] args) throws Exception {
		// Slot 0 receives the diagram and slot 1 the pump that is moved later; the anonymous
		// request cannot assign locals of main.
		Resource[] diagramAndPump = new Resource[2];
		Daldaren.sync(new WriteRequest() {
			@Override
			public void perform(WriteGraph g) throws DatabaseException {
				Layer0 L0 = Layer0.getInstance(g);
				DiagramResource DIA = DiagramResource.getInstance(g);
				Resource model = named(g, null, "Model", L0.IndexRoot);
				Resource composite = named(g, model, "Composite", null);
				Resource diagram = named(g, composite, "Diagram", DIA.Diagram);
				g.claim(diagram, ModelingResources.getInstance(g).DiagramToComposite, composite);
				// Terminals join where their connection points are of one kind.
				Resource fluid = named(g, model, "Fluid", null);
				// The pump is a symbol type that inherits DIA.Element, not an instance of one.
				Resource pump = named(g, model, "Pump", null);
				g.claim(pump, L0.Inherits, null, DIA.Element);
				g.claimLiteral(pump, DIA.HasBounds, new double[] { -10, -10, 20, 20 }, Bindings.DOUBLE_ARRAY);
				// Both terminals get connection points of kind fluid, at x -10 and +10.
				Resource in = terminal(g, pump, "In", -10, named(g, model, "Inlet", fluid));
				Resource out = terminal(g, pump, "Out", 10, named(g, model, "Outlet", fluid));
				// The pumps are placed at (50,50) and (150,80).
				Resource p1 = DiagramGraphUtil.newElement(g, diagram, pump, AffineTransform.getTranslateInstance(50, 50));
				Resource p2 = DiagramGraphUtil.newElement(g, diagram, pump, AffineTransform.getTranslateInstance(150, 80));
				Resource text = DiagramGraphUtil.newElement(g, diagram, DIA.TextElement, AffineTransform.getTranslateInstance(50, 20));
				g.claimLiteral(text, DIA.HasText, "Pumping station", Bindings.STRING);
				Resource connection = DiagramGraphUtil.newElement(g, diagram, DIA.RouteGraphConnection, null);
				ConnectionUtil cu = new ConnectionUtil(g);
				Resource line = cu.newRouteLine(connection, false, 100);
				// Both connectors join the single route line, so the connection runs from p1's Out
				// to p2's In.
				cu.connect(cu.newConnector(connection, p1, out), line);
				cu.connect(cu.newConnector(connection, p2, in), line);
				diagramAndPump[0] = diagram;
				diagramAndPump[1] = p2;
			}
		});

		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		// The callback returns true for every message.
		SceneGraphWebalizer webalizer = new SceneGraphWebalizer(diagramAndPump[0], (type, json) -> {
			System.out.println(type + " " + json);
			messages.add(type + " " + json);
			return true;
		});
		// Waits for the initial state before changing the graph, so the move shows up as a later
		// update.
		await(messages, "init");
		// Offsets the second pump by 0 horizontally and 40 vertically in a synchronous write.
		Daldaren.sync(TranslateElement.offset(diagramAndPump[1], 0, 40));
		// Only an update whose JSON starts with a non-empty elements array ends the wait; any
		// other message is skipped.
		await(messages, "update {\"elements\":[{");
		webalizer.dispose();
	}

	private static void await(BlockingQueue<String> messages, String start) throws InterruptedException {
		// Each poll waits up to 10 seconds, and messages that do not match are consumed.
		for (String m; (m = messages.poll(10, TimeUnit.SECONDS)) != null;)
			if (m.startsWith(start))
				return;
		throw new IllegalStateException("No message starting with " + start);
	}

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

	/**
	 * Unlike named, this claims HasConnectionPoint with no null check.
	 */
	private static Resource terminal(WriteGraph g, Resource type, String name, double x, Resource connectionPoint)
			throws DatabaseException {
		DiagramResource DIA = DiagramResource.getInstance(g);
		Resource t = named(g, type, name, DIA.Terminal);
		g.claim(type, DIA.HasTerminal, null, t);
		g.claim(t, DIA.HasConnectionPoint, null, connectionPoint);
		DiagramGraphUtil.changeTransform(g, t, AffineTransform.getTranslateInstance(x, 0));
		return t;
	}
}
