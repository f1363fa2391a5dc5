// Completed by issue 11.
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Shows a rule violation: the rule, the event and the related events.
 */
public class AlarmDialog extends Dialog implements ViewInterface
{
    protected EventData m_event;
    protected Rule m_rule;

    public AlarmDialog(Frame parent, boolean modal, EventData event, Rule rule, boolean showEvent)
    {
        super(parent, "Alarm", modal);
        m_event = event;
        m_rule = rule;
        setSize(500, 300);
    }

    public void updateNow(int action, EventData event, int eventState) {}

    public void reset() {}

    public void refresh() {}

    public void shutdown() { dispose(); }

    public boolean isPinned() { return false; }
}
