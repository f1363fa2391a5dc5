// Completed by issue 9.
import com.dec.vt.lib.EventData;

import java.awt.Component;

/**
 * The call stack of an event as a popup menu; choosing a frame shows its source.
 */
public class CallStackPopup extends VTPopupMenu
{
    protected EventData m_event;

    public CallStackPopup(Component parent, EventData event)
    {
        m_event = event;
        parent.add(this);
    }

    public boolean validStack()
    {
        return getItemCount() > 0;
    }
}
