/*
 * Caches EventData by event number in a table guarded by synchronized methods, and fetches misses
 * from ProgramModel.
 */
import java.util.Hashtable;

import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

/**
 * Events already read from the event database, by event number.
 */
public final class EventCache {
    private static final int MAX_EVENTS = 1000;
    private static EventCache m_instance = new EventCache();
    private Hashtable m_events = new Hashtable();

    public static EventCache getInstance() {
        return m_instance;
    }

    /** The event with this number; OutOfScopeException when it is no longer available. */
    public synchronized EventData retrieve(long eventNum) throws VTException {
        Long key = Long.valueOf(eventNum);
        EventData event = (EventData) m_events.get(key);
        if (event == null) {
            // A failed fetch throws before anything is stored, so failures are never cached.
            event = ProgramModel.getInstance().getEventData(eventNum);
            // There is no eviction order: once 1000 events are held, the whole table is emptied
            // before the new one goes in, so the size never exceeds MAX_EVENTS.
            if (m_events.size() >= MAX_EVENTS)
                m_events.clear();
            m_events.put(key, event);
        }
        return event;
    }

    /** Drops every cached event; called when a new program or trace file starts. */
    public synchronized void reset() {
        m_events.clear();
    }
}
