// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Panel;

/** Base of the widgets: settable insets and preferred size, and a user data object. */
public class JCComponent extends Panel {
    private Insets m_insets = new Insets(2, 2, 2, 2);
    private Object m_userData;
    private int m_prefWidth, m_prefHeight;

    public JCComponent() {
        setLayout(null);
    }

    /** A copy; change it and pass it to setInsets. */
    public Insets getInsets() {
        return (Insets) m_insets.clone();
    }

    public void setInsets(Insets insets) {
        m_insets = (Insets) insets.clone();
        invalidate();
        repaint();
    }

    public Object getUserData() {
        return m_userData;
    }

    public void setUserData(Object data) {
        m_userData = data;
    }

    /** A width or height of 0 or less keeps the natural one. */
    public void setPreferredSize(int width, int height) {
        m_prefWidth = width;
        m_prefHeight = height;
        invalidate();
    }

    public Dimension getPreferredSize() {
        Dimension d = contentSize();
        Insets i = m_insets;
        return new Dimension(m_prefWidth > 0 ? m_prefWidth : d.width + i.left + i.right,
                             m_prefHeight > 0 ? m_prefHeight : d.height + i.top + i.bottom);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /** The size of what the widget shows, without insets. */
    Dimension contentSize() {
        return new Dimension(0, 0);
    }

    Font font() {
        return getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
    }
}
