// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets.impl;

import org.daldaren.db.WriteGraph;
import org.daldaren.db.exception.DatabaseException;

/** Told the item the user chose in a combo; runs in a write request. */
public abstract class ComboModifyListenerImpl<T> {
    public abstract void applyText(WriteGraph graph, T input, String text) throws DatabaseException;
}
