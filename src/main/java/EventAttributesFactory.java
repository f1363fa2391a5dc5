// Completed by issue 9.
import com.dec.vt.lib.EventData;

/**
 * Makes the event details windows.
 */
public class EventAttributesFactory
{
    private static EventAttributesFactory m_instance = new EventAttributesFactory();

    public static EventAttributesFactory getInstance()
    {
        return m_instance;
    }

    public EventAttributes getEventAttributes(EventData event)
    {
        return new EventAttributes(event);
    }
}
