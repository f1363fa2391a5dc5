// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.table;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.util.Arrays;
import java.util.Vector;

import jclass.util.JCSortInterface;
import jclass.util.JCString;
import jclass.util.JCqsort;

/**
 * A grid of cells (String, JCString, Image or any object's text) under a row of column labels,
 * with a vertical scrollbar. Row or column -998 means all rows or all columns; all rows include
 * the label row -1. Colours, alignment, borders and datatypes stay with their position; cell values
 * and userdata move with their row when rows are sorted or deleted. Cells may be set beyond the
 * row count and are kept. Children: 0 the cell area, 1 the label row, 2 the scrollbar. Mouse events
 * on the first two reach the table as 1.0 events (mouseDown, mouseMove, ...) in table coordinates.
 * getBounds gives cells in the cell area's coordinates, with the label row above it.
 */
public class JCTable extends Table {
    private static final int ALL = -998, SB_WIDTH = 16;
    private static final String FG = "fg", BG = "bg", ALIGN = "align", TYPE = "type",
        SIDES = "sides", DATATYPE = "datatype";
    private final Vector m_rows = new Vector();   // per row Object[2][]: values, userdata
    private final Vector m_attrs = new Vector();  // Attr, the latest last
    private Vector m_labels = new Vector();
    private int[] m_widths = new int[0];
    private int m_numRows, m_top, m_sbDisplay = 1, m_sbOffset, m_resizeCol = -1;
    private boolean m_repaint = true, m_doubleBuffer;
    private Color m_selBg = new Color(204, 204, 255);
    private JCCellPosition m_selected;
    private final Vector m_selectL = new Vector(), m_valueL = new Vector(), m_resizeL = new Vector();
    private final Area m_area = new Area(true), m_labelArea = new Area(false);
    private final Scrollbar m_vsb = new Scrollbar(Scrollbar.VERTICAL);

    private static class Attr {
        String n;
        int r, c;
        Object v;
    }

    public JCTable() {
        setLayout(null);
        add(m_area);
        add(m_labelArea);
        add(m_vsb);
        m_vsb.setSize(SB_WIDTH, 0);
        m_vsb.addAdjustmentListener(e -> {
            m_top = e.getValue();
            m_area.repaint();
        });
    }

    // ---- structure ----

    public void setNumColumns(int n) {
        int[] w = new int[Math.max(n, 0)];
        for (int i = 0; i < w.length; i++)
            w[i] = i < m_widths.length ? m_widths[i] : 80;
        m_widths = w;
        changed();
    }

    public int getNumColumns() {
        return m_widths.length;
    }

    /** Rows shown; stored cells beyond the count are kept. */
    public void setNumRows(int n) {
        m_numRows = Math.max(n, 0);
        changed();
    }

    public int getNumRows() {
        return m_numRows;
    }

    public void setColumnLabels(Vector labels) {
        m_labels = (Vector) labels.clone();
        changed();
    }

    public void setColumnLabels(String[] labels) {
        setColumnLabels(new Vector(Arrays.asList(labels)));
    }

    /** Never null; empty when there is no label row. */
    public Vector getColumnLabels() {
        return m_labels;
    }

    /** Columns out of range are ignored. */
    public void setPixelWidth(int col, int width) {
        if (col >= 0 && col < m_widths.length) {
            m_widths[col] = width;
            changed();
        }
    }

    /** 0 for a column out of range. */
    public int getPixelWidth(int col) {
        return col >= 0 && col < m_widths.length ? m_widths[col] : 0;
    }

    /** Rows are one text line high. */
    public int getCharHeight(int row) {
        return 1;
    }

    // ---- cell properties ----

    public void setForeground(int row, int col, Color c) {
        setAttr(FG, row, col, c);
    }

    public void setBackground(int row, int col, Color c) {
        setAttr(BG, row, col, c);
    }

    /** 0 top-left ... 3 middle-left (the default), 4 centre, 5 middle-right ... 8 bottom-right. */
    public void setAlignment(int row, int col, int align) {
        setAttr(ALIGN, row, col, Integer.valueOf(align));
    }

    /** 0 none, 3 sunken, 4 raised (the labels' default), other values plain lines. */
    public void setBorderType(int row, int col, int type) {
        setAttr(TYPE, row, col, Integer.valueOf(type));
    }

    /** Bits: 1 left, 2 top, 4 right, 8 bottom (default all). */
    public void setBorderSides(int row, int col, int sides) {
        setAttr(SIDES, row, col, Integer.valueOf(sides));
    }

    /** 2 double, 4 integer, 5 string (the default): text in number columns sorts by value. */
    public void setDatatype(int row, int col, int type) {
        setAttr(DATATYPE, row, col, Integer.valueOf(type));
    }

    public void setSelectedBackground(Color c) {
        m_selBg = c;
        changed();
    }

    public void setDoubleBuffer(boolean on) {
        m_doubleBuffer = on;
    }

    /** false holds back layout and drawing until set true again. */
    public void setRepaint(boolean on) {
        m_repaint = on;
        changed();
    }

    /** 2: the scrollbar shows only when rows overflow; otherwise it always shows. */
    public void setVertSBDisplay(int mode) {
        m_sbDisplay = mode;
        changed();
    }

    public int getVertSBDisplay() {
        return m_sbDisplay;
    }

    /** Gap in pixels between the cells and the scrollbar. */
    public void setVertSBOffset(int offset) {
        m_sbOffset = offset;
        changed();
    }

    /** Scrolls the given row to the top, as far as the rows below it allow. */
    public void setTopRow(int row) {
        m_top = row;
        changed();
    }

    /** The vertical scrollbar while it shows, else null. */
    public Scrollbar getVertSB() {
        return sbShown() ? m_vsb : null;
    }

    private void setAttr(String n, int r, int c, Object v) {
        for (int i = m_attrs.size() - 1; i >= 0; i--) {
            Attr a = (Attr) m_attrs.elementAt(i);
            if (a.n == n && (r == ALL || a.r == r) && (c == ALL || a.c == c))
                m_attrs.removeElementAt(i);
        }
        Attr a = new Attr();
        a.n = n;
        a.r = r;
        a.c = c;
        a.v = v;
        m_attrs.addElement(a);
        changed();
    }

    private Object attr(String n, int r, int c, Object dflt) {
        for (int i = m_attrs.size() - 1; i >= 0; i--) {
            Attr a = (Attr) m_attrs.elementAt(i);
            if (a.n == n && (a.r == ALL || a.r == r) && (a.c == ALL || a.c == c))
                return a.v;
        }
        return dflt;
    }

    private int intAttr(String n, int r, int c, int dflt) {
        return ((Integer) attr(n, r, c, Integer.valueOf(dflt))).intValue();
    }

    // ---- values ----

    private Object get(int r, int c, int k) {
        Object[][] o = r >= 0 && r < m_rows.size() ? (Object[][]) m_rows.elementAt(r) : null;
        return o != null && c >= 0 && c < o[k].length ? o[k][c] : null;
    }

    private void put(int r, int c, int k, Object v) {
        if (r < 0 || c < 0 || c >= m_widths.length)
            return;
        if (r >= m_rows.size())
            m_rows.setSize(r + 1);
        Object[][] o = (Object[][]) m_rows.elementAt(r);
        if (o == null)
            m_rows.setElementAt(o = new Object[2][0], r);
        if (c >= o[k].length)
            o[k] = Arrays.copyOf(o[k], m_widths.length);
        o[k][c] = v;
    }

    /** Row -1 gives the column label. */
    public Object getCell(int row, int col) {
        if (row == -1)
            return col >= 0 && col < m_labels.size() ? m_labels.elementAt(col) : null;
        return get(row, col, 0);
    }

    /** Cells out of range are ignored. */
    public void setCell(int row, int col, Object value) {
        if (get(row, col, 0) != value) {
            put(row, col, 0, value);
            changed();
        }
    }

    /** Empties every cell value; cells are then asked for again when drawn. */
    public void clearCells() {
        setCells(null);
    }

    /** Sets all cell values from a Vector of row Vectors; null empties them. */
    public void setCells(Vector cells) {
        for (int r = 0; r < m_rows.size(); r++)
            if (m_rows.elementAt(r) != null)
                Arrays.fill(((Object[][]) m_rows.elementAt(r))[0], null);
        for (int r = 0; cells != null && r < cells.size(); r++)
            for (int c = 0; c < ((Vector) cells.elementAt(r)).size(); c++)
                put(r, c, 0, ((Vector) cells.elementAt(r)).elementAt(c));
        changed();
    }

    public Object getUserdata(int row, int col) {
        return get(row, col, 1);
    }

    /** Column -998 sets it for every column of the row. */
    public void setUserdata(int row, int col, Object data) {
        for (int c = col == ALL ? 0 : col; c <= (col == ALL ? m_widths.length - 1 : col); c++)
            put(row, c, 1, data);
    }

    /** Removes rows; the rows below move up. */
    public boolean deleteRows(int start, int howMany) {
        if (start < 0 || start >= m_numRows || howMany < 1)
            return false;
        howMany = Math.min(howMany, m_numRows - start);
        for (int i = 0; i < howMany && start < m_rows.size(); i++)
            m_rows.removeElementAt(start);
        m_numRows -= howMany;
        m_selected = null;
        changed();
        return true;
    }

    /** Sorts the rows by a column, ascending (dir 0) or descending (dir 1); s may be null. */
    public boolean sortByColumn(int col, JCSortInterface s, int dir) {
        if (col < 0 || col >= m_widths.length)
            return false;
        if (m_rows.size() < m_numRows)
            m_rows.setSize(m_numRows);
        Object[] keys = new Object[m_numRows], rows = new Object[m_numRows];
        for (int r = 0; r < m_numRows; r++) {
            rows[r] = m_rows.elementAt(r);
            keys[r] = get(r, col, 0);
            int t = intAttr(DATATYPE, r, col, 5);
            if (keys[r] instanceof String && (t == 2 || t == 4)) {
                try {
                    keys[r] = Double.valueOf(((String) keys[r]).trim());
                } catch (NumberFormatException e) {
                }
            }
        }
        int[] order = sort(keys, s, dir == 1);
        for (int r = 0; r < m_numRows; r++)
            m_rows.setElementAt(rows[order[r]], r);
        changed();
        return true;
    }

    /** The positions of keys in sorted order (a merge sort, so equal keys keep their order). */
    private static int[] sort(Object[] keys, JCSortInterface s, boolean descending) {
        int n = keys.length;
        int[] a = new int[n], t = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = i;
        for (int w = 1; w < n; w *= 2) {
            for (int lo = 0; lo < n - w; lo += 2 * w) {
                int mid = lo + w, hi = Math.min(lo + 2 * w, n), i = lo, j = mid;
                for (int k = lo; k < hi; k++) {
                    boolean right = i >= mid || j < hi && (descending
                        ? JCqsort.gt(keys[a[j]], keys[a[i]], s) : JCqsort.gt(keys[a[i]], keys[a[j]], s));
                    t[k] = right ? a[j++] : a[i++];
                }
                System.arraycopy(t, lo, a, lo, hi - lo);
            }
        }
        return a;
    }

    // ---- selection and geometry ----

    /** JCCellPositions of the selected cells. */
    public Vector getSelectedCells() {
        Vector v = new Vector();
        if (m_selected != null)
            v.addElement(m_selected);
        return v;
    }

    public boolean isCell(int row, int col) {
        return row >= 0 && row < m_numRows && col >= 0 && col < m_widths.length;
    }

    /** The cell under the event's table x/y (row -1 for a label), or null. */
    public JCCellPosition eventToCell(Event e) {
        int c = 0, lh = labelHeight();
        for (int x = 0; c < m_widths.length && e.x >= x + m_widths[c]; c++)
            x += m_widths[c];
        int r = e.y < lh ? -1 : m_top + (e.y - lh) / rowHeight();
        if (e.x < 0 || e.y < 0 || c >= m_widths.length || r >= m_numRows)
            return null;
        return new JCCellPosition(r, c);
    }

    /** Fills r with the cell's rectangle (row -1: its label); false when there is no such cell. */
    public boolean getBounds(int row, int col, Rectangle r) {
        int lh = labelHeight(), rh = rowHeight();
        r.setBounds(colX(col), row < 0 ? -lh : (row - m_top) * rh, getPixelWidth(col), row < 0 ? lh : rh);
        return row == -1 ? lh > 0 && col >= 0 && col < m_widths.length : isCell(row, col);
    }

    private int colX(int col) {
        int x = 0;
        for (int c = 0; c < col && c < m_widths.length; c++)
            x += m_widths[c];
        return x;
    }

    private Font font() {
        return getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
    }

    private int rowHeight() {
        return getFontMetrics(font()).getHeight() + 6;
    }

    private int labelHeight() {
        return m_labels.isEmpty() ? 0 : rowHeight();
    }

    private int visibleRows() {
        return Math.max(getSize().height - labelHeight(), 0) / rowHeight();
    }

    private boolean sbShown() {
        return m_sbDisplay != 2 || m_numRows > visibleRows();
    }

    /** The column whose right edge is at x, in the label row (anywhere when there is none). */
    private int edge(int x, int y) {
        if (y >= labelHeight() && !m_labels.isEmpty())
            return -1;
        for (int c = 0, cx = 0; c < m_widths.length; c++) {
            cx += m_widths[c];
            if (Math.abs(x - cx) <= 3)
                return c;
        }
        return -1;
    }

    // ---- listeners and mouse ----

    public void addSelectListener(JCSelectListener l) {
        m_selectL.addElement(l);
    }

    public void addCellValueListener(JCCellValueListener l) {
        m_valueL.addElement(l);
    }

    public void addResizeCellListener(JCResizeCellListener l) {
        m_resizeL.addElement(l);
    }

    /** Starts a column resize on a column edge, else selects the cell under the event's x/y. */
    public boolean mouseDown(Event e, int x, int y) {
        m_resizeCol = edge(e.x, e.y);
        if (m_resizeCol >= 0) {
            int w = getPixelWidth(m_resizeCol);
            JCResizeCellEvent re = new JCResizeCellEvent(this, m_resizeCol, w, w);
            for (int i = 0; i < m_resizeL.size(); i++)
                ((JCResizeCellListener) m_resizeL.elementAt(i)).resizeCellBegin(re);
            return true;
        }
        JCCellPosition p = eventToCell(e);
        if (p == null)
            return false;
        JCSelectEvent se = new JCSelectEvent(this, e, p.row, p.column, 1);
        for (int i = 0; i < m_selectL.size(); i++)
            ((JCSelectListener) m_selectL.elementAt(i)).selectBegin(se);
        if (se.m_allow && p.row >= 0) {
            m_selected = p;
            changed();
        }
        for (int i = 0; i < m_selectL.size(); i++)
            ((JCSelectListener) m_selectL.elementAt(i)).selectEnd(se);
        return true;
    }

    /** Ends a column resize: the new width applies unless a listener vetoed it. */
    public boolean mouseUp(Event e, int x, int y) {
        int c = m_resizeCol;
        m_resizeCol = -1;
        if (c < 0 || c >= m_widths.length)
            return false;
        JCResizeCellEvent re = new JCResizeCellEvent(this, c, m_widths[c], Math.max(e.x - colX(c), 1));
        for (int i = 0; i < m_resizeL.size(); i++)
            ((JCResizeCellListener) m_resizeL.elementAt(i)).resizeCellEnd(re);
        if (re.m_allow)
            setPixelWidth(c, re.getNewColumnWidth());
        return true;
    }

    /** Shows the resize cursor over column edges. */
    public boolean mouseMove(Event e, int x, int y) {
        setCursor(Cursor.getPredefinedCursor(edge(x, y) >= 0 ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
        return false;
    }

    // ---- layout and drawing ----

    private void changed() {
        if (m_repaint) {
            doLayout();
            m_area.repaint();
            m_labelArea.repaint();
        }
    }

    public void doLayout() {
        Dimension d = getSize();
        int lh = labelHeight(), vis = visibleRows();
        boolean sb = sbShown();
        int cw = d.width - (sb ? SB_WIDTH + m_sbOffset : 0);
        m_labelArea.setBounds(0, 0, cw, lh);
        m_area.setBounds(0, lh, cw, d.height - lh);
        m_vsb.setBounds(cw + m_sbOffset, lh, SB_WIDTH, d.height - lh);
        m_vsb.setVisible(sb);
        m_top = Math.max(0, Math.min(m_top, m_numRows - vis));
        m_vsb.setValues(m_top, Math.max(vis, 1), 0, Math.max(m_numRows, vis));
    }

    private void paintArea(Graphics g, Dimension d, boolean cells) {
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        int rh = rowHeight();
        for (int c = 0; !cells && c < m_widths.length; c++)
            paintCell(g, -1, c, getCell(-1, c), new Rectangle(colX(c), 0, m_widths[c], d.height));
        for (int r = m_top; cells && r < m_numRows && (r - m_top) * rh < d.height; r++) {
            for (int c = 0; c < m_widths.length; c++) {
                Object v = get(r, c, 0);
                for (int i = 0; v == null && i < m_valueL.size(); i++) {
                    ((JCCellValueListener) m_valueL.elementAt(i)).cellValue(new JCValueEvent(this, r));
                    v = get(r, c, 0);
                }
                paintCell(g, r, c, v, new Rectangle(colX(c), (r - m_top) * rh, m_widths[c], rh));
            }
        }
    }

    private void paintCell(Graphics g, int r, int c, Object v, Rectangle b) {
        boolean sel = m_selected != null && m_selected.row == r && m_selected.column == c;
        g.setColor(sel ? m_selBg : (Color) attr(BG, r, c, r < 0 ? SystemColor.control : getBackground()));
        g.fillRect(b.x, b.y, b.width, b.height);
        int sides = intAttr(SIDES, r, c, 15), type = intAttr(TYPE, r, c, r < 0 ? 4 : 5);
        int x1 = b.x + b.width - 1, y1 = b.y + b.height - 1;
        if (sides != 0 && (type == 3 || type == 4)) {
            g.draw3DRect(b.x, b.y, b.width - 1, b.height - 1, type == 4);
        } else if (type != 0) {
            g.setColor(Color.gray);
            if ((sides & 1) != 0)
                g.drawLine(b.x, b.y, b.x, y1);
            if ((sides & 2) != 0)
                g.drawLine(b.x, b.y, x1, b.y);
            if ((sides & 4) != 0)
                g.drawLine(x1, b.y, x1, y1);
            if ((sides & 8) != 0)
                g.drawLine(b.x, y1, x1, y1);
        }
        if (v == null || b.width <= 4)
            return;
        JCString s = v instanceof JCString ? (JCString) v : new JCString();
        if (s != v)
            s.add(v instanceof Image ? v : v.toString());
        Graphics cg = g.create(b.x + 2, b.y, b.width - 4, b.height);
        cg.setColor((Color) attr(FG, r, c, getForeground()));
        s.draw(this, cg, new Rectangle(0, 0, b.width - 4, b.height), intAttr(ALIGN, r, c, 3));
        cg.dispose();
    }

    /** The cell area (cells) or the label row. */
    private class Area extends Canvas {
        private final boolean m_cells;

        Area(boolean cells) {
            m_cells = cells;
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
            Dimension d = getSize();
            if (!m_repaint || d.width <= 0 || d.height <= 0)
                return;
            Image im = m_doubleBuffer ? createImage(d.width, d.height) : null;
            Graphics b = im == null ? g : im.getGraphics();
            b.setFont(font());
            paintArea(b, d, m_cells);
            if (im != null) {
                g.drawImage(im, 0, 0, this);
                b.dispose();
            }
        }
    }
}
