/*
 * Asks whether to build the instrumented copy before a run; the user edits the command and chooses
 * Instrument or Cancel. displayDialog shows the dialog and blocks. instrumentButton_Action hands
 * the command to the EventDB and, only on success, stores it in the RunDialog and sets m_started
 * before hiding. Once the dialog is gone, displayDialog opens the results window with that
 * command, the program name, its arguments and its environment, and returns m_started.
 */
import com.dec.vt.lib.VTException;

import java.awt.Button;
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
 * The instrumentation dialog (modal): the enabled rules need an instrumented copy of the program.
 * The command to edit, Instrument or Cancel; Instrument starts the command and opens the results
 * window, which runs the program when it is done.
 */
public class AtomInstDialog extends Dialog
{
    protected RunDialog m_runDialog;
    String m_programName;
    String[] m_argv;
    String[] m_envp;
    /**
     * Set only by a successful Instrument; Cancel or closing the window leaves it false.
     */
    boolean m_started;
    TextField commandField;
    Button instrumentButton = new Button("Instrument");
    Button cancelButton = new Button("Cancel");

    public AtomInstDialog(Frame parent, RunDialog runDialog, boolean modal,
                          boolean alreadyInstrumented, String command, String programName,
                          String workingDir, String[] argv, String[] envp)
    {
        super(parent, "Instrumentation", modal);
        m_runDialog = runDialog;
        m_programName = programName;
        m_argv = argv;
        m_envp = envp;
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getBackground());
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 10, 5, 10);
        // The wording depends on whether an outdated instrumented copy already exists.
        add(new Label(alreadyInstrumented ? "The instrumented copy of this program is older than the program:"
                      : "The enabled rules need an instrumented copy of this program:"), c);
        add(new Label(programName), c);
        add(new Label("Instrumentation command, run in " + workingDir + ":"), c);
        add(commandField = new TextField(command, 60), c);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        add(new ButtonPanel(instrumentButton, cancelButton), c);

        addWindowListener(new SymWindow());
        SymAction lSymAction = new SymAction();
        instrumentButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        commandField.addActionListener(lSymAction);
        pack();
    }

    /**
     * Blocks until closed; true when the instrumentation started (its results window then
     * shows), so the Run dialog may close.
     */
    public boolean displayDialog()
    {
        FrameView.autoPosition(this);
        // With modal true this returns only after the dialog is hidden by Instrument, Cancel or
        // closing the window.
        setVisible(true);
        // Disposed before the results window opens, so the two are never shown together.
        dispose();
        if (m_started)
            new InstResultsDialog((Frame)getParent(), false, m_programName, m_argv, m_envp,
                                  m_runDialog.m_atomCommand).show();
        return m_started;
    }

    void instrumentButton_Action(ActionEvent event)
    {
        // Surrounding spaces are dropped before the command is run and saved.
        String command = commandField.getText().trim();
        try {
            ProgramModel.getEventDB().ProcessInstrument(command);
        } catch (VTException e) {
            // On failure the dialog stays open with the command, so it can be corrected and tried
            // again.
            MessageHandler.getInstance().handleMessage(this, new Message(0, "AtomInvCommand", command), e);
            return;
        }
        // Kept in the Run dialog, where displayDialog reads it for the results window.
        m_runDialog.m_atomCommand = command;
        // Set before hiding, because hiding ends the wait in displayDialog, which then reads it.
        m_started = true;
        setVisible(false);
    }

    class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            // Closing the window counts as Cancel.
            setVisible(false);
        }
    }

    /** The Instrument button, or Enter in the command field. */
    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Cancel only hides, leaving m_started false; every other source instruments.
            if (event.getSource() == cancelButton)
                setVisible(false);
            else
                instrumentButton_Action(event);
        }
    }
}
