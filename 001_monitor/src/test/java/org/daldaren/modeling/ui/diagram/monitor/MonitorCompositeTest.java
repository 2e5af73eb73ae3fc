/*
 * Drives the monitor panel end to end through MonitorPanelFixture. Each test opens the panel on a
 * monitor and waits until the controls show an expected state string. It then works combos,
 * buttons or queued dialog answers, and checks both the panel and the database. Tests depend on
 * the fixture's scene: template Plain obtained, the formatters Integer and Two decimals, and the
 * monitor's own left alignment and red colour.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import static org.daldaren.modeling.ui.diagram.monitor.MonitorPanelFixture.button;
import static org.daldaren.modeling.ui.diagram.monitor.MonitorPanelFixture.inputText;
import static org.daldaren.modeling.ui.diagram.monitor.MonitorPanelFixture.press;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.daldaren.Daldaren;
import org.daldaren.common.color.Color;
import org.daldaren.db.Resource;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.modeling.utils.Monitors;
import org.daldaren.ui.colors.Colors;
import org.daldaren.ui.fonts.FontDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the monitor panel, done through its controls as a user would. */
class MonitorCompositeTest {
    /**
     * The fixture monitor's starting state: Plain's SansSerif 10 font and Integer formatter, the
     * monitor's left alignment, and marks for the alignment and colour it sets itself.
     */
    private static final String SHOWN = "Plain | SansSerif | 10 | Integer | left | ALIGNMENT COLOR";
    /**
     * Rebuilt for every test, so each test starts on newly written resources and a new panel.
     */
    private MonitorPanelFixture f;
    private DiagramResource DIA;

    @BeforeEach
    void setUp() throws DatabaseException {
        f = new MonitorPanelFixture();
        // Resolved once per test through a read, for use in the assertions.
        DIA = f.read(DiagramResource::getInstance);
    }

    @AfterEach
    void tearDown() {
        // Disposes the panel shell, which also ends the decorations' subscriptions through their
        // isDisposed checks.
        f.close();
    }

    /**
     * The reset button's tooltip is set asynchronously, so the test waits for the expected text
     * instead of reading it once.
     */
    private void awaitResetTooltip(String expected) {
        Button reset = f.button(Messages.MonitorComposite_ResetLocalChanges);
        // The tooltip supplier provides the failure message, showing the text seen when the wait
        // times out.
        f.waitUntil(() -> expected.equals(reset.getToolTipText()), reset::getToolTipText);
    }

    /**
     * The first object the graph gives for subject s and predicate p, or null when there is none.
     */
    private Object own(Resource s, Resource p) throws DatabaseException {
        return f.read(g -> g.getObjects(s, p).stream().findFirst().orElse(null));
    }

    @Test
    void m1ShowsEffectiveValuesMarksAndWhatResetClears() {
        f.open(f.monitor);
        f.await(SHOWN);
        // The template choices are sorted by label: Big and Plain from the fixture library, and
        // Default from the built-in root the model is linked to.
        assertEquals(List.of("Big", "Default", "Plain"), List.of(f.combo(0).getItems()));
        // Only the model's two formatters are offered; nothing from the linked built-in root
        // appears.
        assertEquals(List.of("Integer", "Two decimals"), List.of(f.combo(3).getItems()));
        // Colour is listed as cleared while the alignment is kept. Plain gives no alignment, so
        // resetByResetLocalChanges leaves it out.
        awaitResetTooltip(NLS.bind(Messages.MonitorComposite_ResetLocalChangesTooltipKeepsAlignment, Messages.MonitorSetting_Color));
    }

    @Test
    void m2ChoosingATemplateTakesItsLook() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        f.choose(0, "Big");
        // Big's font, size and formatter now show. Its centre alignment does not, because the
        // monitor's own left alignment still applies, and the ALIGNMENT and COLOR marks remain.
        f.await("Big | Serif | 20 | Two decimals | left | ALIGNMENT COLOR");
        // The monitor obtains only Big; Plain was replaced, not kept alongside it.
        assertEquals(List.of(f.big), f.read(g -> Monitors.getObtainedTemplates(g, f.monitor)));
    }

    @Test
    void m3FontFamilyAndSizeKeepTheOtherFontFields() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        f.choose(1, "Serif");
        // Changing the family writes a font on the monitor itself, so the FONT mark appears.
        f.await("Plain | Serif | 10 | Integer | left | FONT ALIGNMENT COLOR");
        f.choose(2, "14");
        // The size change keeps Serif from the previous step, because setFont starts from the
        // effective font.
        f.await("Plain | Serif | 14 | Integer | left | FONT ALIGNMENT COLOR");
        assertEquals(new FontDescriptor("Serif", 0, 14), f.read(g -> g.getPossibleRelatedAdapter(f.monitor, DIA.HasFont, FontDescriptor.class)));
        // Plain still has SansSerif 10, so both font writes went to the monitor only.
        assertEquals(new FontDescriptor("SansSerif", 0, 10), f.read(g -> g.getPossibleRelatedAdapter(f.plain, DIA.HasFont, FontDescriptor.class)));
    }

    @Test
    void m4FormattingIsSetOnTheMonitorWithAnUndoPoint() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        f.choose(3, "Two decimals");
        f.await("Plain | SansSerif | 10 | Two decimals | left | FORMATTER ALIGNMENT COLOR");
        // The formatter was written on the monitor, not into Plain.
        assertEquals(f.twoDecimals, own(f.monitor, DIA.HasFormatter));
        List<org.daldaren.db.Session.WriteRecord> log = Daldaren.getSession().getWriteLog();
        // The session's newest write record is this change, and it carries the undo point set by
        // FormatModifier.
        assertEquals(true, log.get(log.size() - 1).undoPoint);
    }

    @Test
    void m5AlignmentToggle() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        press(f.toggle("right"));
        f.await("Plain | SansSerif | 10 | Integer | right | ALIGNMENT COLOR");
        // The right toggle writes the trailing alignment value as the monitor's own alignment.
        assertEquals(f.read(G2DResource::getInstance).Alignment_Trailing, own(f.monitor, f.read(G2DResource::getInstance).HasHorizontalAlignment));
    }

    /** The native colour dialog is left out: the write that follows it, for two selected monitors. */
    @Test
    void m6ColorIsWrittenForEverySelectedMonitor() throws Exception {
        // An array so the write lambda can hand the second monitor back.
        Resource[] second = new Resource[1];
        f.write(g -> second[0] = f.newMonitor(g, f.diagram));
        f.open(f.monitor);
        f.await(SHOWN);
        Object realizedColor = own(f.monitor, DIA.HasColor);
        // The colour write is reached by reflection, bypassing the native colour dialog, and given
        // both monitors and green (0, 128, 0).
        Method setColor = MonitorComposite.class.getDeclaredMethod("setColor", Resource[].class, RGB.class);
        setColor.setAccessible(true);
        setColor.invoke(null, new Resource[] { f.monitor, second[0] }, new RGB(0, 128, 0));
        Button colorButton = f.button(Messages.MonitorComposite_ColorTooltip);
        // Samples the swatch image's centre pixel through its palette until it shows the new
        // green.
        f.waitUntil(() -> {
            ImageData d = colorButton.getImage().getImageData();
            return new RGB(0, 128, 0).equals(d.palette.getRGB(d.getPixel(8, 8)));
        }, () -> "colour swatch not updated");
        // The first monitor's colour object is the same before and after, so the write changed the
        // existing colour value instead of relating a new one.
        assertEquals(realizedColor, own(f.monitor, DIA.HasColor));
        for (Resource m : new Resource[] { f.monitor, second[0] })
            assertEquals(Colors.irgb(new RGB(0, 128, 0)), f.read(g -> g.getPossibleRelatedAdapter(m, DIA.HasColor, Color.class)));
    }

    @Test
    void m7SaveAsTemplateRefusesEmptyAndBuiltInNamesThenCreatesItAndClearsLocalChanges() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        List<Object> seen = new ArrayList<>();
        // The handler records the proposed name and whether OK is enabled for a blank name, a
        // built-in template's name and a new name, then saves as Mine.
        f.answer(Messages.MonitorComposite_SaveTemplateTitle, d -> {
            Text text = inputText(d);
            Button ok = button(d, IDialogConstants.OK_LABEL);
            seen.add(text.getText());
            for (String name : new String[] { " ", "Default", "Mine" }) {
                text.setText(name);
                seen.add(ok.isEnabled());
            }
            press(ok);
        });
        press(f.button(Messages.MonitorComposite_SaveAsTemplate));
        f.assertAnswered();
        // The proposal is Plain (2). OK is disabled for blank and Default and enabled for Mine.
        assertEquals(List.of("Plain (2)", false, false, true), seen);
        // The monitor now obtains Mine and shows no marks: its local settings went into the
        // template and were cleared.
        f.await("Mine | SansSerif | 10 | Integer | left |");
        Resource mine = f.read(g -> MonitorTemplates.templatesByLabel(g, f.monitor).get("Mine"));
        // The new template is part of the model's template library.
        assertEquals(f.library, own(mine, f.read(org.daldaren.layer0.Layer0::getInstance).PartOf));
        MonitorTemplates.Style style = f.read(g -> MonitorTemplates.getEffectiveStyle(g, mine));
        assertEquals(new FontDescriptor("SansSerif", 0, 10), style.font);
        // Mine holds the monitor's full effective look: Plain's font and formatter plus the
        // monitor's own red and left alignment.
        assertEquals(new Color(1, 0, 0), style.color);
        assertEquals(f.integer, style.formatter);
        assertEquals(f.read(G2DResource::getInstance).Alignment_Leading, style.horizontalAlignment);
    }

    @Test
    void m7SaveAsTemplateAsksBeforeOverwritingAndKeepsTheTemplate() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        List<String> seen = new ArrayList<>();
        // Queued sequence: name Big, decline the overwrite, get the name dialog again, accept it,
        // then confirm the overwrite.
        f.answer(Messages.MonitorComposite_SaveTemplateTitle, d -> {
            inputText(d).setText("Big");
            press(button(d, IDialogConstants.OK_LABEL));
        });
        f.answer(Messages.MonitorComposite_OverwriteTemplateTitle, d -> press(button(d, IDialogConstants.NO_LABEL)));
        f.answer(Messages.MonitorComposite_SaveTemplateTitle, d -> {
            seen.add(inputText(d).getText());
            press(button(d, IDialogConstants.OK_LABEL));
        });
        f.answer(Messages.MonitorComposite_OverwriteTemplateTitle, d -> press(button(d, IDialogConstants.YES_LABEL)));
        press(f.button(Messages.MonitorComposite_SaveAsTemplate));
        f.assertAnswered();
        // After the refusal, the name dialog came back still holding Big.
        assertEquals(List.of("Big"), seen);
        // Big now has the monitor's look, replacing its Serif 20 and Two decimals, and the monitor
        // shows no local marks.
        f.await("Big | SansSerif | 10 | Integer | left |");
        assertEquals(List.of(f.big), f.read(g -> Monitors.getObtainedTemplates(g, f.monitor)));
        // Overwriting reused Big, so the labels are still Big, Default and Plain.
        assertEquals(3, f.read(g -> MonitorTemplates.templatesByLabel(g, f.monitor)).size());
    }

    /** A monitor outside any model, and one in a built-in (immutable) root. */
    @Test
    void m7SaveAsTemplateShowsAnErrorWithoutAModifiableRoot() throws DatabaseException {
        Resource[] monitors = new Resource[2];
        f.write(g -> {
            monitors[0] = MonitorPanelFixture.named(g, DIA.Monitor, "Loose", null);
            // The second monitor is created inside the built-in root, where a template cannot be
            // saved.
            monitors[1] = MonitorPanelFixture.named(g, DIA.Monitor, "Built-in", g.syncRequest(new PossibleIndexRoot(DIA.DefaultMonitorTemplate)));
        });
        for (Resource monitor : monitors) {
            f.open(monitor);
            // Each monitor must raise the not-saved error dialog, which is answered with OK.
            f.answer(Messages.MonitorComposite_TemplateNotSavedTitle, d -> press(button(d, IDialogConstants.OK_LABEL)));
            press(f.button(Messages.MonitorComposite_SaveAsTemplate));
            f.assertAnswered();
            // Closed for each monitor, because open creates a new shell every time.
            f.close();
        }
    }

    @Test
    void m8SetAsDefaultKeepsOneDefaultPerRoot() throws DatabaseException {
        f.open(f.monitor);
        f.await(SHOWN);
        press(f.button(Messages.MonitorComposite_SetAsDefault));
        // Exactly one default template on the model after each press; the second press replaced
        // Plain rather than adding Big.
        assertEquals(List.of(f.plain), f.read(g -> new ArrayList<>(g.getObjects(f.model, DIA.HasDefaultMonitorTemplate))));
        f.choose(0, "Big");
        press(f.button(Messages.MonitorComposite_SetAsDefault));
        assertEquals(List.of(f.big), f.read(g -> new ArrayList<>(g.getObjects(f.model, DIA.HasDefaultMonitorTemplate))));
    }

    @Test
    void m9ResetClearsFontAndColorButKeepsAnAlignmentTheTemplateDoesNotGive() throws DatabaseException {
        // Gives the monitor its own Serif 12 font before the panel opens, so FONT is marked from
        // the start.
        f.write(g -> MonitorTemplates.applyStyle(g, f.monitor,
                new MonitorTemplates.Style(new FontDescriptor("Serif", 0, 12), null, null, null, null)));
        f.open(f.monitor);
        f.await("Plain | Serif | 12 | Integer | left | FONT ALIGNMENT COLOR");
        // Font and colour are joined by the ListPair pattern; the alignment is reported as kept.
        awaitResetTooltip(NLS.bind(Messages.MonitorComposite_ResetLocalChangesTooltipKeepsAlignment,
                NLS.bind(Messages.MonitorComposite_ListPair, Messages.MonitorSetting_Font, Messages.MonitorSetting_Color)));
        press(f.button(Messages.MonitorComposite_ResetLocalChanges));
        // Font and colour are gone, so Plain's SansSerif 10 shows again; the left alignment and
        // its mark stay.
        f.await("Plain | SansSerif | 10 | Integer | left | ALIGNMENT");
        // Only the kept alignment remains, so the tooltip says nothing would be reset.
        awaitResetTooltip(Messages.MonitorComposite_ResetNothingKeepsAlignment);
    }
}
