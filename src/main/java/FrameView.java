/*
 * Its static helpers place any window relative to another component or to the screen.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Base of the program's view windows.
 */
public class FrameView extends Frame {

    /** Places the window over its owner, or in the middle of the screen when it has none. */
    public static void autoPosition(Window w) {
        autoPosition(w, w.getOwner());
    }

    /**
     * Centres the window over relativeTo (the screen when null), kept on the screen. A window not
     * yet sized is put a little below and right of relativeTo's corner.
     */
    public static void autoPosition(Window w, Component relativeTo) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle r = new Rectangle(0, 0, screen.width, screen.height);
        // A hidden or absent component falls back to the whole screen, since getLocationOnScreen
        // needs a showing component.
        if (relativeTo != null && relativeTo.isShowing())
            r = new Rectangle(relativeTo.getLocationOnScreen(), relativeTo.getSize());
        Dimension d = w.getSize();
        int x = r.x + 50;
        int y = r.y + 50;
        // Example: a 400x300 window over a 1000x800 owner at 100,100 lands at 400,350.
        if (d.width > 0 && d.height > 0) {
            x = r.x + (r.width - d.width) / 2;
            y = r.y + (r.height - d.height) / 2;
        }
        // Clamped so the right and bottom edges stay on screen, then the left and top; a window
        // larger than the screen goes to 0.
        x = Math.max(0, Math.min(x, screen.width - d.width));
        y = Math.max(0, Math.min(y, screen.height - d.height));
        w.setLocation(x, y);
    }
}
