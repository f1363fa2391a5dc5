/*
 * Plots thread states over time as coloured ribbons: one row per thread id and one fixed-width
 * column per addColumn call, with state colours and the legend taken from the shared RunningGraph.
 * Three lists are kept in step: the columns, their optional times, and the sorted thread ids.
 * addColumn appends a column and a null time, updateTime fills that time in afterwards, and at
 * most MAX_COLUMNS columns are kept. paint draws into an off-screen image the size of the panel,
 * and the scrollbar and mouse handlers convert between pixels and column and row indices with the
 * same constants, so hovering reports what was drawn.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Vector;

/**
 * One ribbon per thread, coloured by state, a column per update; the State Transitions graph.
 * The newest columns are shown until the scrollbar is moved back.
 */
public class RibbonGraph extends Panel
	implements AdjustmentListener, MouseListener, MouseMotionListener
{
    /**
     * Beyond this count the oldest column is dropped, which bounds memory for long runs.
     */
    private static final int MAX_COLUMNS = 1000;
    private static final int COLUMN_WIDTH = 8;
    private static final int ROW_HEIGHT = 14;
    private static final int NAME_WIDTH = 110;
    private static final int SCROLLBAR_HEIGHT = 15;

    protected RunningGraph m_runningGraph;
    protected Label m_label;

    private Vector m_columns = new Vector();   // long[][] {threadId, state} rows, by thread id
    private Vector m_times = new Vector();     // Long time of each column, or null
    private Vector m_threads = new Vector();   // Long ids of every thread seen, sorted
    /**
     * Index into m_columns of the leftmost column drawn.
     */
    private int m_first;                       // first column shown
    private boolean m_follow = true;           // keep the newest columns in view
    /**
     * The y position of the first ribbon row. paint sets it from the legend height and mouseMoved
     * reads it, so the hover position matches only what was last painted.
     */
    private int m_top;
    /**
     * paint shrinks this so every thread fits, keeping it between 2 and ROW_HEIGHT.
     */
    private int m_rowHeight = ROW_HEIGHT;
    private Image m_image;
    private Scrollbar m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    public RibbonGraph(ThreadStateGraph owner, Color foreground, Color background,
                       RunningGraph runningGraph, Label label)
    {
        // With no layout manager, doLayout places the scrollbar by hand.
        super(null);
        m_runningGraph = runningGraph;
        m_label = label;
        setForeground(foreground);
        setBackground(background);
        m_scrollbar.addAdjustmentListener(this);
        add(m_scrollbar);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Adds a column: the state of every thread, as EventDB.WarpGetThreadState gives it.
     */
    public void addColumn(long[][] threadStates)
    {
        for (int i = 0; i < threadStates.length; i++) {
            Long id = Long.valueOf(threadStates[i][0]);
            // The binary search keeps m_threads sorted and free of duplicates. A new id goes in at
            // -k-1: with ids [3, 7], id 5 gives k = -2 and is inserted at index 1. Rows are
            // removed only by reset, so a thread that is missing from a later column reads as
            // state -1 there.
            int k = Collections.binarySearch(m_threads, id);
            if (k < 0)
                m_threads.insertElementAt(id, -k - 1);
        }
        m_columns.addElement(threadStates);
        // A null placeholder keeps m_times the same length as m_columns until updateTime fills in
        // the time.
        m_times.addElement(null);
        if (m_columns.size() > MAX_COLUMNS) {
            m_columns.removeElementAt(0);
            m_times.removeElementAt(0);
            // Dropping the first column shifts every index down by one, so m_first moves with it
            // and the same columns stay in view.
            if (m_first > 0) m_first--;
        }
        updateScrollbar();
        repaint();
    }

    /** Names are looked up when drawn, so a renamed thread shows at the next paint. */
    public void newName(BaseData thread)
    {
        repaint();
    }

    /** The time of the newest column. */
    public void updateTime(long time)
    {
        // Does nothing when there are no columns yet.
        if (m_times.size() > 0)
            m_times.setElementAt(Long.valueOf(time), m_times.size() - 1);
    }

    public void reset()
    {
        m_columns.removeAllElements();
        m_times.removeAllElements();
        m_threads.removeAllElements();
        m_first = 0;
        m_follow = true;
        m_label.setText(null);
        updateScrollbar();
        repaint();
    }

    public void refresh() { repaint(); }

    /** Columns that fit beside the names. */
    private int visibleColumns()
    {
        // Never less than 1, so the scrollbar always gets a positive visible amount on a narrow
        // panel. A width of 400 gives (400 - 110 - 4) / 8 = 35.
        return Math.max(1, (getSize().width - NAME_WIDTH - 4) / COLUMN_WIDTH);
    }

    private void updateScrollbar()
    {
        int n = m_columns.size(), visible = visibleColumns();
        // While following, or when the view would run past the end, the view snaps to the newest
        // columns: 50 columns with 35 visible gives m_first = 15. The maximum is at least the
        // visible count, so the thumb fills the track while there are fewer columns than that.
        if (m_follow || m_first + visible > n)
            m_first = Math.max(0, n - visible);
        m_scrollbar.setValues(m_first, visible, 0, Math.max(n, visible));
    }

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        m_first = e.getValue();
        // Dragging the thumb to the end resumes following, and moving it back stops following, so
        // new columns no longer scroll the view.
        m_follow = m_first + visibleColumns() >= m_columns.size();
        repaint();
    }

    public void doLayout()
    {
        Dimension d = getSize();
        // The scrollbar runs along the bottom from the end of the name column to the right edge.
        m_scrollbar.setBounds(NAME_WIDTH, d.height - SCROLLBAR_HEIGHT, d.width - NAME_WIDTH, SCROLLBAR_HEIGHT);
        updateScrollbar();
    }

    /** The state of the thread of that row in that column, or -1 when it had none. */
    private long state(int column, int row)
    {
        long[][] col = (long[][]) m_columns.elementAt(column);
        long id = ((Long) m_threads.elementAt(row)).longValue();
        for (int i = 0; i < col.length; i++)
            if (col[i][0] == id)
                return col[i][1];
        return -1;
    }

    /**
     * Overridden to skip AWT's clearing of the background; paint covers the whole area from its
     * image, so the graph does not flicker.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics screen)
    {
        Dimension d = getSize();
        if (d.width < 1 || d.height < 1)
            return;
        // The off-screen image is recreated only when the panel's size changes.
        if (m_image == null || m_image.getWidth(null) != d.width || m_image.getHeight(null) != d.height)
            m_image = createImage(d.width, d.height);
        Graphics g = m_image.getGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        g.setFont(Util.getDefaultFont());
        FontMetrics fm = g.getFontMetrics();
        m_runningGraph.drawLegend(g, NAME_WIDTH, 0, getForeground(), true, true, true, true);
        m_top = m_runningGraph.legendHeight() + 4;
        int bottom = d.height - SCROLLBAR_HEIGHT - fm.getHeight() - 2;
        int rows = m_threads.size();
        // Divides the space between m_top and the time labels among the rows, within 2 to
        // ROW_HEIGHT; 80 pixels for 10 threads gives 8. The rows == 0 case avoids dividing by
        // zero.
        m_rowHeight = rows == 0 ? ROW_HEIGHT : Math.max(2, Math.min(ROW_HEIGHT, (bottom - m_top) / rows));
        int last = Math.min(m_columns.size(), m_first + visibleColumns());
        for (int r = 0; r < rows; r++) {
            int y = m_top + r * m_rowHeight;
            g.setColor(getForeground());
            // Names are drawn only when a row is at least as tall as the font's ascent.
            if (m_rowHeight >= fm.getAscent())
                g.drawString(ThreadState.threadName(((Long) m_threads.elementAt(r)).longValue()),
                             4, y + m_rowHeight - 3);
            for (int c = m_first; c < last; c++) {
                long s = state(c, r);
                // A thread with no entry in this column leaves a gap in its ribbon.
                if (s < 0) continue;
                g.setColor(m_runningGraph.getColor((int) s));
                g.fillRect(NAME_WIDTH + (c - m_first) * COLUMN_WIDTH, y + 1, COLUMN_WIDTH, m_rowHeight - 2);
            }
        }
        // Times under the ribbons, where the previous label leaves room.
        g.setColor(getForeground());
        // next is the x where the previous time label ended plus 10 pixels; a timed column left of
        // it gets no label, so labels never overlap.
        for (int c = m_first, x = NAME_WIDTH, next = 0; c < last; c++, x += COLUMN_WIDTH) {
            Long t = (Long) m_times.elementAt(c);
            if (t != null && x >= next) {
                String s = Util.shortFormatTime(t.longValue(), 1);
                g.drawLine(x, bottom, x, bottom + 3);
                g.drawString(s, x + 2, bottom + fm.getAscent());
                next = x + fm.stringWidth(s) + 10;
            }
        }
        g.dispose();
        screen.drawImage(m_image, 0, 0, null);
        super.paint(screen);
    }

    /** Shows the state under the cursor in the label, or the hint off the ribbons. */
    public void mouseMoved(MouseEvent e)
    {
        // Reverses paint's geometry. Integer division rounds toward zero, so points just above
        // m_top or left of NAME_WIDTH would land on row or column 0; the explicit y and x checks
        // below exclude them.
        int r = (e.getY() - m_top) / m_rowHeight;
        int c = m_first + (e.getX() - NAME_WIDTH) / COLUMN_WIDTH;
        long s = -1;
        if (e.getY() >= m_top && r < m_threads.size() && e.getX() >= NAME_WIDTH
            && c < Math.min(m_columns.size(), m_first + visibleColumns()))
            s = state(c, r);
        if (s < 0) {
            m_label.setText(null);
            return;
        }
        // Reached only when the bounds checks passed and state found the thread, so c is a valid
        // index into m_times.
        Long t = (Long) m_times.elementAt(c);
        m_label.setText(ThreadState.threadName(((Long) m_threads.elementAt(r)).longValue()) + ": "
                        + ThreadState.stateName((int) s)
                        + (t == null ? "" : " at " + Util.shortFormatTime(t.longValue(), 1)));
    }

    public void mouseExited(MouseEvent e) { m_label.setText(null); }
    public void mouseDragged(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}
