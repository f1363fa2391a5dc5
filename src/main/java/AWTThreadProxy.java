/*
 * Runs a task synchronously on the AWT event dispatch thread. A FutureTask wraps the task,
 * EventQueue queues it, and the caller blocks on get until the task has run.
 */
import java.awt.EventQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs tasks on the AWT event thread.
 */
public final class AWTThreadProxy {

    /**
     * Runs the task on the AWT thread and waits for it; inline when already there. What the task
     * throws is thrown again here. An interrupt (a pause cutting the engine's sleep short) does
     * not end the wait: it stays set on the thread when the task is done.
     */
    public static void runOnAWTThread(AWTRunnable task) throws Exception {
        // Running inline avoids a deadlock: the event thread, waiting for a task queued behind
        // itself, would never return.
        if (isAWTThread()) {
            task.run();
            return;
        }
        FutureTask done = new FutureTask(task, null);
        EventQueue.invokeLater(done);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    done.get();
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } catch (ExecutionException e) {
            // The cause is what run threw, and a Runnable can throw only unchecked exceptions or
            // errors.
            Throwable t = e.getCause();
            if (t instanceof Exception)
                throw (Exception) t;
            throw (Error) t;
        } finally {
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    public static boolean isAWTThread() {
        return EventQueue.isDispatchThread();
    }
}
