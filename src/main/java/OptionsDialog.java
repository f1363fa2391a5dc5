/*
 * Edits the preferences in a modal dialog whose single instance is recorded by the constructor and
 * returned by getInstance. Each time the dialog opens, setVisible copies the current values into
 * the fields from GlobalState, the program model, the control panel's speed scrollbar and the log
 * file. OK checks the three numbers, writes every value back to GlobalState and saves it, then
 * passes the interval, speed and recording choice to their owners and refreshes the views. Cancel
 * and the close box only hide the dialog, so unsaved edits are dropped and the fields are reloaded
 * at the next opening.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The preferences dialog (modal): update interval, speed, font size, the event classes
 * collected, what the views show, and recording the next run to a trace file. The preferences
 * are saved through GlobalState when OK is pressed.
 */
public class OptionsDialog extends Dialog
{
    /**
     * Set by the constructor, so getInstance returns null until a dialog has been built, and
     * afterwards the most recently built one.
     */
    private static OptionsDialog m_instance;

    /** The boolean preferences; the first four are the event classes. */
    static final String[] KEYS = {"DoesTSE", "DoesOnce", "DoesKey", "DoesLibc", "IsSynched",
        "ShowSystemEvents", "ShowDeletedObjects"};
    /**
     * LABELS[i] is the checkbox text for KEYS[i], so both arrays must keep the same length and
     * order.
     */
    static final String[] LABELS = {"Collect thread state events", "Collect once-only events",
        "Collect thread-specific data key events", "Collect C library lock events",
        "Synchronize analysis with program, to enable alarm debugging",
        "Show objects of the thread library", "Show deleted objects"};

    TextField intervalField = new TextField(4);
    TextField speedField = new TextField(4);
    TextField fontField = new TextField(4);
    /**
     * One checkbox per key, at the same index as in KEYS.
     */
    Checkbox[] m_boxes = new Checkbox[KEYS.length];
    Checkbox logCheckbox = new Checkbox("Record the next program run to a trace file");
    Button okButton = new Button("OK");
    Button cancelButton = new Button("Cancel");

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event) { setVisible(false); }
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == okButton)
                okButton_Action(event);
            else if (object == cancelButton)
                setVisible(false);
        }
    }

    public OptionsDialog(Frame parent)
    {
        super(parent, "Options", true);
        m_instance = this;
        setFont(Util.getDefaultFont());
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 0, 10);
        String[] names = {"Update interval (seconds)", "Speed (0-10)", "Font size (8-36)"};
        TextField[] fields = {intervalField, speedField, fontField};
        // gridx is left relative, so each row holds a label followed by its field in the next
        // column.
        for (int i = 0; i < fields.length; i++) {
            gbc.gridy = i;
            add(new Label(names[i]), gbc);
            add(fields[i], gbc);
        }
        // The checkboxes, the log checkbox and the buttons span both columns, and their rows
        // continue after the three field rows.
        gbc.gridwidth = 2;
        for (int i = 0; i < KEYS.length; i++) {
            gbc.gridy++;
            add(m_boxes[i] = new Checkbox(LABELS[i]), gbc);
        }
        gbc.gridy++;
        add(logCheckbox, gbc);
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        add(new ButtonPanel(okButton, cancelButton), gbc);

        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        addWindowListener(new SymWindow());
        pack();
    }

    public static OptionsDialog getInstance() { return m_instance; }

    /** Shows the current preferences each time the dialog opens. */
    public void setVisible(boolean visible)
    {
        if (visible) {
            GlobalState gs = GlobalState.getInstance();
            // The model keeps the interval in milliseconds and the field shows seconds, so 5000
            // shows as 5; integer division drops any fraction.
            intervalField.setText(Integer.toString(ProgramModel.getInstance().getUpdateTime() / 1000));
            speedField.setText(Integer.toString(ControlPanel.getInstance().speedScrollbar.getValue()));
            fontField.setText(Integer.toString(gs.getint("FontSize")));
            for (int i = 0; i < KEYS.length; i++)
                m_boxes[i].setState(gs.getboolean(KEYS[i]));
            // The box is ticked only when the log file's state is 1.
            logCheckbox.setState(LogFile.getInstance().getState() == 1);
            // Positioned before super.setVisible, because a modal setVisible(true) does not return
            // until the dialog is hidden.
            FrameView.autoPosition(this);
        }
        super.setVisible(visible);
    }

    /**
     * A live run starts: with enable, asks for the trace file when recording was chosen. The
     * choice is used up by this run.
     */
    public void loggingOptions(boolean enable)
    {
        if (enable && LogFile.getInstance().getState() == 1)
            LogDialog.getInstance().getFilenameAndOpen();
        // Logging is switched off whether or not enable is true, so a recording choice never
        // carries past the next call.
        LogFile.getInstance().setLogging(false);
    }

    /** The whole number in the field, or -1 (after telling the user) when it is not within min..max. */
    int number(TextField field, String name, int min, int max)
    {
        // The text is trimmed, so spaces around the number are accepted. -1 can serve as the
        // failure value because every range used here starts at 0 or above. For example, an
        // interval of "0" is below 1 and reports InvalidParameter.
        String text = field.getText().trim();
        try {
            int value = Integer.parseInt(text);
            if (value >= min && value <= max)
                return value;
            MessageHandler.getInstance().handleMessage(this, new Message(0, "InvalidParameter", name, text));
        } catch (NumberFormatException e) {
            MessageHandler.getInstance().handleMessage(this, new Message(0, "NotInteger", text));
        }
        return -1;
    }

    void okButton_Action(ActionEvent event)
    {
        // Each field is checked only if the previous one passed, so the user sees at most one
        // message, for the first bad field. Any -1 returns before anything is saved, and the
        // dialog stays open.
        int interval = number(intervalField, "Update interval", 1, 3600);
        int speed = (interval < 0) ? -1 : number(speedField, "Speed", 0, 10);
        int font = (speed < 0) ? -1 : number(fontField, "Font size", 8, 36);
        if (font < 0)
            return;
        GlobalState gs = GlobalState.getInstance();
        // Read before the checkboxes are stored, so the value can be compared with the new event
        // classes after saving.
        int classes = gs.GetEventClasses();
        for (int i = 0; i < KEYS.length; i++)
            gs.set(KEYS[i], m_boxes[i].getState());
        gs.set("UpdateInterval", interval);
        gs.set("FontSize", font);
        gs.save();
        // Seconds back to milliseconds, so 5 becomes 5000.
        ProgramModel.getInstance().setUpdateTime(interval * 1000);
        ProgramModel.getInstance().setSpeed(speed, 0);
        ControlPanel cp = ControlPanel.getInstance();
        // Keeps the control panel's scrollbar in step with the speed just set.
        cp.speedScrollbar.setValue(speed);
        LogFile.getInstance().setLogging(logCheckbox.getState());
        setVisible(false);
        ViewHandler.getInstance().refresh();
        // The event classes are set when a program starts.
        if (classes != gs.GetEventClasses() && (cp.getAppState() == 3 || cp.getAppState() == 7))
            MessageHandler.getInstance().handleMessage(cp, new Message(1, "TakesEffectLater"));
    }
}
