/*
 * Builds the details window for one event. It shows a grid of the event's attributes, the
 * call-stack frames fetched from the event database, and an EventTable of related events. The
 * constructor fetches everything, lays it out and registers with ViewHandler.
 * EventAttributesFactory keeps one window per event number, and shutdown removes the window from
 * the factory and from ViewHandler before disposing it. A double-clicked stack row is looked up at
 * the same index in m_stack, so the list rows and the array must stay aligned.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The event details window: the attributes of one event, its call stack (choosing a frame shows
 * its source) and its related events.
 */
public class EventAttributes extends FrameView implements ViewInterface
{
    protected EventData m_event;
    /**
     * Starts empty rather than null, so the list-filling loop and the frame lookup still work when
     * the database has no stack for the event.
     */
    protected Location[] m_stack = new Location[0];
    protected List m_stackList = new List();
    protected EventTable m_table;
    Button dismissButton = new Button("Dismiss");

    public EventAttributes(EventData event)
    {
        m_event = event;
        setTitle("Event Details: " + event.m_eventNum);
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new BorderLayout(5, 5));

        Panel attrs = new Panel(new GridLayout(0, 2));
        // Paired by index with names below, so both arrays must keep the same order and length.
        String[] values = {event.m_eventName, Long.toString(event.m_eventNum),
                           Util.formatTime(event.m_time, 1), objectName(event.m_thread, 20),
                           objectName(event.m_object, event.m_objectType)};
        String[] names = {"Event:", "Event number:", "Time:", "Thread:", "Object:"};
        for (int i = 0; i < names.length; i++) {
            attrs.add(new Label(names[i]));
            attrs.add(new Label(values[i]));
        }
        add("North", attrs);

        // If the lookup fails, m_stack stays empty and the window still opens with an empty stack
        // list.
        try {
            m_stack = ProgramModel.getEventDB().EventGetLocation(event);
        } catch (VTException e) {
            Debug.out.println("EventAttributes: no call stack for event " + event.m_eventNum);
        }
        // Row i of the list is frame i; the action listener relies on this to map a selected row
        // back to m_stack.
        for (int i = 0; i < m_stack.length; i++)
            m_stackList.add(frameText(i, m_stack[i]));
        m_table = new EventTable(event);
        m_table.constructLabels();
        Panel stackPanel = new Panel(new BorderLayout());
        stackPanel.add("North", new Label("Call stack (double-click a frame to see its source):"));
        stackPanel.add("Center", m_stackList);
        Panel relatedPanel = new Panel(new BorderLayout());
        relatedPanel.add("North", new Label("Related events:"));
        relatedPanel.add("Center", m_table);
        Panel center = new Panel(new GridLayout(2, 1, 0, 5));
        center.add(stackPanel);
        center.add(relatedPanel);
        add("Center", center);
        add("South", new ButtonPanel(dismissButton));

        SymAction lSymAction = new SymAction();
        m_stackList.addActionListener(lSymAction);
        dismissButton.addActionListener(lSymAction);
        addWindowListener(new SymWindow());
        setSize(560, 460);
        // Placed after setSize, so autoPosition centres the window over the control panel instead
        // of offsetting it from the corner.
        FrameView.autoPosition(this, ControlPanel.getInstance());
        ViewHandler.getInstance().register(this);
    }

    /**
     * Falls back to "type:id" text when the database cannot resolve the object; for example, type
     * 3 and id 42 give "3:42".
     */
    private static String objectName(long id, int type)
    {
        try {
            return VTDatabase.getInstance().getObject(id, type).name();
        } catch (VTException e) {
            return type + ":" + id;
        }
    }

    /** One frame as a line: "[i] function file:line", or its address when it has no name. */
    static String frameText(int i, Location loc)
    {
        String text = "[" + i + "] 0x" + Long.toHexString(loc.m_address);
        if (loc.m_name.length() > 0)
            text += " in " + loc.m_name + " " + loc.m_filename + (loc.m_lineno > 0 ? ":" + loc.m_lineno : "");
        return text;
    }

    /**
     * Shows the source of the innermost frame of the event's call stack that names a file.
     */
    public static void displayEventSource(long eventNum, Component parent)
    {
        try {
            EventData event = ProgramModel.getEventDB().EventGetData(eventNum);
            Location[] stack = ProgramModel.getEventDB().EventGetLocation(event);
            // Frames are scanned from index 0 and the first whose useFilename is true wins; if
            // none qualifies, a warning is shown instead.
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].useFilename()) {
                    SourceView.getInstance().showSource(stack[i]);
                    return;
                }
            }
            MessageHandler.getInstance().handleMessage(parent, new Message(1, "NoFilenamesInStack"));
        } catch (VTException e) {
            // If either database lookup fails, the exception is shown as an error over parent.
            MessageHandler.getInstance().handleMessage(parent, new Message(0, e), e);
        }
    }

    /** Not registered with ProgramModel: it gets no updates. */
    public void updateNow(int action, EventData event, int eventState) {}

    /** The event belongs to the run that ends, so the window closes. */
    public void reset()
    {
        shutdown();
    }

    public void refresh() {}

    public void shutdown()
    {
        // Removed from the factory first, so a later request for the same event builds a new
        // window instead of returning this disposed one.
        EventAttributesFactory.getInstance().remove(this);
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    public boolean isPinned() { return false; }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Any other action comes from the stack list; the selected row indexes m_stack
            // directly, and when nothing is selected nothing happens.
            if (event.getSource() == dismissButton)
                shutdown();
            else if (m_stackList.getSelectedIndex() >= 0)
                SourceView.getInstance().showSource(m_stack[m_stackList.getSelectedIndex()]);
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
