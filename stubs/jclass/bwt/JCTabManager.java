// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

/**
 * Pages (the added components) under a row of tabs; tab i shows page i. Tab labels are kept apart
 * from the pages, so removing a page leaves its label until removeTab. Clicking a tab or
 * setCurrentTab tells the listeners before and after the change.
 */
public class JCTabManager extends JCComponent {
    private Vector m_labels = new Vector();
    private final Vector m_listeners = new Vector();
    private Component m_page;

    public JCTabManager() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int i = tabAt(e.getX(), e.getY());
                if (i >= 0)
                    setCurrentTab(i, true);
            }
        });
    }

    public void setTabLabels(String[] labels) {
        m_labels = new Vector(Arrays.asList(labels));
        repaint();
    }

    /** Removes the label of tab i. */
    public void removeTab(int i, boolean redraw) {
        if (i >= 0 && i < m_labels.size())
            m_labels.removeElementAt(i);
        if (redraw)
            repaint();
    }

    /** Shows page i; with notify the listeners are told. */
    public void setCurrentTab(int i, boolean notify) {
        if (i < 0 || i >= getComponentCount())
            return;
        Component next = getComponent(i);
        JCTabManagerEvent e = new JCTabManagerEvent(this, next, next != getCurrentPage());
        for (int k = 0; notify && k < m_listeners.size(); k++)
            ((JCTabManagerListener) m_listeners.elementAt(k)).tabManagerChangeBegin(e);
        setCurrentPage(next);
        for (int k = 0; notify && k < m_listeners.size(); k++)
            ((JCTabManagerListener) m_listeners.elementAt(k)).tabManagerChangeEnd(e);
    }

    /** Shows the page without telling the listeners. */
    public void setCurrentPage(Component page) {
        m_page = page;
        doLayout();
        if (page != null)
            page.validate();
        repaint();
    }

    /** The page shown: the one last chosen, else the first. */
    public Component getCurrentPage() {
        if (m_page != null && m_page.getParent() == this)
            return m_page;
        return getComponentCount() > 0 ? getComponent(0) : null;
    }

    public void addTabManagerListener(JCTabManagerListener l) {
        m_listeners.addElement(l);
    }

    /** A bean property of the original; nothing to do. */
    public void setVersion(String version) {
    }

    /** The tabs are drawn on top, the side the program asks for. */
    public void setTabSide(int side) {
    }

    private int tabHeight() {
        return getFontMetrics(font()).getHeight() + 8;
    }

    private int tabAt(int x, int y) {
        Insets in = getInsets();
        FontMetrics fm = getFontMetrics(font());
        if (y < in.top || y >= in.top + tabHeight())
            return -1;
        for (int i = 0, tx = in.left; i < m_labels.size(); i++) {
            tx += fm.stringWidth(m_labels.elementAt(i).toString()) + 16;
            if (x < tx)
                return i;
        }
        return -1;
    }

    public void doLayout() {
        Insets in = getInsets();
        Dimension d = getSize();
        int th = tabHeight();
        Component cur = getCurrentPage();
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            c.setBounds(in.left, in.top + th, d.width - in.left - in.right, d.height - in.top - in.bottom - th);
            c.setVisible(c == cur);
        }
    }

    Dimension contentSize() {
        Dimension d = new Dimension(0, 0);
        for (int i = 0; i < getComponentCount(); i++) {
            Dimension p = getComponent(i).getPreferredSize();
            d.setSize(Math.max(d.width, p.width), Math.max(d.height, p.height));
        }
        d.height += tabHeight();
        return d;
    }

    public void paint(Graphics g) {
        Insets in = getInsets();
        FontMetrics fm = getFontMetrics(font());
        int th = tabHeight(), cur = -1;
        for (int i = 0; i < getComponentCount(); i++)
            if (getComponent(i) == getCurrentPage())
                cur = i;
        g.setFont(font());
        for (int i = 0, x = in.left; i < m_labels.size(); i++) {
            String s = m_labels.elementAt(i).toString();
            int w = fm.stringWidth(s) + 16, y = in.top + (i == cur ? 0 : 3);
            g.setColor(getBackground());
            g.fill3DRect(x, y, w, th + 2 - (y - in.top), true);
            g.setColor(getForeground());
            g.drawString(s, x + 8, y + 4 + fm.getAscent());
            x += w;
        }
        super.paint(g);
    }
}
