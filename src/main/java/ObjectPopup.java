// Completed by issue 7.
import java.awt.Component;

/**
 * The popup menu on an object, with or without the relation entries.
 */
public class ObjectPopup extends VTPopupMenu
{
    protected Component m_parent;
    protected BaseData m_object;
    protected long m_relationEvent;

    public ObjectPopup(Component parent, boolean load, boolean reload, boolean withRelations)
    {
        m_parent = parent;
        parent.add(this);
    }

    public void setRelationEvent(long eventNum)
    {
        m_relationEvent = eventNum;
    }

    public void show(Component c, int x, int y, BaseData object)
    {
        m_object = object;
        show(c, x, y);
    }

    public void show(Component parent, Component target, int x, int y, BaseData object)
    {
        show(target, x, y, object);
    }
}
