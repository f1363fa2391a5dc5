/*
 * Builds a tabbed window that lists the program's objects, with one tab per object type reported
 * by the event database and Dismiss, Update and Help buttons below. Each tab is an
 * ObjectBrowserPanel, and only the page currently shown gets refreshed: on show, on a tab switch,
 * on Update, and when reset or refresh is called. The window registers with ViewHandler on
 * construction and unregisters in shutdown, which both Dismiss and closing the window reach.
 * updateNow reacts only to the end-of-file state flag, by recoloring the memory column of the
 * current page.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCTabManager;
import jclass.bwt.JCTabManagerEvent;
import jclass.bwt.JCTabManagerListener;

/**
 * Object Browser window.
 */
public class ObjectBrowser extends FrameView implements ViewInterface
{
  JCTabManager tabPanel;
  Panel buttonPanel;
  Button dismissButton = new Button();
  Button refreshButton = new Button();
  Button helpButton = new Button();

  /**
   * Construct the object browser window.
   */
  public ObjectBrowser()
  {
    ProgramModel.getInstance();
    EventDB eventdb = ProgramModel.getEventDB();

    setLayout (new BorderLayout(0,0));
    setVisible (false);
    setSize (VT.ObjectBrowserWidth,387);
    tabPanel = new jclass.bwt.JCTabManager();
    tabPanel.setInsets (new Insets (0, 0, 0, 0));
    tabPanel.setVersion ("JClass BWT 2.0.6");
    tabPanel.setTabSide (1);

    // Tab labels and panel types come from two separate calls with the same argument. The i-th
    // panel added below takes the i-th label, so both arrays must list the types in the same order
    // and have the same length.
    String[] labels = eventdb.UIGetObjectNames(1);
    tabPanel.setTabLabels(labels);
    add ("Center", tabPanel);

      long[] objectsTypes  = eventdb.UIGetObjectTypes(1);

      for (int i=0;i<objectsTypes.length;i++) {

          // Panels start with no rows; a panel's table is filled only when a refresh reaches it.
          ObjectBrowserPanel panel = new ObjectBrowserPanel((int)objectsTypes[i]);
          tabPanel.add(panel);

      }

    dismissButton.setLabel ("Dismiss");
    refreshButton.setLabel ("Update");
    helpButton.setLabel ("Help");
    add ("South", new ButtonPanel (dismissButton, refreshButton, helpButton));

    tabPanel.addTabManagerListener(new TabAction());

    addWindowListener (new SymWindow(this));

    SymAction lSymAction = new SymAction();
    dismissButton.addActionListener(lSymAction);
    refreshButton.addActionListener(lSymAction);
    helpButton.addActionListener(lSymAction);

    // The Help button has two listeners. SymAction ignores it because the source matches neither
    // Dismiss nor Update, so this listener alone opens help topic 503.
    helpButton.addActionListener
      (
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            VTHelp.getInstance().display(503);
          }
        }
      );

    setBackground (ColorDatabase.getInstance().getBackground());
    setForeground (ColorDatabase.getInstance().getForeground());
    setFont(Util.getDefaultFont());

    ViewHandler.getInstance().register(this);
  }

  class TabAction implements JCTabManagerListener
    {

     public void tabManagerChangeBegin(JCTabManagerEvent e) {

     }

    public void tabManagerChangeEnd(JCTabManagerEvent e) {

      //if are switching the tabs update the current table
      if (!e.getChangePage()) return;

       // This is how a tab is filled the first time it is shown, because the constructor and show
       // refresh only the page that is current at that moment.
       RefreshCurrentTable() ;
    }
  }

    public void RefreshCurrentTable() {

         // Only the visible page is rebuilt; the instanceof check skips any page that is not an
         // ObjectBrowserPanel.
         Panel currentPage = (Panel) tabPanel.getCurrentPage();
    if(currentPage instanceof ObjectBrowserPanel) ((ObjectBrowserPanel) currentPage).refresh();

  }

  /**
   * Construct the object browser window with a title.
   */
  public ObjectBrowser(String title)
  {
    this();
    setTitle(title);
  }

  /**
   * Overrides show method, refreshes the current table before showing
   */
    public void show() {

      RefreshCurrentTable() ;
      super.show();

    }

  /**
   * Display an object browser window by itself.
   */
  public static void main (String args[])
  {
    (new ObjectBrowser()).show();
  }

  static class SymWindow extends WindowAdapter
  {
    private ObjectBrowser adaptee;
    public void windowClosing(WindowEvent event)
    {
      Object object = event.getSource();
      // Reacts only to closing this window itself, routing it to shutdown so the view is
      // unregistered before it is disposed.
      if (object == adaptee) adaptee.FrameView1_WindowClosing(event);
    }
      
    /**
     * Construct the window adapter for a given object browser.
     */ 
    SymWindow(ObjectBrowser adaptee)
    {
      this.adaptee = adaptee;
    }
  }

  void FrameView1_WindowClosing(WindowEvent event)
  {
    shutdown();
  }

  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      if (object == dismissButton)       dismissButton_Action(event);
      else if (object == refreshButton)  refreshButton_Action(event);
    }
  }

  void refreshButton_Action(ActionEvent event)
  {
     RefreshCurrentTable(); 
  }
      
  void dismissButton_Action(ActionEvent event)
  {
     shutdown();
  }

  public void reset()
  {
     RefreshCurrentTable(); 
  }

  public void updateNow (int action, EventData data, int stateFlags)
  {
     // The EOF flag of stateFlags gates relinking the memory column; any other state change is ignored
     // here.
     if ((stateFlags & ProgramModel.EVENT_M_EOF) != 0) 
      {
          if(ControlPanel.isMemoryLayoutAvailable()) 
          {
             // Only the current page is recolored here. Other tabs pick up the color in their own
             // refresh, which calls enableMemoryLayoutLink.
             ObjectBrowserPanel obp = (ObjectBrowserPanel)(tabPanel.getCurrentPage());
             if (obp != null) obp.enableMemoryLayoutLink();
          }
      }
  }
  
  public void shutdown()
  {
    // Unregisters before disposing, so the handler no longer holds this view once the window is
    // gone.
    ViewHandler.getInstance().unregister(this);              
    dispose(); 
  }

    public void refresh  () {

        RefreshCurrentTable();
    }

     public boolean isPinned() {return false;}
}
