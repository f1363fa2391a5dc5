/**
 * A gate threads wait at. A new Latch is closed.
 */
public final class Latch {
    /**
     * Guarded by the object's monitor, since every method is synchronized.
     */
    private boolean m_open = false;

    public synchronized void open() {
        m_open = true;
        notifyAll();
    }

    public synchronized void close() {
        m_open = false;
    }

    /**
     * Returns at once when open; otherwise waits until opened. An interrupt does not end the wait.
     */
    public synchronized void enter() {
        // Loops because wait can return without open having been called, and because the latch may
        // be closed again before this thread runs.
        while (!m_open) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /** True when open. */
    public synchronized boolean getState() {
        return m_open;
    }
}
