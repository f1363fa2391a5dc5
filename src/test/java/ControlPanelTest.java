/*
 * Drives the running control panel through two replays of generated two-thread mutex traces. The
 * first replay plays to its end; the second is paused, resumed and terminated. Both tests share
 * the panel started once in startProgram, and the second sets speed 10 again at its end for later
 * tests.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start opens the main window; a trace replays through it; pause, play and terminate act. */
public class ControlPanelTest extends TestSupport
{
    /**
     * Shared by both tests and started once before them.
     */
    static ControlPanel cp;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        cp = start();
    }

    /** Two threads taking a mutex in turn, one event every step microseconds. */
    static String trace(int events, long step) throws Exception
    {
        List<String> lines = new ArrayList<>();
        lines.add("1 0 1 thread.create 20:1 name=main");
        lines.add("2 0 1 thread.create 20:2 name=worker");
        // Lines read "number time thread name object attributes". From event 3 on, odd numbers
        // lock and even numbers unlock, and the thread changes every two events: 3 and 4 go to
        // thread 1, 5 and 6 to thread 2, 7 and 8 to thread 1.
        for (int i = 3; i <= events; i++)
            lines.add(i + " " + i * step + " " + ((i - 1) / 2 % 2 + 1)
                      + (i % 2 == 1 ? " mutex.lock" : " mutex.unlock") + " 18:1 at=f,a.c,3,0x200");
        // The end line comes one step after the last event.
        lines.add("end " + (events + 1) * step + " exit 0");
        return trace(lines.toArray(new String[0]));
    }

    @Test
    public void replayToEnd() throws Exception
    {
        assertTrue(cp.isShowing() && cp.getRunningGraph().isShowing());
        String file = trace(40, 250000);
        speed(10);
        // The graph is cleared so that its count afterwards reflects only this replay.
        onAWT(() -> cp.getRunningGraph().reset());
        int before = running();
        open(file);
        waitState(5);
        assertEquals(ControlPanel.STATE_LOG, cp.getRunType());
        // All 40 trace events were applied.
        assertEquals(40, event());
        assertTrue(cp.stateLabel.getText().contains("Finished"));
        assertTrue(running() > before);
    }

    @Test
    public void pausePlayTerminate() throws Exception
    {
        String file = trace(60, 1000);
        speed(0);
        open(file);
        waitState(2);
        press(cp.pauseButton);
        waitState(4);
        // Lets the events already under way settle before the paused event number is taken.
        Thread.sleep(700);
        long paused = event();
        Thread.sleep(1200);
        assertEquals(paused, event());
        press(cp.playButton);
        waitState(2);
        Thread.sleep(1200);
        assertTrue(event() > paused);
        press(cp.terminateButton);
        waitState(6);
        // Terminated before all 60 events were applied.
        assertTrue(event() < 60);
        speed(10);
    }
}
