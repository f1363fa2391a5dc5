// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jclass.util.JCString;

/** A push button with text and an image; a click sends a JCActionEvent. */
public class JCButton extends JCComponent {
    private final JCString m_label = new JCString();
    private final Vector m_listeners = new Vector();
    private boolean m_down;

    /** imagePosition 0 puts the image before the text, any other value after it. */
    public JCButton(String text, Image image, int imagePosition) {
        m_label.add(imagePosition == 0 ? image : text);
        m_label.add(" ");
        m_label.add(imagePosition == 0 ? text : image);
        setInsets(new Insets(4, 8, 4, 8));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                m_down = true;
                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                m_down = false;
                repaint();
                if (contains(e.getPoint()))
                    for (int i = 0; i < m_listeners.size(); i++)
                        ((JCActionListener) m_listeners.elementAt(i)).actionPerformed(new JCActionEvent(JCButton.this));
            }
        });
    }

    public void addActionListener(JCActionListener l) {
        m_listeners.addElement(l);
    }

    Dimension contentSize() {
        return new Dimension(m_label.getWidth(this, font()), m_label.getHeight(this, font()));
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fill3DRect(0, 0, d.width, d.height, !m_down);
        g.setColor(getForeground());
        g.setFont(font());
        m_label.draw(this, g, new Rectangle(m_down ? 1 : 0, m_down ? 1 : 0, d.width, d.height), 4);
    }
}
