/*
 * Gives the safe label of the monitor's effective formatter, or null when it has none. The label
 * is the same key AvailableFormatFactory uses, so the combo can match this text against its items.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.exception.DatabaseException;

/** The label of the monitor's effective formatter. */
public class CurrentFormatFactory extends ReadFactoryImpl<Resource, String> {

    @Override
    public String perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        Resource formatter = MonitorTemplates.getPossibleEffectiveFormatter(graph, monitor);
        return formatter != null ? NameUtils.getSafeLabel(graph, formatter) : null;
    }
}
