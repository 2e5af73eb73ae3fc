/*
 * Drives a WebTestDiagram through the web-facing editing commands. The diagram holds two pumps, a
 * valve, a text and a connection, with the terminals in, out and ctrl. Each test checks the graph
 * through d.read and the client messages through d.next, which waits for the first message of a
 * type that passes the predicate. await polls where a command's effect on the graph does not show
 * at once. A fresh diagram is opened before each test and closed after it, so tests share no
 * state.
 */
package org.daldaren.modeling.web;

import static org.daldaren.modeling.web.WebTestDiagram.await;
import static org.daldaren.modeling.web.WebTestDiagram.element;
import static org.daldaren.modeling.web.WebTestDiagram.ids;
import static org.daldaren.modeling.web.WebTestDiagram.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daldaren.Daldaren;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.Resource;
import org.daldaren.db.common.utils.OrderedSetUtils;
import org.daldaren.diagram.content.ConnectionUtil;
import org.daldaren.diagram.elements.DiagramNodeUtil;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.graph.RemoveElement;
import org.daldaren.g2d.diagram.DiagramHints;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.diagram.participant.ElementJSON;
import org.daldaren.scl.runtime.tuple.Tuple2;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SceneGraphWebalizerTest {
	WebTestDiagram d;
	DiagramResource DIA;

	@BeforeEach
	void open() throws Exception {
		d = new WebTestDiagram();
		DIA = d.read(DiagramResource::getInstance);
	}

	@AfterEach
	void close() {
		d.close();
	}

	/**
	 * Positions of the test connection's route lines, as read from the graph at the time of the
	 * call.
	 */
	private List<Double> lines() throws Exception {
		return d.read(g -> {
			List<Double> result = new ArrayList<>();
			for (Resource l : ConnectionUtil.parts(g, d.connection, DIA.RouteLine))
				result.add(g.getRelatedValue(l, DIA.HasPosition));
			return result;
		});
	}

	@Test
	void streamsTheDiagramThenOnlyWhatChanged() throws Exception {
		JsonNode init = d.init();
		// The initial message is expected to hold all five elements, the border as SVG and a white
		// background.
		assertEquals(5, init.get("elements").size());
		assertTrue(init.get("border").asText().contains("<rect"));
		assertEquals("#ffffff", init.at("/background/color").asText());
		JsonNode pump = element(init, d.pump1);
		assertEquals(d.in.getResourceId(), pump.at("/terminals/0/id").asLong());
		assertTrue(pump.at("/terminals/0/canBegin").asBoolean());
		// Index 4 of the transform array is the x translation, 50 for pump1.
		assertEquals(50, pump.at("/nodes/0/transform/4").asDouble());
		assertTrue(pump.at("/nodes/1/data").asText().contains("<rect"), "a symbol is sent as SVG");
		// a terminal without connection point cannot begin a connection
		assertFalse(element(init, d.valve).at("/terminals/1/canBegin").asBoolean());
		assertTrue(element(init, d.connection).at("/nodes/1/rg/routeLines/0/position").isNumber());

		// Both changes go in one write, so a single update is expected to report the valve as
		// removed and the text element with only its one changed node.
		d.write(g -> {
			g.claimLiteral(d.text, DIA.HasText, "Changed", Bindings.STRING);
			RemoveElement.removeElement(g, d.diagram, d.valve);
		});
		JsonNode update = d.update(d.text);
		assertEquals(d.valve.getResourceId(), update.at("/removed/0").asLong());
		assertEquals(1, update.get("elements").size());
		JsonNode nodes = element(update, d.text).get("nodes");
		assertEquals(1, nodes.size(), "only the text node changed");
		assertEquals("Changed", nodes.at("/0/text").asText());

		// The background color components 1, 0, 0 are expected on the client as "#ff0000".
		d.write(g -> g.claimLiteral(d.diagram, DIA.HasBackgroundColor, new double[] { 1, 0, 0 }, Bindings.DOUBLE_ARRAY));
		assertEquals("#ff0000", d.next("update", m -> m.has("background")).at("/background/color").asText());
		d.write(g -> g.claimLiteral(d.diagram, DIA.ConnectionCrossingStyle_Width, 2.0, Bindings.DOUBLE));
		assertEquals(2, d.next("update", m -> m.has("crossing")).at("/crossing/width").asDouble());
	}

	@Test
	void resetClientStateSendsEverythingAgain() throws Exception {
		d.init();
		d.web.resetClientState();
		// After resetClientState, an update with all five elements and the border is expected
		// again.
		JsonNode update = d.next("update", m -> m.get("elements").size() == 5);
		assertEquals(2, element(update, d.pump2).get("nodes").size());
		assertTrue(update.has("border"));
	}

	@Test
	void elementJSONGivesTheElementsHints() throws Exception {
		d.init();
		var ctx = d.web.getCanvasContext();
		String json = ctx.getAtMostOneItemOfClass(ElementJSON.class).getJSON(DiagramNodeUtil.findElement(ctx, d.text)).get();
		JsonNode n = d.json.readTree(json);
		assertEquals("Hello", n.get("text").asText());
		assertEquals("#000000", n.get("textColor").asText());
		assertEquals(12, n.at("/font/size").asInt());
		// The element's JSON is expected to carry its hints, such as text, color and font, but not
		// the object, transform or scene graph node.
		assertFalse(n.has("object") || n.has("transform") || n.has("sgNode"));
	}

	@Test
	void translatesTransformsRotatesAndFlips() throws Exception {
		d.init();
		// Translating by (10, 5) moves pump1 from x 50 to 60 and y to 55. The connection is moved
		// through its route line, from position 100 to 110.
		d.write(g -> d.web.translateElements(g, ids(d.pump1, d.connection), 10, 5));
		assertEquals(60, d.transform(d.pump1).getTranslateX());
		assertEquals(List.of(110.0), lines(), "a connection moves its route lines");
		assertEquals(55, element(d.update(d.pump1), d.pump1).at("/nodes/0/transform/5").asDouble());

		// transformElements replaces the whole matrix with the six given values.
		d.write(g -> d.web.transformElements(g, List.of(new Tuple2(ids(d.pump2).get(0), List.of(2.0, 0.0, 0.0, 2.0, 1.0, 3.0)))));
		assertEquals(new AffineTransform(2, 0, 0, 2, 1, 3), d.transform(d.pump2));
		// Rotating the valve with true is expected to give the matrix (0, 1, -1, 0, 100, 150).
		d.write(g -> d.web.rotateElements(g, ids(d.valve), true));
		assertEquals(new AffineTransform(0, 1, -1, 0, 100, 150), d.transform(d.valve));
		d.write(g -> d.web.flipElements(g, ids(d.pump1), true));
		assertEquals(-1, d.transform(d.pump1).getScaleX());
	}

	@Test
	void defaultTransformationsCanBeTurnedOff() throws Exception {
		d.init();
		// With default transformations off, all four transform commands are expected to leave
		// pump1's transform as it was.
		d.web.configureDefaultTransformations(false);
		AffineTransform before = d.transform(d.pump1);
		d.write(g -> {
			d.web.translateElements(g, ids(d.pump1), 10, 5);
			d.web.transformElements(g, List.of(new Tuple2(ids(d.pump1).get(0), List.of(2.0, 0.0, 0.0, 2.0, 1.0, 3.0))));
			d.web.rotateElements(g, ids(d.pump1), true);
			d.web.flipElements(g, ids(d.pump1), true);
		});
		assertEquals(before, d.transform(d.pump1));
	}

	@Test
	void zOrderCommandsReorder() throws Exception {
		d.init();
		// Moving pump1 to the top gives it z 4, the last of five positions. Moving it down then
		// swaps it with the valve.
		d.web.moveElementsToTop(ids(d.pump1));
		JsonNode top = d.next("update", m -> m.has("reorder"));
		assertTrue(top.get("reorder").toString().contains("{\"id\":" + d.pump1.getResourceId() + ",\"z\":4}"));
		await(() -> d.read(g -> OrderedSetUtils.toList(g, d.diagram)).get(4).equals(d.pump1));
		d.web.moveElementsDown(ids(d.pump1));
		assertEquals("[{\"id\":" + d.pump1.getResourceId() + ",\"z\":3},{\"id\":" + d.valve.getResourceId() + ",\"z\":4}]",
				d.next("update", m -> m.has("reorder")).get("reorder").toString());
		d.web.moveElementsToBottom(ids(d.valve));
		d.web.moveElementsUp(ids(d.text));
		// After the valve goes to the bottom and the text moves up one place, the diagram's
		// ordered set is expected to be valve, pump2, connection, text, pump1.
		await(() -> d.read(g -> OrderedSetUtils.toList(g, d.diagram))
				.equals(List.of(d.valve, d.pump2, d.connection, d.text, d.pump1)));
	}

	@Test
	void connectsWhereTheRulesAllow() throws Exception {
		d.init();
		d.read(g -> {
			// Starting from pump1's out terminal, the mayConnectTo message is expected to list
			// both terminals of pump2. It must leave out the valve, whose connection point is of
			// another kind, and pump1 itself.
			d.web.connectFrom(g, ids(d.pump1).get(0), ids(d.out).get(0));
			return null;
		});
		String targets = d.next("mayConnectTo", m -> true).get("targets").toString();
		String p2 = "\"e\":" + d.pump2.getResourceId();
		assertTrue(targets.contains(p2 + ",\"t\":" + d.in.getResourceId()) && targets.contains(p2 + ",\"t\":" + d.out.getResourceId()));
		assertFalse(targets.contains("\"e\":" + d.valve.getResourceId()), "other kind of connection point");
		assertFalse(targets.contains("\"e\":" + d.pump1.getResourceId()), "the same element");

		// The first connect is expected to be refused. Only the second adds a connection, so the
		// count goes from 1 to 2 and stays there after the extra wait.
		d.web.connect(ids(d.pump1).get(0), ids(d.out).get(0), ids(d.valve).get(0), ids(d.ctrl).get(0));
		d.web.connect(ids(d.pump1).get(0), ids(d.in).get(0), ids(d.pump2).get(0), ids(d.out).get(0));
		await(() -> d.elements(DIA.Connection).size() == 2);
		Thread.sleep(200);
		assertEquals(2, d.elements(DIA.Connection).size(), "the illegal one is not made");

		IDiagram diagram = d.web.getCanvasContext().getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		// With connection flags off, connectToFlag adds a connection without a flag. With flags
		// on, connectFromFlag adds a connection and a flag at (20, 30), so exactly one flag is
		// expected.
		diagram.setHint(DiagramHints.KEY_USE_CONNECTION_FLAGS, false);
		d.web.connectToFlag(10, 10, ids(d.pump2).get(0), ids(d.in).get(0));
		diagram.setHint(DiagramHints.KEY_USE_CONNECTION_FLAGS, true);
		d.write(g -> d.web.connectFromFlag(g, 20, 30, ids(d.pump2).get(0), ids(d.in).get(0)));
		await(() -> d.elements(DIA.Connection).size() == 3);
		List<Resource> flags = d.elements(DIA.Flag);
		assertEquals(1, flags.size());
		assertEquals(new AffineTransform(1, 0, 0, 1, 20, 30), d.transform(flags.get(0)));
	}

	@Test
	void editsRouteGraphs() throws Exception {
		String rg = node(d.init(), d.connection, "RouteGraphNode"), line = ids(d.line).get(0);
		// Moving the line sets its position to 120; an unknown node id such as "999999" is passed
		// without an assertion. Splitting at 60 gives three lines, and deleting the line leaves
		// two.
		d.web.modifyRouteGraph(rg, line, 120, 0);
		assertEquals(List.of(120.0), lines());
		d.web.modifyRouteGraph("999999", line, 0, 0);
		d.web.splitRouteGraphPart(rg, line, 60);
		assertEquals(3, lines().size());
		d.web.deleteRouteGraphPart(rg, line);
		assertEquals(2, lines().size());
		// Waits for the update showing two route lines with no nulls. The corner id is then built
		// as n1_n2 from a link that starts at one of those lines.
		JsonNode loaded = d.next("update", m -> m.findValue("routeLines") != null && m.findValue("routeLines").size() == 2
				&& !m.findValue("routeLines").toString().contains("null")).findValue("rg");
		Set<String> lineIds = new HashSet<>();
		loaded.get("routeLines").forEach(l -> lineIds.add(l.get("data").asText()));
		String corner = null;
		for (JsonNode link : loaded.get("links"))
			if (lineIds.contains(link.get("n1").asText()))
				corner = link.get("n1").asText() + "_" + link.get("n2").asText();
		int writes = Daldaren.getSession().getWriteLog().size();
		// Deleting the corner leaves one line and is expected to add exactly one write log entry.
		d.web.deleteRouteGraphPart(rg, corner);
		assertEquals(1, lines().size());
		assertEquals(writes + 1, Daldaren.getSession().getWriteLog().size(), "a deleted corner is written once");
		// Clearing removes every route line, and the update is expected to join the terminals with
		// a single link.
		d.web.clearRouteGraph(rg, "");
		assertEquals(List.of(), lines());
		JsonNode update = d.next("update", m -> m.toString().contains("\"routeLines\":[]"));
		assertEquals(1, update.findValue("rg").get("links").size(), "the terminals are joined directly");
	}

	@Test
	void modifiesText() throws Exception {
		JsonNode init = d.init();
		String textNode = node(init, d.text, "TextNode");
		// A successful edit returns the new text with a null second value. A blank text keeps
		// "New" and returns a non-null second value. An unknown id, or a node that is not a text
		// node, gives null.
		Tuple2 result = d.web.modifyText(textNode, "New");
		assertEquals("New", result.c0);
		assertNull(result.c1);
		assertEquals("New", d.read(g -> g.getRelatedValue(d.text, DIA.HasText)));
		result = d.web.modifyText(textNode, " ");
		assertEquals("New", result.c0);
		assertNotNull(result.c1);
		assertNull(d.web.modifyText("999999", "x"));
		assertNull(d.web.modifyText(node(init, d.pump1, "SingleElementNode"), "x"));
	}

	@Test
	void deletesAndAddsElements() throws Exception {
		d.init();
		// Deleting pump2 is expected to also remove the connection ending at it, so both ids are
		// reported.
		d.write(g -> d.web.deleteElements(g, ids(d.pump2)));
		JsonNode update = d.next("update", m -> m.get("removed").size() > 0);
		Set<Long> removed = new HashSet<>();
		update.get("removed").forEach(n -> removed.add(n.asLong()));
		assertEquals(Set.of(d.pump2.getResourceId(), d.connection.getResourceId()), removed, "with the connection ending at it");
		// Adding at (30, 40) is expected to create one new pump, the second in the list,
		// translated to that point.
		d.web.addElements(ids(d.pumpType, d.connection), 30, 40);
		List<Resource> pumps = d.elements(d.pumpType);
		assertEquals(2, pumps.size());
		assertEquals(AffineTransform.getTranslateInstance(30, 40), d.transform(pumps.get(1)));
	}

	@Test
	void copiesCutsAndPastes() throws Exception {
		d.init();
		// A pasted copy of pump1 is expected as the third pump, at (200, 100).
		d.web.copyElements(ids(d.pump1));
		d.web.pasteElements(200, 100);
		await(() -> d.elements(d.pumpType).size() == 3);
		assertEquals(AffineTransform.getTranslateInstance(200, 100), d.transform(d.elements(d.pumpType).get(2)));
		// After a cut and paste, the only text element is expected to be a new one with the same
		// text, placed at (10, 10).
		d.web.cutElements(ids(d.text));
		d.web.pasteElements(10, 10);
		await(() -> d.elements(DIA.TextElement).size() == 1 && !d.elements(DIA.TextElement).contains(d.text));
		Resource copy = d.elements(DIA.TextElement).get(0);
		assertEquals("Hello", d.read(g -> g.getRelatedValue(copy, DIA.HasText)));
		assertEquals(AffineTransform.getTranslateInstance(10, 10), d.transform(copy));
	}

	@Test
	void disposeSendsResetAndReleases() throws Exception {
		d.init();
		// Disposing is expected to send a reset message and mark the webalizer disposed.
		d.web.dispose();
		d.next("reset", m -> true);
		assertTrue(d.web.isDisposed());
	}

	@Test
	void aListenerAnsweringFalseReleasesEverything() throws Exception {
		// With the test listener answering false, the webalizer is expected to dispose itself once
		// initialized.
		d.answer = false;
		d.init();
		await(d.web::isDisposed);
	}
}
