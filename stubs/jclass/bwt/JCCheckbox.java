// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jclass.util.JCString;

/**
 * A check box (indicator 1, a square) or radio button (indicator 2, a circle) with a String or
 * JCString label. State 1 is on. Boxes in a group are radio items with their own value.
 */
public class JCCheckbox extends JCComponent {
    private static final int BOX = 12;
    private final JCString m_label;
    private final JCCheckboxGroup m_group;
    final int m_value;
    private int m_state, m_indicator = 1;

    public JCCheckbox(Object label) {
        this(label, null, 0);
    }

    public JCCheckbox(Object label, JCCheckboxGroup group, int value) {
        m_label = label instanceof JCString ? (JCString) label : new JCString((String) label);
        m_group = group;
        m_value = value;
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setState(m_group != null || getState() == 0 ? 1 : 0);
            }
        });
    }

    public void setIndicator(int indicator) {
        m_indicator = indicator;
        repaint();
    }

    public int getState() {
        return m_group != null ? (m_group.getCurrent() == this ? 1 : 0) : m_state;
    }

    public void setState(int state) {
        if (m_group == null)
            m_state = state;
        else if (state == 1)
            m_group.setCurrent(this);
        else if (m_group.getCurrent() == this)
            m_group.setCurrent(null);
        repaint();
    }

    Dimension contentSize() {
        return new Dimension(BOX + 6 + m_label.getWidth(this, font()),
                             Math.max(BOX, m_label.getHeight(this, font())));
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        int y = (d.height - BOX) / 2, x = getInsets().left;
        g.setColor(Color.white);
        if (m_indicator == 2)
            g.fillOval(x, y, BOX, BOX);
        else
            g.fillRect(x, y, BOX, BOX);
        g.setColor(Color.darkGray);
        if (m_indicator == 2)
            g.drawOval(x, y, BOX, BOX);
        else
            g.drawRect(x, y, BOX, BOX);
        g.setColor(Color.black);
        if (getState() == 1 && m_indicator == 2) {
            g.fillOval(x + 3, y + 3, BOX - 5, BOX - 5);
        } else if (getState() == 1) {
            g.drawLine(x + 3, y + 6, x + 5, y + 9);
            g.drawLine(x + 5, y + 9, x + 9, y + 3);
        }
        g.setColor(getForeground());
        g.setFont(font());
        m_label.draw(this, g, new Rectangle(x + BOX + 6, 0, d.width, d.height), 3);
    }
}
