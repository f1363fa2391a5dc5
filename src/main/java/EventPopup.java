/*
 * Provides the right-click menu for a single event. The constructors build the item list once and
 * attach the menu to the parent component. Each `show` call then records the event and its display
 * string, enables "Show Related Events" only for events with a violated rule, and refreshes the
 * debug sequence item. `actionPerformed` dispatches on the clicked item's label to handlers that
 * open detail dialogs, the event's source, or an event window positioned or highlighted on the
 * event, or that copy the string to the clipboard. `show` must run before any action, because
 * every handler reads the event it stored.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EventPopup extends VTPopupMenu implements ActionListener,
                                                    ClipboardOwner {

    /**
     * Set by `show` and read by every menu action.
     */
    private EventData	m_event;
    private Component	m_parent;
    private EventWindow	m_eventWindow;
    /**
     * Kept only when an event window was given, so that `show` can toggle it per event.
     */
    private MenuItem 	m_relatedEvents;
    private boolean	m_enableCopy;
    /**
     * The text put on the clipboard by "Copy".
     */
    private String	m_value;
    /**
     * Only `showDetailsActionPerformed` reads this. When true, it forces the plain attribute
     * dialog instead of the alarm dialog.
     */
    private boolean	m_showEvent = false;
    private boolean	m_showSnapshot = false;

    public EventPopup(Component parent, EventWindow eventWindow, 
			boolean filter, boolean viewEvents) {
	this(parent, eventWindow, filter, viewEvents, false, false);
    }

    public EventPopup(Component parent, EventWindow eventWindow, 
		boolean filter, boolean viewEvents, boolean enableCopy) {
	this(parent, eventWindow, filter, viewEvents, enableCopy, false);
    }

    /**
     * Has no event window, so the popup lacks "Show Related Events"; "View Events" is always
     * present.
     */
    public EventPopup(Component parent, boolean showEvent, boolean enableCopy) {
	this(parent, null, false, true, enableCopy, false);
	m_showEvent = showEvent;
    }

    public EventPopup(Component parent, EventWindow eventWindow, 
			boolean filter, boolean viewEvents, boolean enableCopy, boolean showSnapshot) {
	m_enableCopy	= enableCopy;
	m_parent	= parent;
	m_eventWindow	= eventWindow;
	m_showSnapshot  = showSnapshot;

	createPopup(filter, viewEvents);
    }

    /**
     * The `filter` parameter is not read. The filter item depends only on the local `hasFilter`,
     * which stays false.
     */
    private void createPopup(boolean filter, boolean viewEvents) {
	MenuItem mi;
	boolean hasFilter = false;
	boolean first = true;

	mi = new MenuItem("Event Details");
	mi.addActionListener(this);
	this.add(mi);

	if (m_showSnapshot) {
		mi = new MenuItem("Thread Snapshot");
		mi.addActionListener(this);
		this.add(mi);
	}

	mi = new MenuItem("Event Source");
	mi.addActionListener(this);
	this.add(mi);

	if (m_eventWindow != null) {
		mi = new MenuItem("Show Related Events");
		mi.addActionListener(this);
		this.add(mi);
		m_relatedEvents = mi;
	}

	if (viewEvents) {
		mi = new MenuItem("View Events");
		mi.addActionListener(this);
		this.add(mi);
	}

	if (hasFilter) {
		if (!first)
			this.addSeparator();

		mi = new MenuItem("Filter... NYI");
		mi.setEnabled(false);
		mi.addActionListener(this);
		this.add(mi);
	}

	if (m_enableCopy) {
		mi = new MenuItem("Copy");
		mi.addActionListener(this);
		this.add(mi);
	}

	// When the `DEBUG` system property is exactly "true", a placeholder item is added last. `show`
	// replaces that last item, so nothing may be appended after it.
	String str = System.getProperty("DEBUG");
    	boolean debug = false;
    	if (str != null) {
        	debug = str.equals("true");
	}

    	if (debug)
		this.add(new String("Seq: "));

	// An AWT popup menu has to be added to a component before it can be shown on it.
	m_parent.add(this);
    }

    public void actionPerformed(ActionEvent e) {
	Debug.out.println("action performed " + e + "");

	// A `MenuItem` with no explicit command reports its label, so these strings must match the
	// labels added in `createPopup`.
	if (e.getActionCommand().equals("Event Details")) {
		showDetailsActionPerformed(m_event);
	} else if (e.getActionCommand().equals("Thread Snapshot")) {
		ThreadState.display(m_event, m_parent);
	} else if (e.getActionCommand().equals("Filter..."))  {
		filterActionPerformed(m_event);
	} else if (e.getActionCommand().equals("Event Source")) {
		gotoSourceActionPerformed(m_event);
	} else if (e.getActionCommand().equals("View Events")) {
		positionAtEventActionPerformed(m_event);
	} else if (e.getActionCommand().equals("Show Related Events")) {
		showRelatedEventsPerformed(m_event);
	} else if (e.getActionCommand().equals("Copy")) {
		copyToClipboard();
	} else {
		Debug.out.println("unknown action");
	}
    }

    public void show(Component compo, int x, int y, EventData event,
	 String value) {
	m_event = event;
	m_value = value;

	// A violated-rule value of 0 means no rule, so related events are disabled for that event.
	if (m_relatedEvents != null) {
		if (event.m_violatedRule == 0)
			m_relatedEvents.setEnabled(false);
		else
			m_relatedEvents.setEnabled(true);
	}

	String str = System.getProperty("DEBUG");
    	boolean debug = false;
    	if (str != null) {
        	debug = str.equals("true");
	}

	// Removes the old "Seq: " item and adds one with this event's number.
	if (debug) {
		this.remove(this.getItemCount()-1);
		this.add(new String("Seq: " + m_event.m_eventNum));
	}

	this.show(compo, x, y);
    }

    public void show(Component parent, Component target, int x, int y, 
	EventData event, String value) {
	// Adds each component's location while walking up toward `parent`, for at most 5 steps. For
	// example, a click at (3,4) in a target at (10,20) inside a panel at (5,5) inside `parent`
	// gives (18,29).
	int nx = x, ny = y;

	Component tmp = target;
	int level = 0;

	// translate into parent coordinates, at most 5 levels up
	while (tmp != parent && level++ < 5) {
		Point point = tmp.getLocation();
		nx += point.x;
		ny += point.y;
		tmp = tmp.getParent();
	}

	show(parent, nx, ny, event, value);
    }

    /**
     * Reuses the current event window if there is one; otherwise it creates a new one.
     */
    public void showRelatedEventsPerformed(EventData ev) {
	EventWindow window = 
		ViewHandler.getInstance().getCurrentEventWindow();

	if (window == null)
		window = new EventWindow();

	window.hilightEvents(ev);
	window.setVisible(true);
    }

    /**
     * Alarm events (name starting "analysis.", a nonzero rule, not forced to plain display, not
     * opened from an `EventTable`) get the alarm dialog; all other events get the attribute
     * dialog.
     */
    public void showDetailsActionPerformed(EventData ev) {

// special stuff containing attributes
	if (ev.m_eventName.startsWith("analysis.") &&
		ev.m_violatedRule != 0 &&
		!m_showEvent && !(m_parent instanceof EventTable)) {
		// The violated-rule number is used directly as the index into the rule list.
		Rule rule = (Rule) RuleSetupDialog.getInstance().getRules()
						.elementAt(ev.m_violatedRule);

		// No rule at that index means no dialog is shown.
		if (rule == null) {
			return;
		}

		AlarmDialog dlg = new AlarmDialog(ControlPanel.getInstance(), 
						false, ev, rule, false);

		dlg.show();
		return;
	} else {
		EventAttributes dlg = 
			EventAttributesFactory.getInstance().getEventAttributes(ev);
		dlg.setVisible(true);
		return;
	}
    }

    public void filterActionPerformed(EventData ev) {
	Debug.out.println("Filter Action not implemented yet");
    }

    public void gotoSourceActionPerformed(EventData ev) {
	EventAttributes.displayEventSource(ev.m_eventNum, m_parent);
    }

    public void positionAtEventActionPerformed(EventData ev) {
	EventWindow window = 
		ViewHandler.getInstance().getCurrentEventWindow();

	if (window == null)
		window = new EventWindow();

	// Highlights and scrolls to the event before making the window visible.
	window.hilightEvent(ev);
	window.positionToEvent(ev.m_eventNum);

	window.setVisible(true);

	return;
    }

    public void copyToClipboard() {
	StringSelection s = new StringSelection(m_value);
	// Registers this popup as the clipboard owner; `lostOwnership` does nothing when another owner
	// takes over.
	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, this);
    }

    public void lostOwnership(Clipboard c, Transferable t) {}
}
