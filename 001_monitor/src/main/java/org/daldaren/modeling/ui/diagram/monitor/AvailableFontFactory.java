/*
 * Supplies the font family names offered for a monitor. The local graphics environment's families
 * are read once and kept for the process. Each call copies that list and adds the family of the
 * monitor's HasFont font when the list lacks it, so the current family is always among the
 * choices.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.ui.fonts.FontDescriptor;
import org.daldaren.utils.strings.AlphanumComparator;

/** The font families of the machine (those the diagram draws with), and the monitor's own if missing. */
public class AvailableFontFactory extends ReadFactoryImpl<Resource, List<String>> {

    /**
     * Shared by all instances and filled on the first call to families(); null until then.
     */
    private static List<String> families;

    /**
     * Synchronized so that concurrent first calls query the graphics environment only once.
     */
    private static synchronized List<String> families() {
        if (families == null)
            families = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        return families;
    }

    @Override
    public List<String> perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        // A copy, because Arrays.asList gives a fixed-size view on which add would throw, and the
        // shared list must stay unchanged.
        List<String> result = new ArrayList<>(families());
        FontDescriptor font = graph.getPossibleRelatedAdapter(monitor, DiagramResource.getInstance(graph).HasFont, FontDescriptor.class);
        if (font != null && !result.contains(font.getFamily())) {
            result.add(font.getFamily());
            // Sorting happens only when a family was appended, so the added name moves into place.
            // Otherwise the list keeps the order the graphics environment gave.
            result.sort(AlphanumComparator.CASE_INSENSITIVE_COMPARATOR);
        }
        return result;
    }
}
