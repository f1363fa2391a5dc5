/*
 * Builds a non-editable alarm window for one broken rule. The top text gives the rule's name and
 * text and when and at which event it broke, an EventTable below lists the events, and a Dismiss
 * button sits at the bottom. The constructor registers the dialog with ViewHandler. Dismiss,
 * closing the window and reset all go through shutdown, which unregisters the dialog and disposes
 * it.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a rule violation: the rule, the event and the related events, in an EventTable whose
 * popups act on them. It closes when a new run starts.
 */
public class AlarmDialog extends Dialog implements ViewInterface
{
    TextArea m_text;
    EventTable m_table;
    Button dismissButton = new Button("Dismiss");

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            shutdown();
        }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            if (event.getSource() == dismissButton)
                shutdown();
        }
    }

    /** showEvent is not used: the event is always shown, as the first of the related events. */
    public AlarmDialog(Frame parent, boolean modal, EventData event, Rule rule, boolean showEvent)
    {
        super(parent, "Alarm: " + StaticMethodsForRuleText.getRuleName(rule), modal);
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new BorderLayout(5, 5));

        StringBuffer text = new StringBuffer(StaticMethodsForRuleText.getRuleName(rule) + ": "
            + StaticMethodsForRuleText.getRuleText(rule));
        text.append("\n\nBroken at " + Util.formatTime(event.m_time, 1) + " (event " + event.m_eventNum + ")");
        // The event's string argument 1 is added when the EventDB has it; a VTException just
        // leaves it out.
        try {
            text.append(": " + ProgramModel.getEventDB().EventGetStringArg(event, 1));
        } catch (VTException e) {
        }
        text.append(". The events:");
        // Wrapped at 60 columns, the same width the text area is given.
        StaticMethodsForRuleText.wrapLine(text, 60);
        // Rows equal the number of wrapped lines, so the whole text shows without scroll bars:
        // text that wraps to three lines gets three rows.
        m_text = new TextArea(text.toString(), text.toString().split("\n").length, 60, TextArea.SCROLLBARS_NONE);
        m_text.setEditable(false);
        m_text.setBackground(ColorDatabase.getInstance().getTextBackground());
        add("North", m_text);
        m_table = new EventTable(event);
        m_table.constructLabels();
        add("Center", m_table);
        add("South", new ButtonPanel(dismissButton));

        addWindowListener(new SymWindow());
        dismissButton.addActionListener(new SymAction());
        setSize(520, 340);
        // Registered last, once the dialog is fully built.
        ViewHandler.getInstance().register(this);
    }

    public void show()
    {
        FrameView.autoPosition(this);
        super.show();
    }

    /**
     * The text and the events are fixed when the dialog is built, so updates and refreshes change
     * nothing.
     */
    public void updateNow(int action, EventData event, int eventState) {}

    /** The events belong to the run that ended. */
    public void reset() { shutdown(); }

    public void refresh() {}

    public void shutdown()
    {
        // Every way of closing comes here: the dialog is unregistered first, then disposed.
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    public boolean isPinned() { return false; }
}
