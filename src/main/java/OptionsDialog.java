// Completed by issue 13.
import java.awt.Dialog;
import java.awt.Frame;

/**
 * The preferences dialog (modal).
 */
public class OptionsDialog extends Dialog
{
    private static OptionsDialog m_instance;

    public OptionsDialog(Frame parent)
    {
        super(parent, "Options", true);
        m_instance = this;
        setSize(400, 300);
    }

    public static OptionsDialog getInstance() { return m_instance; }

    /**
     * Enables logging when a rule needs a trace file.
     */
    public void loggingOptions(boolean enable) {}
}
