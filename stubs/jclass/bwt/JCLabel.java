// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import jclass.util.JCString;

/** Shows a JCString, an Image, or a String with JCString.parse tags such as [color=r-g-b]. */
public class JCLabel extends JCComponent {
    private JCString m_label = new JCString();
    private int m_align = 4;

    public JCLabel() {
    }

    public JCLabel(String label) {
        setLabel(label);
    }

    public void setLabel(Object label) {
        if (label instanceof JCString) {
            m_label = (JCString) label;
        } else if (label instanceof String) {
            m_label = JCString.parse(this, (String) label);
        } else {
            m_label = new JCString();
            m_label.add(label);
        }
        invalidate();
        repaint();
    }

    /** 0 top-left, 3 middle-left, 4 centre (the default), 5 middle-right, ... */
    public void setAlignment(int align) {
        m_align = align;
        repaint();
    }

    Dimension contentSize() {
        return new Dimension(m_label.getWidth(this, font()), m_label.getHeight(this, font()));
    }

    public void paint(Graphics g) {
        Insets i = getInsets();
        Dimension d = getSize();
        g.setColor(getForeground());
        g.setFont(font());
        m_label.draw(this, g, new Rectangle(i.left, i.top, d.width - i.left - i.right,
                                            d.height - i.top - i.bottom), m_align);
    }
}
