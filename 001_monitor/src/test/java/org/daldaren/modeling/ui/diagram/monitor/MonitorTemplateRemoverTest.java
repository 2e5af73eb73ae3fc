/*
 * Builds small models in write transactions and checks, through separate read transactions, what
 * MonitorTemplateRemover leaves in the graph. The helper part creates one named instance, and
 * model builds a model with a template library, a template and a monitor that obtains the
 * template. Each test first builds its graph, then calls canRemove or remove in a transaction of
 * its own, and then inspects the monitors' ObtainsProperty targets, which resources still resolve,
 * and the last write log entry. MonitorWriterTest imports read, part and model statically, so
 * changing their signatures affects both test classes.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.daldaren.Daldaren;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.layer0.exception.CannotRemoveException;
import org.daldaren.db.request.Read;
import org.daldaren.db.request.Write;
import org.daldaren.db.service.SerialisationSupport;
import org.daldaren.diagram.stubs.DiagramResource;
import org.daldaren.layer0.Layer0;
import org.daldaren.operation.Layer0X;
import org.junit.jupiter.api.Test;

/** Removing monitor templates through the remover, as the host's delete action does. */
class MonitorTemplateRemoverTest {

    /**
     * Runs the read request synchronously and hands back its result, so assertions can run on
     * values taken out of a finished transaction.
     */
    static <T> T read(Read<T> r) throws DatabaseException {
        return Daldaren.sync(r);
    }

    /**
     * Creates a resource typed by type and named name; a null parent leaves it unattached, which
     * is how model creates the index root itself.
     */
    static Resource part(WriteGraph g, Resource parent, Resource type, String name) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(g);
        Resource r = g.newResource();
        g.claim(r, L0.InstanceOf, null, type);
        g.claimLiteral(r, L0.HasName, name);
        if (parent != null)
            g.claim(parent, L0.ConsistsOf, r);
        return r;
    }

    /** [model, library, template, monitor]; the monitor obtains the template. */
    static Resource[] model(WriteGraph g, String name) throws DatabaseException {
        Layer0 L0 = Layer0.getInstance(g);
        DiagramResource DIA = DiagramResource.getInstance(g);
        Resource model = part(g, null, L0.IndexRoot, name);
        Resource library = part(g, model, DIA.MonitorTemplateLibrary, "Monitor Templates");
        Resource template = part(g, library, DIA.MonitorTemplate, "T");
        g.claimLiteral(template, L0.HasLabel, "T");
        // The expression literal becomes its own resource; the first test records it before
        // removal and expects it to be gone afterwards.
        g.claimLiteral(template, Layer0X.getInstance(g).HasExpression, "value");
        Resource monitor = part(g, model, DIA.Monitor, "M1");
        // The monitor's link to the template; the tests read it, and deny it, through
        // ObtainsProperty.
        g.claim(monitor, Layer0X.getInstance(g).ObtainsProperty1, null, template);
        return new Resource[] { model, library, template, monitor };
    }

    /**
     * A resource counts as existing while its id still resolves through SerialisationSupport; the
     * tests use this after removal instead of reading statements.
     */
    static boolean exists(ReadGraph g, Resource r) throws DatabaseException {
        return g.getService(SerialisationSupport.class).getResource(r.getResourceId()) != null;
    }

    @Test
    void usedTemplateMovesItsMonitorsToTheRootDefaultAlsoInLinkedRoots() throws Exception {
        // Arrays carry values out of the lambdas, because a lambda may only capture effectively
        // final locals; their slots are filled inside the write.
        Resource[][] m = new Resource[2][];
        Resource[] other = new Resource[2];
        Daldaren.sync((Write) g -> {
            Layer0 L0 = Layer0.getInstance(g);
            DiagramResource DIA = DiagramResource.getInstance(g);
            m[0] = model(g, "Used");
            // A second template in the same library is made the model's default, so it is the
            // expected replacement for monitors of the removed template.
            other[0] = part(g, m[0][1], DIA.MonitorTemplate, "Other");
            g.claim(m[0][0], DIA.HasDefaultMonitorTemplate, other[0]);
            // A second model is linked to the first, and its monitor is repointed from its own
            // template to the first model's template T, so removal must also update monitors in a
            // root that links to the used one.
            m[1] = model(g, "Linking");
            g.claim(m[1][0], L0.IsLinkedTo, m[0][0]);
            g.deny(m[1][3], Layer0X.getInstance(g).ObtainsProperty);
            g.claim(m[1][3], Layer0X.getInstance(g).ObtainsProperty1, null, m[0][2]);
        });
        // The expression is read before removal, because afterwards it can no longer be reached
        // through the template.
        Resource expression = read(g -> g.getPossibleObject(m[0][2], Layer0X.getInstance(g).HasExpression));
        // A null answer from canRemove means the removal is allowed.
        assertNull(read(g -> new MonitorTemplateRemover(m[0][2]).canRemove(g, null)));
        Daldaren.sync((Write) g -> new MonitorTemplateRemover(m[0][2]).remove(g));
        read(g -> {
            Layer0X L0X = Layer0X.getInstance(g);
            assertEquals(List.of(other[0]), g.getObjects(m[0][3], L0X.ObtainsProperty));
            assertEquals(List.of(other[0]), g.getObjects(m[1][3], L0X.ObtainsProperty));
            assertFalse(exists(g, m[0][2]));
            assertFalse(exists(g, expression));
            // After removal the library expects to hold only the replacement template.
            assertEquals(List.of(other[0]), g.getObjects(m[0][1], Layer0.getInstance(g).ConsistsOf));
            return null;
        });
        // The newest write log entry is the removal, and its single comment is expected to name
        // the template by its label T.
        List<String> comments = Daldaren.getSession().getWriteLog().get(Daldaren.getSession().getWriteLog().size() - 1).comments.comments;
        assertEquals(List.of("Removed monitor template T"), comments);
    }

    @Test
    void usedRootDefaultFallsBackToTheBuiltInDefaultAndIsCleared() throws Exception {
        Resource[] m = new Resource[4];
        Daldaren.sync((Write) g -> {
            // Copies into the effectively final array m so the read lambdas can see the four
            // resources.
            System.arraycopy(model(g, "Default"), 0, m, 0, 4);
            // Here the removed template is the root's default itself, so monitors must fall back
            // to the built-in DefaultMonitorTemplate and the default claim must be cleared.
            g.claim(m[0], DiagramResource.getInstance(g).HasDefaultMonitorTemplate, m[2]);
        });
        Daldaren.sync((Write) g -> new MonitorTemplateRemover(m[2]).remove(g));
        read(g -> {
            DiagramResource DIA = DiagramResource.getInstance(g);
            assertEquals(List.of(DIA.DefaultMonitorTemplate), g.getObjects(m[3], Layer0X.getInstance(g).ObtainsProperty));
            assertNull(g.getPossibleObject(m[0], DIA.HasDefaultMonitorTemplate));
            assertFalse(exists(g, m[2]));
            return null;
        });
    }

    @Test
    void unusedTemplateIsRemovedAtOnceAndBuiltInOneIsRefused() throws Exception {
        Resource[] m = new Resource[4];
        Daldaren.sync((Write) g -> {
            System.arraycopy(model(g, "Unused"), 0, m, 0, 4);
            // With the monitor's link denied, the template has no users and is expected to be
            // removed directly.
            g.deny(m[3], Layer0X.getInstance(g).ObtainsProperty);
        });
        Daldaren.sync((Write) g -> new MonitorTemplateRemover(m[2]).remove(g));
        // The cast unboxes the generic result of read.
        assertFalse((boolean) read(g -> exists(g, m[2])));

        Resource builtIn = read(g -> DiagramResource.getInstance(g).DefaultMonitorTemplate);
        // For the built-in template, canRemove returns the refusal message, remove throws
        // CannotRemoveException inside the write, and the template still resolves afterwards.
        assertEquals(Messages.MonitorTemplateRemover_BuiltInTemplate,
                read(g -> new MonitorTemplateRemover(builtIn).canRemove(g, null)));
        assertThrows(CannotRemoveException.class,
                () -> Daldaren.sync((Write) g -> new MonitorTemplateRemover(builtIn).remove(g)));
        assertTrue((boolean) read(g -> exists(g, builtIn)));
    }
}
