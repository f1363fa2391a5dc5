/*
 * Lists events in an EventTable where event n is row n-1. addEvents fills the rows for events
 * after m_lastEventNum, up to the database's current event, and runs at construction and on every
 * updateNow. Highlighted row indices are kept in m_hilighted so clearHilights can restore their
 * background. reset empties the rows and the counter for a new run, and refresh rebuilds the
 * existing rows in place.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The events list window: every event read so far, one row each (thread, event, object,
 * function, call stack), in event order. ProgramModel updates it on every engine pass; while the
 * last row is in view, new rows are scrolled into view as they arrive.
 */
public class EventWindow extends FrameView implements ViewInterface
{
    protected EventTable m_table;
    /** Event number of the last row; event n is row n-1. */
    protected long m_lastEventNum = 0;
    /** Rows now highlighted, as Integers. */
    protected Vector m_hilighted = new Vector();
    Button dismissButton = new Button("Dismiss");

    public EventWindow()
    {
        setTitle("Events");
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new BorderLayout());
        m_table = new EventTable(0);
        m_table.constructLabels();
        add("Center", m_table);
        add("South", new ButtonPanel(dismissButton));
        dismissButton.addActionListener(new SymAction());
        addWindowListener(new SymWindow());
        setSize(600, 300);
        FrameView.autoPosition(this, ControlPanel.getInstance());
        ViewHandler.getInstance().register(this);
        addEvents();
    }

    /** Adds the rows of the events read since the last call. */
    private void addEvents()
    {
        long current;
        try {
            current = ProgramModel.getEventDB().EventGetCurrent().m_eventNum;
        } catch (VTException e) {
            return;
        }
        // When there is nothing new, or the current number is not past the last listed event, the
        // rows stay as they are.
        if (current <= m_lastEventNum)
            return;
        Scrollbar sb = m_table.getVertSB();
        // Decided before any rows are added: the view follows only if its bottom edge reached the
        // old last row. For example, top row 80 with 21 visible rows against 100 rows follows.
        // With no scrollbar everything fits, so the view follows.
        boolean following = sb == null || sb.getValue() + sb.getVisibleAmount() >= m_lastEventNum;
        // Repainting is off while rows are built, so the table draws once at the end.
        m_table.setRepaint(false);
        m_table.setNumRows((int) current);
        try {
            // Event m_lastEventNum+1 goes into row m_lastEventNum. The counter advances per row,
            // so a failure stops it at the last row actually built.
            for (; m_lastEventNum < current; m_lastEventNum++)
                m_table.constructOneEvent(ProgramModel.getEventDB().EventGetData(m_lastEventNum + 1),
                                          (int) m_lastEventNum);
        } catch (VTException e) {
            Debug.out.println("EventWindow: " + e);
            // Trims the row count to the rows built; for example, 10 built out of 15 requested
            // leaves 10 rows.
            m_table.setNumRows((int) m_lastEventNum);
        }
        m_table.setRepaint(true);
        // The columns are fitted again when the scrollbar comes or goes.
        if ((sb == null) != (m_table.getVertSB() == null))
            m_table.componentShown(null);
        // Makes the newest row the top row.
        if (following)
            m_table.setTopRow((int) m_lastEventNum - 1);
    }

    /** Highlights the event and the events related to it, and scrolls to the first of them. */
    public void hilightEvents(EventData event)
    {
        // Clears the previous highlights first; the related rows are then added to the same set.
        hilightEvent(event);
        long first = event.m_eventNum;
        try {
            long[] related = ProgramModel.getEventDB().EventGetRelatedEvents(event);
            for (int i = 0; i < related.length; i++) {
                hilightRow(related[i]);
                // first ends as the lowest number among the event and its related events, so the
                // scroll shows the earliest of them.
                first = Math.min(first, related[i]);
            }
        } catch (VTException e) {
            Debug.out.println("EventWindow: no related events for " + event.m_eventNum);
        }
        positionToEvent(first);
    }

    /** Highlights this event's row alone. */
    public void hilightEvent(EventData event)
    {
        clearHilights();
        hilightRow(event.m_eventNum);
    }

    private void clearHilights()
    {
        for (int i = 0; i < m_hilighted.size(); i++)
            colorRow(((Integer) m_hilighted.elementAt(i)).intValue(), ColorDatabase.getTableBackground());
        m_hilighted.removeAllElements();
    }

    private void hilightRow(long eventNum)
    {
        // Numbers below 1 or beyond the last listed event are ignored, so related events not yet
        // read get no highlight.
        if (eventNum < 1 || eventNum > m_lastEventNum)
            return;
        m_hilighted.addElement(Integer.valueOf((int) eventNum - 1));
        colorRow((int) eventNum - 1, ColorDatabase.getTableHighLight());
    }

    /** The text columns; the call-stack column keeps its button colour. */
    private void colorRow(int row, Color color)
    {
        for (int col = 0; col < 4; col++)
            m_table.setBackground(row, col, color);
    }

    /** Scrolls the event's row to the top. */
    public void positionToEvent(long eventNum)
    {
        m_table.setTopRow((int) eventNum - 1);
    }

    public void updateNow(int action, EventData event, int eventState)
    {
        addEvents();
    }

    /** A new run starts: the rows of the last one go. */
    public void reset()
    {
        clearHilights();
        // m_lastEventNum is zeroed along with the rows, so the next addEvents starts again from
        // event 1; componentShown refits the columns for the empty table.
        m_table.deleteRows(0, m_table.getNumRows());
        m_table.componentShown(null);
        m_lastEventNum = 0;
    }

    /** The rows listed are made again, with the objects' current names and colours. */
    public void refresh()
    {
        m_table.setRepaint(false);
        try {
            // Rebuilds rows 0 to m_lastEventNum-1 from events 1 to m_lastEventNum; a failure
            // leaves the later rows as they were.
            for (int row = 0; row < m_lastEventNum; row++)
                m_table.constructOneEvent(ProgramModel.getEventDB().EventGetData(row + 1), row);
        } catch (VTException e) {
            Debug.out.println("EventWindow: " + e);
        }
        m_table.setRepaint(true);
    }

    public void shutdown()
    {
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    public boolean isPinned() { return false; }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            shutdown();
        }
    }

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            shutdown();
        }
    }
}
