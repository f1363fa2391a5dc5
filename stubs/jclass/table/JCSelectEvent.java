// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

import java.awt.Event;
import java.util.EventObject;

/** A click on a cell (row -1: a column label). State 1 selects. */
public class JCSelectEvent extends EventObject {
    private final Event m_event;
    private final int m_row, m_column, m_state;
    boolean m_allow = true;

    JCSelectEvent(JCTable source, Event event, int row, int column, int state) {
        super(source);
        m_event = event;
        m_row = row;
        m_column = column;
        m_state = state;
    }

    /** The mouse event, in table coordinates. */
    public Event getEvent() {
        return m_event;
    }

    public int getRow() {
        return m_row;
    }

    public int getColumn() {
        return m_column;
    }

    public int getStateChange() {
        return m_state;
    }

    /** false in selectBegin keeps the cell from being selected. */
    public void setAllowSelection(boolean allow) {
        m_allow = allow;
    }
}
