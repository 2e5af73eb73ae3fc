/*
 * Gives the family name of the font adapted from the monitor's HasFont relation, shown as the
 * current family, or null when there is none. AvailableFontFactory reads the same relation, so
 * this value is always among the offered choices.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.ui.fonts.FontDescriptor;

/** The family of the monitor's effective font. */
public class CurrentFontFactory extends ReadFactoryImpl<Resource, String> {

    @Override
    public String perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        FontDescriptor font = graph.getPossibleRelatedAdapter(monitor, DiagramResource.getInstance(graph).HasFont, FontDescriptor.class);
        return font != null ? font.getFamily() : null;
    }
}
