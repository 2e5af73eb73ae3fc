// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets.impl;

import java.util.Arrays;

import org.daldaren.db.ReadGraph;
import org.daldaren.db.exception.DatabaseException;

/** Computes what a widget shows from its input; run as a listened read. */
public abstract class ReadFactoryImpl<Input, Output> {
    public abstract Output perform(ReadGraph graph, Input input) throws DatabaseException;

    /** Reads of equal identity give the same result. */
    public Object getIdentity(Object inputContents) {
        return Arrays.asList(inputContents, getClass());
    }
}
