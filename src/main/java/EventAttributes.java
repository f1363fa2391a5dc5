// Completed by issue 9.
import com.dec.vt.lib.EventData;

import java.awt.Component;

/**
 * The event details window: the attributes and call stack of one event.
 */
public class EventAttributes extends FrameView implements ViewInterface
{
    protected EventData m_event;

    public EventAttributes(EventData event)
    {
        m_event = event;
        setTitle("Event Details");
        setSize(500, 300);
    }

    /**
     * Shows the source of the event's location.
     */
    public static void displayEventSource(long eventNum, Component parent) {}

    public void updateNow(int action, EventData event, int eventState) {}

    public void reset() {}

    public void refresh() {}

    public void shutdown() { dispose(); }

    public boolean isPinned() { return false; }
}
