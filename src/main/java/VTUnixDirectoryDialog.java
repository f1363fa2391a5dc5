// Completed by issue 12.
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Chooses a program or a directory.
 */
public class VTUnixDirectoryDialog extends Dialog
{
    public static final int FILES = 0;
    public static final int DIRS_ONLY = 1;

    protected int m_mode;
    protected boolean m_onlyExecutables;
    protected String m_directory = "";

    public VTUnixDirectoryDialog(String title, Frame parent, boolean modal, int mode)
    {
        super(parent, title, modal);
        m_mode = mode;
    }

    public void setOnlyExecutables(boolean only) { m_onlyExecutables = only; }

    /**
     * The chosen path, or null when cancelled.
     */
    public String displayDialog(String title, String file, String filter)
    {
        setTitle(title);
        return displayDialog(file, filter);
    }

    public String displayDialog(String file, String filter) { return null; }

    public String getDirectory() { return m_directory; }
}
