// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.threads;

import java.util.concurrent.*;

/** Runs the tasks posted to it one at a time, in order. */
public class WorkerThread extends Thread {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private volatile boolean stopped;

    public WorkerThread(String name) {
        super(name);
        setDaemon(true);
    }

    public void asyncExec(Runnable r) {
        if (!stopped)
            queue.add(r);
    }

    /** Runs the task and waits for it; at once when called on this thread. */
    public void syncExec(Runnable r) {
        if (Thread.currentThread() == this) {
            r.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(r, null);
        asyncExec(task);
        if (stopped)
            return;
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException | CancellationException e) {
            e.printStackTrace();
        }
    }

    /** Ends the thread; tasks not yet run are dropped. */
    public void stopDispatchingEvents(boolean waitForCompletion) {
        stopped = true;
        queue.add(() -> {
        });
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                queue.take().run();
            } catch (InterruptedException e) {
                break;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        for (Runnable r : queue)
            if (r instanceof Future)
                ((Future<?>) r).cancel(false);
    }
}
