package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ComboModifyListenerImpl;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;

/** Sets the font size on the monitor, keeping the family and style of its effective font. */
public class FontSizeModifier extends ComboModifyListenerImpl<Resource> {

    @Override
    public void applyText(WriteGraph graph, Resource monitor, String text) throws DatabaseException {
        FontModifier.setFont(graph, monitor, null, Integer.valueOf(text));
    }
}
