/*
 * Maps event numbers to their open EventAttributes windows, so asking twice for the same event
 * returns the same window. A window calls remove when it shuts down, after which the next request
 * builds a fresh one.
 */
import com.dec.vt.lib.EventData;

import java.util.Hashtable;

/**
 * Makes the event details windows: one per event, reused while it is open.
 */
public class EventAttributesFactory
{
    private static EventAttributesFactory m_instance = new EventAttributesFactory();
    private Hashtable m_windows = new Hashtable();

    public static EventAttributesFactory getInstance()
    {
        return m_instance;
    }

    public EventAttributes getEventAttributes(EventData event)
    {
        EventAttributes window = (EventAttributes) m_windows.get(Long.valueOf(event.m_eventNum));
        if (window == null) {
            window = new EventAttributes(event);
            m_windows.put(Long.valueOf(event.m_eventNum), window);
        }
        return window;
    }

    /** Forgets a window that closes. */
    void remove(EventAttributes window)
    {
        m_windows.remove(Long.valueOf(window.m_event.m_eventNum));
    }
}
