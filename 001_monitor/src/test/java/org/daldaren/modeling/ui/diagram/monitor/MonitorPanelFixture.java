/*
 * Builds the shared test scene and drives the monitor panel as a user would. The constructor
 * writes the whole model in one transaction. open builds a shell with the composite and feeds it
 * an input. state renders the visible controls into one comparable line, and await and waitUntil
 * pump the SWT event loop until a condition holds or ten seconds pass. Dialogs are answered by a
 * timer that polls the open shells and hands the next queued handler its dialog once the title
 * matches, strictly in queue order.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.daldaren.Daldaren;
import org.daldaren.browsing.ui.swt.widgets.impl.Widget;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;
import org.daldaren.common.color.Color;
import org.daldaren.databoard.Bindings;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.PossibleIndexRoot;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.request.Read;
import org.daldaren.db.request.Write;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.diagram.stubs.G2DResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.operation.Layer0X;
import org.daldaren.ui.fonts.FontDescriptor;

/**
 * A model linked to the built-in ontology, with a "Monitor Templates" library holding "Big" (font,
 * colour, formatter, centre alignment) and "Plain" (font, formatter), the formatters "Integer" and
 * "Two decimals", and a monitor obtaining "Plain" with its own left alignment and red colour; the
 * panel opened on an input, and ways to drive it.
 */
class MonitorPanelFixture {
    final Display display = Display.getDefault();
    Resource model, library, big, plain, integer, twoDecimals, diagram, monitor;
    Shell shell;
    /**
     * Filled as the composite registers its widgets in open, so state can read each decoration's
     * visibility.
     */
    final List<MonitorSettingDecoration> decorations = new ArrayList<>();
    /**
     * Pairs of dialog title and handler. Only the head is ever matched, so the dialogs must appear
     * in the queued order.
     */
    private final Deque<Object[]> answers = new ArrayDeque<>();
    /**
     * A handler's failure inside the timer callback, kept here and rethrown by assertAnswered so
     * it is not lost.
     */
    private RuntimeException error;

    MonitorPanelFixture() throws DatabaseException {
        write(g -> {
            Layer0 L0 = Layer0.getInstance(g);
            DiagramResource DIA = DiagramResource.getInstance(g);
            G2DResource G2D = G2DResource.getInstance(g);
            model = named(g, L0.IndexRoot, "Model", null);
            // Linking to the built-in root is what brings the Default template into the choices.
            g.claim(model, L0.IsLinkedTo, g.syncRequest(new PossibleIndexRoot(DIA.DefaultMonitorTemplate)));
            integer = named(g, DIA.RealizedFormatter, "Integer", model);
            twoDecimals = named(g, DIA.RealizedFormatter, "Two decimals", model);
            // The model's template library, where both fixture templates and later saved ones are
            // placed.
            library = MonitorTemplates.getOrCreateTemplateLibrary(g, model);
            // Big gives a font, colour, formatter and centre alignment.
            big = MonitorTemplates.createTemplate(g, library, "Big", new MonitorTemplates.Style(
                    new FontDescriptor("Serif", 1, 20), new Color(0, 0, 1), twoDecimals, null, G2D.Alignment_Center));
            // Plain gives only font and formatter, so a monitor obtaining it shows no template
            // alignment.
            plain = MonitorTemplates.createTemplate(g, library, "Plain", new MonitorTemplates.Style(
                    new FontDescriptor("SansSerif", 0, 10), null, integer, null, null));
            // An untyped container, used only as the monitors' parent inside the model.
            diagram = named(g, null, "Diagram", model);
            monitor = newMonitor(g, diagram);
            // The monitor's own left alignment; Plain gives none, so a reset keeps it.
            g.claim(monitor, G2D.HasHorizontalAlignment, null, G2D.Alignment_Leading);
            // The monitor's own red colour, which a reset clears.
            MonitorTemplates.applyStyle(g, monitor, new MonitorTemplates.Style(null, new Color(1, 0, 0), null, null, null));
        });
    }

    Resource newMonitor(WriteGraph g, Resource parent) throws DatabaseException {
        Resource m = named(g, DiagramResource.getInstance(g).Monitor, "Monitor", parent);
        // Every new monitor obtains Plain, as the first one does.
        g.claim(m, Layer0X.getInstance(g).ObtainsProperty1, null, plain);
        return m;
    }

    /**
     * Creates a resource with a name literal and an equal label, typed and placed under the parent
     * when those are given; a null type or parent skips that step.
     */
    static Resource named(WriteGraph g, Resource type, String name, Resource parent) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(g);
        Resource r = g.newResource();
        if (type != null)
            g.claim(r, L0.InstanceOf, null, type);
        g.addLiteral(r, L0.HasName, L0.NameOf, L0.String, name, Bindings.STRING);
        g.claimLiteral(r, L0.HasLabel, name, Bindings.STRING);
        if (parent != null)
            g.claim(parent, L0.ConsistsOf, r);
        return r;
    }

    void write(Write w) throws DatabaseException {
        Daldaren.sync(w);
    }

    <T> T read(Read<T> r) throws DatabaseException {
        return Daldaren.sync(r);
    }

    /** Opens the panel as the selection view would and hands it the input. */
    void open(Object input) {
        // Cleared so a reopened panel's decorations replace the previous panel's.
        decorations.clear();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        Composite body = new Composite(shell, SWT.NONE);
        body.setLayout(new GridLayout(2, false));
        // Records each decoration as the composite registers its widgets, while keeping the usual
        // registration.
        WidgetSupport support = new WidgetSupport() {
            @Override
            public void register(Widget widget) {
                super.register(widget);
                if (widget instanceof MonitorSettingDecoration)
                    decorations.add((MonitorSettingDecoration) widget);
            }
        };
        new MonitorComposite().create(body, null, Daldaren.getSessionContext(), support);
        shell.setSize(800, 300);
        shell.open();
        // The input is fired after the shell is open, as a selection change on a visible view
        // would be.
        support.fireInput(Daldaren.getSessionContext(), input);
    }

    void close() {
        if (shell != null)
            shell.dispose();
    }

    /** Template, family, size, formatting, the selected alignment and the marked settings. */
    String state() {
        // Combo texts in creation order: template, family, size and formatting, each followed by "
        // | ".
        StringBuilder s = new StringBuilder();
        for (Combo c : controls(shell, Combo.class))
            s.append(c.getText()).append(" | ");
        for (String a : new String[] { "left", "center", "right" })
            if (toggle(a).getSelection())
                s.append(a);
        s.append(" |");
        // Settings in enum order, so the marks always read in the order FONT FORMATTER ALIGNMENT
        // COLOR.
        for (MonitorSetting setting : MonitorSetting.values())
            if (decorations.stream().anyMatch(d -> d.setting == setting && d.decoration.isVisible()))
                s.append(' ').append(setting);
        return s.toString();
    }

    /** Pumps the display until the panel shows the expected state. */
    void await(String expected) {
        waitUntil(() -> expected.equals(state()), () -> expected + " but was " + state());
    }

    void waitUntil(BooleanSupplier condition, Supplier<String> message) {
        // A ten-second deadline in wall-clock milliseconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail(message.get());
            // readAndDispatch returns false when no event is pending; a short sleep then avoids
            // spinning.
            if (!display.readAndDispatch())
                sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Wraps the interruption so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth first, each child before its own children, so indexes follow the order in which
     * controls were created.
     */
    static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c))
                result.add(type.cast(c));
            if (c instanceof Composite)
                result.addAll(controls((Composite) c, type));
        }
        return result;
    }

    Combo combo(int index) {
        return controls(shell, Combo.class).get(index);
    }

    /** The button of the given text or tooltip. */
    static Button button(Shell shell, String text) {
        for (Button b : controls(shell, Button.class))
            if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
                return b;
        // Null when no button has that text or tooltip.
        return null;
    }

    Button button(String text) {
        return button(shell, text);
    }

    Button toggle(String alignment) {
        // The alignment toggles are found by their text or tooltip, which are the alignment
        // messages.
        return button(alignment.equals("left") ? Messages.MonitorComposite_LeftAlignment
                : alignment.equals("center") ? Messages.MonitorComposite_CenterAlignment
                        : Messages.MonitorComposite_RightAlignment);
    }

    void choose(int comboIndex, String item) {
        Combo c = combo(comboIndex);
        // Fails early when the item is not offered, listing the items that are.
        assertTrue(c.indexOf(item) >= 0, item + " not in " + List.of(c.getItems()));
        // select alone sends no event, so the Selection listeners are notified by hand afterwards.
        c.select(c.indexOf(item));
        c.notifyListeners(SWT.Selection, new Event());
    }

    static void press(Button b) {
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** Queues what to do with the next dialog of the given title; the dialogs are answered in order. */
    void answer(String title, Consumer<Shell> action) {
        // The timer starts only when the queue was empty; a running poll reschedules itself while
        // answers remain.
        answers.add(new Object[] { title, action });
        if (answers.size() == 1)
            display.timerExec(20, this::poll);
    }

    @SuppressWarnings("unchecked")
    private void poll() {
        for (Shell s : display.getShells()) {
            // Skips the panel shell and hidden shells. A shell is handled only when its title
            // matches the head of the queue; others wait.
            if (s != shell && s.isVisible() && s.getText().equals(answers.peek()[0])) {
                try {
                    ((Consumer<Shell>) answers.poll()[1]).accept(s);
                } catch (RuntimeException e) {
                    error = e;
                    // On failure the dialog is disposed so it does not stay open, and the error
                    // waits for assertAnswered.
                    s.dispose();
                }
                // At most one dialog per tick; the next is matched on a later poll.
                break;
            }
        }
        if (!answers.isEmpty())
            display.timerExec(20, this::poll);
    }

    void assertAnswered() {
        if (error != null)
            throw error;
        // An answer still queued means its dialog never appeared.
        assertEquals(0, answers.size(), "dialogs not shown");
    }

    static Text inputText(Shell dialog) {
        // The first Text without the READ_ONLY style, taken as the dialog's input field.
        return controls(dialog, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get();
    }
}
