/*
 * Replays one thirteen-event trace with the State Transitions window open, then checks the
 * ribbons, running-graph clicks and Thread Snapshot contents against it. The slow replay in
 * replaySlowly sets the static cp, file and tsg that all three tests share. stateTransitions
 * replays the same file a second time at full speed, and the other tests read whichever replay ran
 * last.
 */
import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Running-graph clicks, state transitions, thread snapshot, on one replayed trace. */
public class ThreadViewsTest extends TestSupport
{
    /**
     * Set once in replaySlowly and never reset, so every test sees the same window and trace.
     */
    static ControlPanel cp;
    static String file;
    static ThreadStateGraph tsg;

    /** The worker blocks on mutex 1 at event 5, takes it at 11 and exits at 13; one event a second. */
    @BeforeClass
    public static void replaySlowly() throws Exception
    {
        cp = start();
        file = trace("1 1000000 1 thread.create 20:1 name=main", "2 2000000 1 thread.create 20:2 name=worker",
            "3 3000000 1 mutex.lock 18:1", "4 4000000 2 mutex.lock.pending 18:1",
            "5 5000000 2 mutex.block.start 18:1", "6 6000000 1 mutex.lock 18:2", "7 7000000 1 mutex.unlock 18:2",
            "8 8000000 1 mutex.lock 18:2", "9 9000000 1 mutex.unlock 18:2", "10 10000000 1 mutex.unlock 18:1",
            "11 11000000 2 mutex.lock 18:1", "12 12000000 2 mutex.unlock 18:1", "13 13000000 2 thread.exit 20:2",
            "end 14000000 exit 0");
        // Unlike Run Program, this menu action is awaited with onAWT rather than queued with
        // later.
        onAWT(() -> cp.menu_Action("State Transitions", null));
        tsg = window(ThreadStateGraph.class, "State Transitions");
        // Full view updates every 150 ms, events every 100 ms: the ribbons get a column every few events.
        ProgramModel.getInstance().setUpdateTime(150);
        speed(4);
        open(file);
        waitState(5);
        // Raised to 2000 after the run ends, so repaints during the checks do not add ribbon
        // columns.
        ProgramModel.getInstance().setUpdateTime(2000);
    }

    static List<String> texts(ThreadState w)
    {
        List<String> l = new ArrayList<>();
        // add returns true, so the negated predicate is always false: find never stops early and
        // collects every Label's text in depth-first order.
        find(w, Label.class, x -> !l.add(x.getText()));
        return l;
    }

    static void click(RunningGraph g, int mask, int x) throws Exception
    {
        // y is fixed at 60, below the 30-pixel legend; x picks the column.
        onAWT(() -> g.dispatchEvent(new MouseEvent(g, MouseEvent.MOUSE_CLICKED, 0, mask, x, 60, 1, false)));
    }

    @Test
    public void stateTransitions() throws Exception
    {
        RibbonGraph ribbons = find(tsg, RibbonGraph.class, null);
        // 0x20 is the state EventDBTest reads for a thread blocked on a mutex, and 5 the state
        // after thread.exit; the slow replay must have drawn both.
        assertTrue(pixels(ribbons, ColorDatabase.getThreadStateColor(0x20)) > 0);
        assertTrue(pixels(ribbons, ColorDatabase.getThreadStateColor(5)) > 0);
        VTImageButton play = find(tsg, VTImageButton.class, null);
        assertTrue(play.isEnabled());
        // A new run starts the ribbons again: at full speed no column falls in the blocked stretch.
        replay(file);
        assertEquals(0, pixels(ribbons, ColorDatabase.getThreadStateColor(0x20)));
        press(tsg, "Dismiss");
        waitFor(() -> !tsg.isDisplayable());
    }

    @Test
    public void runningGraphClicks() throws Exception
    {
        RunningGraph g = cp.getRunningGraph();
        // The fifth column holds event 5.
        click(g, InputEvent.BUTTON1_MASK, 50 + 1 + 4 * 16 + 8);
        ThreadState snapshot = window(ThreadState.class, "Thread Snapshot");
        assertTrue(texts(snapshot).get(0).contains("event 5 "));
        press(snapshot, "Dismiss");
        waitFor(() -> !snapshot.isDisplayable());
        // The CPU-lines item draws a line per CPU of this host.
        Color cpu = Color.gray.brighter();
        int before = pixels(g, cpu);
        // itemStateChanged is called with a fresh CheckboxMenuItem that carries the right label,
        // not with the graph's own menu item. It is switched off again at the end so later pixel
        // counts on this graph are not raised.
        onAWT(() -> g.itemStateChanged(new ItemEvent(new CheckboxMenuItem("Show CPU Lines", true),
            ItemEvent.ITEM_STATE_CHANGED, "Show CPU Lines", ItemEvent.SELECTED)));
        assertTrue(pixels(g, cpu) > before);
        onAWT(() -> g.itemStateChanged(new ItemEvent(new CheckboxMenuItem("Show CPU Lines", false),
            ItemEvent.ITEM_STATE_CHANGED, "Show CPU Lines", ItemEvent.DESELECTED)));
    }

    @Test
    public void threadSnapshot() throws Exception
    {
        int[] events = {5, 13};
        String[] worker = {"Blocked", "Terminated"};
        for (int i = 0; i < events.length; i++) {
            long n = events[i];
            // Returning null makes the lambda a Callable, so an exception from display reaches the
            // test thread unwrapped.
            onAWT(() -> { ThreadState.display(EventCache.getInstance().retrieve(n), cp); return null; });
            ThreadState w = window(ThreadState.class, "Thread Snapshot");
            List<String> t = texts(w);
            // The Label after a thread's name must hold its state. The worker blocks at event 5
            // and exits at event 13, while main runs throughout.
            assertEquals("Running", t.get(t.indexOf("main") + 1));
            assertEquals(worker[i], t.get(t.indexOf("worker") + 1));
            press(w, "Dismiss");
            waitFor(() -> !w.isDisplayable());
        }
    }
}
