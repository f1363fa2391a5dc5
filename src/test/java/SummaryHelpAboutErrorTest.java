/*
 * Checks the summary view's counts for a deadlock trace and its printing to a file, that help
 * buttons and menu items open the expected JavaHelp topics, that every help id maps into the help
 * set and the help server process exits cleanly, the about box's version labels, and that a view
 * throwing during an update brings up the internal-error dialog without stopping the replay. The
 * class setup passes the one-time help launcher error, so later Help actions open JavaHelp
 * directly.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.help.HelpSet;
import javax.help.JHelp;

import org.junit.BeforeClass;
import org.junit.Test;

/** Summary and its print file, help topics, about box, internal-error dialog. */
public class SummaryHelpAboutErrorTest extends TestSupport
{
    static ControlPanel cp;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        cp = start();
        // No help-server launcher is installed here: the first Help says so once, then JavaHelp opens.
        later(() -> cp.menu_Action("Help", null));
        assertTrue(message("Error").contains("Unable to start help viewer"));
        topic("main_window");
        onAWT(() -> VTHelp.getInstance().setVisible(false));
    }

    /** Three threads: two deadlocked on two mutexes, one waiting on a condition variable. */
    static String deadlock() throws Exception
    {
        // Threads 2 and 3 each lock one mutex and block on the other's, a deadlock; main locks
        // 18:3 and waits on condition 19:1 with it, which releases it and gives 2 locked mutexes,
        // 1 unlocked and 1 waiting thread.
        return trace("1 0 1 thread.create 20:1 name=main", "2 10 1 thread.create 20:2",
            "3 20 1 thread.create 20:3", "4 50 2 mutex.lock 18:1 at=eat,p.c,12,0x400b10",
            "5 60 3 mutex.lock 18:2 at=eat,p.c,12,0x400b10", "6 70 2 mutex.block.start 18:2",
            "7 80 3 mutex.block.start 18:1", "8 100 1 mutex.lock 18:3",
            "9 110 1 cond.wait.start 19:1 with=18:3", "end 200 exit 0");
    }

    /** Waits for the help window to show the topic. */
    static void topic(String name) throws Exception
    {
        VTHelp help = VTHelp.getInstance();
        waitFor(() -> {
            // A hidden help window counts as not there, so the loop waits until it shows the
            // topic.
            JHelp jh = help.isShowing() ? find(help, JHelp.class, null) : null;
            return jh != null && name.equals(jh.getModel().getCurrentID().id);
        });
    }

    @Test
    public void summaryCountsAndPrint() throws Exception
    {
        onAWT(() -> cp.menu_Action("Summary", null));
        SummaryView s = window(SummaryView.class, "Summary");
        replay(deadlock());
        waitFor(() -> s.m_text.getText().contains("Events: 9"));
        String text = s.m_text.getText();
        for (String line : new String[] {"Threads: 3", "Waiting: 1", "Blocked: 2", "Deadlocked: 2",
                                         "Mutexes: 3", "Locked: 2", "Unlocked: 1", "Condition Variables: 1"})
            assertTrue(line, text.contains("\n" + line + "\n") || text.contains("    " + line + "\n"));

        press(s, "Print");
        MessageHandler.MessageDialog md = window(MessageHandler.MessageDialog.class, "Error");
        assertTrue(find(md, TextArea.class, null).getText().contains("Specify an output file."));
        press(md, "Help");
        topic("need_print_file");
        press(md, "OK");
        File out = File.createTempFile("summary", ".txt");
        out.deleteOnExit();
        // A directory path cannot be written as a file, which gives the "Cannot write file" error.
        onAWT(() -> s.m_file.setText(out.getParent()));
        press(s, "Print");
        assertTrue(message("Error").contains("Cannot write file: " + out.getParent()));
        onAWT(() -> s.m_file.setText(out.getPath()));
        press(s, "Print");
        String printed = new String(Files.readAllBytes(out.toPath()));
        // The print file must begin with exactly the summary text shown, then a profile section.
        assertTrue(printed.startsWith(text));
        assertTrue(printed.contains("Profile of Number of locks"));
        press(s, "Dismiss");
        assertFalse(s.isDisplayable());
        onAWT(() -> VTHelp.getInstance().setVisible(false));
    }

    @Test
    public void helpButtonsOpenTheirTopics() throws Exception
    {
        onAWT(() -> cp.menu_Action("Help", null));
        topic("main_window");
        onAWT(() -> cp.menu_Action("Summary", null));
        SummaryView s = window(SummaryView.class, "Summary");
        press(s, "Help");
        topic("summary");
        press(s, "Dismiss");
        onAWT(() -> cp.menu_Action("Monitor", null));
        Frame m = window(Monitor.class, "Monitor");
        press(m, "Help");
        topic("monitor");
        press(m, "Dismiss");
        onAWT(() -> VTHelp.getInstance().setVisible(false));

        // Every topic name the help ids give is in the help set's map.
        HelpSet hs = new HelpSet(null, ClassLoader.getSystemResource("vthelp/threads.hs"));
        // Ids 0 to 1999 are probed; each one with a name must be a valid id in the combined map.
        for (long id = 0; id < 2000; id++)
            if (VTHelpDefs.GetName(id) != null)
                assertTrue(VTHelpDefs.GetName(id), hs.getCombinedMap().isValidID(VTHelpDefs.GetName(id), hs));

        // The help server reads topic ids from its standard input and exits at its end.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DDEBUG=true", "-cp", System.getProperty("java.class.path"),
                                       "VTHelp", "server").redirectErrorStream(true).start();
        // Standard error is merged into the output, so the log holds both.
        DataOutputStream in = new DataOutputStream(p.getOutputStream());
        in.writeLong(540);
        in.writeLong(583);
        // DataOutputStream writes each id as an 8-byte big-endian long; closing the stream ends
        // the input and must make the server exit.
        in.close();
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.exitValue());
        assertFalse(log, log.contains("Message:"));
    }

    @Test
    public void aboutShowsTheVersions() throws Exception
    {
        later(() -> cp.menu_Action("About", null));
        AboutDialog d = window(AboutDialog.class, null);
        assertTrue(Character.isDigit(BasicUtils.getVersion().charAt(0)));     // the build's, from the pom
        assertNotNull(find(d, Label.class, l -> l.getText().endsWith(" " + BasicUtils.getVersion())));
        String server = ProgramModel.getEventDB().getServerVersion();
        // The server version label must appear exactly when a version is known, and the expiration
        // label likewise.
        assertEquals(server != null, find(d, Label.class, l -> l.getText().equals("Server Version: " + server)) != null);
        String expires = BasicUtils.getExpirationString();
        assertEquals(expires != null, find(d, Label.class, l -> l.getText().equals("Kit Expiration Date: " + expires)) != null);
        press(d, "OK");
        assertFalse(d.isShowing());
    }

    @Test
    public void failingViewUpdateShowsInternalError() throws Exception
    {
        boolean[] thrown = new boolean[1];
        ViewInterface v = new ViewInterface() {
            public void updateNow(int action, com.dec.vt.lib.EventData event, int state) {
                // The assignment inside the condition sets the flag on the first call, so only the
                // first update throws.
                if (!thrown[0] && (thrown[0] = true))
                    throw new IllegalStateException("broken view");
            }
            public void reset() {}
            public void refresh() {}
            public void shutdown() {}
            public boolean isPinned() { return false; }
        };
        onAWT(() -> ViewHandler.getInstance().register(v));
        open(deadlock());
        InternalErrorDialog d = window(InternalErrorDialog.class, null);
        assertTrue(d.errorText.getText().contains("IllegalStateException: broken view"));
        press(d, "Continue");
        waitState(5);
        assertFalse(d.isShowing());
        // All 9 trace events are still processed after Continue.
        assertEquals(9, event());
        // This runs only if every assertion passed; otherwise the view stays registered.
        onAWT(() -> ViewHandler.getInstance().unregister(v));
    }
}
