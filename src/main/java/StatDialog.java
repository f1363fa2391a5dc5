/*
 * A dialog for viewing and editing per-statistic settings: which object types graph each
 * statistic, and its averaging interval or analysis threshold. createStatButtons loads names,
 * intervals, thresholds and flags from the event database and control panel, and builds an
 * outliner with one folder per object type. Each statistic gets a node in every folder whose mask
 * its flags intersect. Selecting a node first validates and saves the edits of the previously
 * selected node (validateInterval, then saveStatInfo), then shows the new one through
 * displayStatInfo. OK repeats that save, pushes only changed values to the control panel,
 * refreshes attribute windows and disposes; Cancel and window closing just dispose.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCItemEvent;
import jclass.bwt.JCItemListener;
import jclass.bwt.JCLabel;
import jclass.bwt.JCOutliner;
import jclass.bwt.JCOutlinerFolderNode;
import jclass.bwt.JCOutlinerNode;
import jclass.bwt.JCOutlinerNodeStyle;
import jclass.util.JCString;

public class StatDialog
    extends Dialog
    implements JCActionListener, MouseListener
{
 
    /**
     * Pressing on the statistic name label opens help for the statistic at m_selected, using the
     * help id the event database returns for that name.
     */
    static class SymMouse extends MouseAdapter
    {
        public void mousePressed(MouseEvent event)
        {
            // m_selected is 0 until a node is chosen, so the id looked up is always a valid index
            // whenever m_names is non-empty.
            long id = this.dialog.m_edb.ObjectGetStatisticHelpID( 
               this.dialog.m_names[this.dialog.m_selected] );
            VTHelp.getInstance().display(id);
        }

        SymMouse(StatDialog dialog)
        {
            this.dialog = dialog;
        }

        private StatDialog dialog;
    }

    /**
     * Listens to the enabled checkbox; each toggle is recorded into m_enabled only when validation
     * passes.
     */
    class ItemEventHandler
        implements ItemListener
    {
        /**
         * validateInterval returns false when no node is selected, so a checkbox change made with
         * nothing selected is never stored.
         */
        public void itemStateChanged(ItemEvent event)
        {
            // A typed value is checked and kept before saveStatInfo rewrites the field.
            if (validateInterval())
                saveStatInfo(); 
        }
            
    }

    /**
    *	this inner class is used as the item listener for
    *	the outliner
    */
    class JCItemEventHandler
        implements JCItemListener
    {
                                           
        public void itemStateChanged(JCItemEvent event)
        {
            // Events whose state change is not 1 are ignored, so only the newly chosen node drives
            // the update.
            if (event.getStateChange() != 1)
            {
                return;
            }
            // save off previously entered information
            if (m_selectedNode != null)
            {
                // On a bad number the method stops with m_selected and m_selectedNode unchanged,
                // so the detail panel keeps showing the old statistic and its field keeps focus.
                if (!validateInterval())
                {
                    return;
                }
                saveStatInfo();
            }
            JCOutlinerNode n = (JCOutlinerNode) event.getItem();
            if (n.getUserData() == null)
            {
                // folders carry no statistic
                return;
            }
            // The user data is the statistic index set by addNode; the same index can sit under
            // several folders, so m_selectedNode is what tells which object type the panel edits.
            m_selected = ((Integer) n.getUserData()).intValue();
            m_selectedNode = n;
            displayStatInfo();
        }
    }
    
    /**
     * Routes window closing to Dialog1_WindowClosing, which disposes without pushing any edits.
     */
    static class SymWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
            if (event.getSource() == this.dialog)
                this.dialog.Dialog1_WindowClosing(event);
        }

        SymWindow(StatDialog dialog)
        {
            this.dialog = dialog;
        }

        private StatDialog dialog;
    }

    /**
     * Dispatches button presses by comparing the source with the three button fields.
     */
    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == okButton)
                okButton_Action(event);
            else if (object == helpButton)
                helpButton_Action(event);
            else if (object == cancelButton)
                cancelButton_Action(event);
        }
    }


    /**
     * Number of statistics, taken from the control panel's name list; every per-statistic array
     * below is indexed by the same statistic index.
     */
    int		m_numStats;
    /**
     * Averaging intervals in microseconds; a value of 0 marks a statistic that has no interval.
     */
    long	m_intervals[];
    /**
     * Copies taken at load time so okButton_Action can send only changed intervals and thresholds.
     */
    long	m_oldIntervals[];
    /**
     * Thresholds stored as the displayed value times 1e5.
     */
    long	m_thresholds[];
    long	m_oldThresholds[];
    String[]	m_names;
    String[]    m_descriptions;
    /**
     * Per-statistic bit flags: they are intersected with folder masks to place nodes, 8 marks
     * automatic enabling under profiling, and 0x20 shows the threshold field when the interval is
     * 0.
     */
    long[]      m_flags;
    String[]    m_objectNames;
    /**
     * Per-statistic mask of object types whose graph is enabled; bits are set and cleared one
     * object type at a time.
     */
    int[]	m_enabled;
    int	m_iconWidth;
    /**
     * Static, so all dialogs share these styles, and each createStatButtons call replaces them.
     */
    static JCOutlinerNodeStyle	m_enabledStyle;
    static JCOutlinerNodeStyle	m_disabledStyle;
    static JCOutlinerNodeStyle	m_implicitEnabledStyle;

    VTBorderPanel	m_mainPanel;
    VTBorderPanel	m_panel;
    JCOutliner	m_statList;
    JCLabel	m_statName;
    JCLabel	m_statDesc;
    Checkbox	m_enabledBox;
    Label	m_textLabel;
    VTComboBox	m_textField;
    /**
     * Index of the statistic shown in the detail panel.
     */
    int		m_selected;
    /**
     * Object type whose folder is left open and whose first statistic receives focus.
     */
    int		m_objType;
    
    protected ControlPanel	m_cp = ControlPanel.getInstance();
    protected EventDB	m_edb;
    
    JCOutlinerNode m_selectedNode;
    long[] m_objectMasks;
    JCOutlinerFolderNode[] m_objectFolders; 
    
    /**
    *	create a statistics dialog using the current object type
    */
    public StatDialog(Frame parent, boolean modal)
    {
       // 128 is the type getSelectedObjectType returns for the "Thread" folder.
       this(parent, modal, 128);
    }

    /**
    *	create a statistics dialog using a specific object type
    */
    public StatDialog(Frame parent, boolean modal, int objType)
    {
       super(parent, modal);

       // Set the layout manager for this container.
       this.setLayout(new BorderLayout(0,0));
       this.setVisible(false);

       m_objType = objType;
       m_mainPanel = new VTBorderPanel(5,1);
       m_mainPanel.setLayout( new BorderLayout(0,0) );
       this.add("Center", m_mainPanel);
       
       m_panel = new VTBorderPanel();
       GridBagLayout layout = new GridBagLayout();
       m_panel.setLayout(layout);
       m_mainPanel.add("Center", m_panel);
       
       this.setTitle("Statistics");

       // Create the button panel and place it at the south side.
       okButton = new Button("OK");
       cancelButton = new Button("Cancel");
       helpButton = new Button("Help");
       this.buttonPanel = new ButtonPanel(okButton, cancelButton, helpButton);
       this.add("South", this.buttonPanel);

       // Set up listeners for buttons.
       SymWindow aSymWindow = new SymWindow(this);
       this.addWindowListener(aSymWindow);
       SymAction actionListener = new SymAction();
       okButton.addActionListener(actionListener);
       helpButton.addActionListener(actionListener);
       cancelButton.addActionListener(actionListener);

       // Build the statistics list and the detail panel.
       m_selected = 0;
       createStatButtons();

       this.setSize(650,400);
    }

    private void createStatButtons()
    {
        // Loads the statistic data, then builds the outliner, its three node styles, the detail
        // panel and the folder tree.
        m_edb = ProgramModel.getInstance().getEventDB();

	// get the list of statistic names
	m_names = m_cp.statGetNames();
	m_intervals = null;
        m_flags = null;

	m_numStats = m_names.length;
        try {
	    // The arguments are passed to the event database as they stand.
	    m_descriptions = m_edb.ObjectGetStatisticNames(0, 64);
            
        } catch ( BadValueException e ) {}
	m_intervals = m_edb.ObjectGetStatisticIntervals();
	m_oldIntervals = new long[m_numStats];
	m_oldThresholds = new long[m_numStats];
	m_enabled = new int[m_numStats];
	m_thresholds = m_edb.ObjectGetStatisticThresholds();
        m_flags = m_edb.ObjectGetStatisticFlags();

	// save copies to detect changes
	for (int i = 0; i < m_numStats; i++)
	{
	    m_oldIntervals[i] = m_intervals[i];
	    m_oldThresholds[i] = m_thresholds[i];
	    m_enabled[i] = m_cp.statGetEnabled(i);
	}
	
	// The item listener handles selection, the mouse listener on the inner outliner component
	// handles icon clicks, and the action listener toggles the selected node.
	m_statList = new JCOutliner();
	m_statList.getOutliner().setBackground(ColorDatabase.getInstance().getTableBackground());
	m_statList.getOutliner().setForeground(ColorDatabase.getInstance().getTableForeground());
	m_statList.addItemListener(new JCItemEventHandler());
	m_statList.getOutliner().addMouseListener(this);
	m_statList.addActionListener(this);
	m_statList.setDefaultShortcut(true);
	m_statList.setPreferredSize(270, 200);

	// set the highlight color for enabled stats
	m_enabledStyle = new JCOutlinerNodeStyle(m_statList.getDefaultNodeStyle());
	
	Image ok = Util.getImage(1);
	// The icon width later bounds the clickable area in mouseClicked.
	m_iconWidth = ok.getWidth(null);
	m_enabledStyle.setItemIcon(ok);
	m_enabledStyle.setItemSelectedIcon(ok);
	m_enabledStyle.setBackgroundSelected(ColorDatabase.getInstance().getTableHighLight());
	m_enabledStyle.setForegroundSelected(ColorDatabase.getInstance().getTableForeground());

	m_disabledStyle = new JCOutlinerNodeStyle(m_enabledStyle);
	Image da = Util.getImage(2);
        m_disabledStyle.setItemIcon(da);
	m_disabledStyle.setItemSelectedIcon(da);
	
	m_implicitEnabledStyle = new JCOutlinerNodeStyle(m_enabledStyle);
        Image ie = Util.getImage(4);
	m_implicitEnabledStyle.setItemIcon(ie);
	m_implicitEnabledStyle.setItemSelectedIcon(ie);
	
	m_mainPanel.add("West", m_statList);

	m_statName = new JCLabel();
	m_statName.setAlignment(0);
	m_statName.addMouseListener(new SymMouse(this));

	// Grid rows: 0 name, 1 description, 2 checkbox, 3 label and field, 4 a padding label whose
	// weighty of 1 takes the spare height and keeps the other rows at the top.
	GridBagLayout layout = (GridBagLayout) m_panel.getLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridy = 0;
	gbc.gridx = 0;
	gbc.gridheight = 1;
	gbc.weighty = 0.0;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	// Rows 0 to 2 span both columns; row 3 splits into label and field with gridwidth 1.
	gbc.gridwidth = 2;
	gbc.insets = new Insets(0,10,0,0);
	layout.setConstraints(m_statName, gbc);
	m_panel.add(m_statName);

	m_statDesc = new JCLabel();
	m_statDesc.setFont(Util.getDefaultFont());
	m_statDesc.setAlignment(0);
	gbc.gridy = 1;
	gbc.insets = new Insets(0,30,0,0);
	layout.setConstraints(m_statDesc, gbc);
	m_panel.add(m_statDesc);

	m_enabledBox = new Checkbox("Display graph in Object Details");
	gbc.gridy = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(6,10,0,0);
	layout.setConstraints(m_enabledBox, gbc);
	m_panel.add(m_enabledBox);
	m_enabledBox.addItemListener(new ItemEventHandler());

	m_textLabel = new Label("Averaging interval (seconds)");
	gbc.gridy = 3;
	gbc.gridx = 0;
	gbc.gridwidth = 1;
	gbc.weightx = 0.0;
	gbc.insets = new Insets(6,10,0,0);
	layout.setConstraints(m_textLabel, gbc);
	m_panel.add(m_textLabel);

	m_textField = new VTComboBox("", 10);
	gbc.gridy = 3;
	gbc.gridx = 1;
	gbc.weightx = 0.0;
	gbc.insets = new Insets(6,0,0,0);
	layout.setConstraints(m_textField, gbc);
	m_panel.add(m_textField);

	Label pad = new Label();
	gbc.gridy = 4;
	gbc.weighty = 1.0;
	layout.setConstraints(pad, gbc);
	m_panel.add(pad);	
	
	// initialize outliner
	JCOutlinerFolderNode root = new JCOutlinerFolderNode(null, "Statistics");
	m_statList.setRootNode(root);
	m_statList.setRootVisible(false);
	
	// Names and masks are parallel arrays: folder i is labelled with name i and represents mask i.
	m_objectNames = m_edb.UIGetObjectNames(3);
	m_objectMasks = m_edb.UIGetObjectTypes(3);
	
	m_objectFolders = new JCOutlinerFolderNode[m_objectNames.length];
	for (int i = 0; i < m_objectNames.length; i++)
	{
	    m_objectFolders[i] = root.addFolderNode(m_objectNames[i]);
	    if (m_objType != m_objectMasks[i])
	    {
		// only open folder for current view type
		m_objectFolders[i].setState(1);
	    }
	}
	// now place each statistic in as many folders as necessary
	JCOutlinerNode statusNode;
	m_selectedNode = null;
	JCOutlinerNode toSelect = null;
	for (int stat = 0; stat < m_names.length; stat++)
	{
	    statusNode = null;
	    // A statistic gets one node in every folder whose mask intersects its flags. statusNode
	    // is the node in the folder of the current object type.
	    for (int obj = 0; obj < m_objectMasks.length; obj++)
	    {
		if ( (m_flags[stat] & m_objectMasks[obj])
		   != 0L )
		{
		    // place item in the folder
		    JCOutlinerNode n = addNode(m_objectFolders[obj], stat, 
		       (int) m_objectMasks[obj]);
		    if (m_objectMasks[obj] == m_objType)
			statusNode = n;
		}
	    }
	    // Example: with m_objType 128 and a first statistic whose flags contain 128, toSelect
	    // becomes that statistic's node in the folder whose mask is exactly 128; if no such folder
	    // exists, statusNode is null and a later statistic can still fill toSelect.
	    if ( (m_flags[stat] & m_objType) != 0L )
	    {
		// select the first one for the current view
		if (toSelect == null)
		{
		    toSelect = statusNode;
		}
	    }
	}
	// Only focus is set here; m_selectedNode stays null until the item listener records a
	// selection.
	m_statList.setFocusNode(toSelect, null);
    }

    /**
     * Chooses a node icon for one statistic under one object type: explicitly enabled first, then
     * enabled through profiling, otherwise disabled. Example: m_enabled 128 with objectType 256 is
     * not explicit, so the result is the implicit style only if profiling is on and flag 8 is set.
     */
    protected JCOutlinerNodeStyle getStyle(int index, int objectType)
    {
	if ((m_enabled[index] & objectType) != 0)
	{
	    return ( m_enabledStyle );
	} 
	else 
	if ( isProfileEnabled(index, objectType) )
	{
 	    return ( m_implicitEnabledStyle );
	} 
	else
	{
	    return ( m_disabledStyle );
	}
    }
    
    /**
     * True when the statistic is not enabled locally for objectType, its flags hold both bit 1 and
     * objectType, and the control panel's enabled mask lacks objectType. Example: flags 0x81,
     * objectType 128, both masks 0 gives true.
     */
    protected boolean isImplicitlyEnabled(int index, int objectType)
    {
       if ( (m_enabled[index] & objectType) != 0 )
       {
           return ( false );
       }
       // determine whether sampling must be enabled because explicitly 
       // watched
       if (  (m_flags[index]
           & (1 | objectType)
              ) ==  ( 1 | objectType )  
          && ( (m_cp.statGetEnabled(index) & objectType)
              == 0 ) )
       {
           return ( true );
       } else {
           return ( false );
       }
    }


    /**
     * determine if sampling will be implicitly enabled because the profile 
     * or lock analysis is enabled.
     *
     * @return <code>true</code> if the current profile is enabled and this
     * 	    statistic is flagged for sampling; <code>false</code>
     *	    otherwise
     */
    protected boolean isProfileEnabled(int index, int objectType)
    {
       // determine whether sampling must be enabled because enabled
       // by profiling 
       if ( ( m_enabled[index] & objectType ) != 0 ) 
       {
           return ( false );
       }
       // Profiling state comes from the global "ProfileEnabled" setting, so the same statistic can
       // change style between dialogs.
       if ( !GlobalState.getInstance().getboolean("ProfileEnabled") )
       {
           return ( false );
       }
       if ( ( m_flags[index] & 8L ) == 0 )
       {
           return ( false );
       } else {
           return ( true );
       }
    }
    
    /**
     * Adds one statistic node under a folder, styled for that folder's object type.
     */
    protected JCOutlinerNode addNode(JCOutlinerFolderNode f, int i, 
       int objectType)
    {
	JCOutlinerNode n;
                
	n = f.addNode(m_names[i]);
	// remember the stat index so we can toggle quickly
	n.setUserData(new Integer(i));
	n.setStyle(getStyle(i, objectType));
	
	return ( n );
    }

    /**
     * Fills the detail panel for m_selected: underlined coloured name, description wrapped at 45
     * columns, checkbox state for the selected node's type, and the interval or threshold field.
     */
    protected void displayStatInfo()
    {
	JCString str = new JCString();
	str.add(ColorDatabase.getInstance().getDefObjectColor(0));
	str.add(JCString.UNDERLINE);
	str.add(m_names[m_selected]);
	m_statName.setLabel(str);
	m_statName.invalidate();
	
	StringBuffer des = new StringBuffer(m_descriptions[m_selected]);
        if ( ( m_flags[m_selected] & 8L ) != 0 ) 
        {
            des.append("\n\nThis statistic is automatically enabled when " +
                "profiling lock activity.");
        }
	StaticMethodsForRuleText.wrapLine(des, 45);
	m_statDesc.setLabel(des.toString());
	m_statDesc.invalidate();

	// getSelectedObjectType returns 0 for a null node, so the box shows unchecked when nothing is
	// selected.
	m_enabledBox.setState((m_enabled[m_selected] & getSelectedObjectType(m_selectedNode)) != 0);

	String des2 = "Graph this statistic in Object Details";
	if (m_selectedNode != null)
	{
	    des2 = "Graph this statistic in the " + 
	(m_selectedNode.getParent().getLabelString()) + 
	" window.";
	}
	m_enabledBox.setLabel(des2);
	m_enabledBox.invalidate();
	
	String val = null;
	String des3 = "";
	// Example: an interval of 2500000 shows "2.5" with the interval label; interval 0 with flag
	// 0x20 and threshold 150000 shows "1.5" with the threshold label; interval 0 without 0x20
	// leaves val null, so the field is hidden and the label blank.
	if (m_intervals[m_selected] != 0L || ( m_flags[m_selected] & 0x20L) != 0)
	{
	    // not a counter
	    if (m_intervals[m_selected] != 0) // statistics 
	    {
		des3 = "Averaging interval (seconds)";
		val = Double.toString((new Long(m_intervals[m_selected])).doubleValue() / 1e6);
	    } else { // threshold statistics
		val = Double.toString((new Long(m_thresholds[m_selected])).doubleValue() / 1e5);
		des3 = "Threshold for analysis";
	    }
	}
	
	m_textLabel.setText(des3);
	m_textLabel.invalidate();
	m_textField.setText(val);
	// A hidden field makes validateInterval skip parsing, so counters never read the field.
	m_textField.setVisible(val != null);
	
	m_panel.validate();
    }

    /**
     * Maps the parent folder's label to an object-type bit; "Summary" and "Process" both give
     * 2048, and any other label gives 0.
     */
    protected int getSelectedObjectType(JCOutlinerNode n)
    {
        int type = 0;
        String parent;
        
        if (n == null)
        {
            return type;
        }
        
        parent = n.getParent().getLabelString();
        if (parent.equals("Thread"))
        {
            type = 128;
        } else if (parent.equals("Mutex"))
        {
            type = 256;
        } else if (parent.equals("Read-Write Lock"))
        {
            type = 512;
        } else if (parent.equals("Condition Variable"))
        {
            type = 1024;
        } else if (parent.equals("Summary"))
        {
	    // "Summary" shares the process type
            type = 2048;
        } else if (parent.equals("Key"))
        {
            type = 4096;
        } else if (parent.equals("Process"))
        {
	    type = 2048;
	} else if (parent.equals("Communicator"))
        {
            type = 65536;
        } 
        
        return type;
    }

    /**
     * Stores the checkbox state into m_enabled for the selected node's folder type and restyles
     * that node. It then rewrites the field from the arrays so it shows the stored value: a typed
     * "0.0000001" interval is stored as 1 and redisplayed as "1.0E-6".
     */
    protected void saveStatInfo()
    {
        int objectType;
        
	if (m_selectedNode == null)
	{
	    // must have no statistics at all
	    return;
	}
	
        objectType = getSelectedObjectType(m_selectedNode);
        
	if (m_enabledBox.getState())
	{
	    m_enabled[m_selected] |= objectType;
	} else {
	    // A type of 0 from an unrecognised folder leaves the mask untouched.
	    if (objectType != 0)
	    {
		m_enabled[m_selected] &= ~objectType;
	    }
	}
	
	if (m_selectedNode != null)
	{
	    m_selectedNode.setStyle(getStyle(m_selected, objectType));
	}

        String val = null;
	String des3 = "";
	if (m_intervals[m_selected] != 0L || ( m_flags[m_selected]
	   & 0x20L) != 0 )
	{
	    // not a counter
	    if (m_intervals[m_selected] != 0)
	    {
		des3 = "Averaging interval (seconds)";
		// The field is refreshed from the arrays, which callers have validated into first.
		val = Double.toString((new Long(m_intervals[m_selected])).doubleValue() / 1e6);
	    } else {
		val = Double.toString((new Long(m_thresholds[m_selected])).doubleValue() / 1e5);
		des3 = "Threshold for analysis";
	    }
	}
	
	m_textLabel.setText(des3);
	m_textField.setText(val);
	m_textField.setVisible(val != null);
    }

    public void mousePressed(MouseEvent event) {
    }

    /**
     * Converts the mouse event into the older Event form that eventToNode takes, then toggles only
     * when the click falls inside the node's icon.
     */
    public void mouseClicked(MouseEvent event) 
    {
        Event e = new Event(event.getSource(), event.getWhen(),
	    event.getID(), event.getX(), event.getY(),
	    0, event.getModifiers());
	    
	JCOutlinerNode n = m_statList.eventToNode(e);
	if (n == null)
	{
	    return;
	}
	Rectangle r = new Rectangle();
	m_statList.getBounds(n, r);
	
	// restrict the hit area to the node's icon
	r.x += (m_statList.getNodeIndent() * (n.getLevel() - 1));
	r.x -= m_iconWidth;
	r.width = m_iconWidth;
	
	if (r.contains(event.getX(), event.getY()))
	{
	    toggleStat(n);
	}
    }

    public void mouseReleased(MouseEvent event) { }
    public void mouseEntered(MouseEvent event) { }
    public void mouseExited(MouseEvent event) { }

    /**
     * Flips one object-type bit of the statistic behind n. Any pending edits of the selected node
     * are validated and saved first, so they survive the flip.
     */
    public void toggleStat(JCOutlinerNode n)
    {
	int stat;
	int objectType;
	
	if (n.getUserData() == null)
	{
	    return;
	}
	
	stat = ((Integer)n.getUserData()).intValue();
	objectType = getSelectedObjectType(n);
        // Folder nodes and nodes under unrecognised folders are ignored.
        if ( objectType == 0 )
        { 
            return; 
        }
	
	// first check and save off the old one
	if (m_selectedNode != null && !validateInterval())
	{
	    return;
	}
	saveStatInfo();
	
	if ( (m_enabled[stat] & objectType) == 0 )
	{
	    m_enabled[stat] |= objectType;
	} else {
	    m_enabled[stat] &= ~objectType;
	}
	
	// saveStatInfo has already copied the old checkbox state into m_enabled, so when n is the
	// selected node the panel is redrawn after the flip to show the new state.
	n.setStyle(getStyle(stat, objectType));

	if (m_selectedNode == n)
	{
	    displayStatInfo();
	}
    }
    
    /**
     * Outliner action events toggle whatever node is currently selected.
     */
    public void actionPerformed(JCActionEvent arg)
    {
	toggleStat(m_statList.getSelectedNode());
    }
    
    /**
	* Construct the dialog with the supplied title.
    **/
    public StatDialog(Frame parent, String title, boolean modal)
    {
        this(parent, modal);
        // Set the dialog title.
        this.setTitle(title);
    }
    
    /**
    *	Position the dialog before showing it
    */
    public void show()
    {
	// Positions the dialog before the superclass makes it visible.
	FrameView.autoPosition(this);
	
	super.show();
    }
    
    void Dialog1_WindowClosing(WindowEvent event)
    {
        this.dispose();
    }
    
    // Buttons
    ButtonPanel buttonPanel;
    Button okButton;
    Button cancelButton;
    Button helpButton;

    /**
     * Validates and saves the selected node, then sends the control panel only the differences
     * before refreshing views and closing.
     */
    void okButton_Action(ActionEvent event)
    {
	// check for values for the current selection, if there is one
	if (m_selectedNode != null && !validateInterval())
	{
	    return;
	}
	
	// save settings for current selection
	saveStatInfo(); 
	// update control panel with changes
        GlobalState.getInstance();
	for (int i = 0; i < m_numStats; i++)
	{
	    // Enabled masks are compared with the control panel's current value rather than with a
	    // copy taken at load time.
	    if (m_enabled[i] != m_cp.statGetEnabled(i))
	    {
		m_cp.statEnable(i, m_enabled[i]);
	    }
	    if (m_intervals[i] != m_oldIntervals[i])
	    {
		// The control panel takes int values, so the long is narrowed by the cast.
		m_cp.statSetInterval(i, (int) m_intervals[i]);
	    }
	    if (m_thresholds[i] != m_oldThresholds[i])
	    {
		m_cp.statSetThreshold(i, (int) m_thresholds[i]);
	    }
	}
        // refresh all attribute windows
        Enumeration handlers = ViewHandler.getViews();
        ViewInterface lvi = null;

        // Each open AttributeWindow is asked to update so that new graph settings show at once.
        while ( handlers.hasMoreElements() ) 
        {
            lvi = (ViewInterface) handlers.nextElement();
            if ( lvi instanceof AttributeWindow ) {
               lvi.updateNow(0,null,0);
            }
        }
	this.dispose();
    }
    
    /**
     * Parses the field into the array matching what displayStatInfo shows: "2.5" as an interval
     * stores 2500000 microseconds, and "1.5" as a threshold stores 150000. Returns false when
     * nothing is selected or the text is not a number; in that case the arrays are unchanged.
     */
    boolean validateInterval()
    {
	Double dbl;
	String val;

	if (m_selectedNode == null)
	{
	    return ( false );
	}

	// check interval value for validity
	if (m_textField.isVisible())
	{
	    val = m_textField.getText().trim();
	    try
	    {
		dbl = Double.valueOf(val);
		// intervals are stored in microseconds
		if (m_intervals[m_selected] != 0L)
		{
		    m_intervals[m_selected] = (new Double(dbl.doubleValue() * 1e6)).longValue();
		    // An interval that rounds to 0 is stored as 1, so a statistic with an interval never
		    // turns into one the panel treats as a threshold or counter.
		    if (m_intervals[m_selected] == 0L)
		    {
			// watch for rounding error
			m_intervals[m_selected] = 1L;
		    }
		} else {
		    m_thresholds[m_selected] = (new Double(dbl.doubleValue() * 1e5)).longValue();
		}
	    } catch (NumberFormatException e0)
	    {
		Toolkit.getDefaultToolkit().beep();
 
                // The bad text is passed to the message handler under the "NotNumber" key, and
                // focus returns to the field so it can be corrected.
                MessageHandler.getInstance().handleMessage( m_cp, 
                   new Message( 0, "NotNumber", val ) );
		m_textField.requestFocus();
		return ( false );
	    }
	}
	
	return ( true );
    }

    void helpButton_Action(ActionEvent event) 
    {
        VTHelp.getInstance().display( 579L );
    }
    
    void cancelButton_Action(ActionEvent event)
    {
        // Edits held in the arrays are dropped, since only okButton_Action sends them to the
        // control panel.
        this.dispose();
    }
    
}
