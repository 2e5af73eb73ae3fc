/*
 * Static helpers for reading and writing monitor template data. Style reads take a monitor's own
 * font, color and expression, while the formatter falls back to the monitor's obtained templates.
 * Library lookup searches a root's local library before the root itself, and
 * getOrCreateTemplateLibrary builds a library in that same place when none is found.
 * createTemplate attaches a new template to a library and then calls applyStyle, which writes only
 * the non-null fields of a Style.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.daldaren.common.color.Color;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.ObjectsWithType;
import org.daldaren.db.common.request.PossibleObjectWithType;
import org.daldaren.db.common.utils.NameUtils;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.ModelingResources;
import org.daldaren.modeling.utils.Monitors;
import org.daldaren.operation.Layer0X;
import org.daldaren.ui.fonts.FontDescriptor;

/**
 * Helpers for monitor templates.
 */
public class MonitorTemplates {

    /**
     * Resolves the realized formatter of a monitor, falling back to those of its obtained templates.
     *
     * @return Resource of RealizedFormatter or null if none is found
     */
    public static Resource getPossibleEffectiveFormatter(ReadGraph graph, Resource monitor) throws DatabaseException {
        // The monitor's own formatter is used only if it is a RealizedFormatter; a formatter of
        // any other type is skipped and the obtained templates are tried in the order
        // getObtainedTemplates returns them, with the first realized one returned.
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Resource formatter = graph.getPossibleObject(monitor, DIA.HasFormatter);
        if(formatter != null && graph.isInstanceOf(formatter, DIA.RealizedFormatter))
            return formatter;

        for(Resource template : Monitors.getObtainedTemplates(graph, monitor)) {
            formatter = graph.getPossibleObject(template, DIA.HasFormatter);
            if(formatter != null && graph.isInstanceOf(formatter, DIA.RealizedFormatter))
                return formatter;
        }
        return null;
    }

    /** Available templates by label for combo boxes. */
    public static Map<String, Resource> templatesByLabel(ReadGraph graph, Resource monitor) throws DatabaseException {
        // A HashMap keeps no order, and each value is cast, so a factory value that is not a
        // Resource fails with ClassCastException.
        Map<String, Resource> result = new HashMap<String, Resource>();
        for(Map.Entry<String, Object> entry : new AvailableTemplateFactory().perform(graph, monitor).entrySet())
            result.put(entry.getKey(), (Resource)entry.getValue());
        return result;
    }

    /** {@code base}, or {@code base (2)}, {@code base (3)}, ... not in {@code used}. */
    public static String freshLabel(String base, Set<String> used) {
        // For example, base "A" with used {"A", "A (2)"} gives "A (3)"; the loop always ends
        // because a finite set cannot contain every numbered candidate.
        if(!used.contains(base))
            return base;
        for(int i = 2; ; i++) {
            String candidate = base + " (" + i + ")";
            if(!used.contains(candidate))
                return candidate;
        }
    }

    /**
     * Used only as the readable label; the library's name is a random UUID.
     */
    private static final String TEMPLATE_LIBRARY_LABEL = "Monitor Templates";

    /**
     * The monitor template library of the given root, looked up first in the root's
     * local library and then directly under the root.
     */
    public static Resource getPossibleTemplateLibrary(ReadGraph graph, Resource root) throws DatabaseException {
        // A local library takes priority; if it holds no template library, the root's direct
        // children are searched instead.
        ModelingResources MOD = ModelingResources.getInstance(graph);
        Resource localLibrary = graph.getPossibleObject(root, MOD.HasLocalLibrary);
        if(localLibrary != null) {
            Resource library = getPossibleTemplateLibraryIn(graph, localLibrary);
            if(library != null)
                return library;
        }
        return getPossibleTemplateLibraryIn(graph, root);
    }

    private static Resource getPossibleTemplateLibraryIn(ReadGraph graph, Resource container) throws DatabaseException {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        Layer0 L0 = Layer0.getInstance(graph);
        Collection<Resource> libraries =
                graph.syncRequest(new ObjectsWithType(container, L0.ConsistsOf, DIA.MonitorTemplateLibrary));
        // With several matching libraries, whichever the collection yields first is returned.
        return libraries.isEmpty() ? null : libraries.iterator().next();
    }

    /**
     * The monitor template library of the given root. When none exists yet, a
     * "Monitor Templates" library is created under the root's local library,
     * or under the root itself if it has no local library.
     */
    public static Resource getOrCreateTemplateLibrary(WriteGraph graph, Resource root) throws DatabaseException {
        // An existing library is reused, so repeated calls against the same root do not add more
        // libraries.
        Resource library = getPossibleTemplateLibrary(graph, root);
        if(library != null)
            return library;

        Layer0 L0 = Layer0.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);
        ModelingResources MOD = ModelingResources.getInstance(graph);

        Resource localLibrary = graph.getPossibleObject(root, MOD.HasLocalLibrary);
        Resource container = localLibrary != null ? localLibrary : root;

        library = graph.newResource();
        graph.claim(library, L0.InstanceOf, null, DIA.MonitorTemplateLibrary);
        // A random UUID name cannot clash with sibling names; the fixed label is what users see.
        graph.addLiteral(library, L0.HasName, L0.NameOf, L0.String, UUID.randomUUID().toString(), Bindings.STRING);
        graph.claimLiteral(library, L0.HasLabel, TEMPLATE_LIBRARY_LABEL, Bindings.STRING);
        graph.claim(container, L0.ConsistsOf, L0.PartOf, library);
        return library;
    }

    /** Visual style of a monitor or monitor template. */
    public static final class Style {

        /**
         * A null field means "not given": applyStyle leaves the matching template property
         * untouched.
         */
        public final FontDescriptor font;
        public final Color color;
        public final Resource formatter;
        public final String expression;
        public final Resource horizontalAlignment;

        public Style(FontDescriptor font, Color color, Resource formatter,
                String expression, Resource horizontalAlignment) {
            this.font = font;
            this.color = color;
            this.formatter = formatter;
            this.expression = expression;
            this.horizontalAlignment = horizontalAlignment;
        }

    }

    /** The style properties effectively applied to the monitor. */
    public static Style getEffectiveStyle(ReadGraph graph, Resource monitor) throws DatabaseException {
        // Font, color and expression come only from the monitor's own statements; the formatter
        // falls back to templates, and the horizontal alignment is resolved by Monitors.
        Layer0X L0X = Layer0X.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);
        return new Style(
                graph.getPossibleRelatedAdapter(monitor, DIA.HasFont, FontDescriptor.class),
                graph.getPossibleRelatedAdapter(monitor, DIA.HasColor, Color.class),
                getPossibleEffectiveFormatter(graph, monitor),
                graph.getPossibleRelatedAdapter(monitor, L0X.HasExpression, String.class),
                Monitors.getPossibleHorizontalAlignment(graph, monitor));
    }

    /** Creates a template with the given style in the given library. */
    public static Resource createTemplate(WriteGraph graph, Resource library, String label,
            Style style) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);

        Resource template = graph.newResource();
        graph.claim(template, L0.InstanceOf, null, DIA.MonitorTemplate);
        // The name is escaped and made unique among the library's children, while the label is
        // kept as given, so two templates may share a label.
        graph.addLiteral(template, L0.HasName, L0.NameOf, L0.String,
                NameUtils.findFreshEscapedName(graph, label, library, L0.ConsistsOf), Bindings.STRING);
        graph.claimLiteral(template, L0.HasLabel, label, Bindings.STRING);
        graph.claim(library, L0.ConsistsOf, L0.PartOf, template);

        // The style is written after the template is attached to the library, so every style
        // resource is created for a template already in place.
        applyStyle(graph, template, style);
        return template;
    }

    /** Applies the given style to a template, replacing only the provided properties. */
    public static void applyStyle(WriteGraph graph, Resource template, Style style)
            throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(graph);
        Layer0X L0X = Layer0X.getInstance(graph);
        DiagramResource DIA = DiagramResource.getInstance(graph);
        G2DResource G2D = G2DResource.getInstance(graph);

        FontDescriptor font = style.font;
        Color color = style.color;
        if(font != null) {
            // An existing RealizedFont is updated in place; otherwise a new one replaces whatever
            // HasFont pointed to, and the deny before the claim leaves the template with a single
            // font.
            Resource realizedFont = graph.syncRequest(new PossibleObjectWithType(template, DIA.HasFont, DIA.RealizedFont));
            if(realizedFont == null) {
                realizedFont = graph.newResource();
                graph.claim(realizedFont, L0.InstanceOf, null, DIA.RealizedFont);
                graph.deny(template, DIA.HasFont);
                graph.claim(template, DIA.HasFont, realizedFont);
            }
            graph.claimLiteral(realizedFont, DIA.RealizedFont_HasFamily, L0.String, font.getFamily(), Bindings.STRING);
            // Style and size are stored as L0.Integer literals next to the family string.
            graph.claimLiteral(realizedFont, DIA.RealizedFont_HasStyle, L0.Integer, font.getStyle(), Bindings.INTEGER);
            graph.claimLiteral(realizedFont, DIA.RealizedFont_HasSize, L0.Integer, font.getSize(), Bindings.INTEGER);
        }
        if(color != null) {
            Resource realizedColor = graph.syncRequest(new PossibleObjectWithType(template, DIA.HasColor, DIA.RealizedColor));
            if(realizedColor == null) {
                realizedColor = graph.newResource();
                graph.claim(realizedColor, L0.InstanceOf, null, DIA.RealizedColor);
                graph.deny(template, DIA.HasColor);
                graph.claim(template, DIA.HasColor, realizedColor);
            }
            // Only the red, green and blue components are stored, as a double array; alpha is not
            // written.
            graph.claimLiteral(realizedColor, DIA.RealizedColor_HasRGB, L0.DoubleArray,
                    new double[] {color.getR(), color.getG(), color.getB()}, Bindings.DOUBLE_ARRAY);
        }
        if(style.formatter != null) {
            graph.deny(template, DIA.HasFormatter);
            graph.claim(template, DIA.HasFormatter, style.formatter);
        }
        if(style.expression != null) {
            // claimLiteral replaces any previous expression rather than adding a second one.
            graph.claimLiteral(template, L0X.HasExpression, style.expression, Bindings.STRING);
        }
        if(style.horizontalAlignment != null) {
            // The old alignment is denied first, so the template keeps exactly one horizontal
            // alignment.
            graph.deny(template, G2D.HasHorizontalAlignment);
            graph.claim(template, G2D.HasHorizontalAlignment, null, style.horizontalAlignment);
        }
    }

    /** Resets the local settings of a monitor that are covered by resetting local changes. */
    public static void resetLocalChanges(WriteGraph graph, Resource monitor) throws DatabaseException {
        // Which settings count as local changes is decided entirely by MonitorSetting.
        for(MonitorSetting setting : MonitorSetting.resetByResetLocalChanges(graph, monitor))
            setting.reset(graph, monitor);
    }

    /**
     * Only static members, so instances are prevented.
     */
    private MonitorTemplates() {
    }

}
