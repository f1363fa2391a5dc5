/*
 * Draws a horizontal bar chart of one object's statistics inside the attribute window. updateNow
 * rebuilds the Row list from the EventDB and the control panel's statistic setup, and paint only
 * draws that list, so nothing changes on screen until updateNow runs. Each bar is scaled against
 * the largest value any object of m_type has for that statistic, fetched separately for each row.
 * The mouse listener maps a click's y position back to a row using the row height that paint last
 * computed.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.ObjectStatistics;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

/**
 * The statistics tab of the attribute window: a bar for each statistic chosen (Setup...) to be
 * graphed for the object's type, its length the object's value against the largest value of that
 * statistic among the objects of the type. A profiled statistic's name links to its profile graph.
 * A threshold statistic's bar that reaches its threshold (Setup...) is drawn in red.
 */
public class StatisticsGraph extends Panel
{
    protected int m_type;
    protected BaseData m_object;
    private Vector m_rows = new Vector();   // Row
    /**
     * Recomputed from the font on every paint; the click handler divides by it, so it matches the
     * layout only after a paint has run.
     */
    private int m_rowHeight = 20;

    static class Row
    {
        String m_name;
        /**
         * m_value is this object's figure and m_max the largest among all objects of the type,
         * both already converted by value; m_max starts at 0 and only grows.
         */
        double m_value, m_max;
        int m_decimals;
        boolean m_profiled, m_warn;
    }

    public StatisticsGraph(int type, BaseData object)
    {
        m_type = type;
        m_object = object;
        setBackground(ColorDatabase.getTableBackground());
        setForeground(ColorDatabase.getTableForeground());
        addMouseListener(new SymMouse());
    }

    public void newObject(BaseData object)
    {
        m_object = object;
    }

    /** Reads the values again while the graph shows, or when the tab is chosen (action -1). */
    public void updateNow(int action, EventData event, int eventState)
    {
        if (action != -1 && !isShowing())
            return;
        ControlPanel cp = ControlPanel.getInstance();
        String[] names = cp.statGetNames();
        long[] flags = ProgramModel.getEventDB().ObjectGetStatisticFlags();
        long[] thresholds = ProgramModel.getEventDB().ObjectGetStatisticThresholds();
        Attribute[] stats = new Attribute[0];
        try {
            stats = m_object.getStatistics();
        } catch (VTException e) {
            Debug.out.println("StatisticsGraph: " + e);
        }
        m_rows.removeAllElements();
        for (int i = 0; i < stats.length; i++) {
            // s is the statistic's index in the control panel's name list, and the same index
            // reads flags and thresholds; names that list does not know are dropped, as are
            // statistics not enabled for this type.
            int s = Arrays.asList(names).indexOf(stats[i].m_name);
            if (s < 0 || (cp.statGetEnabled(s) & cp.statGetMaskFromType(m_type)) == 0)
                continue;
            Row r = new Row();
            r.m_name = stats[i].m_name;
            r.m_value = value(stats[i]);
            r.m_decimals = stats[i].m_type == -6 ? 5 : stats[i].m_type == -5 ? 2 : 0;
            r.m_profiled = (flags[s] & 8) != 0;
            // Thresholds are stored in hundred-thousandths, so a stored 150000 warns from a value
            // of 1.5 upward.
            r.m_warn = (flags[s] & 0x20) != 0 && r.m_value >= thresholds[s] / 100000.0;
            try {
                ObjectStatistics[] all = ProgramModel.getEventDB().ObjectGetAllByStatistic(m_type,
                    r.m_name, (byte) 4, "0", 3);
                for (int j = 0; j < all.length; j++)
                    r.m_max = Math.max(r.m_max, value(all[j].m_attr));
            } catch (VTException e) {
                // If the other objects cannot be read, the bar is drawn full, with the object's
                // own value taken as the maximum.
                r.m_max = r.m_value;
            }
            m_rows.addElement(r);
        }
        repaint();
    }

    /** The value in its unit: seconds (-6), hundredths (-5) or a count. */
    static double value(Value v)
    {
        return v.m_type == -6 ? v.m_long / 100000.0 : v.m_type == -5 ? v.m_long / 100.0 : v.m_long;
    }

    public void paint(Graphics g)
    {
        FontMetrics fm = g.getFontMetrics();
        m_rowHeight = fm.getHeight() + 8;
        // Names start at x 10, values are right-aligned 10 pixels left of the middle, and bars run
        // from the middle to 10 pixels short of the right edge.
        int width = getSize().width, barX = width / 2, y = fm.getAscent() + 10;
        if (m_rows.isEmpty())
            g.drawString("No statistic is graphed for this object type: choose them with Setup...", 10, y);
        for (int i = 0; i < m_rows.size(); i++, y += m_rowHeight) {
            Row r = (Row) m_rows.elementAt(i);
            g.setColor(r.m_profiled ? ColorDatabase.getDefObjectColor() : getForeground());
            g.drawString(r.m_name, 10, y);
            if (r.m_profiled)
                g.drawLine(10, y + 1, 10 + fm.stringWidth(r.m_name), y + 1);
            String text = Util.formatDouble(r.m_value, r.m_decimals);
            g.setColor(getForeground());
            g.drawString(text, barX - 10 - fm.stringWidth(text), y);
            int barWidth = width - barX - 10;
            g.setColor(r.m_warn ? ColorDatabase.getColor(0) : ColorDatabase.getDefObjectColor());
            // The fill is barWidth times value over max; example, a 200-pixel bar with value 3 of
            // max 12 fills 50. A zero max draws no fill rather than dividing by zero.
            g.fillRect(barX, y - fm.getAscent(), r.m_max > 0 ? (int) (barWidth * r.m_value / r.m_max) : 0,
                       fm.getAscent());
            g.setColor(Color.gray);
            g.drawRect(barX, y - fm.getAscent(), barWidth, fm.getAscent());
        }
    }

    /** A click on a profiled statistic's name opens its profile graph. */
    class SymMouse extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Inverts paint's layout, where rows start 10 pixels down and are m_rowHeight apart.
            // Integer division rounds toward zero, so a click above y 10 would also give row 0,
            // hence the separate check.
            int i = (e.getY() - 10) / m_rowHeight;
            if (e.getY() < 10 || i >= m_rows.size())
                return;
            Row r = (Row) m_rows.elementAt(i);
            // Only a click whose x lies on the underlined name, from x 10 to its measured width,
            // opens the profile.
            if (r.m_profiled && e.getX() >= 10 && e.getX() <= 10 + getFontMetrics(getFont()).stringWidth(r.m_name))
                ProfileGraph.display(r.m_name, StatisticsGraph.this);
        }
    }
}
