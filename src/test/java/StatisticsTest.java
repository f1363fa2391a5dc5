/*
 * Replays one trace of two threads locking two mutexes, then checks how the statistics dialog sets
 * the enable flag and interval of the "Lock rate" statistic, and the text form of the profile
 * graph for the number of locks. Both tests read the same replayed data, loaded once for the
 * class.
 */
import static org.junit.Assert.*;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The statistics dialog and the profile graph, from the main window after a replay. */
public class StatisticsTest extends TestSupport
{
    static ControlPanel cp;

    @BeforeClass
    public static void replayTrace() throws Exception
    {
        cp = start();
        replay(trace("1 0 1 thread.create 20:1 name=main", "2 10 1 thread.create 20:2 name=worker",
            "3 2200000 1 mutex.lock 18:1 at=eat,a.c,3,0x200", "4 2300000 1 mutex.unlock 18:1",
            "5 2400000 2 mutex.lock 18:1 at=work,a.c,9,0x300", "6 2500000 2 mutex.unlock 18:1",
            "7 2600000 1 mutex.lock 18:1 at=eat,a.c,3,0x200", "8 2700000 1 mutex.unlock 18:1",
            "9 2800000 1 mutex.lock 18:2 at=eat,a.c,5,0x220", "10 2900000 1 mutex.unlock 18:2",
            "end 3000000 exit 0"));
    }

    static StatDialog openDialog() throws Exception
    {
        later(() -> cp.menu_Action("Statistics...", null));
        return window(StatDialog.class, "Statistics");
    }

    static long lockRate() throws Exception
    {
        // Reads the "Lock rate" value of thread 1, named main in the trace; get() throws if there
        // is no such statistic.
        return Arrays.stream(VTDatabase.getInstance().getObject(1, 20).getStatistics())
            .filter(a -> a.m_name.equals("Lock rate")).findFirst().get().m_long;
    }

    @Test
    public void statisticsDialog() throws Exception
    {
        int rate = Arrays.asList(cp.statGetNames()).indexOf("Lock rate");
        assertEquals(300, lockRate());                 // 3 locks in the last second
        StatDialog d = openDialog();
        select(d, "Lock rate");
        onAWT(() -> {
            d.m_textField.setText("2");
            d.m_enabledBox.setState(true);
            // AWT's Checkbox.setState fires no item event, so one is dispatched by hand for the
            // dialog's listener to see the change.
            d.m_enabledBox.dispatchEvent(new ItemEvent(d.m_enabledBox, ItemEvent.ITEM_STATE_CHANGED,
                d.m_enabledBox, ItemEvent.SELECTED));
        });
        press(d, "OK");
        waitFor(() -> !d.isShowing());
        assertEquals(128, cp.statGetEnabled(rate));
        // The interval of 2 entered in the dialog is stored as 2000000.
        assertEquals(2000000, ProgramModel.getEventDB().ObjectGetStatisticIntervals()[rate]);
        // Doubling the interval halves the rate: 300 becomes 150 for the same locks.
        assertEquals(150, lockRate());                 // the same locks over two seconds

        // Not a number: the message, and the dialog stays; Cancel leaves the settings.
        StatDialog d2 = openDialog();
        select(d2, "Lock rate");
        onAWT(() -> d2.m_textField.setText("abc"));
        press(d2, "OK");
        assertTrue(message("Error").contains("Not a number: abc"));
        assertTrue(d2.isShowing());
        // The box is unchecked but the dialog is then cancelled, so the flag must still read 128.
        onAWT(() -> d2.m_enabledBox.setState(false));
        press(d2, "Cancel");
        waitFor(() -> !d2.isShowing());
        assertEquals(128, cp.statGetEnabled(rate));
        assertEquals(2000000, ProgramModel.getEventDB().ObjectGetStatisticIntervals()[rate]);

        // From a mutex's details the dialog edits the mutex folder.
        later(() -> new StatDialog(cp, true, 256).show());
        StatDialog d3 = window(StatDialog.class, "Statistics");
        assertEquals("Mutex", d3.m_selectedNode.getParent().getLabelString());
        press(d3, "Cancel");
        waitFor(() -> !d3.isShowing());
    }

    static String text(ProfileGraph g) throws Exception
    {
        StringWriter w = new StringWriter();
        g.getTextVersion(new SummaryView.VTPrintFileWriter(w, 80), 0);
        return w.toString();
    }

    @Test
    public void profileGraph() throws Exception
    {
        // Menu 1 is searched for the Profile submenu and then its "Number of locks" item; a
        // missing label leaves null and fails with a NullPointerException.
        Menu view = cp.getMenuBar().getMenu(1), profile = null;
        for (int i = 0; i < view.getItemCount(); i++)
            if (view.getItem(i).getLabel().equals("Profile"))
                profile = (Menu) view.getItem(i);
        MenuItem locks = null;
        for (int i = 0; i < profile.getItemCount(); i++)
            if (profile.getItem(i).getLabel().equals("Number of locks"))
                locks = profile.getItem(i);
        MenuItem mi = locks;
        // Dispatching the ActionEvent straight to the item runs its listeners without a real menu
        // click.
        onAWT(() -> mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, "Profile")));
        ProfileGraph g = window(ProfileGraph.class, "Profile Graph");
        String t = text(g);
        assertTrue(t, t.contains("Total Value: 4") && t.contains("Percentage of Total"));
        // The four locks split by call site: eat at 0x200 (events 3 and 7) gives 2 and 50.0%,
        // listed first with Mutex_1; work at 0x300 and eat at 0x220 give 1 and 25.0% each.
        assertTrue(t, t.matches("(?s).*\n2 +\\*+ 50\\.0%.*0x200 in eat\\(\\) \"a\\.c\":3.*Object: +Mutex_1.*"
                                + "\n1 +\\*+ 25\\.0%.*\n1 +\\*+ 25\\.0%.*"));
        press(g, "Dismiss");
        waitFor(() -> !g.isShowing());
    }
}
