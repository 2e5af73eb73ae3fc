// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.selectionview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchSite;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;
import org.daldaren.db.management.ISessionContext;

/** A panel of the selection view; the view hands the selection to it through the support. */
public abstract class ConfigurationComposite {
    public abstract void create(Composite body, IWorkbenchSite site, ISessionContext context, WidgetSupport support);
}
