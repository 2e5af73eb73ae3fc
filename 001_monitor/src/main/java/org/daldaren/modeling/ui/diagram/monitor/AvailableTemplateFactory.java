/*
 * Maps template labels to the monitor templates a monitor may switch to. It gathers the monitor's
 * index root, the roots linked to it and the root holding the built-in default template. For each
 * root it looks first in that root's template library and then in the root itself for direct
 * MonitorTemplate children. TemplateModifier repeats this lookup to resolve a chosen label.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.common.request.ObjectsWithType;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;

/**
 * The monitor templates a monitor may obtain, by label: those of its index root, of the roots it is
 * linked to and the built-in ones. The first of one label wins, the root's own first.
 */
public class AvailableTemplateFactory extends ReadFactoryImpl<Resource, Map<String, Object>> {

    @Override
    public Map<String, Object> perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Map<String, Object> result = new HashMap<>();
        Resource root = graph.syncRequest(new PossibleIndexRoot(monitor));
        // A monitor outside any index root gets an empty map, not even the built-in templates.
        if (root == null)
            return result;
        Set<Resource> containers = new LinkedHashSet<>();
        Set<Resource> roots = new LinkedHashSet<>();
        roots.add(root);
        roots.addAll(graph.getObjects(root, L0.IsLinkedTo));
        // The built-in root may already be among the linked roots; the set then keeps it once, in
        // its earlier position.
        roots.add(graph.syncRequest(new PossibleIndexRoot(DIA.DefaultMonitorTemplate)));
        for (Resource r : roots) {
            // The library is added before its root, so a library template wins a label clash with
            // one placed directly under the same root.
            Resource library = MonitorTemplates.getPossibleTemplateLibrary(graph, r);
            if (library != null)
                containers.add(library);
            containers.add(r);
        }
        for (Resource container : containers)
            for (Resource template : graph.syncRequest(new ObjectsWithType(container, L0.ConsistsOf, DIA.MonitorTemplate)))
                result.putIfAbsent(NameUtils.getSafeLabel(graph, template), template);
        return result;
    }
}
