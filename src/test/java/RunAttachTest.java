/*
 * Starts philo.Philosophers from the Run dialog and by attaching to its process id, and checks the
 * control panel's states, the recorded thread objects and the errors for a bad program, a bad id
 * and a program that never connects. Process checks read the Linux /proc entries of descendant
 * processes. After each test every descendant whose command line names philo.Philosophers is
 * destroyed, so a failed test leaves none running into the next.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the stand-in program from the Run dialog, and attaches to it by its process id. */
public class RunAttachTest extends TestSupport
{
    static ControlPanel cp;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        cp = start();
        speed(10);
    }

    @After
    public void endStandIns()
    {
        ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("")
            .contains("philo.Philosophers")).forEach(ProcessHandle::destroy);
    }

    static ProcessHandle standIn()
    {
        // Takes the first live matching descendant; get() throws if none is running.
        return ProcessHandle.current().descendants().filter(p -> p.isAlive() && p.info().commandLine()
            .orElse("").contains("philo.Philosophers")).findFirst().get();
    }

    static int threads()
    {
        try {
            // Counts type 20 objects, the type the traces use for threads; any exception counts as
            // zero, so waitFor keeps polling instead of failing.
            return ProgramModel.getEventDB().ObjectGetAll(20, 0).length;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The names of the objects of that type, in id order. */
    static String names(int type) throws Exception
    {
        String s = "";
        // Each name is followed by a space, which is why the expected string in attachProcess ends
        // each group with one.
        for (long id : ProgramModel.getEventDB().ObjectGetAll(type, 0))
            s += VTDatabase.getInstance().getObject(id, type).name() + " ";
        return s;
    }

    @Test
    public void runProgram() throws Exception
    {
        RunDialog rd = runDialog("3 500");
        onAWT(() -> {
            rd.envPanel.nameField.setText("PHILO_TEST");
            rd.envPanel.valueField.setText("on");
        });
        press(rd, "Run");
        waitState(3);
        assertEquals(ControlPanel.STATE_PROGRAM, cp.getRunType());
        ProcessHandle p = standIn();
        assertTrue(p.info().commandLine().get().endsWith("philo.Philosophers 3 500"));
        // The working directory comes from the cwd link in /proc and must be the stubs directory.
        assertEquals(stubs, Files.readSymbolicLink(Paths.get("/proc/" + p.pid() + "/cwd")).toString());
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/" + p.pid() + "/environ"))).contains("PHILO_TEST=on"));
        // Three philosophers plus main give four threads.
        waitFor(() -> threads() == 4 && running() > 0);
        onAWT(() -> cp.menu_Action("Object Browser", null));
        ObjectBrowser ob = window(ObjectBrowser.class, null);
        assertEquals(4, find(ob, ObjectBrowserPanel.class, null).m_table.getNumRows());
        onAWT(() -> ob.shutdown());
        press(cp.terminateButton);
        waitState(6);
        waitFor(() -> !p.isAlive());
        // Run Again starts the same program without the dialog.
        later(() -> cp.menu_Action("Run Again", null));
        waitState(3);
        waitFor(() -> threads() == 4);
        press(cp.terminateButton);
        waitState(6);
    }

    @Test
    public void attachProcess() throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(stubs + "/philosophers", "3", "1000");
        // Started outside the tool, the script gets the test class path through CLASSPATH.
        pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        Process p = pb.start();
        File record = new File(System.getProperty("java.io.tmpdir"), "vt-" + p.pid() + ".trace");
        record.deleteOnExit();
        // The attach reads the record file vt-<pid>.trace in the temporary directory; waiting for
        // more than 100 bytes ensures the process has begun writing it.
        waitFor(() -> record.length() > 100);
        later(() -> cp.menu_Action("Attach...", null));
        AttachDialog ad = window(AttachDialog.class, "Attach");
        onAWT(() -> ad.processComboBox.setText("" + p.pid()));
        press(ad, "Attach");
        waitState(3);
        // The process as it is: its run so far, every object by its name, then its live events.
        waitFor(() -> event() > 500);
        assertEquals("main philosopher0 philosopher1 philosopher2 |room fork0 fork1 fork2 |seat ",
                     names(20) + "|" + names(18) + "|" + names(19));
        // Attach Again joins it anew, from its first event.
        press(cp.pauseButton);
        // The count is taken while paused, so a larger count later shows the new attach delivers
        // events.
        long before = event();
        later(() -> cp.menu_Action("Attach Again", null));
        waitFor(() -> cp.getAppState() == 3 && event() > before && threads() == 4);
        press(cp.terminateButton);
        waitState(6);
        assertEquals(143, p.waitFor());
        // The ended process leaves only a snapshot of its run.
        later(() -> cp.menu_Action("Attach...", null));
        window(AttachDialog.class, "Attach");
        // The dialog found earlier is used again, so the same AttachDialog must be shown.
        onAWT(() -> ad.processComboBox.setText("" + p.pid()));
        press(ad, "Attach");
        assertTrue(message("Warning").contains("Attach snapshot complete."));
        waitState(9);
        assertEquals(4, threads());
        SummaryView sv = window(SummaryView.class, "Summary");
        onAWT(() -> sv.shutdown());
        record.delete();
    }

    @Test
    public void terminateBeforeConnect() throws Exception
    {
        File silent = File.createTempFile("silent", ".sh");
        silent.deleteOnExit();
        // exec replaces the shell with sleep, so the program never produces an event.
        Files.write(silent.toPath(), Arrays.asList("#!/bin/sh", "exec sleep 120"));
        silent.setExecutable(true);
        later(() -> cp.menu_Action("Run Program...", null));
        RunDialog rd = window(RunDialog.class, "Run Program");
        onAWT(() -> rd.programComboBox.setText(silent.getPath()));
        press(rd, "Run");
        // After 10 s without events the wait box offers to end the program: it ends at once.
        press(window(QuestionDialog.class, "Waiting for Application"), "Terminate program");
        window(Dialog.class, "Error");
        // Polls until no live descendant runs sleep 120, showing the program was killed rather
        // than left running.
        waitFor(() -> ProcessHandle.current().descendants().noneMatch(p -> p.isAlive()
            && p.info().commandLine().orElse("").contains("sleep 120")));
        assertTrue(message("Error").contains("Terminated by user request."));
        // The label must match with its padding spaces.
        press(rd, "   Cancel    ");
    }

    @Test
    public void badProgramOrPid() throws Exception
    {
        later(() -> cp.menu_Action("Run Program...", null));
        RunDialog rd = window(RunDialog.class, "Run Program");
        onAWT(() -> rd.programComboBox.setText(""));
        press(rd, "Run");
        assertTrue(message("Error").contains("Unknown program file"));
        onAWT(() -> rd.programComboBox.setText("/no/such/program"));
        press(rd, "Run");
        assertTrue(message("Error").contains("Unable to run program: /no/such/program"));
        press(rd, "   Cancel    ");
        later(() -> cp.menu_Action("Attach...", null));
        AttachDialog ad = window(AttachDialog.class, "Attach");
        onAWT(() -> ad.processComboBox.setText("12ab"));
        press(ad, "Attach");
        assertTrue(message("Error").contains("Invalid process id: 12ab"));
        // An unknown id is told at once, not after the wait for the program to connect.
        Process gone = new ProcessBuilder("true").start();
        // Waiting for true to exit gives a process id that no longer runs.
        gone.waitFor();
        onAWT(() -> ad.processComboBox.setText("" + gone.pid()));
        long start = System.currentTimeMillis();
        press(ad, "Attach");
        assertTrue(message("Error").contains("The specified process id does not exist."));
        // The 5 s bound keeps this error well under the 10 s wait that terminateBeforeConnect goes
        // through.
        assertTrue(System.currentTimeMillis() - start < 5000);
        press(ad, "Cancel");
    }
}
