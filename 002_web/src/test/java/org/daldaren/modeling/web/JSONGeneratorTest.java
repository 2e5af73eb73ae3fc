/*
 * Checks two parts of JSONGenerator. subtreesSmallerThan picks the nodes whose drawn size falls
 * under a threshold, and the generator then leaves them out of its node list. asSVG renders a
 * single node as SVG, with or without the node's own transform, and the test expects the node's
 * transform to be unchanged afterwards.
 */
package org.daldaren.modeling.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daldaren.g2d.diagram.DiagramHints;
import org.daldaren.g2d.diagram.impl.Diagram;
import org.daldaren.g2d.element.impl.Element;
import org.daldaren.scenegraph.g2d.G2DParentNode;
import org.daldaren.scenegraph.g2d.IG2DNode;
import org.daldaren.scenegraph.g2d.nodes.SVGNode;
import org.daldaren.scenegraph.g2d.nodes.ShapeNode;
import org.daldaren.scenegraph.g2d.nodes.SingleElementNode;
import org.junit.jupiter.api.Test;

class JSONGeneratorTest {

	/**
	 * Adds a square SVG node of the given side to parent, so its size against the threshold is
	 * known.
	 */
	private static SVGNode svg(G2DParentNode parent, double size) {
		SVGNode n = parent.addNode(new SVGNode());
		n.setBounds(new Rectangle2D.Double(0, 0, size, size));
		n.setData("<svg/>");
		return n;
	}

	@Test
	void omitsSubtreesSmallerThanTheSize() {
		SingleElementNode root = new SingleElementNode();
		SVGNode small = svg(root, 10), big = svg(root, 100);
		G2DParentNode group = root.addNode(new G2DParentNode());
		SVGNode inGroup = svg(group, 5);
		G2DParentNode scaled = root.addNode(new G2DParentNode());
		scaled.setTransform(AffineTransform.getScaleInstance(4, 4));
		svg(scaled, 5);

		// With a threshold of 15, the 10-wide node is omitted and the 100-wide one kept. A group
		// holding only a 5-wide node is omitted together with that child. Under a scale of 4 the
		// 5-wide node measures 20 and is kept, along with its group.
		Set<IG2DNode> omitted = JSONGenerator.subtreesSmallerThan(root, 15);
		assertEquals(Set.of(small, group, inGroup), omitted, "under a scale of 4 a 5 wide node is not small");

		Diagram diagram = new Diagram();
		// The generator looks up elements through this hint, so the root is mapped to an element.
		diagram.setHint(DiagramHints.NODE_TO_ELEMENT_MAP, Map.of(root, new Element(null)));
		JSONGenerator generator = new JSONGenerator(new NodeMapper(), diagram);
		generator.setOmitted(omitted);
		root.accept(generator);
		List<Long> sent = new ArrayList<>();
		generator.getNodes().forEach(n -> sent.add(n.get("id").asLong()));
		// Four nodes are expected to be sent: the root, the big node, the scaled group and its
		// child.
		assertEquals(4, sent.size());
		assertTrue(sent.contains(big.getId()) && !sent.contains(small.getId()) && !sent.contains(inGroup.getId()));
	}

	@Test
	void rendersAnyNodeAsSVG() {
		ShapeNode shape = new ShapeNode(new Rectangle2D.Double(0, 0, 30, 20), Color.RED);
		shape.setTransform(AffineTransform.getTranslateInstance(100, 0));
		JSONGenerator generator = new JSONGenerator(new NodeMapper(), null);
		// With true the result is a full XML document, and the 30 by 20 rectangle appears as a
		// rect with width 30.
		String svg = generator.asSVG(shape, true);
		assertTrue(svg.startsWith("<?xml") && svg.contains("<rect") && svg.contains("width=\"30\""));
		// With false the translation of 100 is expected as an SVG matrix transform.
		assertTrue(generator.asSVG(shape, false).contains("matrix(1,0,0,1,100,0)"));
		assertEquals(AffineTransform.getTranslateInstance(100, 0), shape.getTransform(), "the transform is put back");
	}
}
