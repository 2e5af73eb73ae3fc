package org.daldaren.modeling.ui.diagram.monitor;

import java.util.ArrayList;
import java.util.List;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.modeling.utils.Monitors;

/** A setting of a monitor that the monitor itself may set over its template's. */
public enum MonitorSetting {
    FONT, FORMATTER, ALIGNMENT, COLOR;

    private Resource relation(ReadGraph graph) {
        DiagramResource DIA = DiagramResource.getInstance(graph);
        switch (this) {
        case FONT: return DIA.HasFont;
        case FORMATTER: return DIA.HasFormatter;
        case ALIGNMENT: return G2DResource.getInstance(graph).HasHorizontalAlignment;
        default: return DIA.HasColor;
        }
    }

    /** True where the monitor itself, not its template, has the setting. */
    public boolean isSetOn(ReadGraph graph, Resource monitor) throws DatabaseException {
        return graph.hasStatement(monitor, relation(graph));
    }

    /** Removes the monitor's own setting, so that its template's applies. */
    public void reset(WriteGraph graph, Resource monitor) throws DatabaseException {
        graph.deny(monitor, relation(graph));
    }

    public String displayName() {
        switch (this) {
        case FONT: return Messages.MonitorSetting_Font;
        case FORMATTER: return Messages.MonitorSetting_Formatter;
        case ALIGNMENT: return Messages.MonitorSetting_Alignment;
        default: return Messages.MonitorSetting_Color;
        }
    }

    /**
     * The settings set on the monitor that resetting its local changes clears. The alignment only
     * where the monitor's template gives one; otherwise the monitor would be left with none.
     */
    public static List<MonitorSetting> resetByResetLocalChanges(ReadGraph graph, Resource monitor) throws DatabaseException {
        List<MonitorSetting> result = new ArrayList<>();
        for (MonitorSetting setting : values())
            if (setting.isSetOn(graph, monitor) && (setting != ALIGNMENT
                    || Monitors.getPossibleTemplateHorizontalAlignment(graph, monitor) != null))
                result.add(setting);
        return result;
    }
}
