/*
 * Shows one source file in a single shared window. showSource resolves the location's file name
 * and reads every line into memory, numbering each one. Only then does it replace the list's
 * contents and select the location's line. Each failure before the list is touched sends a message
 * over the control panel and returns, so the window keeps the last file it showed. Closing the
 * window only hides it, so getInstance keeps returning the same frame.
 */
import com.dec.vt.lib.Location;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.List;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Shows a source file around the line of a location: the file's numbered lines, that line
 * selected and scrolled into view.
 */
public class SourceView extends FrameView
{
    private static SourceView m_instance;
    protected List m_lines = new List();

    public static SourceView getInstance()
    {
        if (m_instance == null)
            m_instance = new SourceView();
        return m_instance;
    }

    private SourceView()
    {
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new BorderLayout());
        // A fixed-width font keeps the padded line numbers and the tab-expanded text aligned in
        // columns.
        m_lines.setFont(new Font("Monospaced", Font.PLAIN, Util.getDefaultFontSize()));
        add("Center", m_lines);
        setSize(600, 400);
        addWindowListener(new SymWindow());
    }

    /**
     * Relative names are taken from the program's working directory. Without a file name, or
     * when the file cannot be found or read, the user gets a message instead.
     */
    public void showSource(Location loc)
    {
        if (!loc.useFilename()) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                new Message(1, "AddressHasNoSource"));
            return;
        }
        File file = new File(loc.m_filename);
        if (!Util.fileIsAbsolute(loc.m_filename))
            file = new File(ProgramModel.getEventDB().getWorkingDirectory(), loc.m_filename);
        if (!file.isFile()) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                new Message(0, "SourceNotFound", loc.m_filename));
            return;
        }
        Vector lines = new Vector();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null)
                lines.addElement(String.format("%5d  %s", lines.size() + 1, line.replace("\t", "        ")));
        } catch (java.io.IOException e) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                new Message(0, "SourceUnreadable", file.getPath()));
            return;
        }
        m_lines.removeAll();
        for (int i = 0; i < lines.size(); i++)
            m_lines.add((String) lines.elementAt(i));
        setTitle(file.getName() + ":" + loc.m_lineno);
        // The window is placed next to the control panel only when it is not already on screen, so
        // a window the user moved stays where it is.
        if (!isShowing())
            FrameView.autoPosition(this, ControlPanel.getInstance());
        setVisible(true);
        toFront();
        // A line number of zero, a negative one, or one past the end still shows the file, just
        // with nothing selected.
        if (loc.m_lineno > 0 && loc.m_lineno <= m_lines.getItemCount()) {
            m_lines.select(loc.m_lineno - 1);
            // Brings five lines below, then five above, into view.
            m_lines.makeVisible(Math.min(loc.m_lineno + 5, m_lines.getItemCount()) - 1);
            m_lines.makeVisible(Math.max(loc.m_lineno - 6, 0));
        }
    }

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            setVisible(false);
        }
    }
}
