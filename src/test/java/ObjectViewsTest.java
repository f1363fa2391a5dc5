/*
 * Opens the object browser, attribute windows, statistics dialogs and the monitor over a replayed
 * trace with four threads, two mutexes, a condition variable and a key. The tests run in name
 * order. browseObjects and detailsWindow use the trace from replayTrace. monitor replays two
 * condition-variable traces and then the class trace again. pinnedWindowNextRun replays a
 * different trace, so it has to stay last. closeWindows shuts every remaining window except the
 * control panel, so that a failed test leaves nothing open.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Object browser, attribute window and object popup, monitor, after a replay. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectViewsTest extends TestSupport
{
    /**
     * Shared by all tests; started in replayTrace.
     */
    static ControlPanel cp;
    /**
     * The class trace, kept so that monitor can replay it after its own traces.
     */
    static String classTrace;

    @BeforeClass
    public static void replayTrace() throws Exception
    {
        cp = start();
        File src = File.createTempFile("prog", ".c");
        src.deleteOnExit();
        Files.write(src.toPath(), Arrays.asList("int x;", "void *work(void *a)", "{", "}"));
        // Threads 3 and 4 have no name, so they show as Thread_3 and Thread_4. Thread 2 locks
        // lock_a, then waits on ready with it. Thread 3 locks and unlocks lock_a, then holds
        // lock_b. Thread 4 blocks on lock_b at event 13.
        replay(classTrace = trace("1 0 1 thread.create 20:1 name=main", "2 10 1 mutex.init 18:1 var=lock_a,0x601000",
            "3 20 1 mutex.init 18:2 var=lock_b,0x601040", "4 30 1 cond.init 19:1 var=ready,0x601080",
            "5 40 1 thread.create 20:2 name=worker1 start=work," + src + ",2,0x400200",
            "6 50 1 thread.create 20:3 start=work," + src + ",2,0x400200", "7 60 1 thread.create 20:4",
            "8 100 2 mutex.lock 18:1", "9 150 2 cond.wait.start 19:1 with=18:1", "10 200 3 mutex.lock 18:1",
            "11 300 3 mutex.unlock 18:1", "12 450 3 mutex.lock 18:2", "13 510 4 mutex.block.start 18:2",
            "14 900 1 key.create 21:1", "end 1000 exit 0"));
    }

    /** Leaves the program idle when a test failed half way. */
    @AfterClass
    public static void closeWindows() throws Exception
    {
        // Windows implementing ViewInterface are closed through shutdown and the others are
        // disposed; the control panel stays.
        onAWT(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != cp)
                    if (w instanceof ViewInterface)
                        ((ViewInterface) w).shutdown();
                    else
                        w.dispose();
        });
    }

    /** A press on the cell's text (row -1: its label), as the mouse gives it to the table. */
    static void click(ResizeableJCTable t, int row, int col) throws Exception
    {
        // Row -1 is the column label: its press goes to component 1 at y 4. Cell presses go to
        // component 0, 4 pixels inside the cell.
        Rectangle r = new Rectangle();
        t.getBounds(row, col, r);
        mouse(t.getComponents()[row < 0 ? 1 : 0], MouseEvent.MOUSE_PRESSED, r.x + 4, row < 0 ? 4 : r.y + 4);
    }

    static String cells(ResizeableJCTable t, int col, int... rows)
    {
        // Each cell's text is followed by "|", so a run of cells compares as one string.
        String s = "";
        for (int r : rows)
            s += t.getCell(r, col) + "|";
        return s;
    }

    static ResizeableJCTable browserTable(ObjectBrowser ob)
    {
        // The table of the browser's current tab page.
        return ((ObjectBrowserPanel) ob.tabPanel.getCurrentPage()).m_table;
    }

    /** The browser's table on that tab, once its first row is filled. */
    static ResizeableJCTable tab(ObjectBrowser ob, int i) throws Exception
    {
        onAWT(() -> ob.tabPanel.setCurrentTab(i, true));
        // Waits until the table shows and its first cell is filled, since a page fills only after
        // it is selected.
        waitFor(() -> browserTable(ob).isShowing() && browserTable(ob).getCell(0, 0) != null);
        return browserTable(ob);
    }

    static ObjectBrowser browser() throws Exception
    {
        later(() -> cp.menu_Action("Object Browser", null));
        return window(ObjectBrowser.class, "Object Browser");
    }

    @Test
    public void browseObjects() throws Exception
    {
        ObjectBrowser ob = browser();
        ResizeableJCTable t = browserTable(ob);
        click(t, -1, 0);                        // sorts by name, descending at first
        // Names sorted descending: worker1, main, then the unnamed threads under their default
        // names.
        assertEquals("worker1|main|Thread_4|Thread_3|", cells(t, 0, 0, 1, 2, 3));
        // worker1 has id 2 and start function work.
        assertEquals("2|work|", cells(t, 1, 0) + cells(t, 3, 0));
        click(t, 0, 3);
        SourceView sv = SourceView.getInstance();
        waitFor(() -> sv.isShowing() && sv.getTitle().endsWith(".c:2"));
        onAWT(() -> sv.dispose());
        click(t, 3, 0);
        press(window(AttributeWindow.class, "Thread:Thread_3"), "Dismiss");

        // A resize shares the width out exactly among the columns that are not fixed.
        for (int w = 401; w < 404; w++) {
            // sb is the vertical scrollbar's width plus 5, or 0 without a scrollbar. Three
            // consecutive widths catch any pixel lost to rounding.
            int width = w, sb = t.getVertSB() == null ? 0 : t.getVertSB().getSize().width + 5;
            // Resizes the table and sums the column widths on the AWT thread, so the sum reflects
            // the new layout.
            int sum = onAWT(() -> {
                t.setSize(width, t.getHeight());
                int n = 0;
                for (int c = 0; c < t.getNumColumns(); c++)
                    n += t.getPixelWidth(c);
                return n;
            });
            assertEquals(w - sb, sum);
        }

        onAWT(() -> ob.tabPanel.setCurrentTab(1, true));
        ResizeableJCTable m = browserTable(ob);
        // The mutex tab, sorted descending on column 1.
        click(m, -1, 1);
        assertEquals("lock_b|lock_a|", cells(m, 0, 0, 1));

        // A key has no statistics: its Setup dialog still closes with OK.
        click(tab(ob, 4), 0, 0);
        AttributeWindow kw = window(AttributeWindow.class, "Key:");
        press(kw, "Setup...");
        StatDialog d = window(StatDialog.class, "Statistics");
        press(d, "OK");
        waitFor(() -> !d.isShowing());
        press(kw, "Dismiss");
        press(ob, "Dismiss");
    }

    @Test
    public void detailsWindow() throws Exception
    {
        ObjectBrowser ob = browser();
        ResizeableJCTable t = browserTable(ob);
        click(t, -1, 1);                        // by ID, descending: Thread_4 first
        click(t, 0, 0);
        AttributeWindow aw = window(AttributeWindow.class, "Thread:Thread_4");
        ResizeableJCTable rel = find(aw, ResizeableJCTable.class, null);
        // The relation rows come in pairs of relation and related object: Thread_4 waits on
        // lock_b, was initialized by main, and last acted on lock_b.
        assertEquals("Waiting On|lock_b|Initialized By|main|Last Activity|lock_b|", cells(rel, 0, 0, 1, 2, 3, 4, 5));
        // Column 2 of the Waiting On row names the event that began the relation.
        assertEquals("mutex.block.start|", cells(rel, 2, 1));
        // The full text shown over a narrow cell: a press on it acts on that cell.
        Rectangle r = new Rectangle();
        rel.getBounds(1, 1, r);
        // Moving over cell (1,1) brings up its hover text; pressing the hover text opens event 13,
        // the block start.
        mouse(rel.getComponents()[0], MouseEvent.MOUSE_MOVED, r.x + 5, r.y + 5);
        mouse(window(Flyover.class, null), MouseEvent.MOUSE_PRESSED, 5, 5);
        press(window(EventAttributes.class, "Event Details: 13"), "Dismiss");

        // The statistics chosen for threads, with the link to a statistic's profile.
        int blocks = Arrays.asList(cp.statGetNames()).indexOf("Number of blocks");
        // Saves every statistic's enabled value, then leaves only Number of blocks on, with value
        // 128; the saved values are restored further down.
        int[] was = new int[cp.statGetNames().length];
        for (int i = 0; i < was.length; i++) {
            was[i] = cp.statGetEnabled(i);
            cp.statEnable(i, i == blocks ? 128 : 0);
        }
        onAWT(() -> aw.tabPanel1.setCurrentTab(1, true));
        // A press at (12,16) in the graph opens the statistic's profile graph.
        mouse(find(aw, StatisticsGraph.class, null), MouseEvent.MOUSE_PRESSED, 12, 16);
        ProfileGraph pg = window(ProfileGraph.class, "Profile Graph");
        press(pg, "Dismiss");
        press(aw, "Setup...");
        StatDialog d = window(StatDialog.class, "Statistics");
        // The dialog opens on a thread statistic.
        assertEquals("Thread", d.m_selectedNode.getParent().getLabelString());
        // Percent time blocked graphed: its bar is red while the thread's 46% reaches the threshold.
        select(d, "Percent time blocked");
        onAWT(() -> {
            // setState alone fires no item event, so one is dispatched for the checkbox.
            d.m_textField.setText("40");
            d.m_enabledBox.setState(true);
            d.m_enabledBox.dispatchEvent(new ItemEvent(d.m_enabledBox, ItemEvent.ITEM_STATE_CHANGED,
                d.m_enabledBox, ItemEvent.SELECTED));
        });
        press(d, "OK");
        StatisticsGraph sg = find(aw, StatisticsGraph.class, null);
        // Color 0 pixels appear while the thread's share reaches the threshold of 40.
        assertTrue(pixels(sg, ColorDatabase.getColor(0)) > 0);
        press(aw, "Setup...");
        StatDialog d2 = window(StatDialog.class, "Statistics");
        select(d2, "Percent time blocked");
        onAWT(() -> d2.m_textField.setText("60"));
        press(d2, "OK");
        // Raising the threshold to 60 removes them.
        assertEquals(0, pixels(sg, ColorDatabase.getColor(0)));
        for (int i = 0; i < was.length; i++)
            cp.statEnable(i, was[i]);

        // Pinned, the window keeps its object: the relation's thread opens in a new window.
        mouse(aw.pinnedButton, MouseEvent.MOUSE_PRESSED, 2, 2);
        assertTrue(aw.isPinned());
        click(rel, 3, 0);
        press(window(AttributeWindow.class, "Thread:main"), "Dismiss");
        assertTrue(aw.isShowing());

        // The object popup names the object; every view shows the name.
        later(() -> cp.menu_Action("Events", null));
        EventWindow ew = window(EventWindow.class, "Events");
        mouse(aw.m_objectName, MouseEvent.MOUSE_PRESSED, 5, 5);
        // Item 5 of the popup is Set Name.
        MenuItem name = aw.m_objectPopup.getItem(5);
        assertEquals("Set Name...", name.getLabel());
        later(() -> name.dispatchEvent(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, "Set Name...")));
        Dialog nd = window(Dialog.class, "Set Name");
        onAWT(() -> find(nd, TextField.class, null).setText("sleeper"));
        press(nd, "OK");
        // Waits until the attribute window, the browser table and two columns of the Events table
        // all show the new name.
        waitFor(() -> aw.nameLabel.getText().equals("Setname Value:") && "sleeper|".equals(cells(t, 0, 3))
            && "sleeper|sleeper|".equals(cells(ew.m_table, 2, 6) + cells(ew.m_table, 0, 12)));
        press(ew, "Dismiss");
        press(aw, "Dismiss");
        press(ob, "Dismiss");
    }

    @Test
    public void monitor() throws Exception
    {
        later(() -> cp.menu_Action("Monitor", null));
        Monitor m = window(Monitor.class, "Monitor");
        // The class trace has four threads.
        assertEquals("Threads: 4", m.objectCountLabelLabel.getText() + " " + m.objectCountNumberLabel.getText());
        onAWT(() -> {
            m.m_objectCombo.select("Mutex");
            // select fires no item event, so itemStateChanged is called directly.
            m.itemStateChanged(new ItemEvent(m.m_objectCombo, ItemEvent.ITEM_STATE_CHANGED, "Mutex", ItemEvent.SELECTED));
        });
        // The first mutex statistic is Number of locks, and both mutexes are counted.
        assertEquals("Number of locks 2", m.m_statCombo.getSelectedItem() + " " + m.objectCountNumberLabel.getText());
        onAWT(() -> m.m_text.setText("2"));
        press(m, "Update");
        // With threshold 2, only lock_a, locked twice, is shown out of 2 mutexes.
        assertEquals("1 2", m.objectCountNumberLabel.getText() + " " + m.totalNumberLabel.getText());
        waitFor(() -> m.m_table.getCell(0, 2) != null);
        assertEquals("lock_a|Unlocked|", cells(m.m_table, 0, 0) + cells(m.m_table, 2, 0));
        onAWT(() -> m.m_text.setText("two"));
        press(m, "Update");
        // Text that is not a number shows no objects and no rows.
        assertEquals("0 0", m.objectCountNumberLabel.getText() + " " + m.m_table.getNumRows());

        onAWT(() -> m.m_text.setText("0"));
        press(m, "Update");
        click(m.m_table, -1, 1);                // the most locked first
        assertEquals("lock_a|lock_b|2|1|", cells(m.m_table, 0, 0, 1) + cells(m.m_table, 1, 0, 1));
        click(m.m_table, 1, 0);
        press(window(AttributeWindow.class, "Mutex:lock_b"), "Dismiss");
        // New View opens a second monitor; exactly one other monitor must be showing.
        press(m, "New View");
        int views = 0;
        for (Window w : Window.getWindows())
            if (w instanceof Monitor && w != m && w.isShowing()) {
                press((Monitor) w, "Dismiss");
                views++;
            }
        assertEquals(1, views);

        // A condition variable's one waiter is shown by name, two or more as "Multiple ...".
        String cv = "1 0 1 thread.create 20:1 name=main|2 10000 1 mutex.init 18:1 name=m|"
            + "3 20000 1 cond.init 19:1 name=ready|4 30000 1 mutex.lock 18:1|5 40000 1 cond.wait.start 19:1 with=18:1|";
        String[] second = {"", "6 50000 2 mutex.lock 18:1|7 60000 2 cond.wait.start 19:1 with=18:1|"};
        // Expected waiter and wait-start columns: main's wait at 40000 shows as 0:00:00.040000,
        // while two waiters show "Multiple ..." and no time.
        String[] waiters = {"main|0:00:00.040000|", "Multiple ...||"};
        for (int i = 0; i < 2; i++) {
            replay(trace((cv + second[i] + "end 100000 exit 0").split("\\|")));
            onAWT(() -> {
                m.m_objectCombo.select("Condition Variable");
                m.itemStateChanged(new ItemEvent(m.m_objectCombo, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
            });
            press(m, "Update");
            String expect = waiters[i];
            waitFor(() -> expect.equals(cells(m.m_table, 2, 0) + cells(m.m_table, 3, 0)));
        }
        // Restores the class trace for the test that follows.
        replay(classTrace);
        press(m, "Dismiss");
    }

    @Test
    public void pinnedWindowNextRun() throws Exception
    {
        ObjectBrowser ob = browser();
        click(tab(ob, 1), 0, 0);
        // Only the title prefix is matched, since row 0 may be either mutex.
        AttributeWindow aw = window(AttributeWindow.class, "Mutex:lock_");
        mouse(aw.pinnedButton, MouseEvent.MOUSE_PRESSED, 2, 2);
        press(ob, "Dismiss");
        // The next run's mutex has as many attributes, under other names: only those are shown.
        replay(trace("1 0 1 thread.create 20:1 name=main", "2 10 1 mutex.init 18:1 name=big info=recursive",
            "3 20 1 mutex.init 18:2 name=small info=normal", "end 100 exit 0"));
        // Waits until the pinned window has rebuilt its details for the new run's mutex, with a
        // Name: field among them.
        waitFor(() -> aw.detailTabPanel.getComponentCount() == 10
            && aw.detailTabPanel.getComponent(4).toString().contains("Name:"));
        press(aw, "Dismiss");
    }
}
