// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets.impl;

import org.daldaren.db.management.ISessionContext;

/** A part of a panel that follows the host's input: a resource or a selection of them. */
public interface Widget {
    void setInput(ISessionContext context, Object input);
}
