// Completed by issue 9.
import com.dec.vt.lib.EventData;

/**
 * The events list window. ProgramModel updates it on every engine pass.
 */
public class EventWindow extends FrameView implements ViewInterface
{
    public EventWindow()
    {
        setTitle("Events");
        setSize(600, 300);
        ViewHandler.getInstance().register(this);
    }

    public void hilightEvents(EventData event) {}

    public void hilightEvent(EventData event) {}

    public void positionToEvent(long eventNum) {}

    public void updateNow(int action, EventData event, int eventState) {}

    public void reset() {}

    public void refresh() {}

    public void shutdown()
    {
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    public boolean isPinned() { return false; }
}
