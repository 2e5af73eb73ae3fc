/*
 * Converts a 2D scene graph into a list of JSON objects, one per visited node that lies inside
 * exactly one diagram element. enter and leave count element-mapped nodes on the current path and
 * emit only at nesting depth one. Each node is turned into JSON by reflecting over its instance
 * fields, cached per class. Nodes the client cannot draw are first rendered to SVG text with Batik
 * and sent as an SVGNode that keeps the original id. subtreesSmallerThan separately finds subtrees
 * whose on-screen bounds stay under a size threshold, returning an identity set of the type
 * setOmitted accepts.
 */
package org.daldaren.modeling.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.batik.svggen.SVGIDGenerator;
import org.apache.batik.util.SVGConstants;
import org.daldaren.g2d.diagram.DiagramHints;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.diagram.participant.ElementPainter;
import org.daldaren.g2d.element.IElement;
import org.daldaren.scenegraph.INode;
import org.daldaren.scenegraph.ParentNode;
import org.daldaren.scenegraph.g2d.G2DParentNode;
import org.daldaren.scenegraph.g2d.G2DRenderingHints;
import org.daldaren.scenegraph.g2d.IG2DNode;
import org.daldaren.scenegraph.g2d.IG2DNodeVisitor;
import org.daldaren.scenegraph.g2d.nodes.SVGNode;
import org.daldaren.scenegraph.g2d.nodes.SelectionNode;
import org.daldaren.scenegraph.g2d.nodes.SingleElementNode;
import org.daldaren.scenegraph.g2d.nodes.connection.RouteGraphNode;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class JSONGenerator implements IG2DNodeVisitor {
    /**
     * When true, RouteGraphNodes are sent as-is with selection ignored instead of being converted
     * to SVG.
     */
    private static final boolean RENDER_ROUTEGRAPH_CLIENTSIDE = true;

    /**
     * Shared by every asSVG call, so generated SVG ids keep counting across documents instead of
     * restarting.
     */
    private SVGIDGenerator idGenerator = new SVGIDGenerator();
    /**
     * Emitted JSON objects in visit order.
     */
    private List<ObjectNode> nodes = new ArrayList<>();

    private ObjectMapper mapper;
    private Map<String, String> newDefs = new HashMap<>();
    private IDiagram diagram;
    /**
     * Number of element-mapped nodes on the path from the root to the current node.
     */
    private int elements = 0;

    public Map<String, String> flushNewDefs() {
        Map<String, String> result = newDefs;
        newDefs = new HashMap<>();
        return result;
    }

    public JSONGenerator(ObjectMapper mapper, IDiagram diagram) {
        this.mapper = mapper;
        this.diagram = diagram;
    }

    public List<ObjectNode> getNodes() {
        return nodes;
    }

    /**
     * Nodes whose JSON is not emitted; null skips nothing. Children of an omitted node are still
     * visited and checked on their own.
     */
    private Set<IG2DNode> omitted;
    
    public void setOmitted(Set<IG2DNode> omitted) {
        this.omitted = omitted;
    }
    
    @Override
    public void enter(IG2DNode node) {
        // The diagram must carry this hint; if it is missing, get fails with a
        // NullPointerException.
        Map<INode, IElement> nodeToElement = diagram.getHint(DiagramHints.NODE_TO_ELEMENT_MAP);
        IElement e = nodeToElement.get(node);
        if(e != null) elements++;
        // Example: element A raises the count to 1 and is emitted, and so is its non-element child
        // text node. A nested element B raises it to 2, so B and its subtree are skipped until
        // leave brings it back to 1.
        if(elements == 1 && (omitted == null || !omitted.contains(node))) {
            // Refreshed first so the reflected fields hold the node's current state.
            node.refresh();
            ObjectNode n = createJsonNode(node);
            if (n != null) nodes.add(n);
        }
    }

    @Override
    public void leave(IG2DNode node) {
        // Must mirror enter exactly so the count returns to zero after each element.
        Map<INode, IElement> nodeToElement = diagram.getHint(DiagramHints.NODE_TO_ELEMENT_MAP);
        IElement e = nodeToElement.get(node);
        if(e != null) elements--;
    }

    /**
     * Draws the node into a new Batik SVG document with high-quality hints and text kept as text,
     * then returns the serialized markup.
     */
    public String asSVG(IG2DNode node, boolean identityTransform) {
        // Get a DOMImplementation
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document
        String svgNS = SVGConstants.SVG_NAMESPACE_URI;
        Document document = domImpl.createDocument(svgNS, "svg", null);

        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
        svgGenerator.getGeneratorContext().setIDGenerator(idGenerator);
        svgGenerator.setRenderingHint(G2DRenderingHints.KEY_TEXT_RENDERING_MODE, G2DRenderingHints.TextRenderingMode.AS_TEXT);
        svgGenerator.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        svgGenerator.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        svgGenerator.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        svgGenerator.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        svgGenerator.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // Temporarily replaces the node's transform with identity, so the SVG is in the node's
        // local coordinates; the original transform is put back afterwards.
        if (identityTransform) {
            AffineTransform save = node.getTransform();
            node.setTransform(AffineTransform.getTranslateInstance(0, 0));
            node.render(svgGenerator);
            node.setTransform(save);
        } else {
            node.render(svgGenerator);
        }

        return printSVGDocument(svgGenerator);
    }

    public SVGNode asSVGNode(IG2DNode node) {
        SVGNode svgNode = new SVGNode();
        // Drawn in local coordinates while the original transform is kept on the SVGNode, so the
        // client places it as before.
        svgNode.setData(asSVG(node, true));
        svgNode.setTransform(node.getTransform());
        return svgNode;
    }

    public ObjectNode createJsonNode(IG2DNode node) {
        IG2DNode o = node;
        Long overrideId = null;
        ParentNode parent = o.getParent();
        // Selection visuals are never emitted, which is why callers check for a null result.
        if (o instanceof SelectionNode || o instanceof ElementPainter.SelectionShapeNode)
            return null;
        if (RENDER_ROUTEGRAPH_CLIENTSIDE)
            if (o instanceof RouteGraphNode)
                ((RouteGraphNode) o).setIgnoreSelection(true);
        // The new SVGNode has its own id, so the original id is kept and written over it below,
        // and the client sees the same identity.
        if (!canRender(o)) {
            overrideId = o.getId();
            o = asSVGNode(o); 
        }
        ObjectNode n = toJSON(mapper, o);
        if (overrideId != null)
            n.put("id", overrideId);
        // Record the id of the parent node
        if (parent != null) {
            // Lets the client rebuild the tree from the flat list.
            n.put("parent", ((INode) parent).getId());
        }
        if (o instanceof SVGNode) {
            SVGNode svgNode = (SVGNode) o;
            // A node without assignments keeps its SVG text as data, while one with assignments
            // sends its dynamic SVG as defaultData instead.
            if (svgNode.hasAssignments()) {
                n.remove("data");
                n.replace("defaultData", new TextNode(svgNode.getDynamicSVG()));
            }
        }
        return n;
    }

    /**
     * Per-class reflection layout: the class names of the hierarchy and the instance fields to
     * write.
     */
    private static final class JsonLayout {
        
        final String[] types;
        
        final Field[] fields;
        
        JsonLayout(Class<?> type) {
            List<String> names = new ArrayList<>();
            List<Field> written = new ArrayList<>();
            // Walks from the concrete class up to, but not including, Object. For C extending B,
            // types is [C, B] and C's fields come before B's.
            for (Class<?> clazz = type; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
                names.add(clazz.getCanonicalName());
                for (Field field : clazz.getDeclaredFields()) {
                    // Transient and static fields are never serialized.
                    if (Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    written.add(field);
                }
            }
            this.types = names.toArray(new String[0]);
            this.fields = written.toArray(new Field[0]);
        }
        
    }
    
    /**
     * Builds each class's layout lazily once and reuses it, avoiding repeated reflection on every
     * node.
     */
    private static final ClassValue<JsonLayout> LAYOUTS = new ClassValue<JsonLayout>() {
        @Override
        protected JsonLayout computeValue(Class<?> type) {
            return new JsonLayout(type);
        }
    };
    
    public static ObjectNode toJSON(ObjectMapper mapper, Object object) {
        ObjectNode n = new ObjectNode(JsonNodeFactory.instance);
        // Written first, so a field named types would overwrite this array.
        ArrayNode types = n.putArray("types");
        JsonLayout layout = LAYOUTS.get(object.getClass());
        for (String type : layout.types) {
            types.add(type);
        }
        for (Field field : layout.fields) {
            try {
                // Fields are written subclass first, so a same-named superclass field overwrites
                // the subclass value. A failed Jackson conversion in toTree also lands in the
                // IllegalArgumentException handler.
                n.set(field.getName(), toTree(mapper, field.get(object)));
            } catch (IllegalArgumentException e) {
                // A field that cannot be read or converted is printed and left out; the rest of
                // the object is still produced.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return n;
    }
    
    /**
     * Exact-class fast paths for common boxed types and strings skip the mapper; any other type,
     * such as Float or a transform, goes through Jackson valueToTree.
     */
    private static JsonNode toTree(ObjectMapper mapper, Object value) {
        if (value == null)
            return NullNode.getInstance();
        Class<?> type = value.getClass();
        if (type == Boolean.class)
            return BooleanNode.valueOf((boolean) value);
        if (type == Integer.class)
            return IntNode.valueOf((int) value);
        if (type == Long.class)
            return LongNode.valueOf((long) value);
        if (type == Double.class)
            return DoubleNode.valueOf((double) value);
        if (type == String.class)
            return TextNode.valueOf((String) value);
        return mapper.valueToTree(value);
    }

    public static String printSVGDocument(SVGGraphics2D svgGenerator) {
        StringWriter writer = new StringWriter();
        try {
            // Streams only the root element, without CSS styling or escaping. An I/O failure is
            // swallowed and whatever was written, possibly nothing, is returned.
            svgGenerator.stream(svgGenerator.getRoot(), writer, false, false);
        } catch (SVGGraphics2DIOException e) {
        }
        return writer.toString();
    }

    /**
     * Ordered by strength, so Math.max over children picks the strongest result.
     */
    private static final int DRAWS_NOTHING = 0;
    private static final int DRAWS_SMALL   = 1;
    private static final int DRAWS_OTHER   = 2;

    /**
    *
    * @param root
    * @param size The size threshold below which something is considered small
    * @return collection of nodes in subtrees that completely render less than
    *         {@code size} wide and high
    */
   public static Set<IG2DNode> subtreesSmallerThan(IG2DNode root, double size) {
       // Identity-based, so nodes are matched by reference rather than equals.
       Set<IG2DNode> result = Collections.newSetFromMap(new IdentityHashMap<IG2DNode, Boolean>());
       // The root's own transform is applied, but the root itself is never added.
       if (root instanceof G2DParentNode) {
           AffineTransform at = transformed(new AffineTransform(), root);
           for (IG2DNode child : ((G2DParentNode) root).getNodes()) {
               collectSmall(child, at, size, result);
           }
       }
       return result;
   }

   /**
    * A small subtree is added whole. A plain container that is not small is searched for small
    * pieces below it, while other nodes and empty containers are ignored.
    */
   private static void collectSmall(IG2DNode node, AffineTransform parent, double size, Set<IG2DNode> result) {
       int draws = draws(node, parent, size);
       if (draws == DRAWS_SMALL) {
           addSubtree(node, result);
       } else if (draws == DRAWS_OTHER && plainContainer(node)) {
           AffineTransform at = transformed(parent, node);
           for (IG2DNode child : ((G2DParentNode) node).getNodes()) {
               collectSmall(child, at, size, result);
           }
       }
   }

   /**
    *
    * @param node
    * @param parent accumulated transform
    * @param size Threshold for testing for smallness
    * @return {@link #DRAWS_NOTHING} {@link #DRAWS_SMALL} or {@link #DRAWS_OTHER}
    */
   private static int draws(IG2DNode node, AffineTransform parent, double size) {
       // Adjust transform for current child
       AffineTransform at = transformed(parent, node);

       // Example: bounds 10 by 5 under a scale of 2 become 20 by 10; with size 15, width 20 is not
       // below 15, so the result is DRAWS_OTHER.
       if (node instanceof SVGNode) {
           // Use bounds from SVGNode without descending further as SVGNode does
           // not have any children
           Rectangle2D b = ((SVGNode) node).getKnownBounds();
           if (b == null) {
               // Nodes with unknown visual bounds are not considered small
               return DRAWS_OTHER;
           }
           Rectangle2D d = at.createTransformedShape(b).getBounds2D();
           return d.getWidth() < size && d.getHeight() < size ? DRAWS_SMALL : DRAWS_OTHER;
       }

       if (!plainContainer(node)) {
           // Any other kind of node is not considered small
           return DRAWS_OTHER;
       }

       // Descend to any child that might draw something
       int result = DRAWS_NOTHING;
       // Stops at the first DRAWS_OTHER child. Only empty children give DRAWS_NOTHING, and any mix
       // of small and empty gives DRAWS_SMALL.
       for (IG2DNode child : ((G2DParentNode) node).getNodes()) {
           int d = draws(child, at, size);
           if (d == DRAWS_OTHER) {
               return DRAWS_OTHER;
           }
           result = Math.max(result, d);
       }
       return result;
   }

   /**
    * Exact class match, so subclasses of G2DParentNode are treated as opaque and never descended
    * into.
    */
   private static boolean plainContainer(IG2DNode node) {
       // If this is G2DParentNode we will descend into all children
       if (node.getClass() == G2DParentNode.class || node.getClass() == SingleElementNode.class)
           return true;

       // Other types of nodes are not descended into
       return false;
   }

   /**
    * @param parent
    * @param node
    * @return at + node.getTransform()
    */
   private static AffineTransform transformed(AffineTransform parent, IG2DNode node) {
       // Copied so the caller's accumulated transform is not modified; a null node transform
       // counts as identity.
       AffineTransform at = new AffineTransform(parent);
       AffineTransform t = node.getTransform();
       if (t != null) {
           at.concatenate(t);
       }
       return at;
   }

   /**
    * Adds every descendant of any G2DParentNode, including subclasses, so whole subtrees are
    * marked rather than only plain containers.
    */
   private static void addSubtree(IG2DNode node, Set<IG2DNode> result) {
       result.add(node);
       if (node instanceof G2DParentNode) {
           for (IG2DNode child : ((G2DParentNode) node).getNodes()) {
               addSubtree(child, result);
           }
       }
   }

   /**
    * Any G2DParentNode subclass, SVGNode, diagram text node or, when enabled, RouteGraphNode is
    * sent directly; everything else is converted to SVG first.
    */
   private static boolean canRender(IG2DNode node) {
       return (node instanceof G2DParentNode)
               || (node instanceof SVGNode)
               || (node instanceof org.daldaren.diagram.elements.TextNode)
               || (node instanceof RouteGraphNode && RENDER_ROUTEGRAPH_CLIENTSIDE);
   }
}
