/*
 * Removes a monitor template from the graph and refuses immutable (built-in) ones. remove first
 * collects the monitors that obtain properties from the template, searching the template's index
 * root and every root that links to it. With no such monitors the template is deleted at once.
 * Otherwise the removal is confirmed and each of those monitors is first pointed at a fallback
 * template. When a workbench is running, the confirmation dialog and the later write request with
 * its undo point run asynchronously; without a workbench, reassignment and deletion happen in the
 * caller's write transaction.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.daldaren.databoard.Bindings;
import org.daldaren.databoard.util.URIStringUtils;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.Session;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.adapter.Instances;
import org.daldaren.db.layer0.adapter.impl.AbstractRemover;
import org.daldaren.db.layer0.adapter.impl.EntityRemover;
import org.daldaren.db.layer0.exception.CannotRemoveException;
import org.daldaren.db.layer0.util.Layer0Utils;
import org.daldaren.db.request.Read;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.modeling.adapters.RemoveInstancesDialog;
import org.daldaren.operation.Layer0X;
import org.daldaren.utils.strings.AlphanumComparator;

/**
 * Remover for monitor templates. Immutable templates cannot be removed.
 * Templates referenced by monitors are removed through a confirmation dialog
 * listing the affected monitors; those monitors are reassigned to the index
 * root's default template or the global default
 * {@link DiagramResource#DefaultMonitorTemplate}.
 */
public class MonitorTemplateRemover extends AbstractRemover {

    public MonitorTemplateRemover(Resource resource) {
        super(resource);
    }

    /**
     * Returns null for a mutable template and the built-in-template message otherwise; remove
     * repeats the same check, so calling remove without asking here first still fails on an
     * immutable template.
     */
    @Override
    public String canRemove(ReadGraph graph, Map<Object, Object> aux) throws DatabaseException {
        if(graph.isImmutable(resource))
            return Messages.MonitorTemplateRemover_BuiltInTemplate;
        return null;
    }

    @Override
    public void remove(WriteGraph graph) throws DatabaseException {
        if(graph.isImmutable(resource))
            throw new CannotRemoveException(Messages.MonitorTemplateRemover_BuiltInTemplate);

        // When users exist and a workbench runs, remove returns before the user answers and
        // nothing is deleted in this transaction; the deletion happens later in its own write
        // request.
        List<Resource> users = discoverUsers(graph);
        if(users.isEmpty()) {
            justRemove(graph);
            return;
        }
        confirmRemoval(graph, users);
    }

    /** Monitors obtaining properties from this template, searched from its index root and the roots linked to it. */
    private List<Resource> discoverUsers(ReadGraph graph) throws DatabaseException {
        // A template outside any index root has no discoverable users, so remove falls through to
        // a direct delete.
        Resource root = graph.syncRequest(new PossibleIndexRoot(resource));
        if(root == null)
            return Collections.emptyList();

        DiagramResource DIA = DiagramResource.getInstance(graph);
        Instances monitors = graph.adapt(DIA.Monitor, Instances.class);

        // A LinkedHashSet keeps discovery order and drops a monitor reached through more than one
        // linked root.
        Set<Resource> result = new LinkedHashSet<>();
        discoverUsers(graph, root, monitors, result, new HashSet<Resource>());
        return new ArrayList<>(result);
    }

    /**
     * Recursive walk over index roots; the visited set stops cycles of roots that link to each
     * other from recursing forever.
     */
    private void discoverUsers(ReadGraph graph, Resource indexRoot, Instances monitors, Set<Resource> result, Set<Resource> visited) throws DatabaseException {
        if(!visited.add(indexRoot))
            return;

        Layer0 L0 = Layer0.getInstance(graph);
        Layer0X L0X = Layer0X.getInstance(graph);

        for(Resource monitor : monitors.find(graph, indexRoot)) {
            // A monitor counts as a user when this template is among its ObtainsProperty objects,
            // even if it also obtains from other templates.
            if(graph.getObjects(monitor, L0X.ObtainsProperty).contains(resource))
                result.add(monitor);
        }

        // Follows the inverse of IsLinkedTo, so roots that link to this one (and, recursively,
        // roots linking to those) are searched too.
        for(Resource linkee : graph.getObjects(indexRoot, L0.IsLinkedTo_Inverse))
            discoverUsers(graph, linkee, monitors, result, visited);
    }

    /** Index root default if set, the global default otherwise. */
    private Resource resolveFallback(ReadGraph graph) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Resource root = graph.syncRequest(new PossibleIndexRoot(resource));
        if(root != null) {
            Resource dflt = graph.getPossibleObject(root, DIA.HasDefaultMonitorTemplate);
            // The template being removed is excluded even if it is the root's default; otherwise
            // its users would be reassigned to the very resource that is deleted.
            if(dflt != null && !dflt.equals(resource))
                return dflt;
        }
        return DIA.DefaultMonitorTemplate;
    }

    private void confirmRemoval(WriteGraph graph, final List<Resource> users) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        final String templateLabel = NameUtils.getSafeLabel(graph, resource);
        final Resource fallback = resolveFallback(graph);
        final String fallbackLabel = NameUtils.getSafeLabel(graph, fallback);

        // Labels and details are computed here, while the graph is readable, because the dialog
        // runnable later has no graph to read from.
        final RemoveInstancesDialog.Content[] content = new RemoveInstancesDialog.Content[users.size()];
        for(int i = 0; i < users.size(); i++) {
            Resource monitor = users.get(i);
            content[i] = new RemoveInstancesDialog.Content(monitorAddress(graph, monitor, L0));
            content[i].details = monitoredTarget(graph, monitor);
        }
        // Sorted case-insensitively in alphanumeric order, so a label such as "Mon2" comes before
        // "Mon10".
        Arrays.sort(content, new Comparator<RemoveInstancesDialog.Content>() {
            @Override
            public int compare(RemoveInstancesDialog.Content o1, RemoveInstancesDialog.Content o2) {
                return AlphanumComparator.CASE_INSENSITIVE_COMPARATOR.compare(o1.label, o2.label);
            }
        });

        // Without a workbench there is no one to ask, so users are reassigned and the template
        // removed within this same write.
        if(!PlatformUI.isWorkbenchRunning()) {
            reassignAndRemove(graph, users, fallback);
            return;
        }

        final Session session = graph.getSession();
        // asyncExec only queues the dialog; this write transaction finishes without waiting for
        // it.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                RemoveInstancesDialog dialog = new RemoveInstancesDialog(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        Messages.MonitorTemplateRemover_DialogTitle,
                        NLS.bind(Messages.MonitorTemplateRemover_DialogMessage,
                                new Object[] {templateLabel, users.size(), fallbackLabel}),
                        content);
                int code = dialog.open();
                // Cancelling or closing the dialog leaves both the monitors and the template
                // unchanged.
                if(code != Window.OK)
                    return;
                session.asyncRequest(new WriteRequest() {
                    @Override
                    public void perform(WriteGraph graph) throws DatabaseException {
                        // The undo point lets the reassignment and removal be undone as one step.
                        graph.markUndoPoint();
                        reassignAndRemove(graph, users, fallback);
                    }
                });
            }
        });
    }

    private void reassignAndRemove(WriteGraph graph, Collection<Resource> users, Resource fallback) throws DatabaseException {
        Layer0X L0X = Layer0X.getInstance(graph);
        for(Resource monitor : users) {
            // All ObtainsProperty statements are denied, so a monitor that obtained from several
            // templates keeps only the fallback afterwards.
            graph.deny(monitor, L0X.ObtainsProperty);
            graph.claim(monitor, L0X.ObtainsProperty1, null, fallback);
        }
        justRemove(graph);
    }

    /**
     * Order matters: the root's default link is cleared first so the root never points at a
     * deleted template, and the expression and PartOf links are cut before EntityRemover deletes
     * the template.
     */
    private void justRemove(WriteGraph graph) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        Layer0X L0X = Layer0X.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);
        // The label is read before the template is deleted, because the resource cannot be
        // labelled afterwards.
        String label = NameUtils.getSafeLabel(graph, resource);

        Resource root = graph.syncRequest(new PossibleIndexRoot(resource));
        if(root != null
                && resource.equals(graph.getPossibleObject(root, DIA.HasDefaultMonitorTemplate)))
            graph.deny(root, DIA.HasDefaultMonitorTemplate);

        Resource expression = graph.getPossibleObject(resource, L0X.HasExpression);
        if(expression != null) {
            graph.deny(resource, L0X.HasExpression);
            EntityRemover.remove(graph, expression);
        }

        graph.deny(resource, L0.PartOf);
        EntityRemover.remove(graph, resource);

        Layer0Utils.addCommentMetadata(graph, "Removed monitor template " + label);
    }

    /**
     * Shows the monitor's URI relative to the parent of its index root; for example, a root-parent
     * URI R and a monitor URI "R/Model/D/Mon%201" give "/Model/D/Mon 1".
     */
    private static String monitorAddress(ReadGraph graph, Resource monitor, Layer0 L0) throws DatabaseException {
        String uri = graph.getPossibleURI(monitor);
        if(uri == null)
            return NameUtils.getSafeName(graph, monitor, true);

        Resource root = graph.syncRequest(new PossibleIndexRoot(monitor));
        if(root != null) {
            Resource rootParent = graph.getPossibleObject(root, L0.PartOf);
            // An index root without a PartOf parent serves as its own prefix.
            if(rootParent == null) rootParent = root;

            String rootUri = graph.getPossibleURI(rootParent);
            if(rootUri != null && uri.startsWith(rootUri))
                return URIStringUtils.unescape(uri.substring(rootUri.length()));
        }
        return URIStringUtils.unescape(uri);
    }

    /**
     * Describes what the monitor watches: the component's URI (a diagram element is first mapped
     * to its component), or its safe name, followed by any non-empty suffix; a component "C" with
     * suffix "X" gives "CX".
     */
    private static String monitoredTarget(ReadGraph graph, Resource monitor) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        ModelingResources MOD = ModelingResources.getInstance(graph);
        Resource component = graph.getPossibleObject(monitor, DIA.HasMonitorComponent);
        if(component == null)
            return null;
        Resource mapped = graph.getPossibleObject(component, MOD.ElementToComponent);
        if(mapped != null)
            component = mapped;
        String uri = graph.getPossibleURI(component);
        String target = uri != null ? URIStringUtils.unescape(uri) : NameUtils.getSafeName(graph, component, true);

        String suffix = graph.getPossibleRelatedValue(monitor, DIA.HasMonitorSuffix, Bindings.STRING);
        if(suffix != null && !suffix.isEmpty())
            target += suffix;
        return target;
    }
}
