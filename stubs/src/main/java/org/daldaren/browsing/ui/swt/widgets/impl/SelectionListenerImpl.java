// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets.impl;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.management.ISessionContext;
import org.daldaren.ui.utils.ResourceAdaptionUtils;
import org.daldaren.utils.ui.ErrorLogger;

/** Runs {@link #apply} with the button's input in a write request when the button is selected. */
public abstract class SelectionListenerImpl<T> implements Widget, SelectionListener {
    private final ISessionContext context;
    private volatile Object input;

    public SelectionListenerImpl(ISessionContext context) {
        this.context = context;
    }

    public abstract void apply(WriteGraph graph, T input) throws DatabaseException;

    @Override
    public void setInput(ISessionContext context, Object input) {
        this.input = input;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void widgetSelected(SelectionEvent e) {
        Resource resource = ResourceAdaptionUtils.toSingleResource(input);
        if (resource == null)
            return;
        try {
            context.getSession().syncRequest(new WriteRequest() {
                @Override
                public void perform(WriteGraph graph) throws DatabaseException {
                    apply(graph, (T) resource);
                }
            });
        } catch (DatabaseException ex) {
            ErrorLogger.defaultLogError(ex);
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }
}
