// Completed by issue 7.
import com.dec.vt.lib.EventData;

import java.awt.Panel;

/**
 * The statistics tab of the attribute window.
 */
public class StatisticsGraph extends Panel
{
    protected int m_type;
    protected BaseData m_object;

    public StatisticsGraph(int type, BaseData object)
    {
        m_type = type;
        m_object = object;
    }

    public void newObject(BaseData object)
    {
        m_object = object;
    }

    public void updateNow(int action, EventData event, int eventState) {}
}
