// Completed by issue 13.
/**
 * The state of the trace file a live run is written to.
 */
public class LogFile
{
    private static LogFile m_instance = new LogFile();
    protected int m_state;
    protected boolean m_logging;

    public static LogFile getInstance() { return m_instance; }

    /**
     * 3 and 4: a trace file is set up.
     */
    public int getState() { return m_state; }

    public void setLogging(boolean on) { m_logging = on; }
}
