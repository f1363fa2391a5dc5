/*
 * Checks trace recording end to end through the GUI. The first test turns recording on in Options,
 * runs the philosophers program with "3 20", names the trace file in the log dialog, then replays
 * that file and compares it with the live run through run(). The second test enables the deadlock
 * rule, which makes Run ask for a trace file, and walks through a failed file, a second prompt and
 * Cancel. Both tests share the program and the singletons that start() returns.
 */
import static org.junit.Assert.*;

import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.ObjectData;

import java.io.File;

import org.junit.Test;

/** A program run with recording chosen in the options writes a trace file that replays the same run. */
public class TraceRecordingTest extends TestSupport
{
    /** The threads, mutexes and condition variables with their names, and the last event. */
    static String run() throws Exception
    {
        EventDB db = ProgramModel.getEventDB();
        // Types 20, 18 and 19 are listed in that order, and each object's id and name follows.
        // Because the result is a single string, two runs compare with assertEquals.
        StringBuilder b = new StringBuilder("events " + db.EventGetCurrent().m_eventNum);
        for (int type : new int[] {20, 18, 19})
            for (long id : db.ObjectGetAll(type, 3))
                b.append(", " + type + ":" + id + " " + db.ObjectGetData(new ObjectData((byte) type, id)).m_objectName);
        return b.toString();
    }

    @Test
    public void recordRunAndReplay() throws Exception
    {
        ControlPanel cp = start();
        File out = File.createTempFile("run", ".trc");
        out.deleteOnExit();
        later(() -> cp.menu_Action("Options...", null));
        OptionsDialog od = window(OptionsDialog.class, "Options");
        // The checkbox is set on the AWT thread, and OK then applies the options before the run is
        // started.
        onAWT(() -> od.logCheckbox.setState(true));
        press(od, "OK");
        RunDialog rd = runDialog("3 20");
        press(rd, "Run");
        // The log dialog asks for the file; the test names it as the user would.
        LogDialog ld = window(LogDialog.class, "Trace File");
        ld.setDirectory(out.getParent());
        ld.setFile(out.getName());
        // Hiding the dialog after the directory and file are set returns control to the run with
        // that file chosen.
        ld.setVisible(false);
        waitFor(() -> !rd.isShowing());
        waitState(5);
        // The run has ended by state 5, but the trace is complete only once the output file has
        // closed, so the replay waits for that.
        waitFor(() -> !ProgramModel.getEventDB().OutputFileIsOpen());
        String live = run();
        // With "3 20", thread 4 must exist and be named philosopher2.
        assertTrue(live, live.contains("20:4 philosopher2"));
        assertEquals(0, LogFile.getInstance().getState());
        replay(out.getPath());
        // The replay must rebuild the same last event number and the same objects with the same
        // names as the live run.
        assertEquals(live, run());
    }

    /** A rule that needs a trace file asks for one until one opens; Cancel runs without it. */
    @Test
    public void ruleAsksForTraceFile() throws Exception
    {
        ControlPanel cp = start();
        // The rule is switched on directly on the singleton; the finally block switches it off so
        // other tests run without it.
        RuleSetupDialog.getInstance().m_deadlock.m_enabled = true;
        try {
            RunDialog rd = runDialog("2 5");
            press(rd, "Run");
            // message returns the warning's text and closes the warning with OK, which brings up
            // the file dialog.
            assertTrue(message("Warning").contains("rules requires a trace file"));
            LogDialog ld = window(LogDialog.class, "Trace File");
            // A directory that does not exist produces an Error box, then the Warning again, then
            // a fresh Trace File dialog.
            ld.setDirectory("/no/such/dir");
            ld.setFile("x.trc");
            ld.setVisible(false);
            assertTrue(message("Error").contains("Cannot write file: /no/such/dir/x.trc"));
            message("Warning");
            window(LogDialog.class, "Trace File");
            // A null file acts as Cancel: the run goes ahead as a program run without an output
            // file.
            ld.setFile(null);
            ld.setVisible(false);
            waitFor(() -> !rd.isShowing());
            waitState(5);
            assertTrue(cp.getRunType() == ControlPanel.STATE_PROGRAM && !ProgramModel.getEventDB().OutputFileIsOpen());
        } finally {
            RuleSetupDialog.getInstance().m_deadlock.m_enabled = false;
        }
    }
}
