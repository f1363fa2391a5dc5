/*
 * Builds a popup of call frames for one event from the EventDB's location array, labels each frame
 * with EventAttributes.frameText and attaches the popup to the parent component. Each item's
 * action command is its frame index, which the listener parses back to pick the Location it passes
 * to SourceView.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The call stack of an event as a popup menu, one item per frame, innermost first; choosing a
 * frame shows its source.
 */
public class CallStackPopup extends VTPopupMenu
{
    /**
     * Stays empty unless the lookup succeeds, so a failed lookup gives a popup with no items and
     * validStack false.
     */
    protected Location[] m_stack = new Location[0];

    public CallStackPopup(Component parent, EventData event)
    {
        try {
            m_stack = ProgramModel.getEventDB().EventGetLocation(event);
        } catch (VTException e) {
            Debug.out.println("CallStackPopup: no call stack for event " + event.m_eventNum);
        }
        SymAction lSymAction = new SymAction();
        for (int i = 0; i < m_stack.length; i++) {
            MenuItem mi = new MenuItem(EventAttributes.frameText(i, m_stack[i]));
            mi.setActionCommand(Integer.toString(i));
            mi.addActionListener(lSymAction);
            add(mi);
        }
        // An AWT popup must be added to a component before it can be shown.
        parent.add(this);
    }

    /** True when the event has a call stack to show. */
    public boolean validStack()
    {
        return m_stack.length > 0;
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            SourceView.getInstance().showSource(m_stack[Integer.parseInt(event.getActionCommand())]);
        }
    }
}
