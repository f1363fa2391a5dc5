/**
 * The state of the trace file a live run is recorded to. The EventDB writes the file and closes
 * it after the run's closing record.
 */
public class LogFile
{
    private static LogFile m_instance = new LogFile();
    /** The next live run is to be recorded (chosen in the options). */
    protected boolean m_logging;

    public static LogFile getInstance() { return m_instance; }

    /**
     * 0 no recording; 1 the next live run is to be recorded, its file not yet chosen; 3 a trace
     * file is open.
     */
    public int getState()
    {
        // An open output file takes precedence over the flag, so 3 is reported even when m_logging
        // is false.
        if (ProgramModel.getEventDB().OutputFileIsOpen())
            return 3;
        return m_logging ? 1 : 0;
    }

    /**
     * Only sets the flag; no file is chosen or opened here.
     */
    public void setLogging(boolean on) { m_logging = on; }
}
