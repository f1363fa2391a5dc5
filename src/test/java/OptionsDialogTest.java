/*
 * Checks that the Options dialog refuses an interval that is not a number, applies a valid one to
 * the program model, and saves both changed preferences so that a newly built GlobalState reads
 * them back. The finally block writes the old values back, saves again and resets the update time,
 * so the saved file and the live model end as they began.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.lang.reflect.Constructor;

import org.junit.Test;

/** The Options dialog applies the preferences and saves them for the next start. */
public class OptionsDialogTest extends TestSupport
{
    /** The preferences as the next start reads them from the saved file. */
    static GlobalState nextStart() throws Exception
    {
        // Reflection with setAccessible reaches this constructor even if it is not public, and
        // builds a second instance beside the shared one.
        Constructor<GlobalState> c = GlobalState.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static OptionsDialog open(ControlPanel cp) throws Exception
    {
        later(() -> cp.menu_Action("Options...", null));
        return window(OptionsDialog.class, "Options");
    }

    @Test
    public void changeSaveAndReadBack() throws Exception
    {
        ControlPanel cp = start();
        GlobalState gs = GlobalState.getInstance();
        int interval = gs.getint("UpdateInterval");
        boolean deleted = gs.getboolean("ShowDeletedObjects");
        try {
            OptionsDialog d = open(cp);
            Checkbox box = find(d, Checkbox.class, b -> b.getLabel().equals("Show deleted objects"));
            // An interval of "x" must make OK show an error and leave the dialog open.
            onAWT(() -> { d.intervalField.setText("x"); box.setState(!deleted); });
            press(d, "OK");
            message("Error");
            assertTrue(d.isShowing());
            onAWT(() -> d.intervalField.setText("7"));
            press(d, "OK");
            waitFor(() -> !d.isShowing());
            // The interval is entered in seconds and kept in milliseconds: 7 becomes 7000.
            assertEquals(7000, ProgramModel.getInstance().getUpdateTime());
            GlobalState saved = nextStart();
            assertEquals(7, saved.getint("UpdateInterval"));
            assertEquals(!deleted, saved.getboolean("ShowDeletedObjects"));
            // Shown again as saved.
            open(cp);
            // The return of open is ignored, so the same dialog and checkbox objects must be shown
            // again with the saved values.
            assertEquals("7", d.intervalField.getText());
            assertEquals(!deleted, box.getState());
            press(d, "Cancel");
            waitFor(() -> !d.isShowing());
        } finally {
            gs.set("UpdateInterval", interval);
            gs.set("ShowDeletedObjects", deleted);
            gs.save();
            ProgramModel.getInstance().setUpdateTime(interval * 1000);
        }
    }
}
