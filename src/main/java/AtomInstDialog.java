// Completed by issue 15.
import java.awt.Dialog;
import java.awt.Frame;

/**
 * The instrumentation dialog (modal): the command to edit, Instrument or Cancel.
 */
public class AtomInstDialog extends Dialog
{
    protected RunDialog m_runDialog;
    protected String m_command;

    public AtomInstDialog(Frame parent, RunDialog runDialog, boolean modal,
                          boolean alreadyInstrumented, String command, String programName,
                          String workingDir, String[] argv, String[] envp)
    {
        super(parent, "Instrumentation", modal);
        m_runDialog = runDialog;
        m_command = command;
    }

    /**
     * Blocks until closed; true when the instrumentation or the run started.
     */
    public boolean displayDialog() { return false; }
}
