/*
 * Switches a monitor to the template chosen by label. It resolves the label through
 * AvailableTemplateFactory, removes the monitor's ObtainsProperty statements and claims
 * ObtainsProperty1 to the chosen template. The change is recorded after an undo point, with a
 * history comment.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ComboModifyListenerImpl;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.util.Layer0Utils;
import org.daldaren.operation.Layer0X;

/** The monitor obtains the chosen template instead. */
public class TemplateModifier extends ComboModifyListenerImpl<Resource> {

    @Override
    public void applyText(WriteGraph graph, Resource monitor, String text) throws DatabaseException {
        Resource template = (Resource) new AvailableTemplateFactory().perform(graph, monitor).get(text);
        // An unknown label writes nothing and sets no undo point.
        if (template == null)
            return;
        graph.markUndoPoint();
        Layer0X L0X = Layer0X.getInstance(graph);
        // Deny first so the monitor ends up obtaining only the new template; test m2 expects
        // exactly the chosen one afterwards.
        graph.deny(monitor, L0X.ObtainsProperty);
        graph.claim(monitor, L0X.ObtainsProperty1, null, template);
        Layer0Utils.addCommentMetadata(graph, "Set monitor template " + text);
    }
}
