// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.diagram.synchronization;

import org.daldaren.utils.datastructures.hints.IHintContext.Key;
import org.daldaren.utils.datastructures.hints.IHintContext.KeyOf;

public final class SynchronizationHints {
    /** The synchroniser that keeps a diagram in line with the graph. */
    public static final Key HINT_SYNCHRONIZER = new KeyOf(Object.class, "synchronizer");

    private SynchronizationHints() {
    }
}
