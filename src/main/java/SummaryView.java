/*
 * Builds a plain-text report of the current analysis and shows it in a read-only text area.
 * getText reads summary counters from the EventDB, then each object type's objects with their
 * states. It also scans newly read events for rule violations, keeping those across refreshes in
 * m_violations. Print refreshes first, then writes the same text, each statistic's profile and
 * each violation's event table through VTPrintFileWriter. The view registers with ViewHandler when
 * created and unregisters on dismiss or close; reset clears the violation scan so it starts again
 * from the first event.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.ProfileTotal;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The summary of the analysis, from the EventDB: the program or trace, the time reached, the
 * threads by state, the other objects by type and state, and the rule violations. Print writes
 * it, with the profiles and the events of each violation, to the file named.
 */
public class SummaryView extends FrameView implements ViewInterface
{
    TextArea m_text = new TextArea("", 24, 64, TextArea.SCROLLBARS_VERTICAL_ONLY);
    TextField m_file = new TextField(24);
    Button printButton = new Button("Print");
    Button dismissButton = new Button("Dismiss");
    Button helpButton = new Button("Help");
    /** The violation events read so far, and the number of the last event looked at. */
    private Vector m_violations = new Vector();
    /**
     * Events are read from number 1, so 0 means none scanned yet.
     */
    private long m_lastEvent;

    public SummaryView()
    {
        setTitle("Summary");
        setFont(Util.getDefaultFont());
        setLayout(new BorderLayout());
        m_text.setEditable(false);
        add("Center", m_text);
        Panel south = new Panel(new BorderLayout());
        Panel filePanel = new Panel();
        filePanel.add(new Label("File:"));
        filePanel.add(m_file);
        south.add("North", filePanel);
        south.add("South", new ButtonPanel(printButton, dismissButton, helpButton));
        add("South", south);

        SymAction lSymAction = new SymAction();
        printButton.addActionListener(lSymAction);
        dismissButton.addActionListener(lSymAction);
        helpButton.addActionListener(lSymAction);
        m_file.addActionListener(lSymAction);
        addWindowListener(new SymWindow());
        pack();
        FrameView.autoPosition(this, ControlPanel.getInstance());
        ViewHandler.getInstance().register(this);
        // The text is filled once here, so the window never opens empty before the first update
        // arrives.
        refresh();
    }

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event) { shutdown(); }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            // Pressing Enter in the file field prints, just as the Print button does.
            if (object == printButton || object == m_file)
                printButton_Action(event);
            else if (object == dismissButton)
                shutdown();
            else if (object == helpButton)
                VTHelp.getInstance().display(502L);
        }
    }

    public void updateNow(int action, EventData event, int eventState) { refresh(); }

    public void reset()
    {
        m_violations.removeAllElements();
        // Together with clearing the list, this makes the next getText scan the whole event
        // history again rather than only the new events.
        m_lastEvent = 0;
        refresh();
    }

    public void refresh() { m_text.setText(getText()); }

    public void shutdown()
    {
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    public boolean isPinned() { return false; }

    /** The summary text. */
    String getText()
    {
        EventDB db = ProgramModel.getEventDB();
        ProgramModel pm = ProgramModel.getInstance();
        ControlPanel cp = ControlPanel.getInstance();
        StringBuffer b = new StringBuffer();
        int run = cp.getRunType();
        b.append(run == ControlPanel.STATE_LOG ? "Trace file: " + pm.getLogFile()
                 : run == ControlPanel.STATE_PROGRAM ? "Program: " + pm.getProgramFile()
                 : ControlPanel.STATE_TEXT[1]);
        long[] s;
        try {
            s = db.SummaryGet(1, 0);
        } catch (VTException e) {
            // When the summary cannot be read, an array of twelve zeros is used instead. The
            // report still prints, with zero counts and no thread-state lines, and the indexes
            // below stay within its 12 slots.
            s = new long[12];
        }
        b.append("\nTime: " + Util.formatTime(s[7], 1) + "\nEvents: " + s[0] + "\n\nThreads: " + s[1]);
        String[] states = {"Running", "Ready", "Waiting", "Blocked", "Deadlocked", "Suspended", "Terminated"};
        // index[i] is the summary slot holding the count for states[i]. A state whose count is 0
        // is left out, so 2 running and 1 blocked thread print just those two lines.
        int[] index = {8, 3, 4, 11, 10, 5, 9};
        for (int i = 0; i < states.length; i++)
            if (s[index[i]] != 0)
                b.append("\n    " + states[i] + ": " + s[index[i]]);

        // The other objects, all of them, counted by state
        long[] types = db.UIGetObjectTypes(1);
        String[] names = db.UIGetObjectNames(1);
        for (int i = 0; i < types.length; i++) {
            // Type 20, the type threadName in ThreadState looks threads up under, is skipped
            // because threads are reported by state above.
            if (types[i] == 20)
                continue;
            // The TreeMap keeps states sorted by name, so each type's state lines come out in
            // alphabetical order.
            TreeMap count = new TreeMap();
            try {
                long[] ids = db.ObjectGetAll((int) types[i], 3);
                b.append("\n" + names[i] + ": " + ids.length);
                for (int j = 0; j < ids.length; j++) {
                    String state = db.ObjectGetState(new ObjectData((byte) types[i], ids[j]));
                    Integer n = (Integer) count.get(state);
                    count.put(state, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
                }
            } catch (VTException e) {
                Debug.out.println("SummaryView: " + e);
            }
            for (Object state : count.keySet())
                b.append("\n    " + state + ": " + count.get(state));
        }

        findViolations(db);
        b.append("\n\nViolations: " + m_violations.size());
        for (Enumeration e = m_violations.elements(); e.hasMoreElements(); ) {
            EventData ev = (EventData) e.nextElement();
            b.append("\n    " + Util.formatTime(ev.m_time, 1) + "  " + ev.m_eventName);
        }
        return b.append('\n').toString();
    }

    /** Adds the violations among the events read since the last look. */
    private void findViolations(EventDB db)
    {
        try {
            // Only events after m_lastEvent, up to the current one, are fetched, so repeated
            // refreshes read only the new events. m_lastEvent advances after each event, so a
            // failure part way keeps what was scanned and retries the failed event next time.
            long last = db.EventGetCurrent().m_eventNum;
            for (; m_lastEvent < last; m_lastEvent++) {
                EventData ev = db.EventGetData(m_lastEvent + 1);
                // Any nonzero m_violatedRule marks the event as a violation; the whole EventData
                // is kept for the printed event table.
                if (ev.m_violatedRule != 0)
                    m_violations.addElement(ev);
            }
        } catch (VTException e) {
            // no event read yet
        }
    }

    /** Writes the summary, the profiles and the violations' events to the file named. */
    void printButton_Action(ActionEvent event)
    {
        String name = m_file.getText().trim();
        if (name.length() == 0) {
            MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedPrintFile"));
            return;
        }
        // Refreshing first makes the file hold the same text the window shows at that moment,
        // including any new violations.
        refresh();
        try {
            // FileWriter creates the named file or replaces its contents. Any IOException while
            // opening or writing reports CantWriteFile with the name.
            VTPrintFileWriter file = new VTPrintFileWriter(new FileWriter(name), 80);
            writeLines(file, m_text.getText(), 0);
            String[] stats = ControlPanel.getInstance().statGetNames();
            for (int i = 0; i < stats.length; i++) {
                try {
                    ProfileTotal[] total = ProgramModel.getEventDB().ProfileGetTotals(stats[i]);
                    // A statistic whose first total is 0 has nothing to print and is skipped
                    // without building a graph.
                    ProfileGraph graph = (total[0].m_value == 0) ? null
                        : ProfileGraph.getTextOnlyVersion(stats[i], total[0].m_value, true);
                    if (graph != null) {
                        graph.getTextVersion(file, 0);
                        // Each graph is disposed once its text is written, so looping over many
                        // statistics leaves no windows open.
                        graph.dispose();
                    }
                } catch (VTException e) {
                    // not a profiled statistic
                }
            }
            for (Enumeration e = m_violations.elements(); e.hasMoreElements(); ) {
                EventData ev = (EventData) e.nextElement();
                file.writeBlankLines(1);
                file.writeText("Violation: " + ev.m_eventName + " at " + Util.formatTime(ev.m_time, 1), 0, false);
                writeLines(file, new EventTable(ev).getTextVersion(true).toString(), 1);
            }
            file.close();
        } catch (IOException e) {
            MessageHandler.getInstance().handleMessage(this, new Message(0, "CantWriteFile", name));
        }
    }

    private static void writeLines(VTPrintFileWriter file, String text, int indent) throws IOException
    {
        // split drops trailing empty strings, so the final newline that getText appends adds no
        // blank line to the file.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++)
            file.writeText(lines[i], indent, false);
    }

    /**
     * Writes a text report in lines of a fixed width; an indent level is TAB columns.
     */
    public static class VTPrintFileWriter
    {
        static final int TAB = 4;
        protected Writer m_out;
        protected int m_width;

        public VTPrintFileWriter(Writer out, int width)
        {
            m_out = out;
            m_width = width;
        }

        public int getLineWidthLessTabs(int indent)
        {
            // The columns left after the indent: width 80 at indent 2 gives 72.
            return m_width - indent * TAB;
        }

        public void writeEndLine() throws IOException
        {
            m_out.write('\n');
        }

        public void writeBlankLines(int n) throws IOException
        {
            for (int i = 0; i < n; i++)
                writeEndLine();
        }

        /**
         * Writes the text at the indent and ends its line.
         */
        public void writeText(String text, int indent, boolean unused) throws IOException
        {
            // Passing the text's own length as the width means the text is never cut or padded;
            // only the indent is added.
            writeField(text, text.length(), 1, indent);
            // Text that already ends in a newline is not given a second one.
            if (!text.endsWith("\n"))
                writeEndLine();
        }

        /**
         * Writes the text cut or padded to width, after the indent, without ending the line.
         */
        public void writeField(String text, int width, int mode, int indent) throws IOException
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < indent * TAB; i++)
                buf.append(' ');
            // Longer text is cut to width and shorter text is padded with spaces to indent times
            // TAB plus width columns. Example: "abc" at width 5 and indent 1 gives four spaces,
            // abc, then two spaces.
            buf.append(text.length() > width ? text.substring(0, width) : text);
            while (buf.length() < indent * TAB + width)
                buf.append(' ');
            m_out.write(buf.toString());
        }

        public void close() throws IOException
        {
            m_out.close();
        }
    }
}
