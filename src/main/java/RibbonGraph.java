// Completed by issue 10.
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;

/**
 * One ribbon per thread, coloured by state, a column per update; the State Transitions graph.
 */
public class RibbonGraph extends Panel
{
    protected ThreadStateGraph m_owner;
    protected RunningGraph m_runningGraph;
    protected Label m_label;

    public RibbonGraph(ThreadStateGraph owner, Color foreground, Color background,
                       RunningGraph runningGraph, Label label)
    {
        m_owner = owner;
        m_runningGraph = runningGraph;
        m_label = label;
        setForeground(foreground);
        setBackground(background);
    }

    /**
     * Adds a column: the state of every thread, as EventDB.WarpGetThreadState gives it.
     */
    public void addColumn(long[][] threadStates) {}

    public void newName(BaseData thread) {}

    public void updateTime(long time) {}

    public void reset() {}

    public void refresh() { repaint(); }
}
