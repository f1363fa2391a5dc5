/**
 * A task for AWTThreadProxy.runOnAWTThread.
 */
public interface AWTRunnable extends Runnable {
    /**
     * Redeclares Runnable.run unchanged, so a task can throw only unchecked exceptions.
     */
    public void run();
}
