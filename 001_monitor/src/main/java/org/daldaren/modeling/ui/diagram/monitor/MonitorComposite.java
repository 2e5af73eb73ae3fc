/*
 * Builds the property form for a diagram monitor as a grid of rows for template, font family, font
 * size, number format, horizontal alignment and color, each bound through WidgetSupport to the
 * selected monitor resource. Read factories compute what each widget shows from the graph, and
 * listeners or Widget implementations write changes back in write requests that each start with an
 * undo point. The template row lets the user pick a template, save the monitor's style as one,
 * make it the default or reset local changes, while MonitorSettingDecoration marks fields whose
 * setting is set on the monitor itself. The color button's image factory stores the shown color on
 * the button so the color dialog can open at it. Saving a template first reads existing labels,
 * then asks for a name, then writes.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchSite;
import org.osgi.framework.Bundle;
import org.daldaren.Daldaren;
import org.daldaren.browsing.ui.swt.widgets.Button;
import org.daldaren.browsing.ui.swt.widgets.Combo;
import org.daldaren.browsing.ui.swt.widgets.Label;
import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.SelectionListenerImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.Widget;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;
import org.daldaren.common.color.Color;
import org.daldaren.databoard.Bindings;
import org.daldaren.databoard.util.ObjectUtils;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.CommentMetadata;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.common.request.PossibleObjectWithType;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.util.Layer0Utils;
import org.daldaren.db.management.ISessionContext;
import org.daldaren.db.request.Read;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.modeling.utils.Monitors;
import org.daldaren.operation.Layer0X;
import org.daldaren.selectionview.ConfigurationComposite;
import org.daldaren.ui.colors.Colors;
import org.daldaren.ui.utils.ResourceAdaptionUtils;
import org.daldaren.utils.datastructures.Triple;
import org.daldaren.utils.ui.BundleUtils;
import org.daldaren.utils.ui.ErrorLogger;
import org.daldaren.utils.ui.SWTUtils;
import org.daldaren.utils.ui.gfx.ColorImageDescriptor;
import org.daldaren.utils.ui.workbench.WorkbenchUtils;

public class MonitorComposite extends ConfigurationComposite {

    /**
     * Key under which the color button's Control data holds the Color last shown;
     * CurrentColorImageFactory writes it and StyleEditWidget reads it, so both must use this same
     * key.
     */
    private static final String DATA_CURRENT_COLOR = "COLOR";

    /**
     * Builds the reset button's tooltip from the settings that resetting local changes would
     * clear, and says separately when a locally set alignment would survive the reset.
     */
    static class ResetTooltipFactory extends ReadFactoryImpl<Resource, String> {
        @Override
        public String perform(ReadGraph graph, Resource monitor) throws DatabaseException {
            List<MonitorSetting> reset = MonitorSetting.resetByResetLocalChanges(graph, monitor);
            // True when the monitor has its own alignment and the reset list does not contain
            // ALIGNMENT, meaning the alignment stays after a reset; it picks the message variant
            // in both branches below.
            boolean keepsAlignment =
                    MonitorSetting.ALIGNMENT.isSetOn(graph, monitor) && !reset.contains(MonitorSetting.ALIGNMENT);
            // With nothing to reset, listOf is never reached, which matters because listOf reads
            // the last element and would fail on an empty list.
            if (reset.isEmpty())
                return keepsAlignment ? Messages.MonitorComposite_ResetNothingKeepsAlignment
                        : Messages.MonitorComposite_ResetNothing;
            return NLS.bind(keepsAlignment ? Messages.MonitorComposite_ResetLocalChangesTooltipKeepsAlignment
                    : Messages.MonitorComposite_ResetLocalChangesTooltip, listOf(reset));
        }

        /**
         * Joins display names as a comma-separated head plus a last item, bound into the ListPair
         * message; settings must be non-empty. Example: for FONT, FORMATTER and COLOR the head is
         * the first two names joined by a comma and the last is COLOR's name; a single setting
         * returns just its name without the pair message.
         */
        private static String listOf(List<MonitorSetting> settings) {
            String last = settings.get(settings.size() - 1).displayName();
            if (settings.size() == 1)
                return last;
            StringBuilder head = new StringBuilder();
            for (int i = 0; i < settings.size() - 1; i++) {
                // The separator goes before every item but the first, so no comma trails the head.
                if (i > 0)
                    head.append(", ");
                head.append(settings.get(i).displayName());
            }
            return NLS.bind(Messages.MonitorComposite_ListPair, head, last);
        }
    }

    /**
     * Produces a 16x16 solid swatch of the monitor's color for the color button and, as a side
     * effect, records that color on the given control.
     */
    static class CurrentColorImageFactory extends ReadFactoryImpl<Resource, ImageDescriptor> {
        Control control;
        String colorKey;

        public CurrentColorImageFactory(Control control, String colorKey) {
            this.control = control;
            this.colorKey = colorKey;
        }

        @Override
        public ImageDescriptor perform(ReadGraph graph, Resource options) throws DatabaseException {

            DiagramResource DIA = DiagramResource.getInstance(graph);
            // Adapts the HasColor object to Color; when the monitor has none, black is shown
            // instead.
            Color color = graph.getPossibleRelatedAdapter(options, DIA.HasColor, Color.class);
            if (color == null)
                color = new org.daldaren.datatypes.literal.RGB.Integer(0, 0, 0);
            // An effectively final copy is needed so the anonymous Runnable can capture it.
            final Color currentColor = color;
            // With a null control nothing is remembered, and StyleEditWidget then opens the dialog
            // without a preset color.
            if (control != null) {
                // Remember the shown color so that the color dialog can start from it
                SWTUtils.asyncExec(control, new Runnable() {
                    @Override
                    public void run() {
                        // The control may be disposed before the posted runnable runs, and SWT
                        // throws when setData is called on a disposed widget.
                        if (!control.isDisposed())
                            control.setData(colorKey, currentColor);
                    }
                });
            }
            // Converts the color to SWT RGB components for the swatch descriptor.
            RGB rgb = Colors.rgb(currentColor);
            return new ColorImageDescriptor(rgb.red, rgb.green, rgb.blue, 16, 16, false);
        }

    }

    /**
     * Writes one fixed horizontal alignment, given by URI, onto the monitor when its toggle button
     * is pressed.
     */
    static class AlignmentSelectionListener extends SelectionListenerImpl<Resource> {

        private String alignmentURI;

        public AlignmentSelectionListener(ISessionContext context, String alignmentURI) {
            super(context);
            this.alignmentURI = alignmentURI;
        }

        @Override
        public void apply(WriteGraph graph, Resource monitor) throws DatabaseException {
            graph.markUndoPoint();
            G2DResource G2D = G2DResource.getInstance(graph);
            Resource alignment = graph.getResource(alignmentURI);
            // Denying first removes any previous alignment, so the monitor keeps exactly one
            // HasHorizontalAlignment value after the claim.
            graph.deny(monitor, G2D.HasHorizontalAlignment);
            graph.claim(monitor, G2D.HasHorizontalAlignment, null, alignment);
        }

    }

    /**
     * Tells whether a toggle should appear pressed: true only when the monitor's current
     * horizontal alignment is the resource at this factory's URI.
     */
    static class AlignmentSelectedFactory extends ReadFactoryImpl<Resource, Boolean> {

        private String alignmentURI;

        public AlignmentSelectedFactory(String alignmentURI) {
            this.alignmentURI = alignmentURI;
        }

        @Override
        public Object getIdentity(Object inputContents) {
            // Identity combines input, URI and class, so the three alignment factories that share
            // one monitor as input are kept apart rather than treated as one request.
            return new Triple<>(inputContents, alignmentURI, getClass());
        }

        @Override
        public Boolean perform(ReadGraph graph, Resource monitor) throws DatabaseException {
            Resource expectedAlignment = graph.getResource(alignmentURI);
            Resource alignment = Monitors.getPossibleHorizontalAlignment(graph, monitor);
            // Null-safe comparison: when the monitor has no alignment, every toggle reads false.
            return ObjectUtils.objectEquals(expectedAlignment, alignment);
        }

    }

    /**
     * Lays the rows out in a five-column grid. The template row fills all five cells with a label,
     * a combo and three buttons, and later rows use a label plus a field spanning four. Widgets
     * built with support get the selected monitor as their input through it.
     */
    @Override
    public void create(Composite body, IWorkbenchSite site, ISessionContext context, WidgetSupport support) {
        final Display display = body.getDisplay();

        body.setBackground(display.getSystemColor(SWT.COLOR_WHITE));

        Composite composite = new Composite(body, SWT.NONE);
        composite.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(composite);

        // Resources obtained through this manager are released when composite is disposed; the
        // manager is also published to other widgets as the resourceManager parameter.
        LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);
        support.setParameter("resourceManager", resourceManager);

        /**
         * Setting decoration
         */
        Image settingSetImage = resourceManager.get(BundleUtils.getImageDescriptorFromPlugin("org.daldaren.modeling.ui",
                "icons/monitor_setting_set.png"));
        /**
         * Compute indent the fields so that they are vertically aligned if
         * settingSetImage is the same size or bigger than the standard spacing.
         */
        Point spacing = LayoutConstants.getSpacing();
        // Width reserved for the setting mark beside a field: the image width plus fixed padding.
        // Example: a 16-pixel image gives markGap 22, and with a horizontal spacing of 5
        // fieldIndent becomes 17. The max with 0 keeps the indent from going negative when the
        // spacing alone is wide enough.
        int markGap = settingSetImage.getBounds().width + 2 + 4;
        int fieldIndent = Math.max(0, markGap - spacing.x);

        // Five columns match the template row's label, combo and three buttons.
        GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(5).extendedMargins(5, 5, 5, 5).applyTo(composite);

        // Template row

        Label stylesLabel = new Label(composite, support, SWT.NONE);
        stylesLabel.setText(Messages.MonitorComposite_Template);
        stylesLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(stylesLabel.getWidget());

        // Items list the available templates, the selection shows the monitor's current one, and
        // TemplateModifier applies a choice.
        Combo stylesCombo = new Combo(composite, support, SWT.READ_ONLY);
        stylesCombo.setItemFactory(new AvailableTemplateFactory());
        stylesCombo.setSelectionFactory(new CurrentTemplateFactory());
        stylesCombo.addModifyListener(new TemplateModifier());
        GridDataFactory.fillDefaults().grab(true, false).indent(fieldIndent, 0).applyTo(stylesCombo.getWidget());

        Button storeStyleButton = new Button(composite, support, SWT.READ_ONLY);
        storeStyleButton.setText(Messages.MonitorComposite_SaveAsTemplate);
        storeStyleButton.setTooltipText(Messages.MonitorComposite_SaveAsTemplateTooltip);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(storeStyleButton.getWidget());
        // SaveTemplateWidget is both the click handler and a registered Widget, and the
        // registration is what supplies the monitor input it reads on click.
        SaveTemplateWidget saveTemplateWidget = new SaveTemplateWidget();
        storeStyleButton.addSelectionListener(saveTemplateWidget);
        support.register(saveTemplateWidget);

        Button setDefaultButton = new Button(composite, support, SWT.READ_ONLY);
        setDefaultButton.setText(Messages.MonitorComposite_SetAsDefault);
        setDefaultButton.setTooltipText(Messages.MonitorComposite_SetAsDefaultForNewlyCreatedMonitors);
        // Makes the monitor's current template the index root's default. Nothing is written if
        // there is no root, the root is immutable or the monitor obtains no template.
        setDefaultButton.addSelectionListener(new SelectionListenerImpl<Resource>(context) {
            @Override
            public void apply(WriteGraph graph, Resource monitor) throws DatabaseException {
                graph.markUndoPoint();
                Layer0X L0X = Layer0X.getInstance(graph);
                DiagramResource DIA = DiagramResource.getInstance(graph);
                Resource root = graph.syncRequest(new PossibleIndexRoot(monitor));
                Resource currentTemplate = graph.getPossibleObject(monitor, L0X.ObtainsProperty);
                if (root != null && !graph.isImmutable(root) && currentTemplate != null) {
                    // Deny before claim keeps a single default template on the root.
                    graph.deny(root, DIA.HasDefaultMonitorTemplate);
                    graph.claim(root, DIA.HasDefaultMonitorTemplate, currentTemplate);
                }
            }
        });
        GridDataFactory.fillDefaults().grab(false, false).applyTo(setDefaultButton.getWidget());

        Button resetAllButton = new Button(composite, support, SWT.READ_ONLY);
        resetAllButton.setText(Messages.MonitorComposite_ResetLocalChanges);
        // The tooltip is computed from the graph by ResetTooltipFactory so that it names what a
        // click would reset.
        resetAllButton.setTooltipFactory(new ResetTooltipFactory());
        resetAllButton.addSelectionListener(new SelectionListenerImpl<Resource>(context) {
            @Override
            public void apply(WriteGraph graph, Resource monitor) throws DatabaseException {
                // The undo point is marked before the reset, so the whole reset undoes as one
                // step.
                graph.markUndoPoint();
                MonitorTemplates.resetLocalChanges(graph, monitor);
            }
        });
        GridDataFactory.fillDefaults().grab(false, false).applyTo(resetAllButton.getWidget());

        // Font family row

        Label fontLabel = new Label(composite, support, SWT.NONE);
        fontLabel.setText(Messages.MonitorComposite_FontFamily);
        fontLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(fontLabel.getWidget());

        Combo fontCombo = new Combo(composite, support, SWT.READ_ONLY);
        fontCombo.setItemFactory2(new AvailableFontFactory());
        fontCombo.setSelectionFactory(new CurrentFontFactory());
        fontCombo.addModifyListener(new FontModifier());
        GridDataFactory.fillDefaults().grab(true, false).span(4, 1).indent(fieldIndent, 0)
                .applyTo(fontCombo.getWidget());
        // Marks this field when the FONT setting is set on the monitor itself.
        support.register(new MonitorSettingDecoration(fontCombo.getWidget(), MonitorSetting.FONT, settingSetImage));

        // Font size row

        Label fontSizeLabel = new Label(composite, support, SWT.NONE);
        fontSizeLabel.setText(Messages.MonitorComposite_FontSize);
        fontSizeLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(fontSizeLabel.getWidget());

        Combo fontSizeCombo = new Combo(composite, support, SWT.READ_ONLY);
        fontSizeCombo.setItemFactory2(new AvailableFontSizeFactory());
        fontSizeCombo.setSelectionFactory(new CurrentFontSizeFactory());
        fontSizeCombo.addModifyListener(new FontSizeModifier());
        // minSize keeps the size combo at least 50 pixels wide, since it does not grab extra
        // space.
        GridDataFactory.fillDefaults().grab(false, false).span(4, 1).minSize(50, 0).indent(fieldIndent, 0)
                .applyTo(fontSizeCombo.getWidget());
        // Also decorated with the FONT setting, so the family and size fields show the same mark.
        support.register(new MonitorSettingDecoration(fontSizeCombo.getWidget(), MonitorSetting.FONT, settingSetImage));

        /*
         * Formatter row
         */
        Label formattingLabel = new Label(composite, support, SWT.NONE);
        formattingLabel.setText(Messages.MonitorComposite_Formatting);
        formattingLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(formattingLabel.getWidget());

        Combo formatCombo = new Combo(composite, support, SWT.READ_ONLY);
        formatCombo.setItemFactory(new AvailableFormatFactory());
        formatCombo.setSelectionFactory(new CurrentFormatFactory());
        formatCombo.addModifyListener(new FormatModifier());
        GridDataFactory.fillDefaults().grab(true, false).span(4, 1).indent(fieldIndent, 0)
                .applyTo(formatCombo.getWidget());
        // Mark for the FORMATTER setting.
        support.register(new MonitorSettingDecoration(formatCombo.getWidget(), MonitorSetting.FORMATTER, settingSetImage));

        /*
         * Row for alignment and color
         */
        Composite firstRow = new Composite(composite, SWT.NONE);
        firstRow.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().span(4, 1).grab(true, false).applyTo(firstRow);
        // Horizontal spacing is at least markGap, so a decoration beside one field has room before
        // the next column. The nested grid holds the alignment label, the toggle group, the color
        // label and the color button.
        GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(4)
                .spacing(Math.max(spacing.x, markGap), spacing.y).extendedMargins(5, 5, 5, 5).applyTo(firstRow);

        /*
         * Alignment row
         */
        Label alignmentLabel = new Label(firstRow, support, SWT.NONE);
        alignmentLabel.setText(Messages.MonitorComposite_Alignment);
        alignmentLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(alignmentLabel.getWidget());
        // Bundle that supplies the alignment icons, looked up by symbolic name.
        Bundle b = Platform.getBundle("com.famfamfam.silk");

        // The toggles sit in their own composite so that one decoration covers all three as a
        // group.
        Composite row = new Composite(firstRow, SWT.NONE);
        row.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().span(1, 1).grab(false, false).applyTo(row);
        GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(4).extendedMargins(5, 5, 5, 5).applyTo(row);

        Button leftAlignmentButton = new Button(row, support, SWT.TOGGLE);
        leftAlignmentButton.setTooltipText(Messages.MonitorComposite_LeftAlignment);
        leftAlignmentButton
                .setImage(resourceManager.get(BundleUtils.getImageDescriptorFromBundle(b, "icons/text_align_left.png")));
        // Each toggle pairs a selected-state factory and a listener built from the same alignment
        // URI, so its pressed state reflects the alignment the button writes.
        leftAlignmentButton
                .setSelectionFactory(new AlignmentSelectedFactory("http://www.daldaren.org/G2D-1.1/Alignment/Leading"));
        leftAlignmentButton
                .addSelectionListener(new AlignmentSelectionListener(context, "http://www.daldaren.org/G2D-1.1/Alignment/Leading"));

        Button centerAlignmentButton = new Button(row, support, SWT.TOGGLE);
        centerAlignmentButton.setTooltipText(Messages.MonitorComposite_CenterAlignment);
        centerAlignmentButton.setImage(
                resourceManager.get(BundleUtils.getImageDescriptorFromBundle(b, "icons/text_align_center.png")));
        centerAlignmentButton
                .setSelectionFactory(new AlignmentSelectedFactory("http://www.daldaren.org/G2D-1.1/Alignment/Center"));
        centerAlignmentButton
                .addSelectionListener(new AlignmentSelectionListener(context, "http://www.daldaren.org/G2D-1.1/Alignment/Center"));

        Button rightAlignmentButton = new Button(row, support, SWT.TOGGLE);
        rightAlignmentButton.setTooltipText(Messages.MonitorComposite_RightAlignment);
        rightAlignmentButton.setImage(
                resourceManager.get(BundleUtils.getImageDescriptorFromBundle(b, "icons/text_align_right.png")));
        rightAlignmentButton
                .setSelectionFactory(new AlignmentSelectedFactory("http://www.daldaren.org/G2D-1.1/Alignment/Trailing"));
        rightAlignmentButton
                .addSelectionListener(new AlignmentSelectionListener(context, "http://www.daldaren.org/G2D-1.1/Alignment/Trailing"));

        // For the ALIGNMENT setting the decoration is attached to the toggle group composite, not
        // to a single button.
        support.register(new MonitorSettingDecoration(row, MonitorSetting.ALIGNMENT, settingSetImage));

        /*
         * Color row
         */
        Label colorLabel = new Label(firstRow, support, SWT.NONE);
        colorLabel.setText(Messages.MonitorComposite_Color);
        colorLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        // The indent separates the color pair from the alignment toggles in the same row.
        GridDataFactory.fillDefaults().indent(20, 0).grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(colorLabel.getWidget());

        Button selectColor = new Button(firstRow, support, SWT.PUSH);
        selectColor.setTooltipText(Messages.MonitorComposite_ColorTooltip);
        // The image factory receives the button widget so it can store the current color on it
        // under DATA_CURRENT_COLOR for the dialog.
        selectColor.setImageFactory(
                new CurrentColorImageFactory(selectColor.getWidget(), MonitorComposite.DATA_CURRENT_COLOR));
        GridDataFactory.fillDefaults().indent(0, 0).grab(false, false).span(1, 1).align(SWT.LEFT, SWT.CENTER)
                .applyTo(selectColor.getWidget());
        // Registered with support to receive the monitor as input; as a listener it opens the
        // color dialog.
        StyleEditWidget styleEdit = new StyleEditWidget(selectColor.getWidget());
        selectColor.addSelectionListener(styleEdit);
        support.register(styleEdit);

        support.register(new MonitorSettingDecoration(selectColor.getWidget(), MonitorSetting.COLOR, settingSetImage));
    }

    /**
     * Opens a color dialog for the selected resources and writes the chosen color to all of them.
     */
    static class StyleEditWidget implements Widget, SelectionListener {

        Control control;
        Object data;

        public StyleEditWidget(Control control) {
            this.control = control;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // The input may hold several resources; when it holds none, the click is ignored.
            Resource[] data = ResourceAdaptionUtils.toResources(this.data);
            if (data.length == 0)
                return;
            ColorDialog dlg = new ColorDialog(WorkbenchUtils.getActiveWorkbenchWindowShell(), SWT.NONE);
            dlg.setText(Messages.MonitorComposite_SetMonitorColor);
            // This is the color stored by CurrentColorImageFactory. It is absent until that
            // factory's posted runnable has run, and in that case the dialog keeps its own initial
            // color.
            Color oldColor = (Color) control.getData(MonitorComposite.DATA_CURRENT_COLOR);
            if (oldColor != null) {
                RGB oldRGB = Colors.rgb(oldColor);
                dlg.setRGB(oldRGB);
            }
            // open returns null when the dialog is cancelled, and then nothing is written.
            RGB selectedRGB = dlg.open();
            if (selectedRGB != null) {
                setColor(data, selectedRGB);
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // A default selection behaves like a normal click.
            widgetSelected(e);
        }

        @Override
        public void setInput(ISessionContext context, Object data) {
            // Stores the latest input; widgetSelected reads it on the next click.
            this.data = data;
        }

    }

    /**
     * Everything needed to save the current monitor as a new template.
     */
    static class TemplateData {
        /**
         * Index root that owns the template library where a new template is created.
         */
        final Resource root;
        /**
         * The monitor's effective style, captured in the read phase and written in the write
         * phase.
         */
        final MonitorTemplates.Style style;
        /**
         * Mutable existing templates by label; choosing one of these names asks whether to
         * overwrite it.
         */
        final Map<String, Resource> overwritable;
        /**
         * Labels of immutable templates, which the name dialog rejects.
         */
        final Set<String> reserved;
        /**
         * Default name proposed in the dialog, made distinct from every known label.
         */
        final String suggestedLabel;

        TemplateData(Resource root, MonitorTemplates.Style style, Map<String, Resource> overwritable,
                Set<String> reserved, String suggestedLabel) {
            this.root = root;
            this.style = style;
            this.overwritable = overwritable;
            this.reserved = reserved;
            this.suggestedLabel = suggestedLabel;
        }
    }

    /**
     * Saves the monitor's effective style as a monitor template, either as a new
     * template or by overwriting an existing modifiable one, and makes the
     * monitor obtain its properties from that template.
     */
    static class SaveTemplateWidget implements Widget, SelectionListener {

        /**
         * Selection from the last setInput; it is turned into a monitor on click.
         */
        Object data;

        @Override
        public void setInput(ISessionContext context, Object data) {
            this.data = data;
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Only a single monitor is handled; any other input is ignored.
            Resource monitor = ResourceAdaptionUtils.toSingleResource(data);
            if (monitor == null)
                return;
            try {
                // Read phase: collects everything the dialogs and the write need in one request,
                // and returns null when the monitor has no mutable index root. The local named
                // data shadows the field from here on; the field has already been read above.
                TemplateData data = Daldaren.getSession().syncRequest((Read<TemplateData>) graph -> {
                    Layer0 L0 = Layer0.getInstance(graph);
                    Layer0X L0X = Layer0X.getInstance(graph);
                    Resource root = graph.syncRequest(new PossibleIndexRoot(monitor));
                    if (root == null || graph.isImmutable(root))
                        return null;
                    Map<String, Resource> overwritable = new HashMap<>();
                    Set<String> reserved = new HashSet<>();
                    // Splits the existing templates by mutability: immutable labels become
                    // reserved and the others overwritable.
                    for (Entry<String, Resource> entry : MonitorTemplates.templatesByLabel(graph, monitor).entrySet()) {
                        if (graph.isImmutable(entry.getValue()))
                            reserved.add(entry.getKey());
                        else
                            overwritable.put(entry.getKey(), entry.getValue());
                    }
                    // The union of both label sets, so the suggested label clashes with neither.
                    Set<String> allLabels = new HashSet<>(reserved);
                    allLabels.addAll(overwritable.keySet());
                    Resource currentTemplate = graph.getPossibleObject(monitor, L0X.ObtainsProperty);
                    // The suggestion starts from the current template's label, or from the generic
                    // new-template name when there is no template or its label is empty, and
                    // freshLabel then makes it unique within allLabels.
                    String base = currentTemplate != null
                            ? graph.getPossibleRelatedAdapter(currentTemplate, L0.HasLabel, String.class)
                            : null;
                    if (base == null || base.isEmpty())
                        base = Messages.MonitorComposite_NewTemplateName;
                    return new TemplateData(root, MonitorTemplates.getEffectiveStyle(graph, monitor),
                            overwritable, reserved, MonitorTemplates.freshLabel(base, allLabels));
                });
                // A null result from the read means templates cannot be stored for this monitor,
                // so an error is shown and nothing is written.
                if (data == null) {
                    MessageDialog.openError(WorkbenchUtils.getActiveWorkbenchWindowShell(),
                            Messages.MonitorComposite_TemplateNotSavedTitle,
                            Messages.MonitorComposite_TemplateNotSavedMessage);
                    return;
                }
                String label = data.suggestedLabel;
                Resource overwritten = null;
                boolean stay = true;
                // Dialog loop: it repeats only when the user declines to overwrite, reopening with
                // the typed name so it can be edited.
                while (stay) {
                    stay = false;
                    InputDialog dlg = new InputDialog(WorkbenchUtils.getActiveWorkbenchWindowShell(),
                            Messages.MonitorComposite_SaveTemplateTitle,
                            Messages.MonitorComposite_SaveTemplateMessage, label, newText -> {
                        String trimmed = newText.trim();
                        if (trimmed.isEmpty())
                            return Messages.MonitorComposite_TemplateNameEmpty;
                        if (data.reserved.contains(trimmed))
                            return Messages.MonitorComposite_TemplateNameBuiltIn;
                        return null;
                    });
                    // Cancel ends the action without writing.
                    if (dlg.open() != Window.OK)
                        return;
                    String name = dlg.getValue().trim();
                    // A trimmed name equal to a mutable template's label selects overwrite; any
                    // other name creates a new template.
                    Resource existing = data.overwritable.get(name);
                    if (existing != null && !MessageDialog.openQuestion(
                            WorkbenchUtils.getActiveWorkbenchWindowShell(),
                            Messages.MonitorComposite_OverwriteTemplateTitle,
                            Messages.MonitorComposite_OverwriteTemplateMessage)) {
                        stay = true;
                        label = name;
                        continue;
                    }
                    // Accepted: for a new name existing is null, so overwritten stays null and the
                    // write creates a template.
                    label = name;
                    overwritten = existing;
                }
                final String finalLabel = label;
                final Resource existing = overwritten;
                // Write phase as one undo step: update or create the template, then point the
                // monitor at it.
                Daldaren.sync(new WriteRequest() {
                    @Override
                    public void perform(WriteGraph graph) throws DatabaseException {
                        graph.markUndoPoint();
                        Layer0X L0X = Layer0X.getInstance(graph);
                        Resource template;
                        // Overwriting reuses the template resource and replaces its style.
                        if (existing != null) {
                            MonitorTemplates.applyStyle(graph, existing, data.style);
                            template = existing;
                            Layer0Utils.addCommentMetadata(graph, "Overwrote monitor template " + finalLabel);
                        } else {
                            // New templates go into the root's template library, which is created
                            // on first use.
                            Resource library = MonitorTemplates.getOrCreateTemplateLibrary(graph, data.root);
                            template = MonitorTemplates.createTemplate(graph, library, finalLabel, data.style);
                            Layer0Utils.addCommentMetadata(graph, "Created monitor template " + finalLabel);
                        }
                        // Removes the monitor's previous template link before linking the saved
                        // template.
                        graph.deny(monitor, L0X.ObtainsProperty);
                        graph.claim(monitor, L0X.ObtainsProperty1, null, template);
                        // Local settings are cleared so the monitor shows the values just stored
                        // in the template.
                        MonitorTemplates.resetLocalChanges(graph, monitor);
                    }
                });
            } catch (DatabaseException ex) {
                // Read or write failures are logged, and no dialog is shown.
                ErrorLogger.defaultLogError(ex);
            }
        }
    }

    /**
     * Writes one RGB to the HasColor of every given resource, inside a single write request and
     * undo point.
     */
    private static void setColor(final Resource[] resources, final RGB value) {
        final Color c = Colors.irgb(value);
        // Stored as a three-element double array of the Color's components.
        final double[] color = new double[] { c.getR(), c.getG(), c.getB() };
        try {
            Daldaren.sync(new WriteRequest() {
                @Override
                public void perform(WriteGraph graph) throws DatabaseException {
                    graph.markUndoPoint();
                    Layer0 L0 = Layer0.getInstance(graph);
                    DiagramResource DIA = DiagramResource.getInstance(graph);
                    for (Resource r : resources) {
                        // Reuses a RealizedColor already attached by HasColor, or else creates one
                        // and attaches it, so repeated edits update the same object.
                        Resource realizedColor = graph
                                .syncRequest(new PossibleObjectWithType(r, DIA.HasColor, DIA.RealizedColor));
                        if (realizedColor == null) {
                            realizedColor = graph.newResource();
                            graph.claim(realizedColor, L0.InstanceOf, null, DIA.RealizedColor);
                            graph.claim(r, DIA.HasColor, realizedColor);
                        }
                        // claimLiteral replaces the RGB value on the color object.
                        graph.claimLiteral(realizedColor, DIA.RealizedColor_HasRGB, L0.DoubleArray, color,
                                Bindings.DOUBLE_ARRAY);
                    }
                    // Adds a comment describing the change to the write's metadata.
                    CommentMetadata cm = graph.getMetadata(CommentMetadata.class);
                    graph.addMetadata(
                            cm.add("Set color to " + value + " for resources " + Arrays.toString(resources)));
                }
            });
        } catch (DatabaseException e) {
            // Failures are logged without telling the user.
            ErrorLogger.defaultLogError(e);
        }
    }
}
