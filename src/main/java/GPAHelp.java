// Completed by issue 16.
/**
 * The older help viewer for a help file; VTHelp names it for its unused GPAHelpClient.
 */
public class GPAHelp
{
    protected VTHelp m_owner;
    protected String m_helpFile;

    public GPAHelp(VTHelp owner, String helpFile)
    {
        m_owner = owner;
        m_helpFile = helpFile;
    }

    public void helpOn(long topic) {}

    public void helpQuit() {}
}
