package org.daldaren.modeling.web;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.daldaren.diagram.connection.RouteGraph;
import org.daldaren.modeling.web.serializer.INodeSerializer;
import org.daldaren.modeling.web.serializer.RouteGraphSerializer;
import org.daldaren.scenegraph.INode;

/**
 * The mapper that writes scene graph node fields and element hints: nodes as their ids, route graphs
 * through RouteGraphSerializer, and the Java2D values that are no beans (a Shape would recurse
 * through getBounds) in a form the web client draws.
 */
public class NodeMapper extends ObjectMapper {

	private static final long serialVersionUID = 1L;

	public NodeMapper() {
		disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		SimpleModule module = new SimpleModule();
		module.addSerializer(INode.class, new INodeSerializer());
		RouteGraphSerializer routeGraphSerializer = new RouteGraphSerializer();
		routeGraphSerializer.setNodeMapper(this);
		module.addSerializer(RouteGraph.class, routeGraphSerializer);
		// A rectangle as {x, y, width, height}; any other shape as SVG path data.
		module.addSerializer(Rectangle2D.class, serializer((r, g) -> {
			g.writeStartObject();
			g.writeNumberField("x", r.getX());
			g.writeNumberField("y", r.getY());
			g.writeNumberField("width", r.getWidth());
			g.writeNumberField("height", r.getHeight());
			g.writeEndObject();
		}));
		module.addSerializer(Shape.class, serializer((s, g) -> g.writeString(pathData(s))));
		// The matrix in AffineTransform constructor order.
		module.addSerializer(AffineTransform.class, serializer((t, g) -> {
			double[] m = new double[6];
			t.getMatrix(m);
			g.writeArray(m, 0, 6);
		}));
		module.addSerializer(Color.class, serializer((c, g) -> g.writeString(c.getAlpha() == 255
				? String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue())
				: String.format("rgba(%d,%d,%d,%.3f)", c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0))));
		module.addSerializer(Font.class, serializer((f, g) -> {
			g.writeStartObject();
			g.writeStringField("family", f.getFamily());
			g.writeNumberField("style", f.getStyle());
			g.writeNumberField("size", f.getSize2D());
			g.writeEndObject();
		}));
		// Strokes other than BasicStroke have no width to tell and are written as null.
		module.addSerializer(Stroke.class, serializer((s, g) -> {
			if (!(s instanceof BasicStroke)) {
				g.writeNull();
				return;
			}
			BasicStroke b = (BasicStroke) s;
			g.writeStartObject();
			g.writeNumberField("width", b.getLineWidth());
			if (b.getDashArray() != null) {
				g.writeFieldName("dash");
				g.writeStartArray();
				for (float d : b.getDashArray())
					g.writeNumber(d);
				g.writeEndArray();
			}
			g.writeEndObject();
		}));
		registerModule(module);
	}

	private interface Writer<T> {
		void write(T value, JsonGenerator g) throws IOException;
	}

	private static <T> JsonSerializer<T> serializer(Writer<T> writer) {
		return new JsonSerializer<T>() {
			@Override
			public void serialize(T value, JsonGenerator g, SerializerProvider provider) throws IOException {
				writer.write(value, g);
			}
		};
	}

	/** The shape's outline as SVG path data, for example "M0 0L10 0L10 5Z". */
	static String pathData(Shape shape) {
		StringBuilder sb = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			int n = type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_CLOSE ? 0 : 2;
			sb.append("MLQCZ".charAt(type));
			for (int i = 0; i < n; i++)
				sb.append(i > 0 ? " " : "").append(c[i] == Math.rint(c[i]) ? Long.toString((long) c[i]) : Double.toString(c[i]));
		}
		return sb.toString();
	}
}
