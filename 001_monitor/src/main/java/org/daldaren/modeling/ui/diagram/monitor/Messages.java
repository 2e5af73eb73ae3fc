/*
 * Holds the monitor panel's translatable strings. Eclipse NLS fills each public static String
 * field, matched by field name, from the messages bundle when the class is first loaded. Code
 * reads the fields directly or passes them to NLS.bind when they take arguments.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * The base name of the properties bundle. A field renamed here needs its key renamed in the
     * bundle as well, or NLS reports that key as missing.
     */
    private static final String BUNDLE_NAME = "org.daldaren.modeling.ui.diagram.monitor.messages"; //$NON-NLS-1$
    public static String MonitorComposite_Alignment;
    public static String MonitorComposite_CenterAlignment;
    public static String MonitorComposite_Color;
    public static String MonitorComposite_ColorTooltip;
    public static String MonitorComposite_FontFamily;
    public static String MonitorComposite_FontSize;
    public static String MonitorComposite_Formatting;
    public static String MonitorComposite_LeftAlignment;
    /**
     * A pattern joining two names, bound with two setting display names such as font and colour to
     * build the reset tooltip's list.
     */
    public static String MonitorComposite_ListPair;
    public static String MonitorComposite_NewTemplateName;
    public static String MonitorComposite_OverwriteTemplateMessage;
    public static String MonitorComposite_OverwriteTemplateTitle;
    public static String MonitorComposite_ResetLocalChanges;
    public static String MonitorComposite_ResetLocalChangesTooltip;
    /**
     * A reset tooltip variant bound with the list of settings a reset clears, used when the
     * monitor's own alignment is kept.
     */
    public static String MonitorComposite_ResetLocalChangesTooltipKeepsAlignment;
    public static String MonitorComposite_ResetNothing;
    /**
     * The tooltip shown when nothing else would be reset but the monitor keeps its own alignment.
     */
    public static String MonitorComposite_ResetNothingKeepsAlignment;
    public static String MonitorComposite_RightAlignment;
    public static String MonitorComposite_SaveAsTemplate;
    public static String MonitorComposite_SaveAsTemplateTooltip;
    public static String MonitorComposite_SaveTemplateMessage;
    public static String MonitorComposite_SaveTemplateTitle;
    public static String MonitorComposite_SetAsDefault;
    public static String MonitorComposite_SetAsDefaultForNewlyCreatedMonitors;
    public static String MonitorComposite_SetMonitorColor;
    public static String MonitorComposite_Template;
    public static String MonitorComposite_TemplateNameBuiltIn;
    public static String MonitorComposite_TemplateNameEmpty;
    public static String MonitorComposite_TemplateNotSavedMessage;
    public static String MonitorComposite_TemplateNotSavedTitle;
    public static String MonitorSetting_Alignment;
    public static String MonitorSetting_Color;
    public static String MonitorSetting_Font;
    public static String MonitorSetting_Formatter;
    public static String MonitorTemplateRemover_BuiltInTemplate;
    public static String MonitorTemplateRemover_DialogMessage;
    public static String MonitorTemplateRemover_DialogTitle;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, since the class only carries static fields.
     */
    private Messages() {
    }
}
