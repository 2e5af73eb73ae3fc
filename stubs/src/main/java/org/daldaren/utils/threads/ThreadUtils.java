// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.threads;

public final class ThreadUtils {
    /** Posts the task to the thread; nothing happens where there is no thread. */
    public static void asyncExec(WorkerThread thread, Runnable r) {
        if (thread != null)
            thread.asyncExec(r);
    }

    public static void syncExec(WorkerThread thread, Runnable r) {
        if (thread != null)
            thread.syncExec(r);
    }

    private ThreadUtils() {
    }
}
