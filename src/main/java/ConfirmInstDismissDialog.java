// Completed by issue 15.
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Asks whether to stop the instrumentation when its results window is closed.
 */
public class ConfirmInstDismissDialog extends Dialog
{
    protected InstResultsDialog m_results;

    public ConfirmInstDismissDialog(Frame parent, boolean modal, InstResultsDialog results)
    {
        super(parent, "Stop Instrumentation", modal);
        m_results = results;
    }
}
