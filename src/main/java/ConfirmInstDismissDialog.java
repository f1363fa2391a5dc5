/*
 * Asks a Stop/Continue question about an InstResultsDialog. After the blocking show, it calls the
 * results window's stop and dismiss actions when Stop was chosen.
 */
import java.awt.Frame;

/**
 * Asks, when the results window is closed during instrumentation, whether to stop it: Stop
 * interrupts the instrumentation and closes the window, Continue keeps both. Always modal.
 */
public class ConfirmInstDismissDialog extends QuestionDialog
{
    protected InstResultsDialog m_results;

    public ConfirmInstDismissDialog(Frame parent, boolean modal, InstResultsDialog results)
    {
        super(parent, "Stop Instrumentation", null,
              new String[] {"The instrumentation is still running.", "Stop it and close its window?"},
              new String[] {"Stop Instrumentation", "Continue"}, 1, -1);
        m_results = results;
    }

    /** Blocks until answered. */
    public void show()
    {
        super.show();
        // Answer 0 is the first button, Stop. Nothing is done unless the instrumentation is still
        // running when the answer comes, and it is stopped before its window is dismissed.
        if (getAnswer() == 0 && m_results.m_duringInst) {
            m_results.stopButton_Action(null);
            m_results.dismissButton_Action(null);
        }
    }
}
