/*
 * Shows a window with a graph of thread states over time. The graph is a RibbonGraph, and a status
 * label under it reports the state under the cursor. Play and pause requests go to the
 * ControlPanel singleton. The constructor lays out the graph in row 0 and an action row in row 1,
 * registers the view with ViewHandler and calls WarpSetOptions(1) on the shared EventDB. It then
 * seeds the first column from WarpGetThreadState. Each later update adds one more column from the
 * same call. shutdown and reset switch the option back to 0, and shutdown also unregisters the
 * view before disposing the window.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ThreadStateGraph extends FrameView 
	implements ComponentListener, ViewInterface
{
    protected EventDB           m_eventDB;
    protected VTDatabase        m_vtdb;
	private   int				m_width;
	private   int				m_height;
	private   RibbonGraph		m_graph;
    private   ScrollPane        m_scrollPane;
	private   Button            dismissButton;
	private   Button            helpButton;
	private   ButtonPanel       buttonPanel;
	private   VTImageButton		playButton;
	private   VTImageButton		stopButton;
	private   Panel  		    actionAreaPanel;
	private   Panel 	        vcrButtonPanel;
	private   VTBorderPanel.NestedBorderPanel textPanel;
	private   SmallLabel        label;

    /**
     * Label whose preferred size is held in a mutable Dimension, so componentResized can change
     * it. A null text shows a fixed hint instead.
     */
    private static class SmallLabel extends Label
    {
	private ThreadStateGraph owner;
	Dimension dims;
	String defaultString;

	public SmallLabel(ThreadStateGraph owner, String text, int align)
	{
	    super(text, align);
	    this.owner = owner;
	    dims = new Dimension(266, 16);
	    defaultString = 
		"Move the cursor over a colored bar to see the thread state";
	    // Runs again once defaultString is assigned, so the null text passed by the owner is
	    // replaced with the hint.
	    setText(text);
	}
    
	public void setText(String text) {
	    if (text != null) {
		super.setText(text);
	    } else {
		super.setText(defaultString);
	    }
	}
	
	public void setPreferredSize(int width, int height) {
	    dims.width = width;
	    dims.height = height;
	}
	
	/**
	 * Returns the shared dims object itself, so the next layout pass sees whatever
	 * setPreferredSize last stored.
	 */
	public Dimension getPreferredSize() {
	    return dims;
	}
    
	/**
	 * A minimum width of 1 lets the layout shrink the label almost to nothing when the window is
	 * narrow.
	 */
	public Dimension getMinimumSize() {
	    return new Dimension(1, 16);
	}
    }

    /**
     * Routes button clicks by comparing the event source with each button field. Play and pause go
     * to ControlPanel, dismiss closes this view and help opens the help topic. A source that
     * matches none of them is ignored.
     */
    class SymAction implements ActionListener
    {
	public void actionPerformed(ActionEvent event) {
	    ControlPanel control = ControlPanel.getInstance();
	    Object object = event.getSource();
        
	    if (object == stopButton) 
		control.pauseButton_actionPerformed(event);
	    else if (object == playButton)
		control.playButton_actionPerformed(event);
	    else if (object == dismissButton)
		shutdown();
	    else if (object == helpButton) 
		helpButton_Action(event);
	}
    }

    static class SymWindow extends WindowAdapter 
    {
	private ThreadStateGraph owner;

	public void windowClosing(WindowEvent event) {
	    // Acts only when the closing window is the owner, and then uses the same shutdown path as
	    // the Dismiss button.
	    if (event.getSource() == owner) {
		owner.shutdown();
	    }
	}

	SymWindow(ThreadStateGraph anObject) {
	    owner = anObject;
	}
    }

    /**
     * parent is cast to ControlPanel to get the running graph, so any other Frame type causes a
     * ClassCastException here. The window stays hidden while its parts are built and is shown only
     * after both layout rows are added.
     */
    public ThreadStateGraph(Frame parent)
    {
	addComponentListener( this );
	setTitle("State Transitions");
	setVisible(false);
	m_width = 800;
	m_height = 275;
	this.setSize(m_width, m_height);
		
	setLayout(new GridBagLayout());
	ColorDatabase.getInstance();
	this.setBackground(ColorDatabase.getBackground());
	this.setForeground(ColorDatabase.getForeground());
		
	dismissButton = new Button("Dismiss");
	helpButton = new Button("Help");
	buttonPanel = new ButtonPanel(dismissButton, helpButton);
	SymAction lSymAction = new SymAction();
	dismissButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);
		
	actionAreaPanel = new Panel();
	actionAreaPanel.setLayout(new GridBagLayout());

	GridBagConstraints aConstraints;	
	vcrButtonPanel = new Panel();
	vcrButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
	aConstraints = new GridBagConstraints();
	aConstraints.gridx = 4;
	aConstraints.gridy = 0;
	aConstraints.gridwidth = 1;
	aConstraints.weightx = 0.2;
	aConstraints.weighty = 0.0;
	aConstraints.anchor = GridBagConstraints.WEST;
	aConstraints.fill = GridBagConstraints.HORIZONTAL;
	// The action row uses GridBag columns 0 to 2 for the status text, column 3 for Dismiss and
	// Help, and column 4 for the play and pause buttons. The weights 0.6, 0.2 and 0.2 share out
	// extra width.
	aConstraints.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)actionAreaPanel.getLayout()).
	    setConstraints(vcrButtonPanel, aConstraints);
	actionAreaPanel.add(vcrButtonPanel);

	playButton = new VTImageButton();
	playButton.addActionListener(lSymAction);
	vcrButtonPanel.add(playButton);
	stopButton = new VTImageButton();
	stopButton.addActionListener(lSymAction);
	vcrButtonPanel.add(stopButton);

	textPanel = 
	    VTBorderPanel.createNestedBorderPanel(null, 0, 0, 1, 
						  VTBorderPanel.INSET);
	// Passing null makes the label start with its default hint. The same label is handed to the
	// graph so the graph can update it.
	label = new SmallLabel(this, null, Label.LEFT);
	label.setFont(Util.getDefaultFont());
	textPanel.add(label);
	
	GridBagConstraints sConstraints = new GridBagConstraints();
	sConstraints.gridx = 0;
	sConstraints.gridy = 0;
	sConstraints.gridwidth = 3;
	sConstraints.weightx = 0.6;
	sConstraints.weighty = 0.0;
	sConstraints.anchor = GridBagConstraints.WEST;
	sConstraints.fill = GridBagConstraints.HORIZONTAL;
	sConstraints.insets = new Insets(3, 0, 0, 0);
	((GridBagLayout)actionAreaPanel.getLayout()).
	    setConstraints(textPanel, sConstraints);
	actionAreaPanel.add(textPanel);
		
	aConstraints = new GridBagConstraints();
	aConstraints.gridx = 3;
	aConstraints.gridy = 0;
	aConstraints.gridwidth = 1;
	aConstraints.weightx = 0.2;
	aConstraints.weighty = 0.0;
	aConstraints.anchor = GridBagConstraints.WEST;
	aConstraints.fill = GridBagConstraints.HORIZONTAL;
	aConstraints.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)actionAreaPanel.getLayout()).
	    setConstraints(buttonPanel, aConstraints);
	actionAreaPanel.add(buttonPanel);
	buttonPanel.setBackground(ColorDatabase.getBackground());
	buttonPanel.setForeground(ColorDatabase.getForeground());
	buttonPanel.setFont(Util.getDefaultFont());
		
	m_graph = new RibbonGraph(this,
				  getForeground(),
				  getBackground(),
				  ((ControlPanel)(parent)).getRunningGraph(),
				  label);
	GridBagConstraints aConstraints2 = new GridBagConstraints();
	m_graph.setSize(m_width, m_height - buttonPanel.getSize().height);
		
	actionAreaPanel.setSize(m_width, buttonPanel.getSize().height);
        
	// The image buttons are set up before initVCRButtons runs, so the enable states are applied to
	// fully built buttons.
	Util.initImageButton(playButton, 30, "Play");
	Util.initImageButton(stopButton, 31, "Pause");
        
	initVCRButtons();
		
	aConstraints2.gridx = 0;
	aConstraints2.gridy = 0;
	aConstraints2.weightx = 1.0;
	aConstraints2.weighty = 1.0;
	aConstraints2.anchor = GridBagConstraints.WEST;
	aConstraints2.fill = GridBagConstraints.BOTH;
	((GridBagLayout)getLayout()).setConstraints(m_graph, aConstraints2);
	this.add(m_graph);
		
	// The same constraints object is reused for row 1, but fill is set to HORIZONTAL and weighty
	// to 0. The action row therefore keeps its height while the graph takes all extra vertical
	// space.
	aConstraints2.gridy = 1;
	aConstraints2.weightx = 1.0;
	aConstraints2.weighty = 0.0;
	aConstraints2.fill = GridBagConstraints.HORIZONTAL;
	((GridBagLayout)getLayout()).setConstraints(actionAreaPanel, aConstraints2);
	this.add(actionAreaPanel);
		
	setVisible(true);
		
	// This registration is undone in shutdown, and the window listener gives the close box the
	// same path.
	ViewHandler.getInstance().register(this);
	addWindowListener(new SymWindow(this));

	ProgramModel.getInstance();
	m_eventDB = ProgramModel.getEventDB();
	
	// Option 1 is set before the first column is read, and the same call comes before the seeding
	// column in reset.
	m_eventDB.WarpSetOptions(1);

	// A VTException from re-enabling event classes is ignored, so the graph is still seeded with a
	// first column.
	try {
	    m_eventDB.
		ProcessEnableEvents(GlobalState.getInstance().GetEventClasses());
	} catch (VTException ex){
	}
	m_graph.addColumn(m_eventDB.WarpGetThreadState());
    }

    /**
     * Maps the ControlPanel application state codes to button states. Codes 1, 5 and 6 give
     * invalid, 2 and 3 give started, 4 and 7 give stopped, and 8 gives forwarding. Any other code
     * is only logged, and the buttons keep their defaults.
     */
    private void initVCRButtons()
    {
	int appState = ControlPanel.getInstance().getAppState();
	switch (appState) 
	{
	case 1:
	    setInvalid();
	    break;
	case 2:
	case 3:
	    setStarted();
	    break;
	case 4:
	case 7:
	    setStopped();
	    break;
	case 5:
	case 6:
	    setInvalid();
	    break;
	case 8:
	    setForwarding();
	    break;
	default:
	    Debug.out.println("ControlPanel.initVCRButtons: unknown state "
			       + appState);
	}
    }


    /**
     * Enables only pause. setStopped, setInvalid and setForwarding all do the reverse and enable
     * only play.
     */
    public void setStarted()
    {
	stopButton.setEnabled(true);
	playButton.setEnabled(false);
    }
	

    public void setStopped()
    {
	stopButton.setEnabled(false);
	playButton.setEnabled(true);
    }


    public void setInvalid()
    {
	stopButton.setEnabled(false);
	playButton.setEnabled(true);
    }
    

    public void setForwarding()
    {
	stopButton.setEnabled(false);
	playButton.setEnabled(true);
    }
    
    /**
     * The event argument is not read. Each column comes from the database's current thread state,
     * whatever record triggered it.
     */
    public void addColumn(EventData event) {
        m_graph.addColumn(m_eventDB.WarpGetThreadState());
    }

    public void newName(BaseData thread)
    {
	m_graph.newName(thread);
    }
		
    /**
     * A column is added even when record is null, but the graph's time moves forward only for a
     * non-null record.
     */
    public void updateNow(int action, EventData record, int eventState)
    {
        addColumn(record);
	if (record != null) {
	    m_graph.updateTime(record.m_time);
	}
    }

    /**
     * Adds a column only when asked to. Nothing is read from record itself.
     */
    public void updateNow(EventData record, boolean addNewColumn)
    {
        if ( addNewColumn )
            addColumn(record);
    }

    /**
     * Switches the option to 0 while the graph is cleared and then back to 1. It re-seeds one
     * column, so the graph never starts empty, just as after construction.
     */
    public void reset() {
	m_eventDB.WarpSetOptions(0);
	m_graph.reset();
	m_eventDB.WarpSetOptions(1);
	m_graph.addColumn(m_eventDB.WarpGetThreadState());
    }

    public void refresh()
    {
	m_graph.refresh();
    }

    public boolean isPinned()
    {
	return false;
    }

    public void componentResized(ComponentEvent e)
    {

	// Example: an 800-pixel-wide window gives the label 800 / 3 - 6 = 260 pixels. The label height
	// follows the play button's height minus 6.
	label.setPreferredSize(getSize().width / 3 - 6, playButton.getSize().height - 6);
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    private void helpButton_Action(ActionEvent e)
    {
	VTHelp.getInstance().display(162L);
    }

    /**
     * The steps run in this order: switch the option to 0, let ControlPanel drop its reference,
     * unregister from ViewHandler and re-enable the event classes. dispose comes last. A
     * VTException while enabling events is ignored, so the window still closes.
     */
    public void shutdown()
    {
	m_eventDB.WarpSetOptions(0);
	ControlPanel.getInstance().resetThreadStateGraph();
	ViewHandler.getInstance().unregister(this);
	try {
	    m_eventDB.
		ProcessEnableEvents(GlobalState.getInstance().GetEventClasses());
	} catch (VTException ex) {
	}
	dispose();
    }
}
