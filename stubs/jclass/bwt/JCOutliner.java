// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A scrolling tree of folder nodes and nodes, one row each. A node of level L has its label at
 * getBounds().x + indent * (L - 1), its icon just left of that, and a folder's open/close box
 * there instead. Clicking selects a node (a JCItemEvent, state 1) and the box opens or closes the
 * folder; a double click opens or closes a folder, or, with the default shortcut on, activates a
 * node (a JCActionEvent).
 */
public class JCOutliner extends ScrollPane {
    private static final int INDENT = 20;
    private final Canvas m_canvas = new Canvas() {
        public void paint(Graphics g) {
            paintTree(g);
        }

        public Dimension getPreferredSize() {
            return treeSize();
        }
    };
    private final JCOutlinerNodeStyle m_defaultStyle = new JCOutlinerNodeStyle();
    private final Vector m_itemL = new Vector(), m_actionL = new Vector();
    private JCOutlinerNode m_root, m_selected;
    private boolean m_rootVisible = true, m_shortcut;

    public JCOutliner() {
        super(SCROLLBARS_AS_NEEDED);
        add(m_canvas);
        m_canvas.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                JCOutlinerNode n = node(e.getY());
                if (n == null)
                    return;
                setFocusNode(n, null);
                if (n instanceof JCOutlinerFolderNode
                    && (e.getX() < labelX(n) || e.getClickCount() == 2)) {
                    JCOutlinerFolderNode f = (JCOutlinerFolderNode) n;
                    f.setState(f.m_state == 1 ? 0 : 1);
                } else if (e.getClickCount() == 2 && m_shortcut) {
                    for (int i = 0; i < m_actionL.size(); i++)
                        ((JCActionListener) m_actionL.elementAt(i)).actionPerformed(new JCActionEvent(JCOutliner.this));
                }
            }
        });
    }

    /** The component that draws the nodes; node bounds and mouse events are in its coordinates. */
    public Canvas getOutliner() {
        return m_canvas;
    }

    public void addItemListener(JCItemListener l) {
        m_itemL.addElement(l);
    }

    public void addActionListener(JCActionListener l) {
        m_actionL.addElement(l);
    }

    /** Lets a double click activate a node. */
    public void setDefaultShortcut(boolean on) {
        m_shortcut = on;
    }

    public void setPreferredSize(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }

    public JCOutlinerNodeStyle getDefaultNodeStyle() {
        return m_defaultStyle;
    }

    public void setRootNode(JCOutlinerNode root) {
        m_root = root;
        root.m_outliner = this;
        changed();
    }

    public void setRootVisible(boolean visible) {
        m_rootVisible = visible;
        changed();
    }

    /** Selects the node and sends a JCItemEvent with state 1; null does nothing. */
    public void setFocusNode(JCOutlinerNode node, Event e) {
        if (node == null)
            return;
        m_selected = node;
        changed();
        for (int i = 0; i < m_itemL.size(); i++)
            ((JCItemListener) m_itemL.elementAt(i)).itemStateChanged(new JCItemEvent(this, node, 1));
    }

    public JCOutlinerNode getSelectedNode() {
        return m_selected;
    }

    /** The shown node at the event's y, or null. */
    public JCOutlinerNode eventToNode(Event e) {
        return node(e.y);
    }

    /** Fills r with the node's row, from the level-1 label position to the right edge. */
    public boolean getBounds(JCOutlinerNode node, Rectangle r) {
        int i = shown().indexOf(node), rh = rowHeight();
        r.setBounds(base(), i * rh, m_canvas.getSize().width - base(), rh);
        return i >= 0;
    }

    public int getNodeIndent() {
        return INDENT;
    }

    void changed() {
        m_canvas.invalidate();
        validate();
        m_canvas.repaint();
    }

    private Vector shown() {
        Vector v = new Vector();
        if (m_root != null)
            collect(m_root, v);
        return v;
    }

    private void collect(JCOutlinerNode n, Vector v) {
        boolean hiddenRoot = n == m_root && !m_rootVisible;
        if (!hiddenRoot)
            v.addElement(n);
        if (n instanceof JCOutlinerFolderNode && (hiddenRoot || ((JCOutlinerFolderNode) n).m_state != 1))
            for (int i = 0; i < ((JCOutlinerFolderNode) n).m_children.size(); i++)
                collect((JCOutlinerNode) ((JCOutlinerFolderNode) n).m_children.elementAt(i), v);
    }

    private JCOutlinerNode node(int y) {
        Vector v = shown();
        int i = y / rowHeight();
        return y >= 0 && i < v.size() ? (JCOutlinerNode) v.elementAt(i) : null;
    }

    private int base() {
        return (m_rootVisible ? INDENT : 0) + 20;
    }

    private int labelX(JCOutlinerNode n) {
        return base() + INDENT * (n.getLevel() - 1);
    }

    private FontMetrics metrics() {
        Font f = m_canvas.getFont();
        return m_canvas.getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
    }

    private int rowHeight() {
        return Math.max(metrics().getHeight(), 16) + 4;
    }

    private Dimension treeSize() {
        Vector v = shown();
        int w = 0;
        for (int i = 0; i < v.size(); i++) {
            JCOutlinerNode n = (JCOutlinerNode) v.elementAt(i);
            w = Math.max(w, labelX(n) + metrics().stringWidth(n.m_label) + 6);
        }
        return new Dimension(w, v.size() * rowHeight());
    }

    private void paintTree(Graphics g) {
        Vector v = shown();
        FontMetrics fm = metrics();
        int rh = rowHeight();
        for (int i = 0; i < v.size(); i++) {
            JCOutlinerNode n = (JCOutlinerNode) v.elementAt(i);
            JCOutlinerNodeStyle st = n.m_style != null ? n.m_style : m_defaultStyle;
            boolean sel = n == m_selected;
            int x = labelX(n), y = i * rh, my = y + rh / 2;
            Image icon = sel ? st.m_selectedIcon : st.m_icon;
            g.setColor(m_canvas.getForeground());
            if (n instanceof JCOutlinerFolderNode) {
                g.drawRect(x - 13, my - 4, 8, 8);
                g.drawLine(x - 11, my, x - 7, my);
                if (((JCOutlinerFolderNode) n).m_state == 1)
                    g.drawLine(x - 9, my - 2, x - 9, my + 2);
            } else if (icon != null) {
                g.drawImage(icon, x - Math.max(icon.getWidth(m_canvas), 0),
                            my - Math.max(icon.getHeight(m_canvas), 0) / 2, m_canvas);
            }
            if (sel) {
                g.setColor(st.m_selectedBackground);
                g.fillRect(x, y, fm.stringWidth(n.m_label) + 4, rh);
                g.setColor(st.m_selectedForeground);
            }
            g.setFont(fm.getFont());
            g.drawString(n.m_label, x + 2, y + (rh - fm.getHeight()) / 2 + fm.getAscent());
        }
    }
}
