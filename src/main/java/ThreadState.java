/*
 * Opens a one-off window listing every thread and its state at a chosen event. display asks the
 * EventDB for the thread-state rows at that event number, and the constructor lays them out as a
 * grid of colour swatch, name and state text under a heading naming the event. The window never
 * updates. It closes itself on Dismiss, on window close or on reset, each time unregistering from
 * ViewHandler.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The thread snapshot: the state of every thread at one event, from the EventDB's thread-state
 * history. A row per thread: its state colour, name and state.
 */
public class ThreadState extends FrameView implements ViewInterface
{
    /**
     * Indexed by the low four bits of a state code; codes 0 and 4 have empty text.
     */
    private static final String[] STATE_NAMES =
	{"", "Running", "Waiting", "Ready", "", "Terminated"};

    class SymAction implements ActionListener
    {
	public void actionPerformed(ActionEvent event) {
	    shutdown();
	}
    }

    class SymWindow extends WindowAdapter
    {
	public void windowClosing(WindowEvent event) {
	    shutdown();
	}
    }

    /** states: {threadId, stateCode} rows, as EventDB.WarpGetThreadState gives them. */
    public ThreadState(EventData event, long[][] states)
    {
	setTitle("Thread Snapshot");
	setLayout(new BorderLayout());
	ColorDatabase.getInstance();
	setBackground(ColorDatabase.getBackground());
	setForeground(ColorDatabase.getForeground());
	setFont(Util.getDefaultFont());

	Label heading = new Label("Thread " + threadName(event.m_thread) + ", " + event.m_eventName
				  + ", event " + event.m_eventNum + " at " + Util.formatTime(event.m_time, 1));
	heading.setFont(Util.getBoldFont());
	add("North", heading);

	Panel rows = new Panel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(1, 4, 1, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	// One grid row per thread, in the order given. Only the state column gets horizontal weight,
	// so any extra width goes to it.
	for (int i = 0; i < states.length; i++) {
	    int state = (int) states[i][1];
	    c.gridy = i;
	    c.gridx = 0;
	    c.weightx = 0.0;
	    Label swatch = new Label("    ");
	    swatch.setBackground(ColorDatabase.getThreadStateColor(state));
	    rows.add(swatch, c);
	    c.gridx = 1;
	    rows.add(new Label(threadName(states[i][0])), c);
	    c.gridx = 2;
	    c.weightx = 1.0;
	    rows.add(new Label(stateName(state)), c);
	}
	ScrollPane scroller = new ScrollPane();
	scroller.add(rows);
	add("Center", scroller);

	Button dismissButton = new Button("Dismiss");
	dismissButton.addActionListener(new SymAction());
	add("South", new ButtonPanel(dismissButton));
	addWindowListener(new SymWindow());
	pack();
	// At least 400 wide. The height grows 26 pixels per thread from 110 and is capped at 500, so 5
	// threads give 240 and 15 or more give 500, with the scroll pane holding the rest.
	setSize(Math.max(400, getWidth()), Math.min(500, 110 + 26 * states.length));
	ViewHandler.getInstance().register(this);
    }

    /** Opens a snapshot of the threads' states at that event, over the component. */
    public static void display(EventData event, Component parent)
    {
	try {
	    ThreadState view = new ThreadState(event,
		ProgramModel.getEventDB().WarpGetThreadState(event.m_eventNum));
	    autoPosition(view, parent);
	    view.setVisible(true);
	} catch (OutOfScopeException e) {
	    MessageHandler.getInstance().handleMessage(parent, new Message(0, "OutOfScope"), e);
	}
    }

    static String threadName(long id)
    {
	try {
	    // A thread id not found in VTDatabase is shown as the bare number.
	    return VTDatabase.getInstance().getObject(id, 20).name();
	} catch (NoSuchObjectException e) {
	    return Long.toString(id);
	}
    }

    /** The words for a state code, as the running graph's legend names them. */
    static String stateName(int state)
    {
	// Deadlocked (0x10) takes precedence over Blocked (0x20), which takes precedence over the base
	// code in the low four bits; 0x40 adds Suspended. Example: 0x62 gives "Blocked, Suspended" and
	// 0x13 gives "Deadlocked".
	String name = (state & 0x10) != 0 ? "Deadlocked" : (state & 0x20) != 0 ? "Blocked"
	    : STATE_NAMES[state & 0xf];
	return (state & 0x40) != 0 ? name + ", Suspended" : name;
    }

    public void updateNow(int action, EventData event, int eventState) {}

    /** The snapshot belongs to the run it was taken from. */
    public void reset() { shutdown(); }

    public void refresh() {}

    public void shutdown()
    {
	ViewHandler.getInstance().unregister(this);
	dispose();
    }

    public boolean isPinned() { return false; }
}
