package org.daldaren.modeling.ui.diagram.monitor;

import org.daldaren.browsing.ui.swt.widgets.impl.ComboModifyListenerImpl;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.util.Layer0Utils;
import org.daldaren.ui.fonts.FontDescriptor;

/** Sets the font family on the monitor, keeping the style and size of its effective font. */
public class FontModifier extends ComboModifyListenerImpl<Resource> {

    @Override
    public void applyText(WriteGraph graph, Resource monitor, String text) throws DatabaseException {
        setFont(graph, monitor, text, null);
    }

    /** Writes the monitor's own font from its effective one with the given family or size (null keeps it). */
    static void setFont(WriteGraph graph, Resource monitor, String family, Integer size) throws DatabaseException {
        graph.markUndoPoint();
        FontDescriptor font = MonitorTemplates.getEffectiveStyle(graph, monitor).font;
        if (font == null)
            font = new FontDescriptor("SansSerif", 0, 12);
        font = new FontDescriptor(family != null ? family : font.getFamily(), font.getStyle(),
                size != null ? size : font.getSize());
        MonitorTemplates.applyStyle(graph, monitor, new MonitorTemplates.Style(font, null, null, null, null));
        Layer0Utils.addCommentMetadata(graph, "Set monitor font to " + font.getFamily() + " " + font.getSize());
    }
}
