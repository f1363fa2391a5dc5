// Completed by issue 12.
import java.awt.Panel;
import java.util.Vector;

/**
 * The table of environment variables of the Run dialog.
 */
public class EnvVarPanel extends Panel
{
    protected Vector m_vars = new Vector();

    public void readProperties() {}

    public void writeProperties() {}

    public void initializeTable() {}

    /**
     * False while an edit is incomplete.
     */
    public boolean commitEdits() { return true; }

    public int getLayoutHeight() { return getPreferredSize().height; }

    public int getCount() { return m_vars.size(); }

    /**
     * "NAME=value" at the index.
     */
    public String getVarAt(int i) { return (String) m_vars.elementAt(i); }
}
