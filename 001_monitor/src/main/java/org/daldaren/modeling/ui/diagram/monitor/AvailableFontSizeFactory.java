/*
 * Builds the font size choices for a monitor as strings: a fixed ladder of point sizes merged with
 * the monitor's own size, in numeric order and without duplicates.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.ui.fonts.FontDescriptor;

/** The usual font sizes and the monitor's own, in increasing order. */
public class AvailableFontSizeFactory extends ReadFactoryImpl<Resource, List<String>> {

    private static final List<Integer> SIZES = List.of(6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 72);

    @Override
    public List<String> perform(ReadGraph graph, Resource monitor) throws DatabaseException {
        // The TreeSet orders by integer value, so 9 comes before 10 where string order would not.
        // Adding 12 again leaves one entry, and an unusual size such as 13 lands between 12 and
        // 14.
        TreeSet<Integer> sizes = new TreeSet<>(SIZES);
        FontDescriptor font = graph.getPossibleRelatedAdapter(monitor, DiagramResource.getInstance(graph).HasFont, FontDescriptor.class);
        if (font != null)
            sizes.add(font.getSize());
        List<String> result = new ArrayList<>();
        for (Integer size : sizes)
            result.add(size.toString());
        return result;
    }
}
