// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.management.ISessionContext;
import org.daldaren.db.procedure.Listener;
import org.daldaren.db.request.Read;
import org.daldaren.ui.utils.ResourceAdaptionUtils;
import org.daldaren.utils.ui.ErrorLogger;
import org.daldaren.utils.ui.SWTUtils;

/**
 * Base of the widgets wrapping an SWT control: registers with the support and runs the factories
 * as listened reads of the input, handing each new result to the control on the display thread.
 */
public abstract class WidgetImpl implements Widget {
    protected final WidgetSupport support;
    protected volatile ISessionContext context;
    protected volatile Object input;
    private final List<Runnable> starters = new ArrayList<>();

    protected WidgetImpl(WidgetSupport support) {
        this.support = support;
        support.register(this);
    }

    public abstract Control getWidget();

    @Override
    public void setInput(ISessionContext context, Object input) {
        this.context = context;
        this.input = input;
        for (Runnable starter : starters)
            starter.run();
    }

    protected <T> void listen(ReadFactoryImpl<Resource, T> factory, Consumer<T> update) {
        Runnable starter = () -> start(factory, update);
        starters.add(starter);
        if (input != null)
            starter.run();
    }

    private <T> void start(ReadFactoryImpl<Resource, T> factory, Consumer<T> update) {
        Object current = input;
        Resource resource = ResourceAdaptionUtils.toSingleResource(current);
        Control control = getWidget();
        if (resource == null)
            return;
        context.getSession().async(new FactoryRead<>(factory, resource), new Listener<T>() {
            @Override
            public void execute(T result) {
                SWTUtils.asyncExec(control, () -> {
                    if (current == input)
                        update.accept(result);
                });
            }

            @Override
            public void exception(Throwable t) {
                ErrorLogger.defaultLogError(t);
            }

            @Override
            public boolean isDisposed() {
                return control.isDisposed() || current != input;
            }
        });
    }

    private static class FactoryRead<T> implements Read<T> {
        final ReadFactoryImpl<Resource, T> factory;
        final Resource input;

        FactoryRead(ReadFactoryImpl<Resource, T> factory, Resource input) {
            this.factory = factory;
            this.input = input;
        }

        @Override
        public T perform(ReadGraph graph) throws DatabaseException {
            return factory.perform(graph, input);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FactoryRead
                    && factory.getIdentity(input).equals(((FactoryRead<?>) o).factory.getIdentity(((FactoryRead<?>) o).input));
        }

        @Override
        public int hashCode() {
            return factory.getIdentity(input).hashCode();
        }
    }
}
