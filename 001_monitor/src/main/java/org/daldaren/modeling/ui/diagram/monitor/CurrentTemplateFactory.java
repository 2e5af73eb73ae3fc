/*
 * Gives the safe label of the template the monitor is related to through ObtainsProperty, or null
 * when there is none. The label is the key AvailableTemplateFactory maps, so the combo can select
 * the matching item.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.operation.Layer0X;

/** The label of the template the monitor obtains its properties from. */
public class CurrentTemplateFactory extends ReadFactoryImpl<Resource, String> {

    @Override
    public String perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        Resource template = graph.getPossibleObject(monitor, Layer0X.getInstance(graph).ObtainsProperty);
        return template != null ? NameUtils.getSafeLabel(graph, template) : null;
    }
}
