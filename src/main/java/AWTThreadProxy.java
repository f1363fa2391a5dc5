import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs tasks on the AWT event thread.
 */
public final class AWTThreadProxy {

    /**
     * Runs the task on the AWT thread and waits for it; inline when already there. What the task
     * throws is thrown again here.
     */
    public static void runOnAWTThread(AWTRunnable task) throws Exception {
        if (isAWTThread()) {
            task.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(task);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Exception)
                throw (Exception) t;
            if (t instanceof Error)
                throw (Error) t;
            throw e;
        }
    }

    public static boolean isAWTThread() {
        return EventQueue.isDispatchThread();
    }
}
