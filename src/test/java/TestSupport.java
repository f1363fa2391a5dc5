/*
 * Drives the GUI program from tests through one shared ControlPanel: start launches it once
 * through VTMain, trace writes temporary trace files, and open, speed and replay load and run
 * them. onAWT, later and waitFor carry work to the AWT event thread and poll for the results. An
 * action that opens a modal dialog must be queued with later; window then polls for the dialog,
 * and press and message operate it. image and pixels paint a component into an image so tests can
 * count exact colours. All test classes in one JVM act on the same program and its state.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import jclass.bwt.JCOutlinerNode;

/** What the GUI tests share: the started program, traces, the AWT thread, windows and buttons. */
public class TestSupport
{
    /** The stand-ins' directory. */
    public static final String stubs = new File("stubs").getAbsolutePath();

    /** Starts the program once for all the tests of a run, as VTMain does. */
    public static ControlPanel start() throws Exception
    {
        // The stand-in program's launcher takes its classes from the tests' classpath.
        System.setProperty("CLIENT_CLASSPATH", System.getProperty("java.class.path"));
        // A second call finds the instance already set and skips the launch, so every test class
        // in the JVM works against the same main window.
        if (ControlPanel.getInstance() == null)
            VTMain.main(new String[0]);
        return ControlPanel.getInstance();
    }

    /** Writes the lines to a temporary trace file and returns its path. */
    public static String trace(String... lines) throws Exception
    {
        // createTempFile gives a fresh name in the system temporary directory, and deleteOnExit
        // removes the file only when the JVM ends. The path therefore stays valid for a later
        // replay of the same file.
        File f = File.createTempFile("trace", ".txt");
        f.deleteOnExit();
        // Each string becomes one line followed by the platform line separator, so a caller passes
        // one trace record per argument.
        Files.write(f.toPath(), Arrays.asList(lines));
        return f.getPath();
    }

    /**
     * invokeAndWait blocks until r has run on the event thread. An exception from r reaches the
     * caller wrapped in InvocationTargetException. Calling this from the event thread itself
     * throws an Error.
     */
    public static void onAWT(Runnable r) throws Exception
    {
        EventQueue.invokeAndWait(r);
    }

    /**
     * The result and the failure live in one-element arrays because the lambda may capture only
     * effectively final locals. Any Exception, checked or not, is caught on the AWT thread and
     * rethrown here unwrapped. An Error still comes back wrapped by invokeAndWait.
     */
    public static <T> T onAWT(Callable<T> c) throws Exception
    {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try { result[0] = c.call(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null)
            throw failure[0];
        // The cast is unchecked, so a wrong T at the call site fails with ClassCastException only
        // where the result is used.
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** Runs r on the AWT thread without waiting: for actions that open a modal dialog. */
    public static void later(Runnable r)
    {
        // invokeLater returns at once. A modal dialog's setVisible does not return until the
        // dialog closes, so waiting on that action with invokeAndWait would block the test thread
        // for good.
        EventQueue.invokeLater(r);
    }

    /** Waits up to 10 s for the condition, then checks it once more on the AWT thread. */
    public static void waitFor(BooleanSupplier condition) throws Exception
    {
        // At most 200 polls, 50 ms apart, give the 10 s. The polls run on the test thread, so the
        // empty onAWT first drains the events already queued. The final check then fails without a
        // message if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        onAWT(() -> {});
        assertTrue(condition.getAsBoolean());
    }

    public static void waitState(int state) throws Exception
    {
        ControlPanel cp = ControlPanel.getInstance();
        waitFor(() -> cp.getAppState() == state);
    }

    /** Opens a trace from the main window once the engine has settled after the previous run. */
    public static void open(String file) throws Exception
    {
        Thread.sleep(300);
        onAWT(() -> ControlPanel.getInstance().openLogfile(file));
    }

    /** Moves the main window's speed bar to the value (0-10), as a drag does. */
    public static void speed(int value) throws Exception
    {
        Scrollbar s = ControlPanel.getInstance().speedScrollbar;
        onAWT(() -> {
            s.setValue(value);
            // Scrollbar.setValue notifies no listeners, so the AdjustmentEvent is dispatched by
            // hand. The TRACK type makes listeners treat it as a drag of the knob.
            s.dispatchEvent(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK, value));
        });
    }

    /** Replays the trace to its end at full speed. */
    public static void replay(String file) throws Exception
    {
        // The speed stays at 10 after the replay, so a later open runs at full speed unless the
        // caller sets another speed first.
        speed(10);
        open(file);
        waitState(5);
    }

    /** The number of the current event, 0 before the first. */
    public static long event()
    {
        try {
            // Any exception from the lookup is read as "no event yet" and gives 0, so a lookup
            // that fails for another reason also reads as 0.
            return ProgramModel.getEventDB().EventGetCurrent().m_eventNum;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Opens File > Run Program and fills it in for the stand-in program with those arguments. */
    public static RunDialog runDialog(String args) throws Exception
    {
        // The menu action goes through later because the Run Program dialog is modal; window then
        // waits up to 10 s for a showing RunDialog whose title contains "Run Program".
        later(() -> ControlPanel.getInstance().menu_Action("Run Program...", null));
        RunDialog rd = window(RunDialog.class, "Run Program");
        // Only the three fields are set, on the AWT thread; nothing runs until the caller presses
        // Run.
        onAWT(() -> {
            rd.programComboBox.setText("philosophers");
            rd.argsComboBox.setText(args);
            rd.wdComboBox.setText(stubs);
        });
        return rd;
    }

    /** The component as it paints now. */
    public static BufferedImage image(Component c) throws Exception
    {
        // The image takes the component's current size, so a component that has not been laid out,
        // with width or height 0, makes the BufferedImage constructor throw
        // IllegalArgumentException. Painting on the AWT thread sees the same state as a screen
        // repaint.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onAWT(() -> c.paint(img.getGraphics()));
        return img;
    }

    /** Pixels of that colour in the component, below the legend (its top 30 pixels). */
    public static int pixels(Component c, Color color) throws Exception
    {
        // Only exact RGB matches count, so blended edge pixels are missed. For example, a 100×50
        // component scans 100×20 = 2000 pixels, because rows 0 to 29 are skipped.
        BufferedImage img = image(c);
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 30; y < img.getHeight(); y++)
                n += img.getRGB(x, y) == color.getRGB() ? 1 : 0;
        return n;
    }

    /** Pixels of the running-thread colour in the main window's running graph, below its legend. */
    public static int running()
    {
        try {
            // A layout or paint failure also yields 0, the same as an empty graph.
            return pixels(ControlPanel.getInstance().getRunningGraph(), ColorDatabase.getThreadStateColor(1));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The showing window of that class whose title contains the text (null: any title). */
    public static <T extends Window> T window(Class<T> type, String title) throws Exception
    {
        // The match is kept in an array for the lambda. Window.getWindows order decides which
        // window wins when several match. Only Frames and Dialogs have titles, so other windows
        // match only when title is null. contains lets "Run Program" match a longer title. If
        // nothing appears within 10 s, waitFor's assertion fails, and null is never returned.
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Frame ? ((Frame) w).getTitle()
                    : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (type.isInstance(w) && w.isShowing() && (title == null || (t != null && t.contains(title)))) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The first component of that class under c that satisfies the test (null: any). */
    public static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> test)
    {
        // The search is depth-first: a child is tested before its own descendants and before later
        // siblings. A predicate that always returns false visits every component of the type, as
        // ThreadViewsTest.texts does.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (test == null || test.test(type.cast(child))))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, test);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The text of the message box with that title, closed with OK. */
    public static String message(String title) throws Exception
    {
        Dialog m = window(Dialog.class, title);
        // The first TextArea under the dialog holds the text; a dialog without one makes find
        // return null, and getText throws NullPointerException.
        String text = find(m, TextArea.class, null).getText();
        press(m, "OK");
        return text;
    }

    /** A mouse event of the left button at x, y of the component. */
    public static void mouse(Component c, int id, int x, int y) throws Exception
    {
        // The event carries time 0, the left-button-down modifier, one click and button 1. It is
        // dispatched straight to the component, bypassing the queue, so listeners have run by the
        // time onAWT returns.
        onAWT(() -> c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1)));
    }

    /** Selects the shown node so labelled, as a click does. */
    public static void select(StatDialog d, String label) throws Exception
    {
        onAWT(() -> {
            // The node under each row from 0 to 598 is found in 2-pixel steps through the
            // outliner's eventToNode, using an otherwise empty Event. The first node whose label
            // matches exactly gets the focus. A node below those rows is never found, and fail
            // reports the label.
            for (int y = 0; y < 600; y += 2) {
                Event e = new Event(null, 0, null);
                e.y = y;
                JCOutlinerNode n = d.m_statList.eventToNode(e);
                if (n != null && n.getLabelString().equals(label)) {
                    d.m_statList.setFocusNode(n, null);
                    return;
                }
            }
            fail(label);
        });
    }

    /** Presses the button labelled so under c, as a click does. */
    public static void press(Container c, String label) throws Exception
    {
        // The label must match exactly; the assertion message names the missing button, for
        // example "button OK".
        Button b = find(c, Button.class, x -> x.getLabel().equals(label));
        assertNotNull("button " + label, b);
        press(b);
    }

    public static void press(Button b) throws Exception
    {
        // The ActionEvent is queued with later because the listener may open a modal dialog. The
        // empty onAWT returns once the press and everything queued before it has been handled, or
        // once a modal dialog the press opens is pumping events itself.
        later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
        onAWT(() -> {});
    }
}
