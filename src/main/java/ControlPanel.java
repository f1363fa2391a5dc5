/*
 * Drives the session from the main window. Menu commands open views and dialogs or start a trace
 * replay, a program run or an attach, while the buttons map to ProgramModel go, stop and
 * terminateProgram. Two fields work together: m_runType, set when a run begins, and m_appState,
 * set through setState, which also enables the buttons and labels the state line. updateNow
 * records the event flags and feeds the running graph, and setInvalid later reads those flags to
 * choose Finished or Terminated. The statistics part caches the EventDB's statistic names and a
 * mask for each statistic, for the views.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * The main window: the menus that open the views and dialogs, the running graph, the play /
 * pause / terminate / speed controls, the run state and the analysis time.
 * App states (getAppState): 1 nothing loaded, 2 / 3 trace / program playing, 4 / 7 trace /
 * program paused, 5 at its end, 6 terminated, 8 fast forward, 9 attach snapshot.
 */
public class ControlPanel extends FrameView implements ViewInterface
{
    /** Run types (getRunType). */
    public static final int STATE_NONE = 1;
    public static final int STATE_LOG = 2;
    public static final int STATE_PROGRAM = 3;

    /**
     * Indexed by app state, so entry 0 is never shown; a paused trace (4) and a paused program (7)
     * read the same.
     */
    static final String[] STATE_TEXT = {"", "No program or trace file", "Playing", "Running",
        "Paused", "Finished", "Terminated", "Paused", "Fast forward", "Attach snapshot"};

    /**
     * Set by the constructor; getInstance and getFrame return null until the main window exists.
     */
    private static ControlPanel m_instance;
    private ProgramModel m_pm = ProgramModel.getInstance();
    private RunningGraph m_graph = new RunningGraph();
    /**
     * Created on the first State Transitions request and cleared by resetThreadStateGraph;
     * setState reports play and stop to it only while it exists.
     */
    private ThreadStateGraph m_tsg;
    private SummaryView m_summary;
    private AttachDialog m_attachDialog;
    private VTUnixDirectoryDialog m_programFileDialog;
    /**
     * Says what kind of run the app state refers to; setState, Play and exit read it to tell a
     * trace from a program.
     */
    private int m_runType = STATE_NONE;
    private int m_appState;
    /** The EVENT_M_* flags of the last update: at the end they tell EOF from termination. */
    private int m_eventState;

    Button playButton = new Button("Play");
    Button pauseButton = new Button("Pause");
    Button terminateButton = new Button("Terminate");
    /**
     * Starts at 5 in a range of 0 to 10, because an AWT scrollbar's top value is the maximum, 11,
     * minus the visible amount, 1. The listener passes every move to ProgramModel.setSpeed.
     */
    Scrollbar speedScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 5, 1, 0, 11);
    Label stateLabel = new Label();
    Label timeLabel = new Label("Analysis time: 0:00.0");

    public ControlPanel()
    {
        m_instance = this;
        setTitle(VT.AppName);
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());

        SymAction lSymAction = new SymAction();
        MenuBar mb = new MenuBar();
        // Each row is one menu: its title first, then the item labels, with "-" for a separator.
        // With no action command set, an AWT menu item reports its label, which is what
        // menu_Action switches on.
        String[][] menus = {
            {"File", "Open Trace File...", "Run Program...", "Run Again", "Attach...",
             "Attach Again", "-", "Exit"},
            {"View", "Object Browser", "Monitor", "State Transitions", "Events", "Summary"},
            {"Setup", "Statistics...", "Options...", "Rules..."},
            {"Help", "Help", "About"}};
        for (int i = 0; i < menus.length; i++) {
            Menu menu = new Menu(menus[i][0]);
            for (int j = 1; j < menus[i].length; j++) {
                if (menus[i][j].equals("-")) {
                    menu.addSeparator();
                    continue;
                }
                MenuItem mi = new MenuItem(menus[i][j]);
                mi.addActionListener(lSymAction);
                menu.add(mi);
            }
            mb.add(menu);
        }
        // Index 1 is the View menu, and the Profile submenu goes after its fixed items. Building
        // it loads the statistic names, so the statistics arrays exist once the window does.
        mb.getMenu(1).add(statProfileMenu(lSymAction));
        setMenuBar(mb);

        Panel controls = new Panel(new FlowLayout(FlowLayout.LEFT));
        controls.add(playButton);
        controls.add(pauseButton);
        controls.add(terminateButton);
        controls.add(new Label("Speed:"));
        speedScrollbar.setPreferredSize(new Dimension(120, 16));
        controls.add(speedScrollbar);
        controls.add(timeLabel);
        playButton.addActionListener(lSymAction);
        pauseButton.addActionListener(lSymAction);
        terminateButton.addActionListener(lSymAction);
        speedScrollbar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                m_pm.setSpeed(e.getValue(), 0);
            }
        });

        setLayout(new BorderLayout());
        add("North", controls);
        add("Center", m_graph);
        add("South", stateLabel);
        addWindowListener(new SymWindow());

        // The update interval preference is in seconds.
        if (GlobalState.getInstance().getint("UpdateInterval") > 0)
            m_pm.setUpdateTime(GlobalState.getInstance().getint("UpdateInterval") * 1000);
        // Starts in state 1 with run type STATE_NONE: all three buttons are disabled and no file
        // name is shown.
        setState(1);
        pack();
        ViewHandler.getInstance().register(this);
    }

    public static ControlPanel getInstance() { return m_instance; }

    public static Frame getFrame() { return m_instance; }

    public RunningGraph getRunningGraph() { return m_graph; }

    /** STATE_NONE, STATE_LOG or STATE_PROGRAM. */
    public int getRunType() { return m_runType; }

    public int getAppState() { return m_appState; }

    public boolean FastForwarding() { return m_appState == 8; }

    /** Shows the app state in the controls, the state line and the State Transitions window. */
    public void setState(int state)
    {
        m_appState = state;
        // Example: a trace at its end (5) enables only Play, which replays it, while a program at
        // its end (5) enables no button.
        boolean playing = (state == 2 || state == 3);
        boolean paused = (state == 4 || state == 7);
        playButton.setEnabled(paused || (m_runType == STATE_LOG && (state == 5 || state == 6)));
        pauseButton.setEnabled(playing);
        terminateButton.setEnabled(playing || paused);
        // The trace or program path follows the state text; with no run it is empty.
        String file = (m_runType == STATE_LOG) ? m_pm.getLogFile()
            : (m_runType == STATE_PROGRAM) ? m_pm.getProgramFile() : "";
        stateLabel.setText(STATE_TEXT[state] + "  " + file);
        if (m_tsg != null) {
            if (playing)
                m_tsg.setStarted();
            else
                m_tsg.setStopped();
        }
    }

    /**
     * The run type picks the state: a program shows Running (3), a trace Playing (2).
     */
    public void setStarted() { setState(m_runType == STATE_PROGRAM ? 3 : 2); }

    /**
     * Paused is 7 for a program and 4 for a trace; Play accepts both.
     */
    public void setStopped() { setState(m_runType == STATE_PROGRAM ? 7 : 4); }

    /** The run is over. Called on the engine thread. */
    public void setInvalid()
    {
        // Queued to the AWT thread so the components are changed there. The flags are read when
        // the task runs, so the latest update before then decides: EOF set gives Finished (5),
        // anything else Terminated (6).
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                setState((m_eventState & ProgramModel.EVENT_M_EOF) != 0 ? 5 : 6);
            }
        });
    }

    /** A program was started (from the Run or instrumentation dialog). */
    public void runProgram()
    {
        // Set before setStarted so the state becomes 3, not the trace state 2.
        m_runType = STATE_PROGRAM;
        setStarted();
    }

    public void attachProgram()
    {
        // An attach is shown as a program run.
        runProgram();
    }

    /** After an attach gave only a snapshot: the graph shows the state it holds. */
    public void gatherSystemInfo()
    {
        // Marks a program run, so later states and the state line use the program file.
        m_runType = STATE_PROGRAM;
        try {
            // Passes true as the second argument, the value updateNow passes whenever an event
            // flag is set.
            m_graph.updateNow(ProgramModel.getEventDB().EventGetCurrent(), true);
        } catch (VTException ex) {
            Debug.out.println("gatherSystemInfo: " + ex);
        }
    }

    // ********************
    //     VIEW INTERFACE
    // ********************
    public void updateNow(int action, EventData event, int eventState)
    {
        // Kept for setInvalid and updateSummaryView, which run later.
        m_eventState = eventState;
        // A call with no event and no flags leaves the graph alone and only updates the time
        // label.
        if (event != null || eventState != ProgramModel.EVENT_M_NONE)
            m_graph.updateNow(event, eventState != ProgramModel.EVENT_M_NONE);
        timeLabel.setText("Analysis time: " + Util.shortFormatTime(m_pm.getAnalysisTime() * 1000, 1));
    }

    public void reset()
    {
        // Clears the graph for the new run before giving it the processor count this JVM reports.
        m_graph.reset();
        // The analysed program runs on this host.
        m_graph.setActiveCPUs(Runtime.getRuntime().availableProcessors());
    }

    public void refresh() { m_graph.repaint(); }

    /**
     * Shutting down the main view ends the whole application through exit.
     */
    public void shutdown() { exit(); }

    public boolean isPinned() { return false; }

    // ********************
    //     ACTIONS
    // ********************
    class SymWindow extends WindowAdapter
    {
        /**
         * Closing the main window exits the application.
         */
        public void windowClosing(WindowEvent event) { exit(); }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            // Buttons are told apart by source; anything else is a menu item and is handled by its
            // action command.
            if (object == playButton)
                playButton_actionPerformed(event);
            else if (object == pauseButton)
                pauseButton_actionPerformed(event);
            else if (object == terminateButton)
                terminateButton_actionPerformed(event);
            else
                menu_Action(event.getActionCommand(), event);
        }
    }

    void menu_Action(String command, ActionEvent event)
    {
        // A command not listed here does nothing; profile items carry the command "Profile"
        // instead of their label.
        switch (command) {
        case "Open Trace File...":
            // The dialog blocks until a choice is made, and getFile returns null on cancel.
            FileDialog fd = new FileDialog(this, "Open Trace File", FileDialog.LOAD);
            String last = GlobalState.getInstance().getString("ReplayFile");
            // Opens in the last trace file's directory with that file preselected.
            if (last != null) {
                fd.setDirectory(new File(last).getParent());
                fd.setFile(new File(last).getName());
            }
            fd.setVisible(true);
            if (fd.getFile() == null)
                return;
            String file = new File(fd.getDirectory(), fd.getFile()).getPath();
            // Saved before opening, so a file that fails to open is still offered next time.
            GlobalState.getInstance().set("ReplayFile", file);
            openLogfile(file);
            break;
        case "Run Program...":
        case "Run Again":
            pauseButton_actionPerformed(null);
            // Created on first use; the next line reads it back through getInstance.
            if (RunDialog.getInstance() == null)
                new RunDialog(this);
            if (command.equals("Run Again"))
                RunDialog.getInstance().runCurrentProgram();
            else
                RunDialog.getInstance().show();
            break;
        case "Attach...":
        case "Attach Again":
            pauseButton_actionPerformed(null);
            // One attach dialog is kept, so Attach Again can repeat the last attach.
            if (m_attachDialog == null)
                m_attachDialog = new AttachDialog(this);
            if (command.equals("Attach Again"))
                m_attachDialog.reAttach();
            else
                m_attachDialog.show();
            break;
        case "Exit":
            exit();
            break;
        case "Object Browser":
            new ObjectBrowser("Object Browser").show();
            break;
        case "Monitor":
            new Monitor(0).show();
            break;
        case "State Transitions":
            if (m_tsg == null)
                m_tsg = new ThreadStateGraph(this);
            m_tsg.toFront();
            break;
        case "Events":
            // Brings up the current event window, creating one when there is none.
            EventWindow w = ViewHandler.getInstance().getCurrentEventWindow();
            if (w == null)
                w = new EventWindow();
            w.setVisible(true);
            break;
        case "Summary":
            Summary_Action(event);
            break;
        case "Statistics...":
            statMenu_Action(event);
            break;
        case "Profile":
            // The item's label is the statistic name, as statProfileMenu set it.
            ProfileGraph.display(((MenuItem) event.getSource()).getLabel(), this);
            break;
        case "Options...":
            miOptions_Action(event);
            break;
        case "Rules...":
            RuleSetupDialog.getInstance().show();
            break;
        case "Help":
            VTHelp.getInstance().display(100L);
            break;
        case "About":
            new AboutDialog(this, true).show();
            break;
        }
    }

    /** Replays a trace file from its start; an incomplete one waits, paused, for Play. */
    public void openLogfile(String file)
    {
        pauseButton_actionPerformed(null);
        // The previous run type is kept so a failed open can put it back.
        int runType = m_runType;
        // Set before opening, so every state shown from here on uses the trace state numbers and
        // the trace file name.
        m_runType = STATE_LOG;
        try {
            m_pm.openLogfile(file);
        } catch (LogFileException ex) {
            // On a LogFileException the run type stays STATE_LOG.
            MessageHandler.getInstance().handleMessage(this, new Message(1), ex);
        } catch (VTException ex) {
            // Any other failure restores the previous run type, so the controls go on treating the
            // old run as current.
            m_runType = runType;
            MessageHandler.getInstance().handleMessage(this, new Message(0), ex);
        }
    }

    public void playButton_actionPerformed(ActionEvent event)
    {
        // Follows setState's rule for Play: resume a paused run, or replay an ended or terminated
        // trace from its start by reopening the same file.
        if (m_appState == 4 || m_appState == 7)
            m_pm.go();
        else if (m_runType == STATE_LOG && (m_appState == 5 || m_appState == 6))
            openLogfile(m_pm.getLogFile());
    }

    /** Also before a new run starts: it may start only while the current one is paused. */
    public void pauseButton_actionPerformed(ActionEvent event)
    {
        // Does nothing unless playing, so the menu actions can call it in any state.
        if (m_appState == 2 || m_appState == 3)
            m_pm.stop();
    }

    void terminateButton_actionPerformed(ActionEvent event)
    {
        try {
            // The app state is not changed here; a ProcessException is only reported.
            m_pm.terminateProgram();
        } catch (ProcessException ex) {
            MessageHandler.getInstance().handleMessage(this, new Message(0), ex);
        }
    }

    /** Saves the preferences and ends the program, and the analysed program with it. */
    void exit()
    {
        // Terminates only during a program run (3 running, 7 paused); a trace replay has nothing
        // to terminate.
        if (m_appState == 3 || m_appState == 7)
            terminateButton_actionPerformed(null);
        // Saved before System.exit, which does not return.
        GlobalState.getInstance().save();
        System.exit(0);
    }

    /**
     * Lets the next State Transitions request create a new graph.
     */
    public void resetThreadStateGraph() { m_tsg = null; }

    public void Summary_Action(ActionEvent event)
    {
        // A disposed summary is no longer displayable, so it is replaced instead of shown again.
        if (m_summary == null || !m_summary.isDisplayable())
            m_summary = new SummaryView();
        m_summary.setVisible(true);
        m_summary.toFront();
    }

    public void updateSummaryView()
    {
        if (m_summary != null)
            m_summary.updateNow(0, null, m_eventState);
    }

    public void statMenu_Action(ActionEvent event)
    {
        new StatDialog(this, true).show();
    }

    /** Opens the options dialog; it is modal. */
    public void miOptions_Action(ActionEvent event)
    {
        // Created on first use and read back through getInstance.
        if (OptionsDialog.getInstance() == null)
            new OptionsDialog(this);
        OptionsDialog.getInstance().setVisible(true);
    }

    public VTUnixDirectoryDialog getProgramFileDialog()
    {
        // One program file dialog is created, listing files, and then reused.
        if (m_programFileDialog == null)
            m_programFileDialog = new VTUnixDirectoryDialog("Program", this, true,
                                                            VTUnixDirectoryDialog.FILES);
        return m_programFileDialog;
    }

    /** Memory layouts exist only on NUMA platforms. */
    public static boolean isMemoryLayoutAvailable() { return VT.NUMA; }

    /** Without a memory layout (isMemoryLayoutAvailable) there is no page to show the address in. */
    public void showMemoryLayoutObject(long address) {}

    // ********************
    //     STATISTICS
    // ********************
    private String[] m_statNames;
    /** By statistic index: the type masks of the objects whose details graph it. */
    private int[] m_statEnabled;

    /** Every statistic, in the EventDB's index order. */
    public String[] statGetNames()
    {
        // Loaded once; a BadValueException leaves an empty list and no statistics.
        if (m_statNames == null) {
            try {
                m_statNames = ProgramModel.getEventDB().ObjectGetStatisticNames(0, 0);
            } catch (BadValueException ex) {
                m_statNames = new String[0];
            }
            // Sized to match the names, with every mask 0. statGetEnabled and statEnable index it,
            // so statGetNames must have run first.
            m_statEnabled = new int[m_statNames.length];
        }
        return m_statNames;
    }

    public int statGetEnabled(int index) { return m_statEnabled[index]; }

    /** View > Profile: the profile graph of each statistic the EventDB profiles (flag 8). */
    Menu statProfileMenu(ActionListener l)
    {
        Menu menu = new Menu("Profile");
        long[] flags = ProgramModel.getEventDB().ObjectGetStatisticFlags();
        // flags is indexed like the names; the loop condition calls statGetNames, which loads the
        // names on first use.
        for (int i = 0; i < statGetNames().length; i++) {
            if ((flags[i] & 8) == 0)
                continue;
            MenuItem mi = new MenuItem(m_statNames[i]);
            mi.setActionCommand("Profile");
            mi.addActionListener(l);
            menu.add(mi);
        }
        return menu;
    }

    public void statEnable(int index, int mask) { m_statEnabled[index] = mask; }

    /** The averaging interval, in microseconds. */
    public void statSetInterval(int index, int interval)
    {
        ProgramModel.getEventDB().ObjectSetStatisticInterval(index, interval);
    }

    /** The threshold, times 100000. */
    public void statSetThreshold(int index, int threshold)
    {
        ProgramModel.getEventDB().ObjectSetStatisticThreshold(index, threshold);
    }

    /**
     * A view starts (mask of the object type) or stops (0) watching a statistic. The EventDB
     * computes every statistic from the events when asked, so nothing has to start sampling.
     */
    public void statMonitor(String statName, int mask) {}

    /** The statistic mask of an object type. */
    public int statGetMaskFromType(int objectType)
    {
        // Each listed type maps to its own bit, from 256 to 4096; for example type 19 gives 1024.
        // Every other type shares 128.
        switch (objectType) {
        case 18: return 256;
        case 22: return 512;
        case 19: return 1024;
        case -8: return 2048;
        case 21: return 4096;
        default: return 128;
        }
    }
}
