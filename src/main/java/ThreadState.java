// Completed by issue 10.
import com.dec.vt.lib.EventData;

import java.awt.Component;

/**
 * The thread snapshot: the state of every thread at one event.
 */
public class ThreadState extends FrameView implements ViewInterface
{
    protected EventData m_event;

    public ThreadState(EventData event)
    {
        m_event = event;
        setTitle("Thread Snapshot");
        setSize(400, 300);
    }

    public static void display(EventData event, Component parent)
    {
        new ThreadState(event).setVisible(true);
    }

    public void updateNow(int action, EventData event, int eventState) {}

    public void reset() {}

    public void refresh() {}

    public void shutdown() { dispose(); }

    public boolean isPinned() { return false; }
}
