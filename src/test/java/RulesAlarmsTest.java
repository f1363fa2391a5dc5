/*
 * Drives the Rules dialog to switch rules on and off, replays short traces and looks up the
 * analysis events the rules raise, and checks that a malformed rule file is reported with its
 * line. Both tests share one control panel and run with user.home pointing at a temporary
 * directory, so the .vtrules file the dialog writes and reads is never the real one.
 */
import static org.junit.Assert.*;

import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules set up from Setup > Rules raise alarms on a replayed trace; a bad rule file is reported. */
public class RulesAlarmsTest extends TestSupport
{
    static ControlPanel cp;
    static String home;

    /** The rule file goes to a temporary home; it is read when written here and when asked. */
    @BeforeClass
    public static void startProgram() throws Exception
    {
        cp = start();
        home = System.getProperty("user.home");
        // The real home is kept first so the teardown can put it back.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    /** The rules are those of the real rule file again (all off when there is none). */
    @AfterClass
    public static void restoreRules() throws Exception
    {
        // Every rule is turned off while user.home still points at the temporary home; the
        // directory delete succeeds only once the file is gone.
        setRules(null, null, null);
        new File(System.getProperty("user.home"), ".vtrules").delete();
        new File(System.getProperty("user.home")).delete();
        System.setProperty("user.home", home);
        // The rules are reread from the real home before cacheDataProtectionState runs.
        onAWT(() -> RuleSetupDialog.getInstance().readRules());
        RuleSetupDialog.getInstance().cacheDataProtectionState();
    }

    /** Opens Setup > Rules, sets each rule named (null: off), and presses OK. */
    static void setRules(String deadlock, String held, String unguarded) throws Exception
    {
        later(() -> cp.menu_Action("Rules...", null));
        Dialog d = window(RuleSetupDialog.class, "Rules");
        String[] names = {"Deadlock", "Lock held too long", "Unguarded data", "Too many objects"};
        String[] values = {deadlock, held, unguarded, null};
        onAWT(() -> {
            for (int i = 0; i < names.length; i++) {
                final String name = names[i];
                find(d, Checkbox.class, c -> c.getLabel().equals(name)).setState(values[i] != null);
            }
            // The held parameter is both the switch for "Lock held too long" and its number; null
            // leaves the field empty.
            RuleSetupDialog.getInstance().m_numbers[4].setText(held == null ? "" : held);
        });
        press(d, "OK");
    }

    static EventData analysis(String name) throws Exception
    {
        EventDB db = ProgramModel.getEventDB();
        // Walks backwards from the current event, so the latest analysis event of that name is
        // returned; null when the trace raised none.
        for (long i = db.EventGetCurrent().m_eventNum; i > 0; i--)
            if (db.EventGetData(i).m_eventName.equals("analysis." + name))
                return db.EventGetData(i);
        return null;
    }

    /** Clicks the running graph where it drew the (grey placeholder) violation icon. */
    static void clickIcon() throws Exception
    {
        RunningGraph g = cp.getRunningGraph();
        BufferedImage img = image(g);
        // Scans from the bottom row up to mid-height, left to right, for a pixel exactly
        // Color.gray; the first hit is the icon's lower-left edge, so the click lands 2 pixels
        // right and 2 up from it.
        for (int y = img.getHeight() - 1; y > img.getHeight() / 2; y--)
            for (int x = 0; x < img.getWidth(); x++)
                if (img.getRGB(x, y) == Color.gray.getRGB()) {
                    int cx = x + 2, cy = y - 2;
                    later(() -> g.mouseClicked(new MouseEvent(g, MouseEvent.MOUSE_CLICKED, 0,
                        MouseEvent.BUTTON1_MASK, cx, cy, 1, false)));
                    return;
                }
        fail("no violation icon");
    }

    @Test
    public void rulesRaiseAlarms() throws Exception
    {
        // An enabled rule without its number is refused.
        later(() -> cp.menu_Action("Rules...", null));
        Dialog d = window(RuleSetupDialog.class, "Rules");
        onAWT(() -> find(d, Checkbox.class, c -> c.getLabel().equals("Lock held too long")).setState(true));
        onAWT(() -> RuleSetupDialog.getInstance().m_numbers[4].setText(""));
        press(d, "OK");
        assertTrue(message("Error").contains("required parameter"));
        press(d, "Cancel");

        // With held "5" the file must hold "lock-held-too-long on 0 5", and the deadlock rule is
        // written as "deadlock on".
        setRules("on", "5", null);
        assertTrue(Files.readAllLines(new File(System.getProperty("user.home"), ".vtrules").toPath())
            .containsAll(Arrays.asList("deadlock on", "lock-held-too-long on 0 5")));
        replay(trace("1 0 1 thread.create 20:1", "2 10 1 thread.create 20:2", "3 20 1 thread.create 20:3",
            "4 100 2 mutex.lock 18:1", "5 110 3 mutex.lock 18:2", "6 120 2 mutex.block.start 18:2",
            "7 130 3 mutex.block.start 18:1", "8 2000000 1 thread.exit 20:1", "end 2000000 exit 0"));
        EventData ev = analysis("deadlock");
        assertEquals(8, ev.m_eventNum);
        assertSame(RuleSetupDialog.getInstance().getRules().elementAt(ev.m_violatedRule),
            RuleSetupDialog.getInstance().m_deadlock);
        clickIcon();
        AlarmDialog a = window(AlarmDialog.class, "Deadlock");
        assertTrue(a.m_text.getText().contains("wait on each other"));
        assertEquals(5, a.m_table.getNumberOfEvents());
        press(a, "Dismiss");

        // Unguarded data: count is written under m1 by thread 2, then by thread 3 with no lock.
        setRules(null, "5", "on");
        replay(trace("1 0 1 thread.create 20:2", "2 0 1 thread.create 20:3",
            "3 100 2 mutex.lock 18:1", "4 110 2 data.write 20:2 var=count,0x10", "5 9000 2 mutex.unlock 18:1",
            "6 9100 3 data.write 20:3 var=count,0x10", "end 9200 exit 0"));
        assertEquals(6, analysis("lock-held-too-long").m_eventNum);
        ev = analysis("unguarded-data");
        assertEquals(8, ev.m_eventNum);
        assertEquals("count", ProgramModel.getEventDB().EventGetStringArg(ev, 1));
        // The lock-held alarm is event 6, after the unlock, so the unguarded write becomes 7 and
        // its alarm 8; the related events are the alarm, the guarded write 4 and the unguarded
        // write 7.
        assertArrayEquals(new long[] {8, 4, 7}, ProgramModel.getEventDB().EventGetRelatedEvents(ev));
    }

    @Test
    public void badRuleFile() throws Exception
    {
        Files.write(new File(System.getProperty("user.home"), ".vtrules").toPath(),
            Arrays.asList("# rules", "deadlock maybe"));
        later(() -> RuleSetupDialog.getInstance().readRules());
        String text = message("Error");
        assertTrue(text.contains("error in rule file") && text.contains("at line 2."));
        assertFalse(RuleSetupDialog.getInstance().needLogFile());
    }
}
