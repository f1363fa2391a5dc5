import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.NotSuppException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// Contains the common widgets and methods for the run, attach and profile
// to activity dialogs.
//
abstract class AbstractRunDialog extends Dialog
{
   // Log file combo box, if the subclass provides one.
   VTComboBox logComboBox;

   // ControlPanel that owns this dialog.
   protected ControlPanel m_cp;

   // ProgramModel used to determine information from the
   // ProgramModel regarding the current application.
   protected ProgramModel m_pm = ProgramModel.getInstance();

   // EventDB used to determine information from the
   // EventDB regarding the current application.
   protected EventDB m_eventDB = ProgramModel.getEventDB();

   // Button panel for expert options
   ButtonPanel expertButtonPanel;
   // Expert option buttons
   Button statisticsButton;
   Button optionsButton;
   Button ruleButton;
   // Panel used in RunDialog and AttachDialog for
   // "expert options"
   VTBorderPanel expertPanel;

   // Current selection of runmode to restore after cancelling.
   int m_controlPanelState;

   // Program file name. Used to restore old state.
   String m_programFile;

   // EventDB log file name. Used to restore old state.
   String m_logFile;

   // Sets the program from the subclass's input fields.
   public abstract String setProgram();
   /**
    * Returns null when the subclass has no log combo box; otherwise the trimmed text, which may be
    * empty.
    */
   public String getLogfileName()
   {
       if (logComboBox == null)
           return null;

       return logComboBox.getText().trim();
   }

    //
    // Set application in EventDB only. Assumes file and host are set.
    //
    public String setProgram (String progName)
     {
         // progName must not be null. An empty name is reported and yields null without touching
         // the EventDB.
         if ( progName.length() == 0)
         {
             // Report invalid program name:
             MessageHandler.getInstance().handleMessage (this,
                new Message(0, "NoProg"));
             return null;
         }


        //// First try for a process...
        try
         {
          // A missing-symbol or invalid-data failure is not fatal: the user is asked whether to go
          // on. Going on falls through and returns progName with the image possibly not set. Any
          // other VTException returns null.
          m_eventDB.ProcessSetImage(progName);
     } catch (NoSymbolException nsex)
         {
           Debug.out.println ("NoSymbolException");
           // Exception was thrown. Possible that we do not have symbols.
           // Do we want to continue ?
           if (MessageHandler.getInstance().handleMessageCancel (this,
               new Message (2), nsex, true) )
           {
               // Canceled
               return null;
           }
       } catch (InvalidDataException ide)
         {
           Debug.out.println ("InvalidDataException");
           // Do we want to continue ?
           if (MessageHandler.getInstance().handleMessageCancel (this,
               new Message (2), ide, true) )
           {
               // Canceled
               return null;
           }
       } catch (VTException ex)
         {
         // Any other error
         MessageHandler.getInstance().handleMessage (this,
                new Message(0, "CannotRun", progName), ex);

         return null;
   }

         // All okay...
         return progName;
     }


    AbstractRunDialog(Frame parent)
    {
        // Always modal. The parent must be the ControlPanel, or the cast throws
        // ClassCastException.
        super(parent, true);
	m_cp = (ControlPanel)parent;

        expertPanel = new VTBorderPanel("Expert options");
        expertPanel.setLayout(new GridBagLayout());

        ruleButton = new Button("Rules...");
        statisticsButton = new Button("Statistics...");
        optionsButton = new Button("Options...");
        // Only the expert panel is built here. Each subclass adds expertPanel to its own layout.
        expertButtonPanel = new ButtonPanel( 50, ruleButton, statisticsButton, optionsButton);
        GridBagConstraints aGridBagConstraints2 = new GridBagConstraints();
        aGridBagConstraints2.gridx = 0;
        aGridBagConstraints2.gridy = 3;

        aGridBagConstraints2.insets = new Insets (5, 0, 0, 0);
        ((GridBagLayout)expertPanel.getLayout()).setConstraints(expertButtonPanel, aGridBagConstraints2);
        expertPanel.add(expertButtonPanel);

        SymAction rdAction = new SymAction();
        ruleButton.addActionListener(rdAction);
        statisticsButton.addActionListener(rdAction);
        optionsButton.addActionListener(rdAction);

    }

    //
    // Rememeber the initial state of the control panel.
    //
    protected void rememberInitialState()
    {
        // Snapshot taken when the dialog opens, so resetInitialState can put the EventDB back on
        // cancel.
        m_controlPanelState = m_cp.getRunType();
        m_programFile       = m_pm.getProgramFile();
        m_logFile           = m_pm.getLogFile();
    }

    //
    // Resets the state of the control panel and the program model.
    //
    protected void resetInitialState(String programName)
    {
       // The flag is cleared before it is tested, so one cancel restores at most once. It is set
       // only by the Rules and Options buttons.
       boolean wasReset = m_resetProgramOnCancel;
       m_resetProgramOnCancel = false;

       if (wasReset == false)
           return;

       // The case bodies use programName without a null check, so programName must not be null. An
       // image is set again only when the current name differs from the remembered one. Failures
       // are swallowed, so a failed restore leaves the EventDB as the dialog left it.
       switch (m_controlPanelState)
       {
           case ControlPanel.STATE_NONE:
               m_eventDB.Reset(1);
               break;

           case ControlPanel.STATE_LOG:
               if (!programName.equals(m_logFile))
               {
                   try
                   {
                       m_eventDB.FileSetImage(m_logFile);
                   }
                   catch (VTException ex2 )
                   {
                   }
               }
               break;

           case ControlPanel.STATE_PROGRAM:
               if (!programName.equals(m_programFile))
               {
                   try
                   {
                       m_eventDB.ProcessSetImage(m_programFile);
                   }

                   // We must initially have had symbols, so
                   // ignore non-fatal exceptions.
                   catch (NoSymbolException nsex) {}
                   catch (NotSuppException nsex) {}


                   catch (VTException ex2)
                   {
                   }
               }
               break;

           default:
               new Message (0, "InternalError", "AbstractRunDialog.rememberInitialState", "Unknown STATE_* value from Control Panel." );
       }

    }

    //=========================================================================

    boolean m_resetProgramOnCancel = false;


    //***
    /**
     * Brings up the rule setup dialog
     */
    //***
    void ruleButton_Action(java.awt.event.ActionEvent event)
    {
        // We need a program set.
        // If we cancel from the ruleDialog, we will want to reset
        // the program to 'no program'.
        //
        if ( setProgram() == null)
        {
            return;
        }
        // Set only after setProgram succeeds, so a cancel restores state only when the program may
        // actually have changed.
        m_resetProgramOnCancel = true;

        RuleSetupDialog.getInstance().show();
    }

    void optionsButton_Action(java.awt.event.ActionEvent event)
    {
        // We need a program set.
        // If we cancel from the options dialog, we will want to reset
        // the program to 'no program'.
        //
        if ( setProgram() == null)
        {
            return;
        }
        m_resetProgramOnCancel = true;

        m_cp.miOptions_Action(event);
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == ruleButton)
                ruleButton_Action(event);
            else if (object == statisticsButton)
                m_cp.statMenu_Action(event);
            else if (object == optionsButton)
                optionsButton_Action(event);
        }
    }
    /**
     * Grows the dialog by its insets and shifts the components once.
     */
    public void addNotify ()
    {
        // The size must be read before super.addNotify(), because insets are only known once the
        // peer exists. Example: a 400x100 dialog with insets 4/4/23/4 grows to 408x127.
        Dimension d = getSize();
        super.addNotify();
        // addNotify can run more than once. The flag keeps the dialog from growing and shifting
        // again.
        if (fComponentsAdjusted)
            return;

        // Translate the Component by the Insets. ("padding")
        setSize(getInsets().left + getInsets().right + d.width,
            getInsets().top + getInsets().bottom + d.height);
        // Adjust the contents for the window's inset(s)
        Component c[] = getComponents();
        for (int i = 0; i < c.length; i++)
        {
            Point p = c[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            c[i].setLocation(p);
        }

        fComponentsAdjusted = true;
    }
    boolean fComponentsAdjusted = false;
}
