/*
 * Builds and runs the "Run Program" dialog. It lays out a program panel (program, arguments and
 * directory combo boxes plus a collapsible environment-variable panel), an analysis panel of radio
 * and check boxes, and Run, Cancel and Help buttons. show() reloads the checkbox states and
 * records a snapshot, and CancelButton_Action restores that snapshot. runButton_Action checks the
 * working directory, resolves the program through setProgram and parseProgramField, and splits the
 * arguments around quotes. It then saves preferences to GlobalState, builds an environment array
 * and configures the event database. Finally it either opens an instrumentation dialog or launches
 * the program. Two flags, m_hideRunBox and m_actionStarted, stop repeated button or Enter events
 * from starting a second run.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;
import jclass.bwt.JCCheckbox;
import jclass.bwt.JCCheckboxGroup;
import jclass.util.JCString;

/**
 * Class for Run Program dialog
 */
public class RunDialog extends AbstractRunDialog {
    /**
     * Every constructor call overwrites this, so getInstance returns the most recently constructed
     * dialog, or null before the first one.
     */
    static RunDialog m_instance;

    ////////////////////////////////////////
    // separator used to build program paths; remote hosts use "/", VMS none
    public static String FILESEP = (ProgramModel.getInstance().runningRemotely())? "/" :
        String.valueOf(File.separatorChar);
    static {
        // Static initializers run in textual order, so on VMS this override replaces the value
        // chosen above. With an empty separator, setProgram joins the directory text and the
        // program name with nothing between them.
        if(BasicUtils.isVMS()) {
            FILESEP = "";
        }
    }
    ////////////////////////////////////////

    boolean m_envDisplayed = false;    // if true, show environment variables
    /**
     * Starts true, so runButton_Action refuses to run until show() or runCurrentProgram clears it.
     * A run sets it again, each early exit clears it, and after a run it holds whatever the run
     * path left, which decides whether the dialog hides.
     */
    boolean m_hideRunBox = true; // visibility for sub-dialogs
    /**
     * While true, SymAction drops every action event. Cancel sets it and leaves it set until the
     * next show(). A run sets it for the duration and clears it when it returns.
     */
    boolean m_actionStarted = false; // button handler semaphore

    // If the system is a multi-rad NUMA, put up a NUMA check box
    boolean m_numa = false;
    // If VT.VTI is set, show the functional analysis choices
    boolean m_detailedAnalysis = false;

    // launch command preceding the program name in the program field
    private String m_launchCommand;
    // command to use for last instrumenation
    String m_atomCommand;
    // event database
    EventDB m_eventDB;
    /**
     * Both images are fetched by numeric id through Util and used only as the icons of the two
     * environment toggle buttons.
     */
    protected Image m_downArrow = Util.getImage(38, this);
    protected Image m_upArrow = Util.getImage(37, this);
    private GlobalState m_globalState =
        GlobalState.getInstance();
    /**
     * Kept so runButton_Action can construct an OptionsDialog on demand.
     */
    private Frame m_parent;
    // state from when dialog was opened
    String pmProgInit;
    String progInit;
    String argsInit;
    String wdInit;
    boolean synchInit;
    boolean performanceInit;
    /**
     * Holds the selected radio component itself, not its value, so resetInitialState reselects
     * that same component.
     */
    JCCheckbox functionalSelectionInit;

    VTBorderPanel programPanel;
    VTBorderPanel analysisPanel;

    Label programLabel;
    VTComboBox programComboBox;
    Button programDotsButton;

    Label argsLabel;
    VTComboBox argsComboBox;

    Label wdLabel;
    VTComboBox wdComboBox;
    Button wdDotsButton;

    JCButton envDownButton;
    JCButton envUpButton;

    Label functionalLabel;
    /**
     * All five radio boxes join this group with values -1, 1, 2, 3 and 4. runButton_Action stores
     * the group's value as the VMPI_ANALYSIS preference.
     */
    JCCheckboxGroup functionalRadioGroup;
    JCCheckbox standardCheckbox;
    JCCheckbox detailedCheckbox;
    /**
     * These three MPI choices are not placed in a panel in this class. runButton_Action reads each
     * one's state to pick the VMPI_ANALYSIS variable and the MPI analysis mode.
     */
    JCCheckbox VMPI_diagnosticCheckbox;
    JCCheckbox VMPI_diagnosticStrictCheckbox;
    JCCheckbox VMPI_threadedCheckbox;
    JCCheckbox performanceCheckbox;
    JCCheckbox numaCheckbox;
    JCCheckbox synchCheckbox;

    ButtonPanel buttonPanel;
    Button runButton;
    Button cancelButton;
    Button helpButton;

    EnvVarPanel envPanel;
    /**
     * Created on the first directory browse and reused on later ones.
     */
    private VTUnixDirectoryDialog m_filechooser;

    /**
     * One instance serves both the down and the up button. Each click flips m_envDisplayed and
     * swaps which of the two buttons is visible, so they appear as a single toggle.
     */
    public class envDownButtonAction implements JCActionListener {

        public void actionPerformed(JCActionEvent event) {
            // The flag flips before the branch. If hiding fails because an edit cannot be
            // committed, it is flipped back so it still matches the visible panel.
            m_envDisplayed = !m_envDisplayed;
            if (m_envDisplayed) {
                envPanel.setVisible(true);
                envUpButton.setVisible(true);
                envDownButton.setVisible(false);
                // The height grows by the panel's layout height first. The second pack runs after
                // envPanel has laid itself out, so the final window size reflects the panel's
                // contents.
                setSize(new Dimension(getSize().width,
                    getSize().height + envPanel.getLayoutHeight()));
                programPanel.invalidate();
                envPanel.invalidate();
                pack();
                envPanel.doLayout();
                envPanel.invalidate();
                programPanel.invalidate();
                pack();
            } else {
                if (!envPanel.commitEdits()) { // keep environment window if still editing is incomplete
                    m_envDisplayed = !m_envDisplayed;
                    return;
                }
                envPanel.setVisible(false);
                envUpButton.setVisible(false);
                envDownButton.setVisible(true);
                programPanel.validate();
               // The width is read before pack and put back afterwards, so collapsing the panel
               // shrinks only the height and keeps the user's width.
               int width = getSize().width;
                pack();
                setSize(new Dimension(width, getSize().height));
            }
        }
    }

    /**
     * Closing the window goes through the cancel path, which restores the state recorded at
     * show().
     */
    void RunDialog_WindowClosing(WindowEvent event) {
        CancelButton_Action(null);
    }

    /**
     * Builds every component, then binds the combo boxes to GlobalState keys and seeds their text.
     * show() must still run before a run is accepted, because m_hideRunBox starts true.
     */
    public RunDialog(Frame parent) {
        super(parent);
        m_parent = parent;
        m_instance = this;

        m_eventDB = ProgramModel.getEventDB();
        // The NUMA option needs both the VT.NUMA switch and at least two rads. With one rad,
        // m_numa stays false, numaCheckbox is never added, and no NUMA options are sent at run
        // time.
        if (VT.NUMA) {
            if (m_eventDB.ProcessGetNUMARads() >= 2) {
                m_numa = true;
            }
        }
        if (VT.VTI) {
            m_detailedAnalysis = true;
        }

        // The same layout object is installed on the dialog, programPanel and analysisPanel.
        // Constraints are stored per component, so each setConstraints call below goes through the
        // container's getLayout.
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c;

        setLayout(gb);

        // top panel with program, arguments, etc.
        programPanel = new VTBorderPanel("Program to analyze");
        programPanel.setLayout(gb);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.7;
        c.anchor = c.NORTH;
        c.fill = c.BOTH;
        c.insets = new Insets(2, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(programPanel, c);
        add(programPanel);

        // vertical weights: program row, argument and directory rows,
        // environment button, environment panel
        double envWeightY[] = {0.05, 0.05, 0.05, 0.80};

        // On VMS the vertical space goes to the program row (0.34) and the argument and directory
        // rows (0.33 each). The environment button and panel get 0, matching the hidden
        // environment button there.
        if(BasicUtils.isVMS()) {
            envWeightY[0] = 0.34;
            envWeightY[1] = 0.33;
            envWeightY[2] = 0.00;
            envWeightY[3] = 0.00;
        }

        // program panel label and combo
        // row 0
        int rowIdx = -1;
        programLabel = new Label("Program");
        c = new GridBagConstraints();
        c.gridx = 0;
        // rowIdx starts at -1, so this pre-increment puts the program row at 0. The later ++rowIdx
        // steps give arguments row 1, directory row 2, environment buttons row 3 and the
        // environment panel row 4.
        c.gridy = ++rowIdx;
        c.anchor = c.NORTH;
        c.fill = c.NONE;
        c.insets = new Insets(3, 10, 0, 0);
        c.weighty =  envWeightY[0];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(programLabel, c);
        programPanel.add(programLabel);

        programComboBox = new VTComboBox("", 25);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = rowIdx;
        c.weightx = 1;
        c.anchor = c.NORTH;
        c.fill = c.HORIZONTAL;
        c.insets = new Insets(3, 0, 0, 0);
        c.weighty =  envWeightY[0];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(programComboBox, c);
        programPanel.add(programComboBox);

        programDotsButton = new Button();
        programDotsButton.setLabel("...");
        c = new GridBagConstraints();
        // The browse button sits in column 3, to the right of the combo box that stretches across
        // column 1.
        c.gridx = 3;
        c.gridy = rowIdx;
        c.anchor = c.NORTH;
        c.fill = c.NONE;
        c.insets = new Insets(3, 10, 0, 10);
        c.weighty =  envWeightY[0];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(programDotsButton, c);
        programPanel.add(programDotsButton);

        // argument panel label and text field
        // row 1
        ++rowIdx;
        argsLabel = new Label("Arguments");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = rowIdx;
        c.anchor = c.NORTH;
        c.fill = c.NONE;
        c.insets = new Insets(3, 10, 0, 0);
        c.weighty =  envWeightY[1];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(argsLabel, c);
        programPanel.add(argsLabel);

        argsComboBox = new VTComboBox();
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = rowIdx;
        c.weightx = 1;
        c.anchor = c.NORTH;
        c.fill = c.HORIZONTAL;
        c.insets = new Insets(3, 0, 0, 0);
        c.weighty =  envWeightY[1];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(argsComboBox, c);
        programPanel.add(argsComboBox);

        // working directory label, text field, and file chooser button
        // row 2
        ++rowIdx;
        wdLabel = new Label("Directory");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = rowIdx;
        c.anchor = c.NORTH;
        c.fill = c.NONE;
        c.insets = new Insets(3, 10, 0, 0);
        // The directory row reuses the argument row's weight, envWeightY[1].
        c.weighty =  envWeightY[1];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(wdLabel, c);
        programPanel.add(wdLabel);

        wdComboBox = new VTComboBox();
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = rowIdx;
        c.weightx = 1;
        c.anchor = c.NORTH;
        c.fill = c.HORIZONTAL;
        c.insets = new Insets(3, 0, 0, 0);
        c.weighty =  envWeightY[1];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(wdComboBox, c);
        programPanel.add(wdComboBox);

        wdDotsButton = new Button();
        wdDotsButton.setLabel("...");
        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = rowIdx;
        c.anchor = c.NORTH;
        c.fill = c.NONE;
        c.insets = new Insets(3, 10, 0, 10);
        c.weighty =  envWeightY[1];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(wdDotsButton, c);
        programPanel.add(wdDotsButton);

        //environment variable button and panel
        // show hide button row 3
        ++rowIdx;
        envDownButton = new JCButton("Environment Variables",m_downArrow,0);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = rowIdx;
        // The toggle button spans the label and combo columns and is anchored left.
        c.gridwidth = 2;
        c.anchor = c.WEST;
        c.insets = new Insets(7, 10, 0, 0);
        c.weighty =  envWeightY[2];
        ((GridBagLayout)programPanel.getLayout()).setConstraints(envDownButton, c);
        programPanel.add(envDownButton);
        if(BasicUtils.isVMS()) {
            envDownButton.setVisible(false);
        }

        envUpButton = new JCButton("Environment Variables",m_upArrow,0);
        ((GridBagLayout)programPanel.getLayout()).setConstraints(envUpButton, c);
        programPanel.add(envUpButton);
        envUpButton.setVisible(false);

        //environment variable panel
        // row 4
        ++rowIdx;
        envPanel = new EnvVarPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = rowIdx;
        c.anchor = c.WEST;
        c.fill = c.BOTH;
        c.weightx = 1;
        // The panel spans all four columns and takes most of the vertical weight, so it absorbs
        // extra height when shown.
        c.gridwidth = 4;
        c.weighty =  envWeightY[3];
        c.insets = new Insets(0, 10, 0, 10);
        ((GridBagLayout)programPanel.getLayout()).setConstraints(envPanel, c);
        envPanel.setVisible(false);
        programPanel.add(envPanel);

        // Loads the saved variables once here. show() reinitializes the table and reads them again
        // each time the dialog opens.
        envPanel.readProperties();

        analysisPanel = new VTBorderPanel("Analysis");
        analysisPanel.setLayout(gb);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;

        c.weighty = 0.2;
        c.anchor = c.NORTH;
        c.fill = c.BOTH;
        c.insets = new Insets(5, 0, 0, 0);

        ((GridBagLayout)getLayout()).setConstraints(analysisPanel, c);
        add(analysisPanel);

        // Row 0 is used by the label's constraints even when the label is not added. Later rows
        // advance only for components that are added. With m_detailedAnalysis and m_numa both
        // false, performanceCheckbox gets row 1 and synchCheckbox row 2. With both true, the rows
        // run 0 to 5.
        int row = 0;
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row++;
        c.anchor = c.WEST;
        c.fill = c.NONE;
        c.insets = new Insets(0, 10, 0, 0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        functionalLabel = new Label("Functional analysis");
        if (m_detailedAnalysis) {
            ((GridBagLayout)analysisPanel.getLayout()).setConstraints(functionalLabel, c);
            analysisPanel.add(functionalLabel);
        }
        // Radio choices are indented 30 pixels under the label. The inset goes back to 10 before
        // the plain checkboxes.
        c.insets = new Insets(0, 30, 0, 0);
        functionalRadioGroup = new JCCheckboxGroup();
        // The radio boxes are always created, even when they are not shown, because show(),
        // ruleButton_Action and runButton_Action set or read their states unconditionally.
        standardCheckbox = new JCCheckbox("Standard (recommended first step)", functionalRadioGroup, -1);
        standardCheckbox.setIndicator(2);
        if (m_detailedAnalysis) {
            c.gridy = row++;
            ((GridBagLayout)analysisPanel.getLayout()).setConstraints(standardCheckbox, c);
            analysisPanel.add(standardCheckbox);
        }
        // The JCString mixes text with an inline image, so the label shows an icon between the two
        // text pieces.
        JCString detailedString = new JCString("Detailed (");
        Image hammer = Util.getImage(21);
        detailedString.add(hammer);
        detailedString.add( " requires instrumentation)");
        detailedCheckbox = new JCCheckbox(detailedString, functionalRadioGroup, 1);
        detailedCheckbox.setIndicator(2);
        if (m_detailedAnalysis) {
            c.gridy = row++;
            ((GridBagLayout)analysisPanel.getLayout()).setConstraints(detailedCheckbox, c);
            analysisPanel.add(detailedCheckbox);
        }
        VMPI_diagnosticCheckbox = new JCCheckbox("Detailed  (using MPI diagnostic library)", functionalRadioGroup, 2);
        VMPI_diagnosticCheckbox.setIndicator(2);

        VMPI_diagnosticStrictCheckbox = new JCCheckbox("Detailed Non-threaded (using MPI diagnostic library)", functionalRadioGroup, 3);
        VMPI_diagnosticStrictCheckbox.setIndicator(2);

        VMPI_threadedCheckbox = new JCCheckbox("Detailed Multithreaded (MPI and threads)", functionalRadioGroup, 4);
        VMPI_threadedCheckbox.setIndicator(2);

        c.insets = new Insets(0, 10, 0, 0);
        performanceCheckbox = new JCCheckbox("Performance analysis");
        performanceCheckbox.setIndicator(1);
        c.gridy = row++;
        ((GridBagLayout)analysisPanel.getLayout()).setConstraints(performanceCheckbox, c);
        analysisPanel.add(performanceCheckbox);

        JCString numaString = new JCString("NUMA data locality analysis (");
        numaString.add(Util.getImage(21));
        numaString.add(" requires instrumentation)");
        // Created in every case, but added to the panel only when m_numa is true. Its state is
        // read only in that case too.
        numaCheckbox = new JCCheckbox(numaString);
        numaCheckbox.setIndicator(1);
        if (m_numa) {
            c.gridy = row++;
            ((GridBagLayout)analysisPanel.getLayout()).setConstraints(numaCheckbox, c);
            analysisPanel.add(numaCheckbox);
        }

        synchCheckbox = new JCCheckbox("Synchronize analysis with program, to enable alarm debugging");
        synchCheckbox.setIndicator(1);

        // The synchronize checkbox takes the next free row after whichever optional boxes were
        // added.
        c.gridy = row++;
        ((GridBagLayout)analysisPanel.getLayout()).setConstraints(synchCheckbox, c);
        analysisPanel.add(synchCheckbox);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;

        c.weighty = 0.1;
        c.anchor = c.NORTH;
        c.fill = c.BOTH;
        c.insets = new Insets(5, 0, 0, 0);

        ((GridBagLayout)getLayout()).setConstraints(expertPanel, c);
        add(expertPanel);

        // Run, Cancel and Help buttons
        // row 4
        runButton = new Button("Run");
        cancelButton = new Button("   Cancel    ");
        helpButton = new Button("Help");
        // The three buttons go into one panel that spans four columns in dialog row 4 and gets no
        // vertical weight.
        buttonPanel = new ButtonPanel(50, runButton, cancelButton, helpButton);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 4;
        c.weighty = 0;
        c.insets = new Insets(0, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);
        add(buttonPanel);

        // The title names the remote host whenever ProgramModel reports one.
        String rHost = ProgramModel.getInstance().getRemoteHost();
        if(rHost != null) {
            setTitle("Run Program  -- Remote Host: "+rHost);
        } else {
            setTitle("Run Program");
        }

        // SymAction handles the buttons and also the action events of all three combo boxes.
        // Pressing Enter in any combo box goes through EnterHit and starts a run. SymComponent
        // moves focus to the program field when the dialog is shown.
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);
        SymAction symAction = new SymAction();
        cancelButton.addActionListener(symAction);
        programDotsButton.addActionListener(symAction);
        wdDotsButton.addActionListener(symAction);
        runButton.addActionListener(symAction);
        programComboBox.addActionListener(symAction);
        argsComboBox.addActionListener(symAction);
        wdComboBox.addActionListener(symAction);
        SymComponent aSymComponent = new SymComponent(this);
        this.addComponentListener(aSymComponent);

        // One toggle listener is shared by both environment buttons.
        envDownButtonAction envDownAction = new RunDialog.envDownButtonAction();
        envDownButton.addActionListener(envDownAction);
        envUpButton.addActionListener(envDownAction);
        helpButton.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    VTHelp.getInstance().display(500L);
                }
            });

        // inherit combo box initial values from prior intialization
        programComboBox.setPropertyMgr("RunFile", m_globalState);
        argsComboBox.setPropertyMgr("RunArgs", m_globalState);
        wdComboBox.setPropertyMgr("RunWD", m_globalState);

        programComboBox.setText(m_globalState.getString("RunFile"));
        argsComboBox.setText(m_globalState.getString("RunArgs"));
        wdComboBox.setText(m_globalState.getString("RunWD"));
        // Only a null field triggers this fallback. An empty stored string leaves the field empty,
        // and runButton_Action then falls back to the event database's directory at run time.
        if (wdComboBox.getText() == null) {
            wdComboBox.setText(m_eventDB.getWorkingDirectory());
        }

        // The fixed size is overridden by pack, which resizes the dialog to its preferred size.
        setSize(500, 300);
        pack();
    }

    public static RunDialog getInstance() {return m_instance;}

    /**
     * Step order matters. The guards are cleared first. The checkboxes are then reloaded from
     * GlobalState and RuleSetupDialog, and the environment table is reloaded. Only then does
     * rememberInitialState take its snapshot, so Cancel returns to these reloaded values and not
     * to the ones from the previous session.
     */
    public void show() {
        // position the dialog
        FrameView.autoPosition(this);

        // allow the run action again
        m_hideRunBox = false;
        m_actionStarted = false;

        synchCheckbox.setState(
            m_globalState.getboolean("IsSynched")? 1: 0);
        performanceCheckbox.setState(
            m_globalState.getboolean("ProfileEnabled")? 1: 0);

        // The detailed and standard radio boxes mirror the rule dialog's data-protection default:
        // exactly one of them is set on.
        boolean dataProtectionOn = RuleSetupDialog.getInstance().dataProtectRunDefault();
        detailedCheckbox.setState(
            dataProtectionOn ? 1: 0);
        standardCheckbox.setState(
            dataProtectionOn ? 0: 1);

        programComboBox.setSelected();

        // env stuff
        envPanel.initializeTable();
        envPanel.readProperties();

        // remember state to restore if cancelled
        rememberInitialState();

        super.show();
    }

    /**
     * Stores the synch checkbox state first. It then applies the working directory to the event
     * database, because the options action needs it in place. If the directory is missing or
     * protected, a message is shown and the options action is skipped.
     */
    void optionsButton_Action(ActionEvent event) {

        // save off our current checkbox state
        m_globalState.set("IsSynched", (synchCheckbox.getState()== 1));

        // A blank directory field falls back to the event database's current working directory.
        String workingDir = new String(wdComboBox.getText().trim());
        if (workingDir.length() == 0) {
            workingDir = m_eventDB.getWorkingDirectory();
        }

        // working directory has to be in place before we an launch in it
        try {
            m_eventDB.ProcessSetWorkingDir(workingDir);
        }
        catch (FileNotFoundException fE) {
            MessageHandler.getInstance().handleMessage(this,
                    new Message(0, "UnknownWD", workingDir), fE);
            return;
        }
        catch (com.dec.vt.lib.SecurityException fP) {
            MessageHandler.getInstance().handleMessage(this,
                    new Message(0,"ProtectedDir", workingDir), fP);
            return;
        }
        // save the new working directory
        m_globalState.set("RunWD", workingDir);

        // Pass on to the parent class's approved mechanism
        m_cp.miOptions_Action(event);

        // Map back in our own values and checkbox state
        synchCheckbox.setState(
            m_globalState.getboolean("IsSynched")? 1: 0);
   }

    /**
     * The detailed radio state is pushed into the rule dialog and cached before the superclass
     * opens the rule setup. Afterwards the radio pair is set from whatever unguardedDataIsOn
     * reports.
     */
    void ruleButton_Action(ActionEvent event) {
        boolean checked = (detailedCheckbox.getState() == 1);
        RuleSetupDialog.getInstance().enableUnguardedDataRule(checked);
        RuleSetupDialog.getInstance().cacheDataProtectionState();
        super.ruleButton_Action(event);
        checked = RuleSetupDialog.getInstance().unguardedDataIsOn();
        detailedCheckbox.setState(checked? 1:0);
        standardCheckbox.setState(checked? 0:1);
    }

    void CancelButton_Action(ActionEvent event) {
        // Setting this first makes SymAction ignore further clicks. It stays set until show()
        // clears it.
        m_actionStarted = true;  // ignore any other action hits while winding down
        // The snapshot is restored before the output file is closed and the dialog is hidden.
        resetInitialState();
        m_eventDB.OutputFileClose();
        setVisible(false);
    }

    // save state to restore on cancel
    protected void rememberInitialState() {
        super.rememberInitialState();
        // The program model's file is captured separately from the combo text, which may carry a
        // launch command prefix.
        pmProgInit = m_pm.getProgramFile();
        progInit = programComboBox.getText();
        argsInit = argsComboBox.getText();
        wdInit = wdComboBox.getText();
        synchInit = synchCheckbox.getState()== 1;
        performanceInit = performanceCheckbox.getState() == 1;
        functionalSelectionInit = functionalRadioGroup.getCurrent();
    }

    // restore saved state
    protected void resetInitialState() {
        // The current program text is passed to the superclass before the field is overwritten
        // with progInit. The RunWD preference is also reset, because runs or option actions may
        // have saved a new one.
        super.resetInitialState(programComboBox.getText());
        programComboBox.setText(progInit);
        argsComboBox.setText(argsInit);
        wdComboBox.setText(wdInit);
        m_globalState.set("RunWD", wdInit);
        synchCheckbox.setState(synchInit? 1: 0);
        performanceCheckbox.setState(performanceInit? 1: 0);
        functionalRadioGroup.setCurrent(functionalSelectionInit);
    }

    // Launch a file browser to locate the desired program
    void programDotsButton_Action(ActionEvent event) {
        // the program file chooser comes from the command processor
        VTUnixDirectoryDialog dialog = m_cp.getProgramFileDialog();
        // Only executables are offered. The chooser starts from the parsed program name, with any
        // launch prefix removed, or from the directory text when that name is empty.
        dialog.setOnlyExecutables(true);
        FrameView.autoPosition(dialog,this);
        // This also resets m_launchCommand. An empty program field makes parseProgramField show
        // its UnknownProg message before the fallback to the directory.
        String filename = parseProgramField();
        if (filename == null || filename.length() == 0) {
            filename =  wdComboBox.getText().trim();
        }
        filename = dialog.displayDialog("Program to Run",filename,"*");
        // if the dialog has a selected filename, set the working dir
        // and program name fields
        if (filename != null) {
            // The launch prefix found by parseProgramField is kept. A field "cmd -x old" with
            // "/bin/new" chosen becomes "cmd -x /bin/new".
            programComboBox.setText(m_launchCommand+filename);
            // The directory field is filled from the chooser only when it is empty, so a directory
            // the user typed is never replaced.
            if (wdComboBox.getText().length() == 0) {
                wdComboBox.setText(dialog.getDirectory());
            }
        }
    }

    // Launch a file browser to locate the desired directory
    void wdDotsButton_Action(ActionEvent event) {
        // Created on first use with the dialog's parent frame and limited to directories. Later
        // calls reuse it.
        if (m_filechooser == null) {
            m_filechooser = new VTUnixDirectoryDialog("Directory",
                    Util.getParentFrame(this),
                    true,
                    VTUnixDirectoryDialog.DIRS_ONLY);
        }
        // The browser starts at the current directory text. A null result, such as a dismissed
        // browser, leaves the field unchanged.
        String filename = m_filechooser.displayDialog(wdComboBox.getText(), "*");
        // if the dialog has a selected filename, set the working dir field
        if (filename != null) {
            wdComboBox.setText(filename);
        }
    }

    /**
     * Runs without a click. It resyncs the synch and detailed/standard states from GlobalState and
     * RuleSetupDialog, then clears m_hideRunBox so the guard in runButton_Action lets the run
     * through.
     */
    boolean runCurrentProgram() {
        // reset checkboxes in case they have changed under us via preferences
        synchCheckbox.setState(m_globalState.getboolean("IsSynched")? 1: 0);
        boolean dataProtectionOn = RuleSetupDialog.getInstance().dataProtectRunDefault();
        detailedCheckbox.setState(
            dataProtectionOn ? 1: 0);
        standardCheckbox.setState(
            dataProtectionOn ? 0: 1);
        m_hideRunBox = false; // trigger running program
        return runButton_Action(null);
    }

    /**
     * Returns true when the program was launched or the instrumentation dialog was shown. Returns
     * false when environment editing is incomplete, a run is already under way, the directory or
     * program is bad, the user cancels at the rules question, or the launch throws.
     */
    boolean runButton_Action(ActionEvent event) {
        // The commit check runs before the guard and leaves both flags untouched, so the user can
        // finish editing and press Run again.
        if (!envPanel.commitEdits()) { // keep environment window if still editing is incomplete
            return false;
        }


        // RunButton can't maintain focus or we end up evaluating
        // multiple copies of the event handler.  Don't let event
        // get triggered once we've started.
        if (m_hideRunBox) {
            return false;   // a run is already in progress
        }
        // Both flags are set before any work. Each early return below clears both, so the dialog
        // can be used again.
        m_hideRunBox = true;
        m_actionStarted = true;
        m_atomCommand = "";
        boolean status = true;

        // working dir
        String workingDir = new String(wdComboBox.getText().trim());
        wdComboBox.saveState();
        if (workingDir.length() == 0) {
            workingDir = m_eventDB.getWorkingDirectory();
        }
        // The directory must be accepted by the event database. A missing or protected directory
        // shows a message and aborts the run.
        try {
            m_eventDB.ProcessSetWorkingDir(workingDir);
        }
        catch (FileNotFoundException fE) {
            MessageHandler.getInstance().handleMessage(this,
                    new Message(0,"UnknownWD", workingDir), fE);
            m_actionStarted = false;
            m_hideRunBox = false;   // Allow repeating the action
            return false;
        }
        catch (com.dec.vt.lib.SecurityException fP) {
            MessageHandler.getInstance().handleMessage(this,
                    new Message(0,"ProtectedDir", workingDir), fP);
            m_actionStarted = false;
            m_hideRunBox = false;   // Allow repeating the action
            return false;
        }

        // program
        String programName = setProgram();
        // setProgram has already shown its own message when it returns null.
        if (programName == null) {
            m_actionStarted = false;
            m_hideRunBox = false;   // Allow repeating the action
            return false;
        }
        programComboBox.saveState();

        // arguments  -- parse brute force since Java tokenizers don't have
        // the fine grain control to parse around quoted substrings
        final int NO_QUOTE = 0;
        final int SINGLE_QUOTE = 1;
        final int DOUBLE_QUOTE = 2;
        final char QUOTE_CHAR_1 = '\'';
        final char QUOTE_CHAR_2 = '"';
        int quoteState = NO_QUOTE;
        int argIdx = 0;
        String token;
        String partialToken = null;



        String argList = new String(argsComboBox.getText());
        argsComboBox.saveState();
        StringTokenizer tokenizer = new StringTokenizer(argList);
        // The array has one more slot than there are tokens. Unused slots stay null, and merging
        // quoted tokens leaves more of them. An empty argument field gives a one-element array
        // holding null.
        String argString[] = new String[tokenizer.countTokens()+1];
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();

            // we are searching for a token starting with a quote char
            if (quoteState == NO_QUOTE) {
                // Only the first character is tested, so a quote in the middle of a token does not
                // open a quoted argument.
                if (token.charAt(0) == QUOTE_CHAR_2) {
                    quoteState = DOUBLE_QUOTE;
                    partialToken = "";
                } else if (token.charAt(0) == QUOTE_CHAR_1) {
                    quoteState = SINGLE_QUOTE;
                    partialToken = "";
                }
            }
            // if this is a complete whitespace delimited phrase, just take it
            if (quoteState == NO_QUOTE) {
                argString[argIdx++] = token;
                continue;

                // if we are searching for a token ending with a quote char
            } else if (quoteState == DOUBLE_QUOTE) {
                // Only the last character closes, and only the matching quote: inside double
                // quotes, a token ending in a single quote keeps accumulating.
                if (token.charAt(token.length()-1) == QUOTE_CHAR_2) {
                    quoteState = NO_QUOTE;
                    argString[argIdx++] = partialToken.concat(token);
                    partialToken = "";
                    continue;
                }
            } else if (quoteState == SINGLE_QUOTE) {
                if (token.charAt(token.length()-1) == QUOTE_CHAR_1) {
                    quoteState = NO_QUOTE;
                    argString[argIdx++] = partialToken.concat(token);
                    partialToken = "";
                    continue;
                }
            }
            // otherwise just add the token after the accumulated tokens
            partialToken = partialToken.concat(token+" ");
        }
        // A quote never closed takes the rest of the line.
        if (quoteState != NO_QUOTE)
            argString[argIdx++] = partialToken.trim();

      // if changing program, close the pinned windows
      if(!m_globalState.getString("RunFile").equals(programComboBox.getText().trim())) {
	// A change of program text closes the pinned views before the preferences below are
	// overwritten.
	Debug.out.println("Switching programs, closing pinned windows");
	ViewHandler.getInstance().shutdownPinned();
      }
      // save the final state as preferences
      m_globalState.set("RunFile", programComboBox.getText());
      m_globalState.set("RunArgs", argList);
      m_globalState.set("RunWD", workingDir);

      envPanel.writeProperties();

      m_globalState.set("VMPI_ANALYSIS", functionalRadioGroup.getValue());
      // When enabling profiling fails, a message is shown and the ProfileEnabled preference goes
      // back to false. The run continues.
      if (performanceCheckbox.getState() == 1) {
           m_globalState.set("ProfileEnabled", true);
           // tell server to turn profiling on
           try {
               ProgramModel.getInstance();
               ProgramModel.getEventDB().ProfileEnable("All", 0xFFFF);
            }
           catch (BadValueException fV) {
                MessageHandler.getInstance().handleMessage(this,
                        new Message(0), fV);
                m_globalState.set("ProfileEnabled", false);
            }
        } else {
            m_globalState.set("ProfileEnabled", false);
        }

        // The detailed radio state becomes the rule dialog's unguarded-data setting for this run.
        RuleSetupDialog.getInstance().enableUnguardedDataRule(detailedCheckbox.getState() == 1);
        RuleSetupDialog.getInstance().cacheDataProtectionState();

        Point comLoc = m_cp.getLocation();
        // The launched program's window is placed 100 pixels right of and below the command
        // processor's location.
        m_eventDB.ProcessSetWindow(comLoc.x+100,comLoc.y+100);    // slightly offset

        // Build the environment, including the MPI analysis selection
        int envLimit = envPanel.getCount();

        // The default environment is 3 variables (resource directory, JAVA_HOME, CLASSPATH)
        int nvars = 3;

        // plus one more if there is an MPI argument
        String sdef = null;

        // These boxes share the radio group with standard and detailed, so at most one branch
        // applies. Each branch adds a fourth fixed variable and sets the MPI analysis mode: 1 for
        // either diagnostic choice, 2 for the threaded one.
        if (VMPI_diagnosticCheckbox.getState()== 1) {
            sdef = "DLIB";
            nvars++;
            m_eventDB.ProcessSetMPIAnalysis(1);
        } else if (VMPI_diagnosticStrictCheckbox.getState()== 1) {
            sdef = "DLIB_STRICT";
            nvars++;
            m_eventDB.ProcessSetMPIAnalysis(1);
        } else if (VMPI_threadedCheckbox.getState()== 1) {
            sdef = "THREADS";
            nvars++;
            m_eventDB.ProcessSetMPIAnalysis(2);
        }

        // Set the environment
        String envV[] = new String[envLimit+nvars];
        // Layout of the array: user variables first, then XAPPLRESDIR, JAVA_HOME and CLASSPATH,
        // then the optional VMPI_ANALYSIS entry. With two user variables and the threaded choice
        // it has 6 slots, and slot 5 holds VMPI_ANALYSIS=THREADS.
        for (int k = 0; k < envLimit; k++) {
            envV[k] =  envPanel.getVarAt(k);
        }
        // Values come from Java system properties, not the process environment. A missing property
        // still yields an entry such as "JAVA_HOME=" with an empty value.
        String xResVarVal = System.getProperty("XAPPLRESDIR");
        if (xResVarVal == null) xResVarVal = "";
        String javaHomeVarVal = System.getProperty("JAVA_HOME");
        if (javaHomeVarVal == null) javaHomeVarVal = "";
        // classpath has to be literally the variable CLIENT_CLASSPATH.
        String clientPathVarVal = System.getProperty("CLIENT_CLASSPATH");
        if (clientPathVarVal == null) clientPathVarVal = "";

        envV[envLimit] = "XAPPLRESDIR=" + xResVarVal;
        envV[envLimit+1] = "JAVA_HOME=" + javaHomeVarVal;
        envV[envLimit+2] = "CLASSPATH=" + clientPathVarVal;

        if (sdef != null) {
            envV[envLimit+3] = "VMPI_ANALYSIS=" + sdef;
        }

        // If this fails, a message is shown and m_actionStarted is cleared, but the run goes on.
        // IsSynched is not updated, because that line follows the failing call.
        try {
          m_eventDB.ProcessEnableSynchEvents
    (synchCheckbox.getState()== 1? 0xFFFF : 0);
             m_globalState.set("IsSynched", (synchCheckbox.getState()== 1));
        }
        catch (VTException fV) {
            MessageHandler.getInstance().handleMessage(this,
                new Message(0,"NoOptions"), fV);
            m_actionStarted = false;
        }

        // Optionaly validate rules before running
        int invalidRules = RuleSetupDialog.getInstance().validateRulesByTable();
        if (invalidRules != 0) {
            String pf = "One rule";
            String pm = "fails";
            if (invalidRules != 1) {
                pf = Integer.toString(invalidRules) + " rules";
                pm = "fail";
            }
            pm += " validation against this program:";
            String lines[] = {pf + " " + pm, programName,
                        "Edit rules before running if you want to see violations."};
            String options[] = {"Run Now", "Cancel"};

            if (Util.showQuestionDialog(this,
                                            "Invalid Rules",
                                            Util.getImage(28),
                                            lines, options, 0,
                                            99L) != 0) {
                m_actionStarted = false;
                m_hideRunBox = false;   // Allow repeating the action
                return false;
            }
        }

        // enable logging if invoked by one of the error rules
        if (OptionsDialog.getInstance() == null) {
            new OptionsDialog(m_parent);
        }
        (OptionsDialog.getInstance()).loggingOptions(true);
        // create log file now, since logging may have happened without it
        if(RuleSetupDialog.getInstance().needLogFile()) {
            LogFile logFile =  LogFile.getInstance();
            LogDialog logDialog = LogDialog.getInstance();
            int logState = logFile.getState();
            // Unless the log file is already in state 3 or 4, the user is asked again and again
            // until getFilenameAndOpen returns nonzero. Logging is then switched off.
            if(logState != 3 && logState != 4) {
                // keep asking until a log file has been opened
                while(logDialog.getFilenameAndOpen() == 0) {
                  logDialog.invalidate();
                }
            }
            logFile.setLogging(false);
        }

        // Set NUMA flags
        if (m_numa) {
            // The option value starts at 2, and the NUMA box adds bit 0x01: checked gives 3,
            // unchecked gives 2. It is sent only on systems where m_numa is true.
            int opt = 2;
            if (numaCheckbox.getState()== 1) {
                opt |= 0x01;
            }
            m_eventDB.ProcessSetNUMAOptions(opt);
        }

        //if the server tells us it needs to be instrumented,
        // open up the instrumentation dialog
        try {
            // The server decides the path. Instrumentation opens AtomInstDialog with the previous
            // command, if the program is already instrumented, or the default one. Otherwise the
            // program is launched directly through m_pm and then m_cp.
            if(m_eventDB.ProcessNeedsInstrumentation()) {
                boolean alreadyInstrumented = false;

                if( m_eventDB.ProcessAlreadyInstrumented()) {
                    m_atomCommand = m_eventDB.ProcessGetPreviousInstrumentation();
                    alreadyInstrumented = true;

                } else {
                    m_atomCommand = m_eventDB.ProcessGetDefaultInstrumentation();
                }

                AtomInstDialog aDialog = new AtomInstDialog((Frame)getParent(), this, true,
                                                            alreadyInstrumented,
                                                            m_atomCommand,
                                                            programName,
                                                            workingDir,
                                                            argString, envV);
                // The instrumentation dialog's return value replaces m_hideRunBox, and that value
                // decides in the finally block whether this dialog hides.
                m_hideRunBox =  aDialog.displayDialog();// block until it returns and see what the
                // status is -- m_hideRunBox gets updated before return

            } else { // server says ok to run, so run
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ViewHandler.getInstance().setWaitCursor(true);
                m_pm.runProgram(this, programName, argString, envV, 0);  // launch program
		m_cp.runProgram();
            }
        }
        catch (VTException fV) {
            MessageHandler.getInstance().handleMessage(this,
                    new Message(0, "CannotRun",programName), fV);
            try {
                m_eventDB.ProcessTerminate();
            } catch (Exception e) {
                // ignore failures while terminating
            }
            m_hideRunBox = false;
            status = false;
        } finally {
            // restore mouse cursor and other parts
            setCursor(Cursor.getDefaultCursor());
            ViewHandler.getInstance().setWaitCursor(false);

            if (m_hideRunBox) {
                setVisible(false);
            }

        }

        // Allow re-entry
        m_actionStarted = false;
        return status;
    }

    /**
     * Enter in any of the three combo boxes acts like the Run button.
     */
    void EnterHit(ActionEvent event) {
        runButton_Action(event);
    }

    void RunDialog_ComponentShown(ComponentEvent event) {
        programComboBox.requestFocus();
    }

    /**
     * Forwards a closing event only when its source is this dialog, which makes closing act like
     * Cancel.
     */
    static class SymWindow extends WindowAdapter {
        private RunDialog dialog;
        public void windowClosing(WindowEvent e) {
            if (e.getSource() == dialog)
                dialog.RunDialog_WindowClosing(e);
        }

        SymWindow(RunDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * While m_actionStarted is set, every event is dropped. Otherwise the event's source selects
     * the handler, and the three combo boxes all lead to EnterHit.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (m_actionStarted) return;  // duplicate call due to component listeners

            Object object = event.getSource();
            if (object == cancelButton)
                CancelButton_Action(event);
            else if (object == programDotsButton)
                programDotsButton_Action(event);
            else if (object == wdDotsButton)
                wdDotsButton_Action(event);
            else if (object == runButton)
                runButton_Action(event);
            else if (object == programComboBox)
                EnterHit(event);
            else if (object == argsComboBox)
                EnterHit(event);
            else if (object == wdComboBox)
                EnterHit(event);
        }
    }

    /**
     * Forwards the shown event only when its source is this dialog, so the program field gets
     * focus each time the dialog appears.
     */
    static class SymComponent extends ComponentAdapter {
        private RunDialog dialog;
        public void componentShown(ComponentEvent e) {
            if (e.getSource() == dialog)
                dialog.RunDialog_ComponentShown(e);
        }

        SymComponent(RunDialog dialog) {
            this.dialog = dialog;
        }
    }

    // split the program field into launch command and program name
    public String parseProgramField() {
       // m_launchCommand is reset on every call. The text splits at its last space: "cmd -x prog"
       // gives launch command "cmd -x " and returns "prog", while a single word leaves the launch
       // command empty. A program path that contains a space is split at that space as well.
       String filename = new String(programComboBox.getText().trim());
        m_launchCommand = "";
        // The text cannot be null here. An empty field shows the UnknownProg message and returns
        // null.
        if (filename == null || filename.length() ==0) {
            MessageHandler.getInstance().handleMessage(this,
                new Message(0, "UnknownProg", filename));
            return null;
        } else {
            // strip off launch command and filename
            int space = filename.lastIndexOf(' ');
            // trim removes leading spaces, so a space found here is past index 0 and the prefix is
            // never empty.
            if (space > 0) {
                m_launchCommand=filename.substring(0,space+1);
                filename = filename.substring(space+1);
            }
        }

        return filename;
    }

    public String setProgram() {
        // Reports problems itself and returns null, which callers such as runButton_Action treat
        // as an abort.
        String filename = parseProgramField();
        if (filename == null)
            return null;
        try {
            // The event database translates the bare name. An unknown program shows a message and
            // returns null.
            filename = m_eventDB.TranslatePath(filename, true);
        } catch (FileNotFoundException fE) {
            MessageHandler.getInstance().handleMessage(this,
                new Message(0, "UnknownProg", filename), fE);
            return null;
        }

       //relative path so append working directory
       if( ! Util.fileIsAbsolute(filename)) {

               String tempDir = new String(wdComboBox.getText().trim());

               // A relative name is prefixed only when the directory field is not blank. With
               // directory "/home/u", name "a.out" and separator "/", the result is
               // "/home/u/a.out".
               if(tempDir.length() > 0) {
                   ProgramModel.getInstance().getRemoteHost();
                   filename = tempDir +FILESEP +filename;
               }
       }


       // The launch command parsed in this call is sent to the event database before the
       // superclass records the resolved program path.
       m_eventDB.ProcessSetLaunchCommand(m_launchCommand);
      return super.setProgram(filename);
    }

}
