/*
 * Paints an image centred on a 3D frame and turns mouse presses and releases into ActionEvents,
 * firing either at the press or at a release inside the button. The pressed flag drives both the
 * sunken frame and the one-pixel image shift, and every change of it repaints. Entering the button
 * shows the tip in a Flyover that is built once on the first hover and reused; leaving removes it.
 * TipRender draws that tip in the button's font, which is also the font it measures with.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

/**
 * A button showing an image, with hover text. It fires an ActionEvent whose source is the button.
 */
public class VTImageButton extends Canvas {
    /**
     * May be null: the button then paints only its frame and asks for 24 by 24 pixels.
     */
    private Image m_image;
    /**
     * Serves as the hover text and as the action command of every event fired.
     */
    private String m_tip;
    /**
     * True only between a press taken while enabled and the next release.
     */
    private boolean m_pressed;
    /**
     * Chooses between firing at the press and firing at a release inside the button; never both.
     */
    private boolean m_notifyWhilePressed;
    private ActionListener m_listener;
    /**
     * null until the first hover with a tip, then kept for the life of the button.
     */
    private Flyover m_flyover;

    public VTImageButton() {
        addMouseListener(new SymMouse());
    }

    public void setImage(Image image) {
        m_image = image;
        repaint();
    }

    /** Text shown while the pointer is over the button. */
    public void setTip(String tip) {
        m_tip = tip;
    }

    /** true: the button fires when pressed rather than when released. */
    public void setNotifyWhilePressed(boolean notify) throws PropertyVetoException {
        // The throws clause only matches a bean property setter; nothing here vetoes.
        m_notifyWhilePressed = notify;
    }

    public void addActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        repaint();
    }

    public Dimension getPreferredSize() {
        if (m_image == null)
            return new Dimension(24, 24);
        // Four pixels of room around each side of the image, which leaves space for the frame and
        // the pressed shift.
        return new Dimension(m_image.getWidth(null) + 8, m_image.getHeight(null) + 8);
    }

    /** Raised when enabled, sunken while pressed, flat when disabled. */
    public void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(getBackground());
        // The frame takes its highlight and shadow from the background colour; a disabled button
        // draws no frame, so it looks flat.
        if (isEnabled())
            g.draw3DRect(0, 0, d.width - 1, d.height - 1, !m_pressed);
        if (m_image != null) {
            // A pressed image moves one pixel right and down; a 24 by 24 image on a 32 by 32
            // button sits at (4, 4), and at (5, 5) while pressed.
            int shift = m_pressed ? 1 : 0;
            g.drawImage(m_image, (d.width - m_image.getWidth(null)) / 2 + shift,
                        (d.height - m_image.getHeight(null)) / 2 + shift, this);
        }
    }

    private void fire() {
        // Nothing is sent when no listener was added; the event carries the tip, possibly null, as
        // its command.
        if (m_listener != null)
            m_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_tip));
    }

    class SymMouse extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (!isEnabled())
                return;
            // Set only for an enabled button, which lets mouseReleased ignore a release whose
            // press was refused.
            m_pressed = true;
            repaint();
            // In press mode the event goes out here, and mouseReleased below will not fire again.
            if (m_notifyWhilePressed)
                fire();
        }

        public void mouseReleased(MouseEvent e) {
            // A release with no accepted press, for example after the button was disabled at press
            // time, neither repaints nor fires.
            if (!m_pressed)
                return;
            m_pressed = false;
            repaint();
            // Dragging off the button before release cancels the click: contains() tests the
            // release point in button coordinates.
            if (!m_notifyWhilePressed && contains(e.getPoint()))
                fire();
        }

        public void mouseEntered(MouseEvent e) {
            // isShowing guards getParentFrame and display, which need the button on screen.
            if (m_tip == null || !isShowing())
                return;
            // Built lazily with a light yellow background and 3 pixels of padding; the font is
            // copied only now, so later font changes on the button do not reach the Flyover.
            if (m_flyover == null) {
                m_flyover = new Flyover(Util.getParentFrame(VTImageButton.this), 3,
                                        new Color(255, 255, 200), new TipRender());
                m_flyover.setFont(getFont());
            }
            // Placed 2 pixels below the button's bottom edge, at its left, in the button's
            // coordinates.
            m_flyover.display(VTImageButton.this, 0, getSize().height + 2, m_tip);
        }

        public void mouseExited(MouseEvent e) {
            if (m_flyover != null)
                m_flyover.remove();
        }
    }

    /** Draws the hover text in a black box. */
    class TipRender implements Render {
        public void render(Graphics g, Object data, Insets insets) {
            // The box follows the Flyover's own size rather than the text, so the padding given at
            // construction lies inside the black outline.
            Dimension d = m_flyover.getSize();
            g.setColor(Color.black);
            g.drawRect(0, 0, d.width - 1, d.height - 1);
            // The text starts at the insets, with its baseline one ascent below the top inset so
            // the glyphs sit inside the padding.
            g.drawString((String) data, insets.left, insets.top + getFontMetrics(getFont()).getAscent());
        }

        public int getWidth(Object data) {
            // getWidth and getHeight tell the Flyover how much room the text needs, measured in
            // the button's font, which is the font the Flyover was given.
            return getFontMetrics(getFont()).stringWidth((String) data);
        }

        public int getHeight(Object data) {
            return getFontMetrics(getFont()).getHeight();
        }
    }
}
