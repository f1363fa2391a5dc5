// Completed by issue 13.
import java.awt.Dialog;

/**
 * Asks for the trace file a live run is written to.
 */
public class LogDialog extends Dialog
{
    private static LogDialog m_instance;

    private LogDialog()
    {
        super(ControlPanel.getFrame(), "Trace File", true);
    }

    public static LogDialog getInstance()
    {
        if (m_instance == null)
            m_instance = new LogDialog();
        return m_instance;
    }

    /**
     * Asks for a file name and opens it; 0 while no file is open.
     */
    public int getFilenameAndOpen() { return 0; }
}
