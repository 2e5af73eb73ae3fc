// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.utils.ui;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;

public final class SWTUtils {
    /** Runs r later on the control's display thread, unless the control is disposed by then. */
    public static void asyncExec(Control control, Runnable r) {
        try {
            control.getDisplay().asyncExec(() -> {
                if (!control.isDisposed())
                    r.run();
            });
        } catch (SWTException e) {
            // the control or its display is gone
        }
    }

    private SWTUtils() {
    }
}
