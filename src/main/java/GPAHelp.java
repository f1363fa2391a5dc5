/*
 * Shows help as plain text: it reads the whole help file again on every helpOn call and puts the
 * caret at the topic's name.
 */
import java.awt.Frame;
import java.awt.TextArea;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The older help viewer: shows the help file as text, at the first place that names the topic.
 * Only VTHelp's GPAHelpClient, which nothing creates, uses it.
 */
public class GPAHelp extends Frame
{
    protected VTHelp m_owner;
    protected String m_helpFile;
    private TextArea m_text = new TextArea(30, 80);

    public GPAHelp(VTHelp owner, String helpFile)
    {
        m_owner = owner;
        m_helpFile = helpFile;
        setTitle("Help");
        m_text.setEditable(false);
        add("Center", m_text);
        pack();
    }

    public void helpOn(long topic)
    {
        String name = VTHelpDefs.GetName(topic);
        try {
            String text = new String(Files.readAllBytes(Paths.get(m_helpFile)));
            m_text.setText(text);
            // The caret goes to the first occurrence of the topic name. When the name is null or
            // not found, indexOf's -1 is clamped to 0 and the caret goes to the start.
            m_text.setCaretPosition(Math.max(name == null ? 0 : text.indexOf(name), 0));
            setVisible(true);
            toFront();
        } catch (IOException e) {
            // If the file cannot be read, an error is shown and the window is left as it was.
            MessageHandler.getInstance().handleMessage(m_owner, new Message(0, "CantReadFile", m_helpFile));
        }
    }

    public void helpQuit()
    {
        dispose();
    }
}
