/*
 * Shows a borderless, unfocusable window that a Render sizes and draws for a data object at a
 * point over a component. display records the component and data, sizes and places the window,
 * shows it and installs an application-wide mouse listener. remove hides the window and drops that
 * listener, so the two calls pair up. Mouse events on the flyover go to a single FlyoverListener,
 * rebuilt so they seem to come from the covered component.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hover text: a small borderless window shown over a component, its contents drawn by a Render.
 */
public class Flyover extends Window {
    private int m_border;
    private Render m_render;
    private Object m_data;
    private Component m_relativeTo;
    private FlyoverListener m_listener;
    /**
     * A press that is neither on the flyover nor passed on from it hides the flyover first, so the
     * table takes it where it is made, not as one from the flyover.
     */
    private final AWTEventListener m_pressElsewhere = e -> {
        // A press whose source is the flyover or the covered component leaves it shown; any other
        // press in the application hides it.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getSource() != this && e.getSource() != m_relativeTo)
            remove();
    };

    public Flyover(Frame owner, int border, Color background, Render render) {
        super(owner);
        m_border = border;
        m_render = render;
        setBackground(background);
        // Not focusable, so showing it never takes keyboard focus from the window underneath.
        setFocusableWindowState(false);
        addMouseListener(new SymMouse());
    }

    /** The listener that gets the mouse events on the flyover (one at a time). */
    public void addFlyoverListener(FlyoverListener listener) {
        m_listener = listener;
    }

    /** Shows the data at x,y of the component, sized to the data plus the border. */
    public void display(Component relativeTo, int x, int y, Object data) {
        m_relativeTo = relativeTo;
        m_data = data;
        // Example: a render size of 100x20 with border 3 gives a 106x26 window.
        setSize(m_render.getWidth(data) + 2 * m_border, m_render.getHeight(data) + 2 * m_border);
        updatePosition(x, y);
        setVisible(true);
        Toolkit.getDefaultToolkit().addAWTEventListener(m_pressElsewhere, AWTEvent.MOUSE_EVENT_MASK);
        repaint();
    }

    /** Moves the flyover to x,y of the component it was displayed over. */
    public void updatePosition(int x, int y) {
        // The component must be showing, since its screen location is read here.
        Point p = m_relativeTo.getLocationOnScreen();
        setLocation(p.x + x, p.y + y);
    }

    /** Hides the flyover. */
    public void remove() {
        setVisible(false);
        Toolkit.getDefaultToolkit().removeAWTEventListener(m_pressElsewhere);
    }

    public void paint(Graphics g) {
        // The Render draws inside the border, which is passed as equal insets on all four sides.
        m_render.render(g, m_data, new Insets(m_border, m_border, m_border, m_border));
    }

    class SymMouse extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (m_listener != null)
                m_listener.flyoverMousePressed(translate(e));
        }

        public void mouseReleased(MouseEvent e) {
            if (m_listener != null)
                m_listener.flyoverMouseReleased(translate(e));
        }

        public void mouseClicked(MouseEvent e) {
            if (m_listener != null)
                m_listener.flyoverMouseClicked(translate(e));
        }

        /**
         * The event on the component the flyover covers, in coordinates of that component's root
         * window, as the table's mouseDown expects them. The flyover may be hidden by now, so its
         * own place is its location on the screen.
         */
        MouseEvent translate(MouseEvent e) {
            // Walks up to the top-level container of the covered component.
            Component root = m_relativeTo;
            while (root.getParent() != null)
                root = root.getParent();
            Point p = getLocation();
            Point r = root.getLocationOnScreen();
            // Example: a click at 5,5 in a flyover at screen 300,200, over a root at screen
            // 100,50, becomes 205,155 in root coordinates.
            return new MouseEvent(m_relativeTo, e.getID(), e.getWhen(), e.getModifiersEx(),
                                  e.getX() + p.x - r.x, e.getY() + p.y - r.y,
                                  e.getClickCount(), e.isPopupTrigger(), e.getButton());
        }
    }
}
