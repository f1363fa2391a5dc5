/*
 * Shows the instrumentation output for one program in a read-only text area while a clock runs,
 * then lets the user run the instrumented program, stop instrumentation or dismiss the dialog.
 * show() positions the dialog and starts a background thread that runs run(), which pulls output
 * chunks from the event database until an empty chunk arrives, stops the clock and posts the final
 * state changes to the AWT thread. Background text goes through appendText, which also posts to
 * the AWT thread and caps the text size. The flag m_duringInst is shared by that final step, the
 * Stop button and the window-close handler, and decides whether closing asks for confirmation
 * first.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

public class InstResultsDialog extends Dialog implements Runnable
{
	// Fields
	String		m_image;
	/**
	 * Program arguments and environment, passed unchanged to ProgramModel.runProgram when the
	 * program is launched.
	 */
	String []	m_argv;
	String []	m_envp;
	String		m_command;
	/**
	 * Created anew in each show() call and runs run().
	 */
	Thread		m_textThread;
	/**
	 * Created in the constructor but started only in run(), so the clock starts together with
	 * output fetching; run() interrupts it when fetching ends.
	 */
	Thread		m_timerThread;
	EventDB	m_eventDB;

	/**
	 * True until the final AWT step or the Stop button clears it; while true, closing the window
	 * opens a confirmation dialog instead of hiding this one.
	 */
	boolean m_duringInst = true;
	// Methods
	public InstResultsDialog(Frame parent, boolean modal, String image , String[] argv , String[]envp , String command)
	{
		super(parent, modal);
		m_image= image;	
		m_argv = argv;
		m_envp = envp;
		m_command = command;
		// Fetched once here; every instrumentation call in this dialog (fetch, finish, interrupt)
		// uses this same instance.
		m_eventDB = ProgramModel.getInstance().getEventDB();		
				//{{INIT_CONTROLS
		setLayout(new GridBagLayout());
		setVisible(false);
		setSize(getInsets().left + getInsets().right + 609, getInsets().top + getInsets().bottom + 420);
		textArea = new TextArea();
		textArea.setBounds(getInsets().left + 5, getInsets().top + 5, 599, 339);
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 0, 5);
		((GridBagLayout) getLayout()).setConstraints(textArea, gbc);
		add(textArea);
		timePanel = new Panel();
		timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 5));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 10, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(timePanel, gbc);
		add(timePanel);
		
					
		image1 =  Util.getImage(21);
		image2 =  Util.getImage(18);
		
		imagePanel = new JCLabel();
		timePanel.add(imagePanel);
		// Set image using jclass.bwt.JCLabel.setLabel()
		imagePanel.setLabel(image1);
		dynTimeLabel = new Label("00:00:00");
		timePanel.add(dynTimeLabel);
		
			
		runCheckbox = new Checkbox("Run the program as soon as instrumentation is complete.");
		timePanel.add(runCheckbox);
		
		buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 4, 12, 0));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 10, 10, 10);
		((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
		add(buttonPanel);
		stopButton = new Button();
		stopButton.setActionCommand("button");
		stopButton.setLabel("Stop Instrumentation");
		buttonPanel.add(stopButton);
		runButton = new Button();
		runButton.setActionCommand("button");
		runButton.setLabel("Run Program");
		buttonPanel.add(runButton);
		// Run and Dismiss start disabled; run()'s final AWT step enables Dismiss (and Run on
		// success), and Stop also enables Dismiss.
		runButton.setEnabled(false);
		dismissButton = new Button();
		dismissButton.setActionCommand("button");
		dismissButton.setLabel("Dismiss");
		buttonPanel.add(dismissButton);
		dismissButton.setEnabled(false);
		helpButton = new Button();
		helpButton.setActionCommand("button");
		helpButton.setLabel("Help");
		buttonPanel.add(helpButton);
		setTitle("Atom Instrumentation Results");
		//}}

		m_timerThread = new Thread(new AtomTimer(dynTimeLabel, imagePanel), "Atom Inst Clock");

		textArea.setEditable(false);
		textArea.setText("");
		textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
		textArea.setForeground(ColorDatabase.getInstance().getTextForeground());

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		runButton.addActionListener(lSymAction);
		stopButton.addActionListener(lSymAction);
		//}}
	}

	/**
	 * The fetch thread is started before super.show() because, for a modal dialog, super.show()
	 * does not return until the dialog is hidden.
	 */
	public void show() 
	{
		//Get the location of the parent.
		
		FrameView.autoPosition(this);
		
		// Start the thread that will fetch the text
		m_textThread = new Thread(this , "AtomInst Results");
		m_textThread.start();
	
		// Show the dialog
		super.show();
	}

		
	
	
	//{{DECLARE_CONTROLS
	TextArea textArea;
	Panel timePanel;
	Label dynTimeLabel;
	Checkbox runCheckbox;
	Panel buttonPanel;
	Button stopButton;
	Button runButton;
	Button dismissButton;
	Button helpButton;
	Image image1;
	Image image2;
	JCLabel imagePanel;
	//}}

	class SymWindow extends WindowAdapter
	{
		public SymWindow(InstResultsDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == adaptee)
				adaptee.InstResultsDialog_WindowClosing(event);
		}
		InstResultsDialog adaptee;
	}

	/**
	 * During instrumentation the confirmation dialog is handed this dialog; once output has
	 * finished or Stop was pressed, closing just hides it like Dismiss.
	 */
	void InstResultsDialog_WindowClosing(WindowEvent event)
	{
		if (m_duringInst)
		{
			new ConfirmInstDismissDialog((Frame)getParent() , true , this).show();
		}
		else
		{
			dismissButton_Action(null);
		}
	}

	/**
	 * May be called from any thread; the append, the truncation and the caret move all happen
	 * inside the posted runnable on the AWT thread, and any exception from posting it is only
	 * logged.
	 */
	void appendText(String s)
	{
		try {
			final String str = s;
			AWTThreadProxy.runOnAWTThread(new AWTRunnable()
					{
						public void run()
						{
							// maximum number of characters kept in the text area
							final int maxChars = 30000;
							
							// at least this many of the newest characters are kept
							// when the text is truncated
							final int truncAmt = 1000;
							
							textArea.append(str);
			
							// The caret is kept at the end of the text, so new output stays in
							// view.
							int dotPos = textArea.getText().length();
			
							// Example: if the text reaches 30500 chars, the first 29000 are
							// removed, leaving 1500; dotPos becomes 30500 - 29000 = 1500, then
							// grows by the notice's length after the notice is inserted at the
							// front, so the caret stays at the end.
							if (dotPos > maxChars)
							{
								// delete the beginning of the text and insert a string
								// which indicates that a portion of the text was truncated
								
								textArea.replaceRange("", 0, maxChars - truncAmt);
					
								// watch the dot as well
								dotPos = dotPos - (maxChars - truncAmt);
							
								String truncatedMsg = "The beginning of the instrumentation output for\n\n" +
																"\t" + m_image + "\n\n" +
																"was deleted.\n\n";
								textArea.insert(truncatedMsg, 0);
								dotPos = dotPos + truncatedMsg.length();
							}
					
							textArea.setCaretPosition(dotPos);
						}
					}
					);
		}
		catch (Exception ex)
		{
			Debug.out.println("Unexpected exception in InstResultsDialog.appendText: " + ex);
		}
	}
		
	/**
	 * Each loop pass first appends the previous chunk (the header on the first pass), then fetches
	 * the next one, and the loop ends when an empty string comes back. A BadValueException or
	 * ProcessException is reported through MessageHandler, and an IOException only adds a line to
	 * the text; all three clear success and leave the loop.
	 */
	public void run()
	{
		boolean success = true;
		
		// Help stays disabled until the final AWT step re-enables it.
		helpButton.setEnabled(false);
		
		m_timerThread.start();
		
		String s = "Program: " + m_image + "\n"
						+ "Command: " + m_command + "\n\n"
						+ "Start of instrumentation\n\n";
					
		do
		{
			appendText(s);
			try
			{
				s = m_eventDB.ProcessGetInstrumentOutput();
			}
			catch (BadValueException e)
			{
				MessageHandler.getInstance().handleMessage(this, new Message(0, "InternalError", "InstResultsDialog.run()",
								"Attempt to get instrumentation output before instrumentation is started."), e);
				success = false;
				break;
			}
			catch (ProcessException e)
			{
				MessageHandler.getInstance().handleMessage(this, new Message(0, "ProcessCommError"), e);
				success = false;
				break;
			}
			catch (IOException e)
			{
				appendText("\nError reading instrumentation output.\n");
				success = false;
				break;
			}
		
		}
		while (s.length() > 0);
		
		m_timerThread.interrupt();

		// finalize the gui state with a call to the awt thread (must be done this
		// way.  Explicit updates of the gui elements from other threads can result
		// in inconsistent behavior.)
		final boolean successParam = success;
		
		try {
			AWTThreadProxy.runOnAWTThread(new AWTRunnable()
					{
						public void run()
						{
							// Stays empty when finishing throws BadValueException or
							// ProcessException, so no completion line is appended in those cases.
							String finishText = "";				// Text to be displayed at end of dialog.				
							boolean successLocal = successParam;
							try
							{
								// Called even when the output loop failed; the outcome of this
								// call and the loop's success flag together decide whether the
								// program may be run.
								m_eventDB.ProcessInstrumentFinish();
								finishText = "\nInstrumentation completed for " + m_image + "\n";
						
								Toolkit.getDefaultToolkit().beep();
							}
							catch (BadValueException e)
							{
								MessageHandler.getInstance().handleMessage(InstResultsDialog.this,
										new Message(0, "InternalError", "InstResultsDialog.run()",
										"Attempt to finish instrumentation before it is started."), e);
								successLocal = false;
							}
							catch (ProcessException e)
							{
								MessageHandler.getInstance().handleMessage(InstResultsDialog.this, new Message(0, "ProcessCommError"), e);
								successLocal = false;
							}
							catch (BrokenConnectException e)
							{
								// The connection with the remote host has been broken.  Inform user.
								finishText = "\n" + e.getMessage() + "\nInstrumentation not successfully completed for "
										+ m_image + "\n";
								successLocal = false;
							}
							appendText(finishText);
							// Makes the image label visible and re-lays out the time row once the
							// clock thread has been interrupted.
							imagePanel.setVisible(true);
							timePanel.validate();
					
							// Work is done.  Change state of ui.
							m_duringInst = false;
							stopButton.setEnabled(false);	
							runCheckbox.setEnabled(false);
							dismissButton.setEnabled(true);
							helpButton.setEnabled(true);
						
							// Check whether the user wants to run processing after completion.
							if (successLocal)
							{
								if (runCheckbox.getState())
								{
									// User requested processing after completion.
									runButton_Action(null);		
								}
								else
								{
									// User did not request processing.
									runButton.setEnabled(true);
									// Appended straight to the text area on the AWT thread,
									// without appendText's size check.
									textArea.append("\n\nPress Run Program to continue...");
								}
							}
						}
					}
				);
		}
		catch (Exception ex)
		{
			Debug.out.println("Unexpected exception in InstResultsDialog.run: " + ex);
		}	
	}	
	
	/**
	 * Only hides the dialog and does not dispose it; window closing after instrumentation and the
	 * Run button also end here.
	 */
	void dismissButton_Action(ActionEvent event)
	{
		setVisible(false);
	}
	
	void helpButton_Action(ActionEvent event)
	{
	   VTHelp.getInstance().display(568L);
	}
	
	/**
	 * The finally block hides the dialog whether launching succeeds or fails, and ControlPanel is
	 * told only when runProgram returns without throwing.
	 */
	void runButton_Action(ActionEvent event)
	{
		// Launch the program that was just instrumented in run mode
		try
		{
			// Start the process.
			ProgramModel.getInstance().runProgram(this, m_image, m_argv, m_envp, 0);
	
			// If no exception thrown, then the program is running ...
			ControlPanel.getInstance().runProgram();
		}
		catch (VTException e)
		{
			MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotRun", m_image), e);
		}
		finally
		{
			dismissButton_Action(null);
		}
	}
	
	/**
	 * The UI flags are updated before the interrupt request, so a later window close hides the
	 * dialog without asking for confirmation; Run stays disabled and Help is not re-enabled here.
	 */
	void stopButton_Action(ActionEvent event)
	{
		m_duringInst = false;
		stopButton.setEnabled(false);	
		runCheckbox.setEnabled(false);
		dismissButton.setEnabled(true);
		try
		{
			m_eventDB.ProcessInstrumentInterrupt();
		}
		catch (BadValueException e1)
		{
			MessageHandler.getInstance().handleMessage(this,
					new Message(0, "InternalError", "InstResultsDialog.stopButton_Action()",
					"Attempt to finish instrumentation before it is started."), e1);
		}
	}
	
	/**
	 * Dispatches by source identity, because all four buttons share the same action command
	 * "button" and cannot be told apart by it.
	 */
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
		    Object object = event.getSource();
			if (object == dismissButton)
			{
				dismissButton_Action(event);
			}
			else if (object == runButton)
			{
				runButton_Action(event);
			}
			else if (object == stopButton)
			{
				stopButton_Action(event);
			}	
			else if (object == helpButton)
			{
				helpButton_Action(event);
			}	
		}
	}
}
