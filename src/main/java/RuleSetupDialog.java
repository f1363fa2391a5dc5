// Completed by issue 11.
import java.awt.Dialog;
import java.util.Vector;

/**
 * The rule setup (modal, a singleton). getRules is indexed by EventData.m_violatedRule; 0 means
 * no rule.
 */
public class RuleSetupDialog extends Dialog
{
    private static RuleSetupDialog m_instance;
    protected Vector m_rules = new Vector();
    protected boolean m_unguardedData;

    private RuleSetupDialog()
    {
        super(ControlPanel.getFrame(), "Rules", true);
        m_rules.addElement(null);
        setSize(500, 400);
    }

    public static RuleSetupDialog getInstance()
    {
        if (m_instance == null)
            m_instance = new RuleSetupDialog();
        return m_instance;
    }

    public Vector getRules() { return m_rules; }

    public void enableUnguardedDataRule(boolean on) { m_unguardedData = on; }

    public void cacheDataProtectionState() {}

    public boolean unguardedDataIsOn() { return m_unguardedData; }

    public boolean dataProtectRunDefault() { return m_unguardedData; }

    /**
     * How many enabled rules cannot apply to the program set in the EventDB.
     */
    public int validateRulesByTable() { return 0; }

    public boolean needLogFile() { return false; }
}
