/*
 * With the unguarded-data rule on, checks that Run first opens an instrumentation dialog whose
 * command comes from the INSTRUMENTER property. Its results window is first stopped and then run
 * to completion. instrument drives the steps from the Run dialog to the results window, and alarm
 * polls for the rule's analysis event. The finally block turns the rule off, closes the trace
 * output and deletes the instrumented copy, so later tests find the default setup.
 */
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.Test;

/** With the unguarded-data rule on, Run instruments the program first and then runs its instrumented copy. */
public class InstrumentationTest extends TestSupport
{
    /** Runs the stand-in from the Run dialog, and starts the instrumentation it asks for. */
    static InstResultsDialog instrument() throws Exception
    {
        RunDialog rd = runDialog("3 200");
        press(rd, "Run");
        AtomInstDialog d = window(AtomInstDialog.class, "Instrumentation");
        // The command names the instrumenter, the .inst output and the program, all in the stubs
        // directory.
        assertEquals(stubs + "/instrument -o " + stubs + "/philosophers.inst " + stubs + "/philosophers",
            d.commandField.getText());
        press(d, "Instrument");
        waitFor(() -> !rd.isShowing());
        return window(InstResultsDialog.class, "Instrumentation Results");
    }

    static boolean alarm()
    {
        // An exception counts as no alarm, so waitFor keeps polling.
        try {
            return RulesAlarmsTest.analysis("unguarded-data") != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void instrumentAndRun() throws Exception
    {
        ControlPanel cp = start();
        File copy = new File(stubs, "philosophers.inst");
        File log = File.createTempFile("inst", ".trc");
        // The instrumenter is taken from this property, as the expected command shows.
        System.setProperty("INSTRUMENTER", stubs + "/instrument");
        speed(10);
        // The rule wants a trace file of the run: one is open, so Run does not ask for it.
        ProgramModel.getEventDB().OutputFileOpen(log.getPath());
        RuleSetupDialog.getInstance().enableUnguardedDataRule(true);
        try {
            // Closing the results window asks first; Stop interrupts: no copy, no run.
            InstResultsDialog r = instrument();
            waitFor(() -> r.textArea.getText().contains("Instrumenting"));
            later(() -> r.dispatchEvent(new WindowEvent(r, WindowEvent.WINDOW_CLOSING)));
            press(window(ConfirmInstDismissDialog.class, "Stop Instrumentation"), "Continue");
            // Continue keeps instrumentation going and the window open.
            assertTrue(r.isShowing() && r.m_duringInst);
            press(r, "Stop Instrumentation");
            waitFor(() -> r.textArea.getText().contains("Instrumentation interrupted."));
            assertFalse(r.runButton.isEnabled());
            // An interrupted run leaves no instrumented copy and nothing to run.
            assertFalse(copy.exists());
            press(r, "Dismiss");

            // The output shows as it comes, with the clock; Run Program then runs the
            // instrumented copy, whose unguarded data raises the rule's alarm.
            InstResultsDialog r2 = instrument();
            waitFor(() -> r2.textArea.getText().contains("Reading the program") && r2.m_duringInst);
            // The clock has moved off zero while instrumentation is still running.
            waitFor(() -> !r2.dynTimeLabel.getText().equals("00:00:00") && r2.m_duringInst);
            waitFor(() -> r2.runButton.isEnabled());
            assertTrue(r2.textArea.getText().contains("Instrumentation completed for " + stubs + "/philosophers"));
            press(r2, "Run Program");
            waitState(3);
            // Run Program closes the results window once the program starts.
            assertFalse(r2.isShowing());
            waitFor(InstrumentationTest::alarm);
            press(cp.terminateButton);
            waitState(6);
        } finally {
            // Turns the rule off again before the trace file closes and the copy is deleted.
            RuleSetupDialog.getInstance().enableUnguardedDataRule(false);
            RuleSetupDialog.getInstance().cacheDataProtectionState();
            ProgramModel.getEventDB().OutputFileClose();
            log.delete();
            copy.delete();
        }
    }
}
