/*
 * Shows an unexpected exception's message and stack trace under a fixed explanation and reports
 * which of Continue or Terminate the user chose. displayError resets the selection, writes the
 * optional extra lines and the stack trace into a character buffer, fills the text area and calls
 * setVisible(true); since the dialog is modal, that call returns once a button handler or the
 * window close has disposed it. The value set by the button handler is then returned, and closing
 * the window leaves SELECTION_ERROR.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

import jclass.bwt.JCLabel;

import symantec.itools.awt.WrappingLabel;

public class InternalErrorDialog extends Dialog
{
	private String APP_NAME;
	private String INTERNAL_ERROR_STRING;
	
	public InternalErrorDialog() {
         // The owner is the static hidden frame, which is already set up when the class
         // initializes, so callers need no parent frame.
         super(m_frame, true);
		//{{INIT_CONTROLS
		setLayout(new BorderLayout(0,0));
		setVisible(false);
		setSize(560,425);
		actionPanel = new Panel();
		actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER,50,5));
		add("South", actionPanel);
		continueButton = new Button();
		continueButton.setLabel("Continue");
		actionPanel.add(continueButton);
		terminateButton = new Button();
		terminateButton.setLabel("Terminate");
		actionPanel.add(terminateButton);
		helpButton = new Button();
		helpButton.setLabel("Help");
		actionPanel.add(helpButton);
		mainPanel = new Panel();
		GridBagLayout gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);
		add("Center", mainPanel);
		errorLabel = new WrappingLabel();
      try {
         // Placeholder text, replaced at the end of the constructor by the full explanation.
         errorLabel.setText("error text");
      }
      catch (PropertyVetoException pve) {
        // bean said no
      }
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(20,10,0,20);
		((GridBagLayout)mainPanel.getLayout()).setConstraints(errorLabel, gbc);
		mainPanel.add(errorLabel);
		errorLabel.setSize(50,100);
		errorText = new TextArea();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(20,20,20,20);
		((GridBagLayout)mainPanel.getLayout()).setConstraints(errorText, gbc);
		mainPanel.add(errorText);
		errorImagePanel = new JCLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(20,20,0,0);
		((GridBagLayout)mainPanel.getLayout()).setConstraints(errorImagePanel, gbc);
		mainPanel.add(errorImagePanel);
		errorImagePanel.setLabel(Util.getImage(6 , this));
		setTitle("Internal Error");
		//}}

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow( this );
		this.addWindowListener( aSymWindow );
		// Only Terminate and Continue get a listener; Help has none and is disabled below.
		SymAction lSymAction = new SymAction();
		terminateButton.addActionListener( lSymAction );
		continueButton.addActionListener( lSymAction );
		//}}

		errorText.setBackground(ColorDatabase.getInstance().getTextBackground());
		errorText.setForeground(ColorDatabase.getInstance().getTextForeground());
      
      helpButton.setEnabled( false );
      
      APP_NAME = "Visual Threads";
         
      // Built once for each dialog and shown in the wrapping label above the exception details.
      INTERNAL_ERROR_STRING = new String( APP_NAME + " encountered " +
                                          "the unexpected exception described below. " +
                                          "As this condition may indicate the presence " +
                                          "of a bug in " + APP_NAME + " , " +
                                          "please provide the information displayed " +
                                          "in this box in a problem report.  You may " +
                                          "attempt to continue this session, however, " +
                                          "the error may cause subsequent errors or " +
                                          "unexpected behavior." );
      try {
         errorLabel.setText(INTERNAL_ERROR_STRING);
      }
      catch (PropertyVetoException pve) {
       Debug.out.println("unable to set internal error string");
      }
	}

   public static final int SELECTION_ERROR     = 0;  // error occured displaying dialog
   public static final int SELECTION_CONTINUE  = 1;  // user asked for continue
   public static final int SELECTION_TERMINATE = 2;  // user asked for terminate
   
   /**
    * Written by the button handlers and read by displayError after the modal dialog closes.
    */
   private int m_userSelection = SELECTION_ERROR;
   
   /**
    * Shared owner for every instance; it is created when the class loads and is never shown by
    * this code.
    */
   private static Frame m_frame = new Frame();
   
   
	//{{DECLARE_CONTROLS
	Panel actionPanel;
	Button continueButton;
	Button terminateButton;
	Button helpButton;
	Panel mainPanel;
	WrappingLabel errorLabel;
	TextArea errorText;
	JCLabel errorImagePanel;
	//}}

	class SymWindow extends WindowAdapter
	{
		public SymWindow( InternalErrorDialog adaptee )
		{
			this.adaptee = adaptee;
		}
		public void windowClosing( WindowEvent event )
		{
			Object object = event.getSource();
			if ( object == adaptee )
				adaptee.InternalErrorDialog_WindowClosing( event );
		}
		InternalErrorDialog	adaptee;
	}

	/**
	 * Disposes without setting a selection, so displayError returns whatever was last stored,
	 * SELECTION_ERROR after its reset.
	 */
	void InternalErrorDialog_WindowClosing( WindowEvent event )
	{
		dispose();
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if ( object == terminateButton )
				terminateButton_Action( event );
			else if ( object == continueButton )
				continueButton_Action( event );
		}
	}

	void terminateButton_Action( ActionEvent event )
	{
      m_userSelection = SELECTION_TERMINATE;
		dispose();
	}

	void continueButton_Action( ActionEvent event )
	{
      m_userSelection = SELECTION_CONTINUE;
		dispose();
	}

   /**
    * Display the internal error dialog.
    * @param t exception to display
    * @return selection made by user
    */
   public int displayError( Throwable t )
   {
      // Keeps the current title and adds no extra lines.
      return displayError(null, null, t);
   }

   /**
    * Display the internal error dialog.
    * @param title the title to display in the error dialog.
    * @param extraLines additional text to display before exception information is shown.
    * @param t exception to display
    * @return selection made by user
    */
   public int displayError( String title, String extraLines[], Throwable t )
   {
      // A null title leaves the current title, so a reused dialog keeps the last title it was
      // given.
      if ( title != null )
         setTitle( title );
      
      // no selection made yet
      m_userSelection = SELECTION_ERROR;
      
      // t must not be null, since its message and stack trace are read here and below.
      Debug.out.println("displaying internal error dialog: " + t.getMessage());
      
      // The PrintWriter collects the extra lines and the stack trace in memory, so the whole
      // report can be placed in the text area as one string.
      CharArrayWriter caw = new CharArrayWriter();
      PrintWriter     pw  = new PrintWriter( caw );
      
      if ( extraLines != null ) {
         for ( int i = 0; i < extraLines.length; i++ ) {
            pw.println( extraLines[i] );
         }
      }
      
      // print stack trace to writer
      t.printStackTrace( pw );
      

		// Example: a message "bad index" with one extra line "ctx" gives "bad index", a blank
		// line, then "ctx" and the stack trace; a null message leaves the text starting with the
		// blank line.
		String message = t.getMessage();
		errorText.setText( ( message == null ? "" : message ) +
						   "\n\n" +
                           caw.toString() );
      
      // Blocks until a button or the window close disposes the dialog, and only then is the
      // selection read.
      setVisible( true );

      return m_userSelection;
   }

}
