import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Event;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Events window during a replay; event details with call stack; a frame's source at its line. */
public class EventWindowTest extends TestSupport
{
    /** A left click on the cell, as the table gets it from its cell area. */
    static void click(EventTable t, int row, int col) throws Exception
    {
        // label receives the column label's bounds (row -1). Its height moves the y into the cell
        // area below the labels, 3 pixels inside the cell.
        Rectangle r = new Rectangle(), label = new Rectangle();
        onAWT(() -> { t.getBounds(row, col, r); t.getBounds(-1, col, label); });
        // Posted with later and followed by an empty onAWT, so the click has been handled before
        // the method returns.
        later(() -> t.mouseDown(new Event(t, 0, Event.MOUSE_DOWN, r.x + 3, r.y + label.height + 3, 0, 0), 0, 0));
        onAWT(() -> {});
    }

    /** The pointer rests on the cell until its hover text shows, then presses there or on the hover text. */
    static void hoverPress(EventTable t, int row, int col, boolean onFlyover) throws Exception
    {
        // Component 0 is the cell area that receives the moves and presses.
        Component area = t.getComponents()[0];
        Rectangle r = new Rectangle();
        onAWT(() -> t.getBounds(row, col, r));
        mouse(area, MouseEvent.MOUSE_MOVED, r.x + 3, r.y + 3);
        if (onFlyover)
            mouse(window(Flyover.class, null), MouseEvent.MOUSE_PRESSED, 2, 2);
        else
            mouse(area, MouseEvent.MOUSE_PRESSED, r.x + 3, r.y + 3);
    }

    @Test
    public void eventsDetailsAndSource() throws Exception
    {
        ControlPanel cp = start();
        File src = File.createTempFile("prog", ".c");
        src.deleteOnExit();
        List<String> code = new ArrayList<>();
        for (int i = 1; i <= 30; i++)
            code.add("/* line " + i + " */");
        Files.write(src.toPath(), code);
        String p = src.getPath();
        // Frames read "at=function,file,line,address". Event 3 has two frames, and event 5 names
        // gone.c, a file that does not exist.
        String file = trace("1 0 1 thread.create 20:1 name=main",
            "2 10 1 thread.create 20:2 name=worker at=main," + p + ",20,0x400a10",
            "3 20 2 mutex.lock 18:1 at=work," + p + ",7,0x400b10 at=main," + p + ",21,0x400a20",
            "4 30 1 mutex.block.start 18:1 at=main," + p + ",24,0x400a30",
            "5 40 2 mutex.unlock 18:1 at=work,gone.c,9,0x400b20",
            "6 50 1 mutex.lock 18:1 at=main," + p + ",25,0x400a40",
            "end 60 exit 0");

        onAWT(() -> cp.menu_Action("Events", null));
        EventWindow ew = window(EventWindow.class, "Events");
        replay(file);
        EventTable t = ew.m_table;
        waitFor(() -> t.getNumberOfEvents() == 6);
        // Row 2 is event 3; the checked columns are thread, state and function.
        assertEquals("worker", t.getCell(2, 0).toString());
        assertEquals("locked", t.getCell(2, 1).toString());
        assertEquals("work", t.getCell(2, 3).toString());

        // The call-stack icon opens its row's details, while its hover text shows too; a press on
        // the hover text opens the row beneath it: attributes, call stack, related events.
        hoverPress(t, 0, 4, false);
        // The icon in row 0 opens event 1.
        press(window(EventAttributes.class, "Event Details: 1"), "Dismiss");
        // The hover text covers the row below, so the press on it opens event 3.
        hoverPress(t, 1, 4, true);
        EventAttributes ea = window(EventAttributes.class, "Event Details: 3");
        assertTrue(find(ea, java.awt.Label.class, l -> l.getText().equals("worker")) != null);
        assertEquals(2, ea.m_stackList.getItemCount());
        assertTrue(ea.m_stackList.getItem(1).contains("main " + p + ":21"));
        assertTrue(ea.m_table.getNumberOfEvents() >= 1);

        // A frame of the call stack opens its source at its line.
        onAWT(() -> ea.m_stackList.select(1));
        onAWT(() -> ea.m_stackList.dispatchEvent(new ActionEvent(ea.m_stackList, ActionEvent.ACTION_PERFORMED, "")));
        SourceView sv = window(SourceView.class, src.getName() + ":21");
        assertEquals(20, sv.m_lines.getSelectedIndex());
        assertTrue(sv.m_lines.getSelectedItem().contains("line 21 "));

        // The function name of a row shows the source of its event; the call-stack popup a frame's.
        click(t, 3, 3);
        waitFor(() -> sv.getTitle().endsWith(":24") && sv.m_lines.getSelectedIndex() == 23);
        CallStackPopup csp = onAWT(() -> new CallStackPopup(t, (com.dec.vt.lib.EventData) t.getUserdata(2, 1)));
        assertTrue(csp.validStack());
        MenuItem m = csp.getItem(0);
        onAWT(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand())));
        assertEquals(6, sv.m_lines.getSelectedIndex());

        // A file that is not there gets the message, not a view.
        click(t, 4, 3);
        assertTrue(message("Error").contains("Cannot find source file: gone.c"));
        assertTrue(sv.getTitle().endsWith(":7"));

        onAWT(() -> sv.setVisible(false));
        press(ea, "Dismiss");
        press(ew, "Dismiss");
        // Also waits until the handler no longer holds a current Events window.
        waitFor(() -> !ea.isShowing() && !ew.isShowing() && ViewHandler.getInstance().getCurrentEventWindow() == null);
    }
}
