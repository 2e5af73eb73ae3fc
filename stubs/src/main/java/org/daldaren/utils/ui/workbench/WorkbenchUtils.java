// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.utils.ui.workbench;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class WorkbenchUtils {
    /** The active workbench window's shell; without a workbench, the display's active or first visible shell. */
    public static Shell getActiveWorkbenchWindowShell() {
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            return window != null ? window.getShell() : null;
        }
        Display display = Display.getCurrent();
        if (display == null)
            return null;
        if (display.getActiveShell() != null)
            return display.getActiveShell();
        for (Shell shell : display.getShells())
            if (shell.isVisible())
                return shell;
        return null;
    }

    private WorkbenchUtils() {
    }
}
