import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Attach dialog: takes a program path and a numeric pid, with optional performance analysis.
 */
public class AttachDialog extends AbstractRunDialog
{
	// Singleton instance
	static AttachDialog m_instance;

	// Flag to indicate that a dialog action has started and should
	// not be repeated
	boolean m_actionStarted = false;

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
                    Object object = event.getSource();
                    if (object == AttachDialog.this)
			AttachDialog_WindowClosing(event);
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
		    // The user cannot press a button once an action has started (unless
		    // we are going to go through an modal dialog first)
		    if (m_actionStarted)
		        return;

                    Object object = event.getSource();

                    if (object == cancelButton)
			CancelButton_Action(event);
                    else if (object == programDotsButton)
			programDotsButton_Action(event);
                    else if (object == attachButton)
			attachButton_Action(event);
                    else if (object == programComboBox)
			EnterHit(event);
                    else if (object == processComboBox)
			EnterHit(event);
		}
	}
      
	// Components
        VTBorderPanel topPanel;
        Label processLabel;
        VTComboBox processComboBox;
        ButtonPanel buttonPanel;
	Button attachButton;
    Button cancelButton;
    Button helpButton;
	Label programLabel;
	VTComboBox programComboBox;
	Button programDotsButton;
    Checkbox profileCheckbox;


	// Window close handler -- same as cancel
	void AttachDialog_WindowClosing(WindowEvent event)
	{
	    // Passes a null event; CancelButton_Action does not use it.
	    CancelButton_Action(null);
	}

	public AttachDialog(Frame parent)
	{
		super(parent);

	    // Frame setup
		GridBagLayout gb = new GridBagLayout();
		this.setLayout(gb);

	//-----------------------------------------------------------------------
	// Program panel
        topPanel = new VTBorderPanel();
	topPanel.setLayout(gb);

        GridBagConstraints aGridBagConstraints1 = new GridBagConstraints();
        aGridBagConstraints1.gridx = 0;
        aGridBagConstraints1.gridy = 0;
	aGridBagConstraints1.weightx = 1.0;
        aGridBagConstraints1.gridwidth = 3;
        aGridBagConstraints1.anchor = GridBagConstraints.WEST;
        aGridBagConstraints1.fill = GridBagConstraints.BOTH;

	aGridBagConstraints1.insets = new Insets(10, 10, 0, 10);
	
        ((GridBagLayout)getLayout()).setConstraints(topPanel, aGridBagConstraints1);
        add(topPanel);

	programLabel = new Label ("Program");
	GridBagConstraints gc = new GridBagConstraints();
	gc.gridx      = 0;
	gc.gridy      = 0;
	gc.anchor     = GridBagConstraints.WEST;
	gc.fill       = GridBagConstraints.NONE;
	gc.insets     = new Insets(10, 10, 0, 0);	
	((GridBagLayout)topPanel.getLayout()).setConstraints(programLabel, gc);
	topPanel.add(programLabel);
	
	programComboBox = new VTComboBox();
	gc = new GridBagConstraints();
	gc.gridx      = 1;
	gc.gridy      = 0;
	gc.gridwidth  = 2;
	gc.weightx    = 1.0;
	gc.fill       = GridBagConstraints.HORIZONTAL;
	gc.insets     = new Insets(10, 0, 0, 0);	
	((GridBagLayout)topPanel.getLayout()).setConstraints(programComboBox, gc);
	topPanel.add(programComboBox);

	programDotsButton = new Button ();
    programDotsButton.setLabel ("...");
	gc = new GridBagConstraints();
	// Column 3, right after the combo box that spans columns 1-2.
	gc.gridx  = 3;
	gc.gridy  = 0;
	gc.fill   = GridBagConstraints.NONE;
	gc.insets = new Insets(10, 10, 0, 10);	
        ((GridBagLayout)topPanel.getLayout()).setConstraints(programDotsButton, gc);
        topPanel.add(programDotsButton);

	processLabel = new Label ("Process Id");
	gc = new GridBagConstraints();
	gc.gridx      = 0;
	gc.gridy      = 1;
	gc.anchor     = GridBagConstraints.WEST;
	gc.fill       = GridBagConstraints.NONE;
	gc.insets     = new Insets(10, 10, 0, 0);	
	((GridBagLayout)topPanel.getLayout()).setConstraints(processLabel, gc);
	topPanel.add(processLabel);
	
	processComboBox = new VTComboBox();
	gc = new GridBagConstraints();
	gc.gridx      = 1;
	gc.gridy      = 1;
	gc.gridwidth  = 2;
	gc.weightx    = 1.0;
	gc.fill       = GridBagConstraints.HORIZONTAL;
	gc.insets     = new Insets(10, 0, 0, 0);	
	((GridBagLayout)topPanel.getLayout()).setConstraints(processComboBox, gc);
	topPanel.add(processComboBox);

    profileCheckbox = new Checkbox("Performance analysis");
    gc = new GridBagConstraints();
	gc.gridx      = 0;
	gc.gridy      = 2;
    gc.gridwidth  = 3;
	gc.anchor     = GridBagConstraints.WEST;
	gc.fill       = GridBagConstraints.NONE;
    gc.insets     = new Insets(10, 10, 10, 0);
	((GridBagLayout)topPanel.getLayout()).setConstraints(profileCheckbox, gc);
	topPanel.add(profileCheckbox);
    profileCheckbox.setState(false);
    
    
	//-----------------------------------------------------------------------
	// Expert Panel
	
	GridBagConstraints aGridBagConstraints = new GridBagConstraints();
	aGridBagConstraints.gridx = 0;
	// Row 2 below the top panel and row 7 for the buttons. Empty rows in between take no space in
	// a GridBagLayout.
	aGridBagConstraints.gridy = 2;
	aGridBagConstraints. gridwidth = 4;
	aGridBagConstraints.anchor = GridBagConstraints.WEST;
	aGridBagConstraints.fill = GridBagConstraints.BOTH;
	aGridBagConstraints.insets = new Insets (10, 0, 0, 0);
	((GridBagLayout)getLayout()).setConstraints(expertPanel, aGridBagConstraints);
	add(expertPanel);

	//-----------------------------------------------------------------------
	// Button panel
	attachButton = new Button("Attach");
	cancelButton = new Button("Cancel");
    helpButton = new Button("Help");
    buttonPanel = new ButtonPanel(attachButton, cancelButton, helpButton);
        
        GridBagConstraints aGridBagConstraints7 = new GridBagConstraints();
        aGridBagConstraints7.gridx = 0;
        aGridBagConstraints7.gridy = 7;
	aGridBagConstraints7. gridwidth = 4;
        aGridBagConstraints7.insets = new Insets (10, 10, 5, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, aGridBagConstraints7);
        add(buttonPanel);


	// End of components
	    
	this.setTitle("Attach to a running program");

	// Handlers
	AttachDialog.SymWindow aSymWindow = new AttachDialog.SymWindow();
	this.addWindowListener(aSymWindow);
	AttachDialog.SymAction lSymAction = new AttachDialog.SymAction();
	cancelButton.addActionListener(lSymAction);
	programComboBox.addActionListener(lSymAction);
	processComboBox.addActionListener(lSymAction);
	programDotsButton.addActionListener(lSymAction);
	attachButton.addActionListener(lSymAction);
       helpButton.addActionListener (new ActionListener()
       { public void actionPerformed(ActionEvent event)
         { VTHelp.getInstance().display(501L);
       } });

	// Initialize containers with persistent information
	programComboBox.setPropertyMgr("RunFile", GlobalState.getInstance());
    
	this.setSize(400,100);
	this.pack();

    }

  public void show()
  {

	FrameView.autoPosition(this);
	// Cleared on each show so the buttons work again after an earlier attach or cancel.
	m_actionStarted = false;

	// Program file text field
	programComboBox.setText(GlobalState.getInstance().getString("AttachFile"));
	processComboBox.setText("");

	// Must follow the setText calls above so a cancel restores the text just shown.
	rememberInitialState();
	super.show();

  }

    

    // Restore the initial state and close the dialog.
  void CancelButton_Action(ActionEvent event)
  {
	// Blocks further button presses until the next show().
	m_actionStarted = true;
    resetInitialState();
	this.setVisible(false);
    }

  
  protected void rememberInitialState()
  {
   super.rememberInitialState();
   m_progInit       = programComboBox.getText();    
  }

  protected void resetInitialState()
  {
   // Passes the current text so the base class resets the EventDB image only if it differs from
   // the remembered file.
   super.resetInitialState(programComboBox.getText());    
   programComboBox.setText(m_progInit);    
  } 

  String m_progInit;

  void programDotsButton_Action(ActionEvent event)
  {
	  VTUnixDirectoryDialog fileDialog =
	    m_cp.getProgramFileDialog();

	  FrameView.autoPosition(fileDialog, this);

	  String result =
	  	fileDialog.displayDialog("Program to Attach",
	  	     programComboBox.getText().trim(), "*");
	  // A null result means the file dialog was cancelled; the field is left unchanged.
	  if (result != null)
		  programComboBox.setText(result);

  }

  void attachButton_Action(ActionEvent event)
	{

	// We do no attempt to allow another action on attach, even if
	// attach turns out to be the wrong thing.

	m_actionStarted = true;

	// Initially, the attach button has been pressed, get the
	// strings in the program and PID user input fields and see
	// if they are valid.
	//
	// Set the program in the EventDB

	String progStr = setProgram();

	if ( progStr == null)
	{
		// Each early return clears the flag so the user can correct the input and try again.
		m_actionStarted = false;
		return;
	}

    // Set default for numa locality
    //
    if ( m_eventDB.ProcessGetNUMARads() >= 2)
    {
        m_eventDB.ProcessSetNUMAOptions(2);
    }
    
    int pid = getPid();
    // -1 covers an empty or non-numeric field and a number that is not a process id (below 1).
    if (pid == -1)
    {
	MessageHandler.getInstance().handleMessage(this,
	     new Message(0, "InvalidPid", processComboBox.getText()));

	m_actionStarted = false;
	return;
    }

    // Set up profiling if requested
    if (profileCheckbox.getState())
    {
        GlobalState.getInstance().set("ProfileEnabled", true);
        try
        {
            ProgramModel.getInstance().getEventDB().ProfileEnable("All", 65535);
        }
        catch (BadValueException e)
        {
            // A profiling failure is reported and the flag is turned off, but the attach still
            // goes ahead.
            MessageHandler.getInstance().handleMessage(this, new Message(0), e);
            GlobalState.getInstance().set("ProfileEnabled", false);
        }
    }
    else
    {
        GlobalState.getInstance().set("ProfileEnabled", false);
    }

	// Attach to the running program. If this call is successful, it will
	// have completed the attach. If not, it will have output a message.
	try
	{
        // On success, the program is recorded as "AttachFile" and the combo box history is saved.
        // Then the control panel is told to attach and the dialog hides.
        m_pm.runProgram(this, progStr, null, null, pid);

           GlobalState.getInstance().set("AttachFile", progStr);
           programComboBox.saveState();
	}
	catch (NYIException nsex2)
	{
           // This exception takes a separate path: it saves the same state, shows a message,
           // switches the control panel to the summary view and records the program file. It
           // returns without attachProgram().
           GlobalState.getInstance().set("AttachFile", progStr);
           programComboBox.saveState();
           MessageHandler.getInstance().handleMessage(this,
            new Message(1, "SnapShot"), nsex2);

           m_actionStarted = false;
           setVisible(false);
           ControlPanel.getInstance().gatherSystemInfo ();
           ControlPanel.getInstance().setState (9);
           // Switch to Summary view:
           ControlPanel.getInstance().Summary_Action(null);
           // Make sure we get updated
           ControlPanel.getInstance().updateSummaryView();
           ProgramModel.getInstance().setProgramFile(progStr);

           return;
	}
	catch (VTException ex2)
	{
	    MessageHandler.getInstance().handleMessage(this,
	          new Message(0, "NoAttach"), ex2);
	    m_actionStarted = false;
	    return;
	}

	ControlPanel.getInstance().attachProgram();
	setVisible(false);
	return;
    }

    /**
     * Attaches again using the current field contents without showing the dialog. An empty or
     * non-numeric pid reaches runProgram as -1. No profiling or persistent state is updated.
     */
    public void reAttach ()
    {
        String progStr = setProgram();

	if ( progStr == null)
	{
            m_actionStarted = false;
            return;
	}

        int pid = getPid();
	// Attach to the running program. If this call is successful, it will
	// have completed the attach. If not, it will have output a message.
	try
	{
            m_pm.runProgram(this, progStr, null, null, pid);
	}
	catch (NYIException nsex2)
	{
           m_actionStarted = false;
           setVisible(false);
           ControlPanel.getInstance().gatherSystemInfo ();
           ControlPanel.getInstance().setState (9);
           // Switch to Summary view:
           ControlPanel.getInstance().Summary_Action(null);
           // Make sure we get updated
           ControlPanel.getInstance().updateSummaryView();

           return;
	}
	catch (VTException ex2)
	{
	    MessageHandler.getInstance().handleMessage(this,
	          new Message(0, "NoAttach"), ex2);
	    m_actionStarted = false;
	    return;
	}

	ControlPanel.getInstance().attachProgram();
	setVisible(false);
	return;
    }
    //
    // Return pid from the process combo box as int
    //
    private int getPid()
    {
        // Returns -1 for an empty or non-numeric field. The caller reports the error, because
        // reporting needs state that is set up there.
        int pid = 0;

        String pidstring = processComboBox.getText().trim();
        if (pidstring.length() == 0)
            return -1;
        
        try
        {
            pid = Integer.parseInt(pidstring);
        }
        catch (NumberFormatException nfex)
        {
            // Cannot report error until we have all variables
            // initialised.
            return -1;
        }
        return pid > 0 ? pid : -1;
    }
    
    
    void EnterHit(ActionEvent event)
    {
    
       attachButton_Action(event);

    }

    //
    // Set application in EventDB only. Assumes file and host are set.
    //
    public String setProgram ()
     {

		// Unlike the base version, every ProcessSetImage failure is only logged. The trimmed text
		// is returned even when empty, never null.
		String progFile = new String(programComboBox.getText().trim());

        try 
        {
               m_eventDB.ProcessSetImage(progFile);
         } 
        catch (VTException ex) 
        {
        	Debug.out.println("Ignoring ProcessSetImage exception for attach: "+ex);
         }
    
    	return progFile;
    
     }
    
}
