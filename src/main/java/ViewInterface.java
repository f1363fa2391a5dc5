import com.dec.vt.lib.EventData;

/**
 * A window that shows the analysis and is kept current by ProgramModel and ViewHandler.
 */
public interface ViewInterface {
    /**
     * New events have arrived. action is the event's m_action (0 when none), eventState the
     * ProgramModel EVENT_M_* flags.
     */
    public void updateNow(int action, EventData event, int eventState);

    /** A new program or trace file starts. */
    public void reset();

    /** Shows the current data again. */
    public void refresh();

    /** Closes the view. */
    public void shutdown();

    /** True when the view keeps its object and is not reused for another. */
    public boolean isPinned();
}
