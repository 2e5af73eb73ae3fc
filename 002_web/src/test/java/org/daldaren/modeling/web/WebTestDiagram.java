/*
 * Builds a small diagram in the graph with one synchronous write, then attaches a
 * SceneGraphWebalizer whose callback queues every (type, JSON) pair and returns the answer flag.
 * Tests read that queue through next, which parses and discards messages until one matches or a
 * 10-second poll times out; init and update are its two common filters. The static helpers
 * element, node and ids pull elements and ids out of a message, while elements and transform read
 * the current graph state to compare with it. close disposes the webalizer only while it is still
 * live, so the class works in try-with-resources.
 */
package org.daldaren.modeling.web;

import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.daldaren.Daldaren;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.utils.OrderedSetUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.db.request.Write;
import org.daldaren.diagram.content.ConnectionUtil;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;

/**
 * A diagram built in the stand-in graph as the README shows (pumps with two fluid terminals, a valve
 * with a signal terminal and one without connection point, a text and a connection from pump 1 to
 * pump 2, the valve last) and a webalizer streaming it into a queue.
 */
class WebTestDiagram implements AutoCloseable {
	/**
	 * Assigned inside the constructor's write lambda, which is why they cannot be final; in, out,
	 * ctrl and aux are terminal resources of the symbol types, and line is the connection's one
	 * route line.
	 */
	Resource diagram, pumpType, pump1, pump2, valve, text, connection, line, in, out, ctrl, aux;
	final BlockingQueue<String[]> messages = new LinkedBlockingQueue<>();
	final ObjectMapper json = new ObjectMapper();
	/**
	 * The callback hands this back to the webalizer for each message; volatile, so a value the
	 * test thread sets is seen on whatever thread calls the callback.
	 */
	volatile boolean answer = true;
	final SceneGraphWebalizer web;

	WebTestDiagram() throws Exception {
		// The graph is written first, because the webalizer below needs the finished diagram
		// resource.
		write(g -> {
			Layer0 L0 = Layer0.getInstance(g);
			DiagramResource DIA = DiagramResource.getInstance(g);
			// The model has no parent and is made an index root.
			Resource model = named(g, null, "Model", L0.IndexRoot);
			Resource composite = named(g, model, "Composite", null);
			diagram = named(g, composite, "Diagram", DIA.Diagram);
			// Links the diagram to the composite that contains it.
			g.claim(diagram, ModelingResources.getInstance(g).DiagramToComposite, composite);
			Resource fluid = named(g, model, "Fluid", null), signal = named(g, model, "Signal", null);
			pumpType = symbol(g, model, "Pump");
			in = terminal(g, pumpType, "In", -10, named(g, model, "Inlet", fluid));
			out = terminal(g, pumpType, "Out", 10, named(g, model, "Outlet", fluid));
			Resource valveType = symbol(g, model, "Valve");
			ctrl = terminal(g, valveType, "Ctrl", -10, named(g, model, "Control", signal));
			// A null connection point makes terminal skip HasConnectionPoint, so Aux has none.
			aux = terminal(g, valveType, "Aux", 10, null);
			// pump1 is placed at (50,50) and pump2 at (150,80), the text at (50,20) and the valve
			// at (100,150).
			pump1 = DiagramGraphUtil.newElement(g, diagram, pumpType, AffineTransform.getTranslateInstance(50, 50));
			pump2 = DiagramGraphUtil.newElement(g, diagram, pumpType, AffineTransform.getTranslateInstance(150, 80));
			text = DiagramGraphUtil.newElement(g, diagram, DIA.TextElement, AffineTransform.getTranslateInstance(50, 20));
			g.claimLiteral(text, DIA.HasText, "Hello", Bindings.STRING);
			// The connection is given a null transform, unlike the placed elements.
			connection = DiagramGraphUtil.newElement(g, diagram, DIA.RouteGraphConnection, null);
			ConnectionUtil cu = new ConnectionUtil(g);
			line = cu.newRouteLine(connection, false, 100);
			// Both connectors attach to the same route line, so the connection runs from pump1's
			// Out to pump2's In.
			cu.connect(cu.newConnector(connection, pump1, out), line);
			cu.connect(cu.newConnector(connection, pump2, in), line);
			// The valve is created after the connection.
			valve = DiagramGraphUtil.newElement(g, diagram, valveType, AffineTransform.getTranslateInstance(100, 150));
		});
		// Records every message before answering, so tests can wait for messages of any type.
		web = new SceneGraphWebalizer(diagram, (type, message) -> {
			messages.add(new String[] { type, message });
			return answer;
		});
	}

	/**
	 * Creates a resource with a name; InstanceOf is claimed only for a non-null type and
	 * ConsistsOf only for a non-null parent, so named(g, null, "Model", IndexRoot) gives a root
	 * with no owner.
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

	/**
	 * A symbol type is a named resource under the model that inherits DIA.Element; every symbol
	 * here gets the same bounds array.
	 */
	private static Resource symbol(WriteGraph g, Resource model, String name) throws DatabaseException {
		Resource type = named(g, model, name, null);
		g.claim(type, Layer0.getInstance(g).Inherits, null, DiagramResource.getInstance(g).Element);
		g.claimLiteral(type, DiagramResource.getInstance(g).HasBounds, new double[] { -10, -10, 20, 20 }, Bindings.DOUBLE_ARRAY);
		return type;
	}

	/**
	 * The terminal is named under its type, typed DIA.Terminal and listed by HasTerminal; its
	 * transform moves it x along the horizontal axis, so -10 and 10 put the two terminals on
	 * opposite sides.
	 */
	private static Resource terminal(WriteGraph g, Resource type, String name, double x, Resource cp) throws DatabaseException {
		DiagramResource DIA = DiagramResource.getInstance(g);
		Resource t = named(g, type, name, DIA.Terminal);
		g.claim(type, DIA.HasTerminal, null, t);
		if (cp != null)
			g.claim(t, DIA.HasConnectionPoint, null, cp);
		DiagramGraphUtil.changeTransform(g, t, AffineTransform.getTranslateInstance(x, 0));
		return t;
	}

	/**
	 * Runs the write on the session and returns once it is done.
	 */
	void write(Write w) throws DatabaseException {
		Daldaren.sync(w);
	}

	<T> T read(Read<T> r) throws DatabaseException {
		// Runs the read on the session and returns its result.
		return Daldaren.sync(r);
	}

	/** The next message of the type that matches; the ones before it are dropped. */
	JsonNode next(String type, Predicate<JsonNode> p) throws Exception {
		// Each poll waits up to 10 seconds; a message that fails the type or predicate test is
		// consumed and lost, so a later call cannot see it.
		for (String[] m; (m = messages.poll(10, TimeUnit.SECONDS)) != null;) {
			JsonNode n = json.readTree(m[1]);
			if (m[0].equals(type) && p.test(n))
				return n;
		}
		// fail always throws; its generic return type only lets it stand as the method's return
		// value.
		return fail("no " + type + " message");
	}

	JsonNode init() throws Exception {
		// The first init message, whatever it holds.
		return next("init", m -> true);
	}

	/** The next update listing the element. */
	JsonNode update(Resource element) throws Exception {
		// Skips updates that do not list the element.
		return next("update", m -> element(m, element) != null);
	}

	static JsonNode element(JsonNode message, Resource element) {
		// A message without "elements" yields a missing node, which iterates as empty, so the
		// result is null.
		for (JsonNode e : message.path("elements"))
			if (e.get("id").asLong() == element.getResourceId())
				return e;
		return null;
	}

	/** The id of the element's first node of the class (its simple name). */
	static String node(JsonNode message, Resource element, String type) {
		// The element must be present in the message, or element returns null and this line
		// throws; only the first entry of "types" is checked, and the leading dot means "TextNode"
		// matches "a.b.TextNode" but not "a.b.MyTextNode".
		for (JsonNode n : element(message, element).get("nodes"))
			if (n.get("types").get(0).asText().endsWith("." + type))
				return n.get("id").asText();
		return fail("no " + type);
	}

	/**
	 * Resource ids as decimal strings, in argument order; no arguments give an empty list.
	 */
	static List<String> ids(Resource... resources) {
		List<String> ids = new ArrayList<>();
		for (Resource r : resources)
			ids.add(Long.toString(r.getResourceId()));
		return ids;
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Up to 200 checks 50 ms apart, about 10 seconds; the check after the loop means a
		// condition met at once is still called twice, so it must be safe to repeat.
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		if (!condition.call())
			fail("condition not met");
	}

	/** The diagram's elements of the type. */
	List<Resource> elements(Resource type) throws DatabaseException {
		// One read of the diagram's ordered set, kept in that order and filtered by instance-of.
		return read(g -> {
			List<Resource> result = new ArrayList<>();
			for (Resource e : OrderedSetUtils.toList(g, diagram))
				if (g.isInstanceOf(e, type))
					result.add(e);
			return result;
		});
	}

	AffineTransform transform(Resource r) throws DatabaseException {
		// The element's transform as the graph holds it now.
		return read(g -> DiagramGraphUtil.getTransform(g, r));
	}

	@Override
	public void close() {
		// Tests that dispose the webalizer themselves can still close the diagram without a second
		// dispose.
		if (!web.isDisposed())
			web.dispose();
	}
}
