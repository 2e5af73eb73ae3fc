/*
 * Applies a formatter chosen by label in a combo. It recomputes the available formatters and looks
 * the label up. It then writes a style carrying only the formatter onto the monitor, after an undo
 * point, with a comment for the change history.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ComboModifyListenerImpl;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.util.Layer0Utils;

/** Sets the chosen formatter on the monitor. */
public class FormatModifier extends ComboModifyListenerImpl<Resource> {

    @Override
    public void applyText(WriteGraph graph, Resource monitor, String text) throws DatabaseException {
        Resource formatter = (Resource) new AvailableFormatFactory().perform(graph, monitor).get(text);
        // An unknown label, such as typed text, writes nothing and leaves no undo point.
        if (formatter == null)
            return;
        graph.markUndoPoint();
        MonitorTemplates.applyStyle(graph, monitor, new MonitorTemplates.Style(null, null, formatter, null, null));
        Layer0Utils.addCommentMetadata(graph, "Set monitor formatting to " + text);
    }
}
