// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.adapter;

import java.awt.Color;
import java.awt.geom.*;
import java.util.*;

import org.daldaren.Daldaren;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.*;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.common.utils.OrderedSetUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.procedure.Listener;
import org.daldaren.db.request.Read;
import org.daldaren.diagram.connection.*;
import org.daldaren.diagram.content.*;
import org.daldaren.diagram.elements.TextNode;
import org.daldaren.diagram.handler.CopyPasteHandler;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.SynchronizationHints;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.ui.DiagramModelHints;
import org.daldaren.g2d.canvas.*;
import org.daldaren.g2d.connection.TerminalKeyOf;
import org.daldaren.g2d.diagram.*;
import org.daldaren.g2d.diagram.impl.Diagram;
import org.daldaren.g2d.diagram.participant.*;
import org.daldaren.g2d.element.*;
import org.daldaren.g2d.element.impl.Element;
import org.daldaren.g2d.participant.MouseUtil;
import org.daldaren.layer0.Layer0;
import org.daldaren.scenegraph.INode;
import org.daldaren.scenegraph.g2d.IG2DNode;
import org.daldaren.scenegraph.g2d.nodes.*;
import org.daldaren.scenegraph.g2d.nodes.connection.RouteGraphNode;
import org.daldaren.structural2.modelingRules.StandardModelingRules;
import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.threads.ThreadUtils;

/**
 * Builds a diagram and its scene graph from the graph and keeps them in line with it: the diagram is
 * read again after every write, and the changes are applied on the canvas thread.
 */
public class GraphToDiagramSynchronizer {
    private static final int SYMBOL = 0, TEXT = 1, CONNECTION = 2;

    private record Line(long id, boolean horizontal, double position) {
    }

    private record End(long connector, double x, double y, Rectangle2D bounds) {
    }

    private record Link(long a, long b) {
    }

    /** What the graph says of one element. */
    private record ElementData(Resource resource, Resource type, int kind, AffineTransform transform, Rectangle2D bounds,
            String text, Map<Resource, AffineTransform> terminals, List<Line> lines, List<End> ends, List<Link> links) {
    }

    /** Version: the number of writes made when it was read. */
    private record DiagramData(List<ElementData> elements, Color background, int version) {
    }

    private final ICanvasContext ctx;
    private final Resource resource;
    private final IDiagram diagram = new Diagram();
    private final Map<INode, IElement> nodeToElement = new HashMap<>();
    private final Map<Resource, ElementData> loaded = new HashMap<>();
    private volatile boolean disposed;
    private volatile int minVersion;

    public GraphToDiagramSynchronizer(ICanvasContext ctx, Resource resource) {
        this.ctx = ctx;
        this.resource = resource;
    }

    /** Null for types that are no elements or are connections. */
    public ElementClass getNodeClass(ReadGraph graph, Resource type) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        return graph.isInheritedFrom(type, DIA.Element) && !graph.isInheritedFrom(type, DIA.Connection)
                ? new ElementClass(type) : null;
    }

    /** Loads the diagram, sets it as the canvas' diagram and adds the editing participants. */
    public void load() throws DatabaseException {
        diagram.setHint(DiagramHints.NODE_TO_ELEMENT_MAP, nodeToElement);
        diagram.setHint(DiagramModelHints.KEY_MODELING_RULES, new StandardModelingRules());
        diagram.setHint(DiagramModelHints.KEY_DIAGRAM_RESOURCE, resource);
        diagram.setHint(SynchronizationHints.HINT_SYNCHRONIZER, this);
        Read<DiagramData> read = this::read;
        DiagramData data = Daldaren.sync(read);
        ThreadUtils.syncExec(ctx.getThreadAccess(), () -> {
            apply(data);
            ctx.getDefaultHintContext().setHint(DiagramHints.KEY_DIAGRAM, diagram);
            ctx.add(new Selection());
            ctx.add(new ZOrderHandler());
            ctx.add(new CopyPasteHandler());
            ctx.add(new MouseUtil());
        });
        Daldaren.getSession().async(read, new Listener<DiagramData>() {
            @Override
            public void execute(DiagramData result) {
                ThreadUtils.asyncExec(ctx.getThreadAccess(), () -> apply(result));
            }

            @Override
            public void exception(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public boolean isDisposed() {
                return disposed || ctx.isDisposed();
            }
        });
    }

    /** Data read before a change made here and written into the graph is not applied any more. */
    public void localChangeWritten() {
        minVersion = Daldaren.getSession().getWriteLog().size();
    }

    public void dispose() {
        disposed = true;
    }

    private DiagramData read(ReadGraph g) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(g);
        List<ElementData> elements = new ArrayList<>();
        for (Resource e : OrderedSetUtils.toList(g, resource)) {
            Resource type = g.getPossibleObject(e, Layer0.getInstance(g).InstanceOf);
            AffineTransform at = DiagramGraphUtil.getTransform(g, e);
            if (g.isInstanceOf(e, DIA.Connection)) {
                List<Line> lines = new ArrayList<>();
                List<End> ends = new ArrayList<>();
                List<Link> links = new ArrayList<>();
                List<Resource> nodes = new ArrayList<>(ConnectionUtil.parts(g, e, DIA.RouteLine));
                for (Resource l : nodes)
                    lines.add(new Line(l.getResourceId(), g.getRelatedValue(l, DIA.IsHorizontal), g.getRelatedValue(l, DIA.HasPosition)));
                for (Resource c : ConnectionUtil.parts(g, e, DIA.Connector)) {
                    Resource element = g.getSingleObject(c, DIA.Connects);
                    Point2D p = DiagramGraphUtil.getTerminalPosition(g, element, g.getSingleObject(c, DIA.ConnectsTerminal));
                    Rectangle2D b = DiagramGraphUtil.getTransform(g, element)
                            .createTransformedShape(bounds(g, g.getPossibleObject(element, Layer0.getInstance(g).InstanceOf))).getBounds2D();
                    ends.add(new End(c.getResourceId(), p.getX(), p.getY(), b));
                    nodes.add(c);
                }
                for (Resource n : nodes)
                    for (Resource o : g.getObjects(n, DIA.AreConnected))
                        if (n.getResourceId() < o.getResourceId())
                            links.add(new Link(n.getResourceId(), o.getResourceId()));
                elements.add(new ElementData(e, type, CONNECTION, at, null, null, Map.of(), lines, ends, links));
            } else {
                Map<Resource, AffineTransform> terminals = new LinkedHashMap<>();
                for (Resource t : g.getObjects(type, DIA.HasTerminal))
                    terminals.put(t, DiagramGraphUtil.getTransform(g, t));
                String text = g.getPossibleRelatedValue(e, DIA.HasText);
                elements.add(new ElementData(e, type, g.isInstanceOf(e, DIA.TextElement) ? TEXT : SYMBOL, at, bounds(g, type),
                        text != null ? text : "", terminals, List.of(), List.of(), List.of()));
            }
        }
        double[] bg = g.getPossibleRelatedValue(resource, DIA.HasBackgroundColor);
        return new DiagramData(elements, bg == null ? null : new Color((float) bg[0], (float) bg[1], (float) bg[2]),
                g.getSession().getWriteLog().size());
    }

    /** DIA.HasBounds of a symbol type; 20 by 20 about the origin where none. */
    private static Rectangle2D bounds(ReadGraph g, Resource type) throws DatabaseException {
        double[] b = g.getPossibleRelatedValue(type, DiagramResource.getInstance(g).HasBounds);
        return b != null ? new Rectangle2D.Double(b[0], b[1], b[2], b[3]) : new Rectangle2D.Double(-10, -10, 20, 20);
    }

    /** Applies removed, added and changed elements, order and background. */
    private void apply(DiagramData data) {
        if (disposed || ctx.isDisposed() || data.version < minVersion)
            return;
        Map<Resource, IElement> current = new HashMap<>();
        for (IElement e : diagram.getElements())
            current.put(ElementUtils.getObject(e), e);
        Set<Resource> present = new HashSet<>();
        for (ElementData ed : data.elements)
            present.add(ed.resource);
        for (Map.Entry<Resource, IElement> en : current.entrySet())
            if (!present.contains(en.getKey())) {
                SingleElementNode node = en.getValue().getHint(ElementHints.KEY_SG_NODE);
                diagram.removeElement(en.getValue());
                node.remove();
                nodeToElement.remove(node);
                loaded.remove(en.getKey());
            }
        List<IElement> order = new ArrayList<>();
        for (ElementData ed : data.elements) {
            IElement e = current.get(ed.resource);
            if (e == null) {
                e = create(ed);
                diagram.addElement(e);
            } else if (!ed.equals(loaded.get(ed.resource))) {
                update(e, ed);
                e.setHint(Hints.KEY_DIRTY, Hints.VALUE_SG_DIRTY);
            }
            loaded.put(ed.resource, ed);
            ((IG2DNode) e.getHint(ElementHints.KEY_SG_NODE)).setZIndex(order.size());
            order.add(e);
        }
        diagram.setElementOrder(order);
        if (!Objects.equals(data.background, ctx.getDefaultHintContext().getHint(Hints.KEY_BACKGROUND_COLOR))) {
            if (data.background != null)
                ctx.getDefaultHintContext().setHint(Hints.KEY_BACKGROUND_COLOR, data.background);
            else
                ctx.getDefaultHintContext().removeHint(Hints.KEY_BACKGROUND_COLOR);
        }
        ctx.getContentContext().setDirty();
    }

    private IElement create(ElementData ed) {
        IElement e = new Element(new ElementClass(ed.type));
        e.setHint(ElementHints.KEY_OBJECT, ed.resource);
        SingleElementNode node = ctx.getSceneGraph().addNode(ed.kind == CONNECTION ? new ConnectionNode() : new SingleElementNode());
        e.setHint(ElementHints.KEY_SG_NODE, node);
        nodeToElement.put(node, e);
        if (ed.kind == TEXT)
            node.addNode(new TextNode(ed.text, text -> editText(ed.resource, text)));
        else if (ed.kind == CONNECTION)
            node.addNode(new RouteGraphNode(null, (before, after) -> routeGraphEdited(e, after)));
        else
            node.addNode(new ShapeNode(ed.bounds, Color.WHITE));
        update(e, ed);
        return e;
    }

    private void update(IElement e, ElementData ed) {
        SingleElementNode node = e.getHint(ElementHints.KEY_SG_NODE);
        e.setHint(ElementHints.KEY_TRANSFORM, ed.transform);
        node.setTransform(ed.transform);
        for (Key k : e.getHints().keySet())
            if (k instanceof TerminalKeyOf)
                e.removeHint(k);
        for (Map.Entry<Resource, AffineTransform> t : ed.terminals.entrySet())
            e.setHint(new TerminalKeyOf(new ResourceTerminal(t.getKey())), t.getValue());
        IG2DNode child = node.getNodes().get(0);
        if (child instanceof TextNode) {
            TextNode text = (TextNode) child;
            text.setText(ed.text);
            e.setHint(ElementHints.KEY_TEXT, ed.text);
            e.setHint(ElementHints.KEY_FONT, text.getFont());
            e.setHint(ElementHints.KEY_TEXT_COLOR, text.getColor());
        } else if (child instanceof RouteGraphNode)
            ((RouteGraphNode) child).setRouteGraph(routeGraph(ed));
        else
            ((ShapeNode) child).setShape(ed.bounds);
    }

    /** Line and terminal data are the ids of the route lines and connectors. */
    private static RouteGraph routeGraph(ElementData ed) {
        RouteGraph rg = new RouteGraph();
        Map<Long, RouteLine> lines = new HashMap<>();
        Map<Long, RouteTerminal> ends = new HashMap<>();
        for (Line l : ed.lines)
            lines.put(l.id, rg.addLine(l.horizontal, l.position, l.id));
        for (End t : ed.ends)
            ends.put(t.connector, rg.addTerminal(t.x, t.y, t.bounds, 0xF, t.connector));
        for (Link k : ed.links) {
            RouteLine a = lines.get(k.a), b = lines.get(k.b);
            if (a != null && b != null)
                rg.link(a, b);
            else if (a != null || b != null)
                rg.link(ends.get(a == null ? k.a : k.b), a != null ? a : b);
        }
        return rg;
    }

    /** Writes an edited text; a blank text is refused. */
    private String editText(Resource element, String text) {
        if (text.isBlank())
            return "The text must not be empty.";
        try {
            Daldaren.sync(new WriteRequest() {
                @Override
                public void perform(WriteGraph graph) throws DatabaseException {
                    graph.markUndoPoint();
                    graph.claimLiteral(element, DiagramResource.getInstance(graph).HasText, text, Bindings.STRING);
                }
            });
            return null;
        } catch (DatabaseException ex) {
            return ex.getMessage();
        }
    }

    /** Shows the edited route graph at once and writes it into the graph. */
    private void routeGraphEdited(IElement e, RouteGraph rg) {
        e.setHint(Hints.KEY_DIRTY, Hints.VALUE_SG_DIRTY);
        ctx.getContentContext().setDirty();
        try {
            Daldaren.sync(new WriteRequest() {
                @Override
                public void perform(WriteGraph graph) throws DatabaseException {
                    graph.markUndoPoint();
                    new ConnectionUtil(graph).writeRouteGraph(ElementUtils.getObject(e), rg);
                }
            });
            localChangeWritten();
        } catch (DatabaseException ex) {
            ex.printStackTrace();
        }
    }
}
