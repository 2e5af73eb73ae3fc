/*
 * Keeps a diagram open on a headless canvas, streams incremental JSON snapshots of its scene graph
 * to a web client through a callback, and applies the client's edit requests back to the canvas
 * and the database. The constructor starts a worker thread and loads the diagram on a second
 * thread. It then wires listeners for layers, page border, z-order, connection crossing style and
 * background colour; each of these sets a flag or marks elements dirty, then marks the content
 * dirty. Every dirty signal queues the repaint task on the worker thread through runMutex. That
 * task takes the changes gathered by the tracker and, when anything differs from what the client
 * last received, calls onRepaint. onRepaint diffs each element's nodes against fullClientNodeState
 * and hands one message to the listener. Edit methods either write through a caller-supplied
 * graph, queue work on the worker thread, or block until the worker thread has edited a live route
 * graph or text node found through nodeMap.
 */
package org.daldaren.modeling.web;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.daldaren.Daldaren;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.ResourceArray;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.common.request.ReadRequest;
import org.daldaren.db.common.request.UnaryRead;
import org.daldaren.db.common.request.UniqueRead;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.common.utils.OrderedSetUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.exception.ValidationException;
import org.daldaren.db.layer0.variable.Variable;
import org.daldaren.db.management.ISessionContext;
import org.daldaren.db.procedure.Listener;
import org.daldaren.db.service.SerialisationSupport;
import org.daldaren.diagram.adapter.GraphToDiagramSynchronizer;
import org.daldaren.diagram.connection.RouteGraph;
import org.daldaren.diagram.connection.RouteLine;
import org.daldaren.diagram.connection.RouteLink;
import org.daldaren.diagram.connection.RoutePoint;
import org.daldaren.diagram.connection.RouteTerminal;
import org.daldaren.diagram.content.ConnectionUtil;
import org.daldaren.diagram.content.ResourceTerminal;
import org.daldaren.diagram.content.TerminalMap;
import org.daldaren.diagram.elements.DiagramNodeUtil;
import org.daldaren.diagram.elements.ElementTransforms;
import org.daldaren.diagram.elements.TextNode;
import org.daldaren.diagram.handler.CopyPasteHandler;
import org.daldaren.diagram.participant.ConnectionBuilder;
import org.daldaren.diagram.participant.ControlPoint;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.synchronization.SynchronizationHints;
import org.daldaren.diagram.synchronization.graph.DiagramGraphUtil;
import org.daldaren.diagram.synchronization.graph.RemoveElement;
import org.daldaren.diagram.synchronization.graph.TranslateElement;
import org.daldaren.diagram.ui.DiagramModelHints;
import org.daldaren.g2d.canvas.Hints;
import org.daldaren.g2d.canvas.ICanvasContext;
import org.daldaren.g2d.canvas.IContentContext;
import org.daldaren.g2d.canvas.impl.CanvasContext;
import org.daldaren.g2d.connection.IConnectionAdvisor;
import org.daldaren.g2d.connection.TerminalKeyOf;
import org.daldaren.g2d.diagram.DiagramHints;
import org.daldaren.g2d.diagram.DiagramUtils;
import org.daldaren.g2d.diagram.IDiagram;
import org.daldaren.g2d.diagram.handler.Topology;
import org.daldaren.g2d.diagram.participant.ElementJSON;
import org.daldaren.g2d.diagram.participant.Selection;
import org.daldaren.g2d.diagram.participant.ZOrderHandler;
import org.daldaren.g2d.diagram.participant.ZOrderListener;
import org.daldaren.g2d.diagram.participant.pointertool.TerminalUtil;
import org.daldaren.g2d.element.ElementClass;
import org.daldaren.g2d.element.ElementHints;
import org.daldaren.g2d.element.ElementUtils;
import org.daldaren.g2d.element.IElement;
import org.daldaren.g2d.elementclass.BranchPoint;
import org.daldaren.g2d.elementclass.RouteGraphConnectionClass;
import org.daldaren.g2d.layers.ILayers;
import org.daldaren.g2d.layers.ILayersEditor;
import org.daldaren.g2d.layers.LayersConfiguration;
import org.daldaren.g2d.participant.MouseUtil;
import org.daldaren.g2d.participant.PageBorderParticipant;
import org.daldaren.g2d.scenegraph.ICanvasSceneGraphProvider;
import org.daldaren.g2d.tooltip.TooltipParticipant;
import org.daldaren.layer0.Layer0;
import org.daldaren.layer0.utils.triggers.IActivation;
import org.daldaren.layer0.utils.triggers.IActivationManager;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.modeling.ui.sg.DiagramSceneGraphProvider;
import org.daldaren.modeling.web.serializer.RouteGraphSerializer;
import org.daldaren.scenegraph.INode;
import org.daldaren.scenegraph.g2d.G2DSceneGraph;
import org.daldaren.scenegraph.g2d.G2DWebalizerHints;
import org.daldaren.scenegraph.g2d.IG2DNode;
import org.daldaren.scenegraph.g2d.IG2DNodeVisitor;
import org.daldaren.scenegraph.g2d.events.MouseEvent;
import org.daldaren.scenegraph.g2d.events.command.Command;
import org.daldaren.scenegraph.g2d.events.command.CommandEvent;
import org.daldaren.scenegraph.g2d.events.command.Commands;
import org.daldaren.scenegraph.g2d.nodes.ConnectionNode;
import org.daldaren.scenegraph.g2d.nodes.SingleElementNode;
import org.daldaren.scenegraph.g2d.nodes.connection.RouteGraphNode;
import org.daldaren.scl.runtime.function.Function2;
import org.daldaren.scl.runtime.tuple.Tuple2;
import org.daldaren.structural2.StructuralVariables;
import org.daldaren.structural2.modelingRules.CPTerminal;
import org.daldaren.structural2.modelingRules.ConnectionJudgement;
import org.daldaren.structural2.modelingRules.IConnectionPoint;
import org.daldaren.structural2.modelingRules.IModelingRules;
import org.daldaren.utils.datastructures.Pair;
import org.daldaren.utils.datastructures.Triple;
import org.daldaren.utils.datastructures.hints.IHintContext;
import org.daldaren.utils.datastructures.hints.IHintListener;
import org.daldaren.utils.datastructures.hints.IHintObservable;
import org.daldaren.utils.threads.ThreadUtils;
import org.daldaren.utils.threads.WorkerThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most mutable state below is written inside tasks queued by runMutex, which all run one after
 * another on the single worker thread; nodeMap is also guarded by its own monitor.
 */
@SuppressWarnings("unused")
public class SceneGraphWebalizer {

	private static final Logger LOGGER = LoggerFactory.getLogger(SceneGraphWebalizer.class);
	
	/**
	 * Canvas events, repaints and most edit requests run on this thread; cleanUp stops it and
	 * clears the field.
	 */
	private WorkerThread thread = new WorkerThread("Web Diagram Painter");
	/**
	 * Bound to the worker thread; cleanUp disposes it and sets it to null, which is exactly what
	 * isDisposed tests.
	 */
	private CanvasContext ctx = new CanvasContext(thread);
	/**
	 * Set only when the session offers an IActivationManager; released in cleanUp.
	 */
	private IActivation activation;
	
	/**
	 * Receives (message kind, JSON text); kinds sent here are "init", "update", "mayConnectTo" and
	 * "reset". A false result from a repaint push disposes this object.
	 */
	private Function2<String, String, Boolean> listener;
	private Resource diagram;
	private ICanvasSceneGraphProvider provider;
	/**
	 * Serialises element hints, terminal shapes and each outgoing message.
	 */
	private ObjectMapper mapper = new NodeMapper();
	
	/**
	 * Scene graph node id to live node, filled for every node of each element sent to the client,
	 * so route graph and text edits addressed by node id can reach the real node.
	 */
	private Map<Long, IG2DNode> nodeMap = new HashMap<>();
	/**
	 * Element resource id to (node id to the last JSON sent for that node); this is the diff
	 * baseline, and an element with no entry is uploaded with all its nodes.
	 */
	private Map<Long,Map<Long,ObjectNode>> fullClientNodeState = new HashMap<Long,Map<Long,ObjectNode>>();
	private DirtyElementsTracker dirtyElementsTracker = new DirtyElementsTracker();

	/**
	 * border holds the newest page border SVG, clientBorder the one last sent; a repaint sends
	 * border whenever the two differ, e.g. after resetClientState nulls clientBorder.
	 */
	private String border = null;
	private String clientBorder = null;
	/**
	 * Element resource id to the z index last sent; reorder lists only elements whose z differs,
	 * so the first reorder lists every element because earlier values are null.
	 */
	private Map<Long, Integer> elementZMap = new HashMap<>(); 
	/**
	 * Each flag is set by its listener and cleared by onRepaint once the matching section has been
	 * written.
	 */
	private boolean orderChanged = false;
	private boolean crossingChanged = false;
	private String crossingStyle = null;
	private Double crossingWidth = 0.0;

	private Color backgroundColor = null;
	/**
	 * Starts true so the first repaint always passes the change test and sends a background
	 * section, white if no colour hint exists.
	 */
	private boolean backgroundColorChanged = true;
	
	/**
	 * When false, translate, transform, rotate and flip requests return without changing anything.
	 */
	private boolean defaultTransformations = true;
	
	/**
	 * Handed as it stands to the scene graph provider loader.
	 */
	private LayersConfiguration layersConfiguration = null;
	
	/**
	 * The first message pushed by onRepaint is tagged "init", every later one "update".
	 */
	private boolean init = true;

	/**
	 * Same as the three-argument constructor with no context variable.
	 */
	public SceneGraphWebalizer(final Resource diagram, Function2<String, String, Boolean> listener) throws Exception {
		this(diagram, null, listener);
	}

	/**
	 * Returns as soon as the worker thread and a loader thread have started. provider is assigned
	 * only when the loader has run, and the first "init" message follows that, so callers must not
	 * depend on provider before then.
	 */
	public SceneGraphWebalizer(final Resource diagram, final Variable context, Function2<String, String, Boolean> listener) throws Exception {
		this.diagram = diagram;
		this.listener = listener;

		// Started first so participants added next, and tasks queued by runMutex, have a thread to
		// run on.
		thread.start();
		// The tracker is in the context before the provider is loaded, so it is already present
		// when the diagram content is created.
		ctx.add(dirtyElementsTracker);
		ctx.add(new ElementJSONImpl());
		
		ISessionContext sessionContext = Daldaren.getSessionContext();
		// Runs on a separate plain thread so the constructor does not block on the database read
		// or the provider load.
		Runnable r = new Runnable() {
				
				@Override
				public void run() {
					try {
						// Nothing is loaded if the context was disposed before this thread got to
						// run.
						if(ctx.isDisposed())
							return;

						// Resolves the diagram's index root and the RVI of its composite in one
						// read transaction; resolveModel throws if there is no index root.
						Pair<Resource, String> modelAndRVI = sessionContext.getSession().syncRequest(new UniqueRead<Pair<Resource, String>>() {

							@Override
							public Pair<Resource, String> perform(ReadGraph graph) throws DatabaseException {
								Resource model = resolveModel(graph, diagram);
								return new Pair<Resource, String>(model, resolveRVI(graph, model, diagram));
							}});

						// Loading the provider fills the canvas context, which is why the diagram
						// hint can be read on the next line.
						provider = DiagramNodeUtil.loadSceneGraphProviderForDiagram(ctx, modelAndRVI.first, diagram, modelAndRVI.second, layersConfiguration);
						IDiagram d = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);

						ILayersEditor layersEditor = d.getHint(DiagramHints.KEY_LAYERS);
						if (layersEditor != null) {
							// Any layer change marks every element dirty on the worker thread, so
							// onRepaint re-runs its visibility test for all elements.
							layersEditor.addLayersListener(new ILayers.ILayersListener() {
								public void changed() {
									ThreadUtils.asyncExec(thread, new Runnable() {
										@Override
										public void run() {
											for(IElement element : d.getElements())
												element.setHint(Hints.KEY_DIRTY, Hints.VALUE_SG_DIRTY);
											provider.getCanvasContext().getContentContext().setDirty();
										}
									});
								}
							});
						}

						// Each time the page border node is refreshed it is rendered to SVG into
						// border, and the content is marked dirty so the repaint test sees border
						// differ from clientBorder.
						ctx.add(new PageBorderParticipant() {
							@Override
							protected void updateNode(boolean markDirty) {
								super.updateNode(markDirty);
								runMutex(() -> {
									ObjectMapper mapper = new NodeMapper();
									// A separate mapper and a generator without a diagram suffice
									// here, because only the border node is rendered.
									JSONGenerator jsonGenerator = new JSONGenerator(mapper, null);
									border = jsonGenerator.asSVG(node, false);
									provider.getCanvasContext().getContentContext().setDirty();
								});				
							}
							
						});
						
						ZOrderHandler zoh = ctx.getAtMostOneItemOfClass(ZOrderHandler.class);
						// Only a flag is set here; the z values are compared per element in
						// onRepaint.
						zoh.addOrderListener(new ZOrderListener() {
							
							@Override
							public void orderChanged(IDiagram diagram) {
								runMutex(() -> {
									orderChanged = true;
									provider.getCanvasContext().getContentContext().setDirty();
								});
								
							}
						});
						
						// A listening read: the session calls execute again whenever the crossing
						// width or style type of the diagram changes, and stops once isDisposed
						// reports true.
						Daldaren.getSession().async(new UnaryRead<Resource, Pair<Double, String>>(diagram) {
							@Override
							public Pair<Double, String> perform(ReadGraph graph)
									throws DatabaseException {
								DiagramResource DIA = DiagramResource.getInstance(graph);
								Layer0 L0 = Layer0.getInstance(graph);
								Double width = graph.getPossibleRelatedValue(diagram, DIA.ConnectionCrossingStyle_Width);
								Resource typeRes = graph.getPossibleObject(diagram, DIA.ConnectionCrossingStyle_HasType);
								// The style is the name of the crossing type resource, or null
								// when the diagram has none.
								String style = typeRes != null ? graph.getPossibleRelatedValue(typeRes, L0.HasName) : null;
								return new Pair<Double, String>(width,style);
							}
						}, new Listener<Pair<Double, String>>() {

							@Override
							public void execute(Pair<Double, String> result) {
								runMutex(() -> {
									crossingChanged = true;
									crossingWidth = result.first;
									crossingStyle =	result.second;
									provider.getCanvasContext().getContentContext().setDirty();
								});	
							}

							@Override
							public void exception(Throwable t) {
							}

							@Override
							public boolean isDisposed() {
								if(ctx == null)
									return true;
								return ctx.isDisposed();
							}
						});
						
						IHintContext h = ctx.getDefaultHintContext();
						
						// The current colour is read first; the hint listener below only reports
						// later changes and removals.
						backgroundColor = h.getHint(Hints.KEY_BACKGROUND_COLOR);
						h.addKeyHintListener(Hints.KEY_BACKGROUND_COLOR, new IHintListener() {
							
							@Override
							public void hintChanged(IHintObservable sender, IHintContext.Key key, Object oldValue, Object newValue) {
								runMutex(() -> {
									backgroundColor = (Color)newValue;
									backgroundColorChanged = true;
									provider.getCanvasContext().getContentContext().setDirty();
								});	
							}
							
							@Override
							public void hintRemoved(IHintObservable sender, IHintContext.Key key, Object oldValue) {
								runMutex(() -> {
									// A removed hint is sent to the client as white, the same as a
									// missing colour.
									backgroundColor = null;
									backgroundColorChanged = true;
									provider.getCanvasContext().getContentContext().setDirty();
								});	
							}
						});
					
						// Activation is optional; without the service the diagram is shown but not
						// activated.
						IActivationManager activationManager = sessionContext.getSession().peekService(IActivationManager.class);
					if(activationManager != null)
						activation = activationManager.activate(diagram);

					// fetchChanges hands over the dirty and removed elements gathered since the
					// last call. onRepaint runs only if one of the listed conditions holds; for
					// example a changed border alone gives a message with the border and empty
					// element arrays.
					Runnable repaint = () -> {
						if(isDisposed())
							return;
						Pair<Set<IElement>, Set<Long>> result = dirtyElementsTracker.fetchChanges();
						Set<IElement> dirtyElements = result.first;
						Set<Long> removedElements = result.second;
						if(	dirtyElements.size() > 0 ||
							removedElements.size() > 0 ||
							!Objects.equals(border, clientBorder) ||
							orderChanged ||
							crossingChanged ||
							backgroundColorChanged
							)
							onRepaint(dirtyElements, removedElements);
					};
					// The first repaint is queued at once; because backgroundColorChanged starts
					// true, it always reaches onRepaint and produces the "init" message.
					runMutex(repaint);
					// From here on, every dirty event of the content context queues another
					// repaint.
					provider.getCanvasContext().getContentContext().addPaintableContextListener(new IContentContext.IContentListener() {

						@Override
						public void onDirty(IContentContext sender) {
							runMutex(repaint);
						}
					});
					} catch (DatabaseException | InterruptedException e) {
						LOGGER.error("Failed to load diagram.", e);						
					}
				}
				
		};
		
		// Loader thread for the runnable above; the constructor does not wait for it.
		Thread t = new Thread(r);
		t.start();
		
	}
	
	/**
	 * Allows external objects to fetch element information as JSON.
	 */
	public class ElementJSONImpl implements ElementJSON {
		
		/**
		 * Keys whose values are canvas internals and are never put into the element JSON.
		 */
		Set<IHintContext.Key> rejectSet = new HashSet<>();
		
		/**
		 * Besides these keys, getJSON also skips terminal keys and any value that is null, a scene
		 * graph node or a canvas context.
		 */
		public ElementJSONImpl() {
			rejectSet.add(ElementHints.KEY_IMAGE);					
			rejectSet.add(ElementHints.KEY_COMPOSITE);					
			rejectSet.add(ElementHints.KEY_DECORATORS);					
			rejectSet.add(ElementHints.KEY_OBJECT);					
			rejectSet.add(ElementHints.KEY_TRANSFORM);					
			rejectSet.add(ElementHints.KEY_SG_NODE);					
			rejectSet.add(ElementHints.KEY_PARENT_ELEMENT);					
			rejectSet.add(ElementHints.KEY_COPY_OF_OBJECT);					
			rejectSet.add(ElementHints.KEY_ANCHOR);					
			rejectSet.add(ElementHints.KEY_FOCUS_LAYERS);					
			rejectSet.add(ElementHints.KEY_VISIBLE_LAYERS);					
			rejectSet.add(ElementHints.KEY_HOVER);					
			rejectSet.add(ElementHints.KEY_TYPE_CLASS);					
			rejectSet.add(ElementHints.KEY_SG_NAME);					
			rejectSet.add(ElementHints.KEY_SG_CALLBACK);					
			rejectSet.add(ElementHints.KEY_CONNECTION_ENTITY);					
			
			rejectSet.add(SynchronizationHints.HINT_SYNCHRONIZER);
			rejectSet.add(TooltipParticipant.TOOLTIP_KEY);
			
			rejectSet.add(RouteGraphConnectionClass.KEY_PICK_TOLERANCE);
			rejectSet.add(RouteGraphConnectionClass.KEY_RENDERER);
			rejectSet.add(RouteGraphConnectionClass.KEY_RG_LISTENER);
			rejectSet.add(RouteGraphConnectionClass.KEY_RG_NODE);
			rejectSet.add(RouteGraphConnectionClass.KEY_ROUTEGRAPH);
			rejectSet.add(RouteGraphConnectionClass.KEY_USE_TOLERANCE_IN_SELECTION);
			
			rejectSet.add(Hints.KEY_DIRTY);
		}

		@Override
		public void removedFromContext(ICanvasContext ctx) {
		}
		
		@Override
		public void addedToContext(ICanvasContext ctx) {
		}
		
		@Override
		public Optional<String> getJSON(IElement element) {
			// Builds a flat JSON object with one field per remaining hint, serialised by the
			// shared mapper.
			ObjectNode node = new ObjectNode(JsonNodeFactory.instance);
			for(Map.Entry<IHintContext.Key, Object> entry : element.getHints().entrySet()) {
				if(rejectSet.contains(entry.getKey()))
					continue;
				if(entry.getKey() instanceof TerminalKeyOf)
					continue;
				if (entry.getValue() == null)
					continue;
				if (entry.getValue() instanceof INode)
					continue;
				if (entry.getValue() instanceof ICanvasContext)
					continue;

				JsonNode n = mapper.valueToTree(entry.getValue());
				if(n != null) {
					// Field name comes from the key's text: cut before the first "(" when it
					// appears after position 0, otherwise all parentheses are removed. For example
					// "Text(String)" gives "Text", "(x)" gives "x".
					String name = entry.getKey().toString();
					if(name.indexOf("(") > 0)
						name = name.substring(0, name.indexOf("("));
					else {
						name = name.replace("(", "");
						name = name.replace(")", "");
					}
					node.set(name, n);
				}
			}
			// Serialisation failure yields an empty Optional instead of an exception.
			try {
				return Optional.of(mapper.writeValueAsString(node));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
		
	}
	
	/**
	 * Reset client-side state. This can be used to force a full diagram record
	 * upload next time onRepaint() is called.
	 */
	public void resetClientState() {
		// Runs on the worker thread. With the diff baseline empty, every element reported by the
		// next repaint is uploaded with all its nodes; a null clientBorder resends any non-null
		// border.
		runMutex(() -> {
			fullClientNodeState.clear();
			nodeMap.clear();
			clientBorder = null; // Client side border state.
			dirtyElementsTracker.reset(); 
			provider.getCanvasContext().getContentContext().setDirty();
		});
	}
	
	/**
	 * Runs on the worker thread through the repaint task. The message sections are built in order:
	 * border, reorder, crossing, background, elements, removed, defs. The order matters: the
	 * element loop adds hidden elements to removedElements, fills terminal JSON that the later
	 * read transaction completes with "canBegin", and lets the generator collect the defs flushed
	 * at the end.
	 */
	private void onRepaint(Set<IElement> dirtyElements, Set<Long> removedElements) {
		ObjectNode root = new ObjectNode(JsonNodeFactory.instance);
		ICanvasContext ctx = provider.getCanvasContext();
		if(ctx == null)
			return;

		// Without a diagram nothing is sent and no flag is cleared, so pending sections go out on
		// a later repaint.
		IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		if(diagram == null)
			return;

		// Used for the visibility test on each dirty element.
		ILayers layers = diagram.getHint(DiagramHints.KEY_LAYERS);
		JSONGenerator jsonGenerator = new JSONGenerator(mapper, diagram);

		assert(ctx.getSceneGraph() != null);		
		assert(ctx.getSceneGraph().getRootNode() != null);		
		((G2DSceneGraph)ctx.getSceneGraph().getRootNode()).performCleanup();
		
		// clientBorder is updated at once, so the same border is not sent twice.
		if(!Objects.equals(border, clientBorder)) {
			root.put("border", border);
			clientBorder = border;
		}

		if(orderChanged) {
			ArrayNode reorder = root.putArray("reorder");
			for(IElement element : diagram.getElements()) {
				IG2DNode sgNode = element.getHint(ElementHints.KEY_SG_NODE);
				Resource res = ElementUtils.getObject(element); 
				Integer currentZ = sgNode.getZIndex();
				long elementId = res.getResourceId();
				// Example: an element last sent with z 3 and now at 5 gives {"id": id, "z": 5};
				// one still at 3 adds nothing.
				Integer prevZ = elementZMap.put(elementId, currentZ);
				
				if(!Objects.equals(prevZ, currentZ)) {
					ObjectNode elem = reorder.addObject();
					elem.put("id", elementId);
					elem.put("z", currentZ);
				}
			}
			orderChanged = false;
		}

		if(crossingChanged) {
			ObjectNode crossings = root.putObject("crossing");
			crossings.put("width", crossingWidth);
			crossings.put("style", crossingStyle);
			crossingChanged = false;
		}
		if(backgroundColorChanged) {
			ObjectNode background = root.putObject("background");
			// Colour as lowercase #rrggbb: Color(255, 128, 0) gives "#ff8000".
			background.put("color",
				backgroundColor != null ? 
				String.format("#%02x%02x%02x", backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue()) :
				"#ffffff");
			backgroundColorChanged = false;
		}

		ArrayNode elements = root.putArray("elements");
		// Each terminal JSON object is already in the message tree; the read transaction after the
		// loop writes "canBegin" into it in place, before the tree is serialised.
		List<Triple<IElement, Topology.Terminal, ObjectNode>> judgeTasks = new ArrayList<>();
		
		for(IElement dirtyElement : dirtyElements)
		{

			// Ids sent to the client are resource ids, so an element without a backing resource
			// cannot be addressed and is skipped.
			Resource res = ElementUtils.getObject(dirtyElement);
			long elementId = 0;
			if(res != null) {
				elementId = res.getResourceId();
			} else {
				continue;
			}
			
			// An element that is both dirty and removed is reported only in the removed list.
			if(removedElements.contains(elementId))
				continue;
			
			IG2DNode sgNode = dirtyElement.getHint(ElementHints.KEY_SG_NODE);

			if (sgNode instanceof SingleElementNode) {
				SingleElementNode sne = (SingleElementNode) sgNode;
				// When layers exist and do not ignore visibility, a hidden or invisible element is
				// not sent. If the client already holds it, it is added to removedElements so the
				// client drops it; with no layers every element is sent.
				boolean notLayersIgnored = layers != null ? !layers.getIgnoreVisibilitySettings() : false;
				if (notLayersIgnored && (sne.isHidden() || !sne.isVisible())) {
					if (fullClientNodeState.containsKey(elementId))
						removedElements.add(elementId);
					continue;
				}
			}
			
			ObjectNode element = elements.addObject();
			Map<Long,ObjectNode> clientNodeState = fullClientNodeState.get(elementId);
			if(clientNodeState == null) {
				clientNodeState = new HashMap<Long,ObjectNode>();
				fullClientNodeState.put(elementId, clientNodeState);
			}
			// Connections are marked per-pixel and not draggable; every other element is
			// draggable.
			boolean isConnection = sgNode instanceof ConnectionNode;
			boolean selectable = true;
			// Selectable stays true unless the element node has exactly one child that adapts to
			// G2DWebalizerHints; that child's setting then decides.
			if(sgNode instanceof SingleElementNode) {
				SingleElementNode sne = (SingleElementNode) sgNode;
				if(sne.getNodeCount() == 1) {
					for(IG2DNode child : sne.getNodes()) {
						if(child instanceof IAdaptable) {
							G2DWebalizerHints hints = ((IAdaptable)child).getAdapter(G2DWebalizerHints.class);
							if(hints != null)
								selectable = hints.isSelectable();
						}
					}
				}
			}
			element.put("id", elementId);
			element.put("root", sgNode.getId());
			element.put("perPixel", isConnection);
			element.put("selectable", selectable);
			element.put("z", sgNode.getZIndex());
			element.put("draggable", !isConnection);
			ArrayNode terminalsNode = element.putArray("terminals");

			List<Topology.Terminal> terminals = new ArrayList<>();
			ElementUtils.getTerminals(dirtyElement, terminals, false);
			for(Topology.Terminal terminal : terminals) {
				// Each terminal here must be a ResourceTerminal, as the cast requires; its
				// resource id becomes the terminal id.
				long terminalId = ((ResourceTerminal)terminal).getResource().getResourceId();
				Shape shape = TerminalUtil.getTerminalShape(dirtyElement, terminal);
				AffineTransform transform = TerminalUtil.getTerminalPosOnDiagram(dirtyElement, terminal);
				// Terminal shape moved into diagram coordinates; the bounding box is taken from
				// that moved path.
				Path2D shapePath = new Path2D.Double(shape, transform);
				Rectangle2D bbox = shapePath.getBounds2D();

				ObjectNode terminalNode = terminalsNode.addObject();
				terminalNode.put("id", terminalId);
				terminalNode.set("shape", mapper.valueToTree(shapePath));
				
				ObjectNode bboxNode = terminalNode.putObject("bbox");
				bboxNode.put("x", bbox.getX());
				bboxNode.put("y", bbox.getY());
				bboxNode.put("width", bbox.getWidth());
				bboxNode.put("height", bbox.getHeight());

				judgeTasks.add(new Triple<IElement, Topology.Terminal, ObjectNode>(dirtyElement, terminal, terminalNode));
			}

			ArrayNode nodes = element.putArray("nodes");
			ArrayNode removed = element.putArray("removedNodes");

			// The generator is shared by all elements, so its node list is cleared per element
			// while definitions keep accumulating for flushNewDefs.
			jsonGenerator.getNodes().clear();
			sgNode.accept(jsonGenerator);
			// Every node of the subtree is registered, so later edit requests can find it by the
			// id the client received.
			synchronized(nodeMap) {
				sgNode.accept(new IG2DNodeVisitor() {
					@Override
					public void leave(IG2DNode node) { }
					@Override
					public void enter(IG2DNode node) {
						nodeMap.put(node.getId(), node);
					}
				});
			}
			
			// Starts as every node id last sent for this element; ids still produced are struck
			// off. Example: client had 1, 2, 3 and the generator yields 1 and a changed 2, so
			// nodes gets [2] and removedNodes keeps 3.
			Set<Long> removedNodes = new HashSet<Long>();
			removedNodes.addAll(clientNodeState.keySet());

			for(ObjectNode currentNode : jsonGenerator.getNodes()) {

				Long id = currentNode.get("id").asLong();
				ObjectNode oldNode = clientNodeState.get(id);

				// ObjectNode equality compares whole JSON trees, so a node whose content is
				// unchanged is not resent.
				if(!currentNode.equals(oldNode)) {
					nodes.add(currentNode);
					clientNodeState.put(id, currentNode);
				}
				
				// Node still exists
				removedNodes.remove(id);
			}
			
			synchronized(nodeMap) {
				for(Long id : removedNodes) {
					removed.add(id);
					clientNodeState.remove(id);
					elementZMap.remove(id);
					nodeMap.remove(id);
				}
			}
		}

		try {
			// All terminals are judged in a single read transaction. The connection advisor is
			// used when the diagram has one; otherwise modeling rules judge a connection from that
			// terminal alone, and "canBegin" is true for any non-null, non-ILLEGAL judgement.
			Daldaren.sync(new ReadRequest() {
				@Override
				public void run(ReadGraph graph) throws DatabaseException {
					IDiagram diagram = provider.getCanvasContext().getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
					IModelingRules modelingRules = diagram.getHint(DiagramModelHints.KEY_MODELING_RULES);
					IConnectionAdvisor connectionAdvisor = diagram.getHint(DiagramHints.CONNECTION_ADVISOR);
					if (connectionAdvisor != null) {
						for (Triple<IElement, Topology.Terminal, ObjectNode> judgeTask : judgeTasks) {
							IElement element = judgeTask.first;
							Topology.Terminal terminal = judgeTask.second;
							ObjectNode terminalNode = judgeTask.third;
							terminalNode.put("canBegin", connectionAdvisor.canBeginConnection(graph, element, terminal));
						}
					} else {
						for (Triple<IElement, Topology.Terminal, ObjectNode> judgeTask : judgeTasks) {
							IElement element = judgeTask.first;
							Topology.Terminal terminal = judgeTask.second;
							ObjectNode terminalNode = judgeTask.third;
							
							TerminalUtil.TerminalInfo ti = new TerminalUtil.TerminalInfo();
							ti.e = element;
							ti.t = terminal;
							ConnectionJudgement judgement = modelingRules.judgeConnection(graph, Arrays.asList(new IConnectionPoint[] { ConnectionUtil.toConnectionPoint(graph, ti) }));
							terminalNode.put("canBegin", judgement != null && judgement != ConnectionJudgement.ILLEGAL);
						}
					}
				}
				
			});
		} catch (DatabaseException e1) {
			// On failure the message is still sent, with terminals lacking "canBegin".
			LOGGER.error("Failed to judge connections.", e1);
		}

		// Includes elements reported by the tracker and hidden ones added above; their baseline is
		// dropped, so if they come back they are uploaded in full.
		ArrayNode removed = root.putArray("removed");
		for(long elementId : removedElements) {
			removed.add(elementId);
			fullClientNodeState.remove(elementId);
		}
		
		// Definitions first produced during this repaint, as id and content pairs.
		ArrayNode newDefs = root.putArray("defs");
		for (Map.Entry<String, String> entry : jsonGenerator.flushNewDefs().entrySet()) {
			ObjectNode newDef = newDefs.addObject();
			newDef.put("id", entry.getKey());
			newDef.put("def", entry.getValue());
		}
		
		try {
			String s = mapper.writeValueAsString(root);
			// A false answer from the listener tears everything down through cleanUp; init is
			// cleared after the first push in either case.
			if (!listener.apply(init ? "init" : "update", s))
				cleanUp();
			init = false;
		} catch (JsonProcessingException e) {
			LOGGER.error("Failed to write JSON string.", e);
			cleanUp();
		}
	}

	/**
	 * Ids from the client are the decimal resource ids written by onRepaint, mapped back through
	 * SerialisationSupport; text that is not a number fails with NumberFormatException.
	 */
	public Resource elementIdToElement(ReadGraph graph, String id) throws DatabaseException {
		SerialisationSupport ss = graph.getService(SerialisationSupport.class);
		return ss.getResource(Long.parseLong(id));
	}

	/**
	 * Same mapping as elementIdToElement, used for terminal ids.
	 */
	public Resource terminalIdToElement(ReadGraph graph, String id) throws DatabaseException {
		SerialisationSupport ss = graph.getService(SerialisationSupport.class);
		return ss.getResource(Long.parseLong(id));
	}

	/**
	 * Same mapping again, used for connection ids.
	 */
	public Resource connectIdToConnection(ReadGraph graph, String id) throws DatabaseException {
		SerialisationSupport ss = graph.getService(SerialisationSupport.class);
		return ss.getResource(Long.parseLong(id));
	}

	/**
	 * Ids that resolve to no resource are left out of the array.
	 */
	private Resource[] elementIdsToElementArray(ReadGraph graph, List<String> ids) throws DatabaseException {
		List<Resource> elements = new ArrayList<Resource>();
		for(String id : ids) {
			Resource res = elementIdToElement(graph, id);
			if(res != null)
				elements.add(res);
		}
		return elements.toArray(new Resource[elements.size()]);
	}

	/**
	 * One undo point covers the whole batch. Route graph connections move their route nodes by
	 * (dx, dy); other elements get an offset translation.
	 */
	public void translateElements(WriteGraph graph, List<String> ids, double dx, double dy) throws DatabaseException {
		if(!defaultTransformations)
			return;
		DiagramResource DIA = DiagramResource.getInstance(graph);
		ConnectionUtil cu = new ConnectionUtil(graph);
		
		graph.markUndoPoint();
		for(String id : ids) {
			Resource element = elementIdToElement(graph, id);
			if(graph.isInstanceOf(element, DIA.RouteGraphConnection)) {
				cu.translateRouteNodes(element, dx, dy);
			} else {
				TranslateElement.offset(element, dx, dy).perform(graph);
			}
		}
	}
	
	/**
	 * Each tuple holds an element id and six numbers in AffineTransform constructor order (m00,
	 * m10, m01, m11, m02, m12), which replace the element's transform outright. Example: [1, 0, 0,
	 * 1, 10, 20] places the element unrotated at (10, 20).
	 */
	public void transformElements(WriteGraph graph, List<Tuple2> transformations) throws DatabaseException {
		if(!defaultTransformations)
			return;
		graph.markUndoPoint();
		for(Tuple2 tuple : transformations) {
			String id = (String)tuple.c0;
			@SuppressWarnings("unchecked")
			List<Double> t = (List<Double>)tuple.c1;
			Resource element = elementIdToElement(graph, id);
			AffineTransform at = DiagramGraphUtil.getTransform(graph, element);
			AffineTransform at2 = new AffineTransform(t.get(0), t.get(1), t.get(2), t.get(3), t.get(4), t.get(5));
			DiagramGraphUtil.changeTransform(graph, element, at2);
			System.out.println(at.toString());
			System.out.println(t.toString());
		}
	}
	
	public void rotateElements(WriteGraph graph, List<String> ids, boolean clockwise) throws DatabaseException {
		if(!defaultTransformations)
			return;
		// Uses the canvas diagram; nothing happens before it is loaded or after disposal clears
		// it.
		IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		if(diagram != null)
			ElementTransforms.rotate(diagram, elementIdsToElementArray(graph, ids), clockwise);
	}
	
	public void flipElements(WriteGraph graph, List<String> ids, boolean horizontal) throws DatabaseException {
		if(!defaultTransformations)
			return;
		IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		if(diagram != null)
			ElementTransforms.flip(diagram, elementIdsToElementArray(graph, ids), !horizontal);
	}
	
	private Collection<IElement> elementIdsToIElements(CanvasContext ctx, Collection<String> ids) throws DatabaseException {
		return Daldaren.sync(new UnaryRead<Collection<String>, Collection<IElement>>(ids){
			@Override
			public Collection<IElement> perform(ReadGraph graph) throws DatabaseException {
				Collection<IElement> result = new ArrayList<>();
				for(String elementId : ids) {
					Resource er = elementIdToElement(graph, elementId);
					IElement e = DiagramNodeUtil.findElement(ctx, er);
					result.add(e);
				}
				return result;
			}
		});
	}
	
	/**
	 * Queued on the worker thread. The elements are made the selection, the z-order handler
	 * applies the command to that selection, and the selection is then cleared. The new order
	 * reaches the client through the order listener and the next repaint.
	 */
	private void handleZCommand(List<String> ids, Command command) {

		ThreadUtils.asyncExec(thread, new Runnable() {
			
			@Override
			public void run() {

				ZOrderHandler zoh = ctx.getAtMostOneItemOfClass(ZOrderHandler.class);

				try {
					Collection<IElement> elements = elementIdsToIElements(ctx, ids);

					Selection selection = ctx.getAtMostOneItemOfClass(Selection.class);
					selection.setSelection(0, elements);
					// The command is handled right after the selection is set, within one task, so
					// no other worker task can change the selection in between.
					zoh.handleCommand(new CommandEvent(null, 0, command));
					selection.setSelection(0, Collections.emptySet());

				} catch (DatabaseException e) {
					LOGGER.error("Failed to change the Z order.", e);
				}

			}
		});
		
	}

	public void moveElementsUp(List<String> ids) {
		handleZCommand(ids, Commands.BRING_UP);
	}

	public void moveElementsDown(List<String> ids) {
		handleZCommand(ids, Commands.SEND_DOWN);
	}

	public void moveElementsToTop(List<String> ids) {
		handleZCommand(ids, Commands.BRING_TO_TOP);
	}

	public void moveElementsToBottom(List<String> ids) {
		handleZCommand(ids, Commands.SEND_TO_BOTTOM);
	}

	/**
	 * Runs on the caller's thread and read graph. It collects every terminal on other
	 * non-connection elements that map to a component and can be joined to the given terminal,
	 * then sends {"source": terminal, "targets": [{"e": element, "t": terminal}]} as
	 * "mayConnectTo".
	 */
	public void connectFrom(ReadGraph graph, String elementId, String terminalId) throws DatabaseException {
		
		DiagramResource DIA = DiagramResource.getInstance(graph);
		IDiagram idiagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		IModelingRules modelingRules = idiagram.getHint(DiagramModelHints.KEY_MODELING_RULES);
		IConnectionAdvisor connectionAdvisor = idiagram.getHint(DiagramHints.CONNECTION_ADVISOR);

		ObjectMapper mapper = new ObjectMapper();
		
		ObjectNode result = mapper.createObjectNode();
		
		result.put("source", Long.parseLong(terminalId));
		ArrayNode targets = result.putArray("targets");
		
		Resource element = elementIdToElement(graph, elementId);
		IElement e = DiagramNodeUtil.findElement(ctx, element);
		Resource terminal = terminalIdToElement(graph, terminalId);
		ResourceTerminal t = new ResourceTerminal(terminal);
		Resource cp = DiagramGraphUtil.getConnectionPointOfTerminal(graph, terminal);
		CPTerminal cpt = new CPTerminal(element, cp);
		
		// Walks the diagram's ordered element list.
		for(Resource targetElement : OrderedSetUtils.toList(graph, diagram)) {
			
			// Connections and the source element itself are never offered as targets.
			if(graph.isInstanceOf(targetElement, DIA.Connection) ||
				targetElement.equals(element))
				continue;
			
			IElement e2 = DiagramNodeUtil.findElement(ctx, targetElement);
			ModelingResources MOD = ModelingResources.getInstance(graph);
			Resource component = graph.getPossibleObject(targetElement, MOD.ElementToComponent);
			// Elements with no mapped component cannot be connection targets.
			if(component == null)
				continue;
			
			TerminalMap terminals = DiagramGraphUtil.getElementTerminals(graph,targetElement);
			for(Resource targetTerminal : terminals.getTerminals()) {
				ResourceTerminal t2 = new ResourceTerminal(targetTerminal);
				Resource targetCP = DiagramGraphUtil.getConnectionPointOfTerminal(graph, targetTerminal);
				CPTerminal targetCPT = new CPTerminal(targetElement, targetCP);

				ConnectionJudgement judgement = null;

				// The connection advisor, when present, decides instead of the modeling rules; a
				// legal result is any non-null judgement other than ILLEGAL.
				if (connectionAdvisor != null) {
					judgement = (ConnectionJudgement) connectionAdvisor.canBeConnected(graph, e, t, e2, t2);
				} else {
					judgement = modelingRules.judgeConnection(graph, Arrays.asList(new IConnectionPoint[] { cpt, targetCPT }));
				}

				if(judgement != null && judgement != ConnectionJudgement.ILLEGAL) {
					Long targetTerminalId = targetTerminal.getResourceId();
					ObjectNode target = targets.addObject();
					target.put("e", targetElement.getResourceId());
					target.put("t", targetTerminalId);
				}
				
			}
		}

		try {
			listener.apply("mayConnectTo", mapper.writeValueAsString(result));
		} catch (JsonProcessingException e1) {
			LOGGER.error("Failed to create Json string.", e1);
		}
	}

	public void connectFromFlag(WriteGraph graph, double flagX, double flagY, String elementId, String terminalId) throws DatabaseException {
		connectNewFlag(flagX, flagY, elementId, terminalId, true);
	}

	public void connectToFlag(double flagX, double flagY, String elementId, String terminalId) throws DatabaseException {
		connectNewFlag(flagX, flagY, elementId, terminalId, false);
	}
	
	/**
	 * Returns at once only when the diagram explicitly disables flags; a missing hint counts as
	 * allowed. Otherwise a write on the worker thread judges the single terminal and, if legal,
	 * builds a connection with one control point at the flag position. When startFromFlag is true
	 * the flag side is the start (no begin terminal), otherwise the end.
	 */
	public void connectNewFlag(double flagX, double flagY, String elementId, String terminalId, boolean startFromFlag) {
		IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		Boolean flags = diagram.getHint(DiagramHints.KEY_USE_CONNECTION_FLAGS);
		if (flags != null && !flags.booleanValue()) return;

		ThreadUtils.asyncExec(thread, new Runnable() {
			@Override
			public void run() {
				try {
		
					Daldaren.sync(new WriteRequest() {

						@SuppressWarnings("unused")
						@Override
						public void perform(WriteGraph graph) throws DatabaseException {

							IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
							ConnectionBuilder builder = new ConnectionBuilder(diagram);
							IModelingRules modelingRules = diagram.getHint(DiagramModelHints.KEY_MODELING_RULES);
							IConnectionAdvisor hint = diagram.getHint(DiagramHints.CONNECTION_ADVISOR);
				
							// Without modeling rules no connection is created.
							if (modelingRules == null)
								return;
							
							Resource er = elementIdToElement(graph, elementId);
							IElement e = DiagramNodeUtil.findElement(ctx, er);
							Topology.Terminal t = new ResourceTerminal(terminalIdToElement(graph, terminalId));
							
							TerminalUtil.TerminalInfo ti = new TerminalUtil.TerminalInfo();
							ti.e = e;
							ti.t = t;
							
							Collection<IConnectionPoint> pts = new ArrayList<IConnectionPoint>();
							pts.add(ConnectionUtil.toConnectionPoint(graph, ti));
							ConnectionJudgement judgement = modelingRules.judgeConnection(graph, pts);
				
							if(judgement != null && judgement != ConnectionJudgement.ILLEGAL) {
								Deque<ControlPoint> cps = new LinkedList<ControlPoint>();
								cps.add(new ControlPoint(new Point2D.Double(flagX, flagY), BranchPoint.Direction.Any));
								if (startFromFlag)
									builder.create(graph, judgement, cps, null, ti);
								else
									builder.create(graph, judgement, cps, ti, null);
							}
						}
						
					});
					
				} catch (DatabaseException e) {
					LOGGER.error("Failed to create connection.", e);
				}
			}
						
		});
		
	}

	/**
	 * Queued on the worker thread; both terminals are judged together and a legal connection is
	 * built with no intermediate control points. The caller sees the result only through later
	 * updates; failures are logged.
	 */
	public void connect(String elementId1, String terminalId1, String elementId2, String terminalId2) throws DatabaseException {

		ThreadUtils.asyncExec(thread, new Runnable() {
			@Override
			public void run() {
				try {
		
					Daldaren.sync(new WriteRequest() {

						@Override
						public void perform(WriteGraph graph) throws DatabaseException {

							IDiagram diagram = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
							ConnectionBuilder builder = new ConnectionBuilder(diagram);
							IModelingRules modelingRules = diagram.getHint(DiagramModelHints.KEY_MODELING_RULES);
							
							Resource er1 = elementIdToElement(graph, elementId1);
							Resource er2 = elementIdToElement(graph, elementId2);
							
							TerminalUtil.TerminalInfo ti1 = new TerminalUtil.TerminalInfo();
							ti1.e = DiagramNodeUtil.findElement(ctx, er1);
							ti1.t = new ResourceTerminal(terminalIdToElement(graph, terminalId1));
							
							TerminalUtil.TerminalInfo ti2 = new TerminalUtil.TerminalInfo();
							ti2.e = DiagramNodeUtil.findElement(ctx, er2);
							ti2.t = new ResourceTerminal(terminalIdToElement(graph, terminalId2));
							
							Collection<IConnectionPoint> pts = new ArrayList<IConnectionPoint>();
							pts.add(ConnectionUtil.toConnectionPoint(graph, ti1));
							pts.add(ConnectionUtil.toConnectionPoint(graph, ti2));
							ConnectionJudgement judgement = modelingRules.judgeConnection(graph, pts);

							if(judgement != null && judgement != ConnectionJudgement.ILLEGAL)
								builder.create(graph, judgement, new LinkedList<ControlPoint>(), ti1, ti2);
							
						}
						
					});
					
				} catch (DatabaseException e) {
					LOGGER.error("Failed to create connection.", e);
				}
			}
						
		});
	}

	/**
	 * Blocks the caller until the worker thread has run it. The node id must be one sent to the
	 * client. partId is matched first against route line ids, then against point ids on each line:
	 * a line is moved to (x, y), a link moves both of its lines, and a terminal match ends the
	 * scan of that line's points. Edits go to a copy, and before and after are fired as one
	 * change.
	 */
	public void modifyRouteGraph(String nodeId, String partId, double x, double y) throws DatabaseException {
		
		ThreadUtils.syncExec(thread, new Runnable() {
			
			@Override
			public void run() {
				IG2DNode node;
				synchronized (nodeMap) {
					node = nodeMap.get(Long.parseLong(nodeId));
				}
				if(node instanceof RouteGraphNode) {
					RouteGraphNode rgn = (RouteGraphNode)node;
					RouteGraph before = rgn.getRouteGraph();
					RouteGraph after = before.copy();
					boolean changed = false;
					for(RouteLine line : after.getAllLines()) {
						String id = RouteGraphSerializer.getRouteNodeId(line);
						if(partId.equals(id)) {
							after.setLocation(line, x, y);
							changed = true;
							break;
						} else {
							for(RoutePoint point : line.getPoints()) {
								if(partId.equals(RouteGraphSerializer.getRoutePointId(point))) {
									if(point instanceof RouteTerminal) {
										break;
									} else if(point instanceof RouteLink) {
										after.setLocation(((RouteLink)point).getA(), x, y);
										after.setLocation(((RouteLink)point).getB(), x, y);
										changed = true;
										break;
									}
								}
							}
						}
					}
					
					// Fallback when nothing matched: a graph with exactly one line moves that
					// line, so dragging anywhere on a single-segment route still works.
					if(!changed && after.getAllLines().size() == 1) {
						RouteLine line = after.getAllLines().iterator().next();
						after.setLocation(line, x, y);
					}
					
					rgn.setRouteGraphAndFireChanges(before, after);
				}
			}
		});
		
	}

	/**
	 * Blocks until done on the worker thread. A matching line is merged away, a matching link has
	 * its corner deleted. The graph is edited in place after a copy is saved as the prior state,
	 * and only the first match is acted on.
	 */
	public void deleteRouteGraphPart(String nodeId, String partId) throws DatabaseException {
		ThreadUtils.syncExec(thread, new Runnable() {
			
			@Override
			public void run() {
				IG2DNode node;
				synchronized (nodeMap) {
					node = nodeMap.get(Long.parseLong(nodeId));
				}
				if(node instanceof RouteGraphNode) {
					RouteGraphNode rgn = (RouteGraphNode)node;
					RouteGraph rg = rgn.getRouteGraph();
					for(RouteLine line : rg.getAllLines()) {
						if(partId.equals(RouteGraphSerializer.getRouteNodeId(line))) {
							RouteGraph before = rg.copy();
							rg.merge(line);
							rgn.setRouteGraphAndFireChanges(before, rg);
							return;
						} else {
							for(RoutePoint point : line.getPoints()) {
								if(point instanceof RouteLink && partId.equals(RouteGraphSerializer.getRoutePointId(point))) {
									RouteGraph before = rg.copy();
									rg.deleteCorner((RouteLink)point);
									rgn.setRouteGraphAndFireChanges(before, rg);
									return;
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Blocks until done on the worker thread. Every route line is merged; a change is fired only
	 * if the graph had at least one line.
	 */
	public void clearRouteGraph(String nodeId, String partId) throws DatabaseException {
		ThreadUtils.syncExec(thread, new Runnable() {
			@Override
			public void run() {
				IG2DNode node;
				synchronized (nodeMap) {
					node = nodeMap.get(Long.parseLong(nodeId));
				}
				if(node instanceof RouteGraphNode) {
					RouteGraphNode rgn = (RouteGraphNode)node;
					RouteGraph rg = rgn.getRouteGraph();
					
					boolean changed = false;
					RouteGraph before = rg.copy();
					for(RouteLine line : rg.getAllLines()) {
						rg.merge(line);
						changed =true;
					}
					
					if(changed) {
						rgn.setRouteGraphAndFireChanges(before, rg);
					}
				}
			}
		});
	}

	/**
	 * Splits the route line whose id matches at the given position and stops after the first id
	 * match.
	 */
	public void splitRouteGraphPart(String nodeId, String partId, double position) throws DatabaseException {
		ThreadUtils.syncExec(thread, new Runnable() {
			@Override
			public void run() {
				IG2DNode node;
				synchronized (nodeMap) {
					node = nodeMap.get(Long.parseLong(nodeId));
				}
				if(node instanceof RouteGraphNode) {
					RouteGraphNode rgn = (RouteGraphNode)node;
					RouteGraph rg = rgn.getRouteGraph();
					for(RouteLine line : rg.getAllLines()) {
						if(partId.equals(RouteGraphSerializer.getRouteNodeId(line))) {
							if(line instanceof RouteLine) {
								RouteGraph before = rg.copy();
								rg.split(line, position);
								rgn.setRouteGraphAndFireChanges(before, rg);
							}
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * Blocks until the worker thread has edited the text. Returns (resulting text, error from
	 * editText), or null when the id names no text node. The one-slot array carries the result out
	 * of the anonymous runnable.
	 */
	public Tuple2 modifyText(String nodeId, String text) {
		Tuple2[] result = new Tuple2[1];
		ThreadUtils.syncExec(thread, new Runnable() {
			@Override
			public void run() {
				IG2DNode node;
				synchronized (nodeMap) {
					node = nodeMap.get(Long.parseLong(nodeId));
				}
				if(node instanceof TextNode) {
					TextNode n = (TextNode)node;
					String error = n.editText(text);
					result[0] = new Tuple2(n.getText(), error);
				}
			}
		});
		return result[0];
	}
	
	/**
	 * One undo point covers all removals; each element is removed from this diagram.
	 */
	public void deleteElements(WriteGraph graph, List<String> ids) throws DatabaseException {
		graph.markUndoPoint();
		for(String id : ids) {
			Resource res = elementIdToElement(graph, id);
			RemoveElement.removeElement(graph, diagram, res);
		}
	}
	
	/**
	 * Ids are element type resources, turned into element classes through the provider's
	 * synchronizer, so provider must be a DiagramSceneGraphProvider. Unknown types are skipped.
	 * Every new element goes to (x, y), relative to its parent when it has one: a parent at (100,
	 * 50) and a drop at (130, 70) give (30, 20).
	 */
	public void addElements(List<String> ids, double x, double y) throws DatabaseException {

		IDiagram d = ctx.getDefaultHintContext().getHint(DiagramHints.KEY_DIAGRAM);
		GraphToDiagramSynchronizer synchronizer = ((DiagramSceneGraphProvider)provider).getGraphToDiagramSynchronizer();
		
		List<ElementClass> ecs = Daldaren.getSession().sync(new UniqueRead<List<ElementClass>>() {

			@Override
			public List<ElementClass> perform(ReadGraph graph) throws DatabaseException {
				List<ElementClass> ecs = new ArrayList<ElementClass>();
				SerialisationSupport ss = graph.getService(SerialisationSupport.class);
				for(String id : ids) {
					Resource elementType = ss.getResource(Long.parseLong(id));
					if(elementType != null) {
						ElementClass ec = synchronizer.getNodeClass(graph, elementType);
						if(ec != null)
							ecs.add(ec);
					}
				}
				return ecs;
			}
		});

		DiagramUtils.mutateDiagram(d, m -> {
			// The mutation may run after disposal, when ctx has been cleared; nothing is added
			// then.
			if(ctx == null)
				return;
			
			for(ElementClass ec : ecs) {
				Point2D pos = new Point2D.Double(x, y);
				IElement element = m.newElement(ec);
				IElement parent = element.getHint(ElementHints.KEY_PARENT_ELEMENT);
				if(parent != null) {
					Point2D parentPos = ElementUtils.getPos(parent);
					Point2D pos2 = new Point2D.Double(pos.getX() - parentPos.getX(), pos.getY() - parentPos.getY());
					ElementUtils.setPos(element, pos2);
				} else {
					ElementUtils.setPos(element, pos);
				}
			}
		});
	}
	
	/**
	 * Same pattern as the z-order commands: select the elements, let the copy and paste handler
	 * act on the selection, then clear it, all in one worker task.
	 */
	private void copyOrCutElements(List<String> ids, boolean cut) {

		ThreadUtils.asyncExec(thread, new Runnable() {
			
			@Override
			public void run() {

				CopyPasteHandler cph = ctx.getAtMostOneItemOfClass(CopyPasteHandler.class);

				try {
					
					Collection<IElement> elements = Daldaren.sync(new UniqueRead<Collection<IElement>>() {

						@Override
						public Collection<IElement> perform(ReadGraph graph) throws DatabaseException {
							Collection<IElement> result = new ArrayList<>();
							for(String elementId : ids) {
								Resource er = elementIdToElement(graph, elementId);
								IElement e = DiagramNodeUtil.findElement(ctx, er);
								result.add(e);
							}
							return result;
						}

					});

					Selection selection = ctx.getAtMostOneItemOfClass(Selection.class);
					selection.setSelection(0, elements);
					cph.handleCommand(new CommandEvent(null, 0, cut ? Commands.CUT : Commands.COPY));
					selection.setSelection(0, Collections.emptySet());

				} catch (DatabaseException e) {
					LOGGER.error("Failed to copy/cut elements.", e);
				}

			}
		});
	}
	
	public void copyElements(List<String> ids) {
		copyOrCutElements(ids, false);
	}
	
	public void cutElements(List<String> ids) {
		copyOrCutElements(ids, true);
	}
	
	public void pasteElements(double x, double y) {

		ThreadUtils.asyncExec(thread, new Runnable() {
			
			@Override
			public void run() {

				CopyPasteHandler cph = ctx.getAtMostOneItemOfClass(CopyPasteHandler.class);
				MouseUtil mouseUtil = ctx.getSingleItem(MouseUtil.class);
				
				// A synthetic mouse move to (x, y) comes first, so the canvas's known pointer
				// position is (x, y) when the paste command is handled.
				mouseUtil.handleMouseEvent(new MouseEvent.MouseMovedEvent(null, 0, 0, 0, 0, new Point2D.Double(x, y), null));
				cph.handleCommand(new CommandEvent(null, 0, Commands.PASTE));
				Selection selection = ctx.getAtMostOneItemOfClass(Selection.class);
				selection.setSelection(0, Collections.emptySet());

			}
		});
	}
	
	/**
	 * Fails with a ValidationException naming the diagram when it has no index root.
	 */
	private static Resource resolveModel(ReadGraph graph, Resource diagram) throws DatabaseException {
		Resource model = graph.syncRequest(new PossibleIndexRoot(diagram));
		if (model == null)
			throw new ValidationException("no model found for composite " + NameUtils.getSafeName(graph, diagram));
		return model;
	}

	/**
	 * Null when the diagram maps to no composite; otherwise the RVI is built from the composite
	 * path with its first entry dropped.
	 */
	private static String resolveRVI(ReadGraph graph, Resource model, Resource diagram) throws DatabaseException {
		ModelingResources mod = ModelingResources.getInstance(graph);
		Resource composite = graph.getPossibleObject(diagram,mod.DiagramToComposite);
		if (composite == null)
			return null;
		ResourceArray compositePath = StructuralVariables.getCompositeArray(graph, composite);
		ResourceArray variablePath = compositePath.removeFromBeginning(1);
		return StructuralVariables.getRVI(graph, variablePath);
	}

	public Resource getDiagram() {
		return this.diagram;
	}
	
	/**
	 * The client is told to reset before the local canvas, provider and thread are released.
	 */
	public void dispose() {
		
		listener.apply("reset", "{}");
		cleanUp();
		
	}
	
	/**
	 * True once cleanUp has run, since that is the only place ctx becomes null.
	 */
	public boolean isDisposed() {
		if(ctx == null)
			return true;
		return false;
	}
	
	/**
	 * Each resource is released once and its field cleared, so repeated calls are harmless; queued
	 * repaint tasks see isDisposed and return. It can also run from onRepaint on the worker thread
	 * itself.
	 */
	private void cleanUp() {
		
		if(activation != null) {
			activation.deactivate();
			activation = null;
		}
		
		if(ctx != null) {
			ctx.dispose();
			ctx = null;
		}
		
		if(provider != null) {
			provider.dispose();
			provider = null;
		}
		
		if(thread != null) {
			thread.stopDispatchingEvents(false);
			thread = null;
		}
		
	}

	public ICanvasContext getCanvasContext() {
		return ctx;
	}

	public ICanvasSceneGraphProvider getSceneGraphProvider() {
		return provider;
	}

	/**
	 * Not a lock: the task is queued onto the single worker thread and the caller does not wait,
	 * so all such tasks run one at a time.
	 */
	private void runMutex(Runnable r) {
		ThreadUtils.asyncExec(thread, r);
	}

	/**
	 * Lets the embedding code turn off the built-in translate, transform, rotate and flip
	 * handling.
	 */
	public void configureDefaultTransformations(boolean value) {
		defaultTransformations = value;
	}

}
