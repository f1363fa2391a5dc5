// Completed by issue 9.
import com.dec.vt.lib.Location;

/**
 * Shows a source file around the line of a location.
 */
public class SourceView extends FrameView
{
    private static SourceView m_instance;

    public static SourceView getInstance()
    {
        if (m_instance == null)
            m_instance = new SourceView();
        return m_instance;
    }

    public void showSource(Location loc) {}
}
