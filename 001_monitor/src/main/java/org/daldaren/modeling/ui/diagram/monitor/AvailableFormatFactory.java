/*
 * Maps formatter labels to formatter resources for a monitor. It collects realized formatters
 * found under the monitor's index root and under each root that root is linked to. It then adds
 * the monitor's effective formatter, so the current choice is present even when it lies elsewhere.
 * FormatModifier runs this same lookup to turn a chosen label back into a resource.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.adapter.Instances;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;

/** The formatters by label: those below the monitor's index root and the roots it is linked to, and its effective one. */
public class AvailableFormatFactory extends ReadFactoryImpl<Resource, Map<String, Object>> {

    @Override
    public Map<String, Object> perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Map<String, Object> result = new HashMap<>();
        Resource root = graph.syncRequest(new PossibleIndexRoot(monitor));
        // Insertion-ordered set: a formatter found under several roots is kept once. Iteration
        // runs root, then linked roots, then the effective formatter, and that order decides which
        // resource keeps a shared label.
        Set<Resource> formatters = new LinkedHashSet<>();
        // With no index root, only the effective formatter can be offered.
        if (root != null) {
            Instances instances = graph.adapt(DIA.RealizedFormatter, Instances.class);
            formatters.addAll(instances.find(graph, root));
            for (Resource linked : graph.getObjects(root, Layer0.getInstance(graph).IsLinkedTo))
                formatters.addAll(instances.find(graph, linked));
        }
        Resource current = MonitorTemplates.getPossibleEffectiveFormatter(graph, monitor);
        if (current != null)
            formatters.add(current);
        for (Resource formatter : formatters)
            result.putIfAbsent(NameUtils.getSafeLabel(graph, formatter), formatter);
        return result;
    }
}
