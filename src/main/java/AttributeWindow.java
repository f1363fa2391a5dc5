/*
 * Shows one program object's relations, statistics graph and attribute list in three tabs, and
 * keeps them current through updateNow. The constructor builds the layout, puts a RelationsTable
 * in the relations panel and a StatisticsGraph in the statistics panel, registers with ViewHandler
 * and fills everything with one updateNow call. updateNow turns table repainting off, rewrites the
 * name label, attributes and relation rows, then turns repainting back on. Clicks in a relations
 * table reach selectBegin, which opens an attribute window, a source location, event details or a
 * popup, depending on the column and the mouse button. On reset a pinned window stays open and
 * later rebinds to a new object with the same sequence number and type; an unpinned window closes.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;
import jclass.bwt.JCTabManagerEvent;
import jclass.bwt.JCTabManagerListener;
import jclass.table.JCCellPosition;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.util.JCString;
import jclass.util.JCUtilConverter;

import symantec.itools.awt.ScrollingPanel;

/**
 * Attribute Window for displaying vitals on threads, mutexes, etc.
 */
public class AttributeWindow extends FrameView
    implements ViewInterface, JCSelectListener  {

    /**
     * The object on display. newObject replaces it, and after a reset updateNow replaces it for a
     * pinned window.
     */
    BaseData m_object;
    protected ObjectPopup m_objectPopup;
    protected EventPopup m_eventPopup;
    /**
     * These shared instances are fetched once, when the class is initialized, so the singletons
     * they come from must already exist by then.
     */
    private static ColorDatabase m_cdb = ColorDatabase.getInstance();
    private static Font m_boldFont = Util.getBoldObjectFont();
    private static VTDatabase m_vtdb = VTDatabase.getInstance();
    private static EventDB m_edb = ProgramModel.getInstance().getEventDB();
    private static Color m_tableForeground = ColorDatabase.getTableForeground();


    // Statistics Tab
    private StatisticsGraph m_statGraph;

    // Relations Tab
    private RelationsTable m_relTable; // The table with all the relations in m_table
    /**
     * Every use checks this for null. When it is set, it takes the relation types accepted by
     * IsOutTabRelationshipType.
     */
    private RelationsTable m_outTable; // Optional second relations table
    /**
     * Set by the pin button. It decides whether reset closes the window or keeps it waiting for a
     * replacement object.
     */
    private boolean m_pinned; // Pin to Window
    /**
     * Goes false when a pinned window is reset. updateNow then skips the normal refresh until it
     * finds a usable replacement object.
     */
    private boolean m_initialized; // Valid m_object pointer

    /**
     * Set only in the constructor, so newObject keeps the first object's type prefix and changes
     * only the name part of the title.
     */
    String m_titlePrefix; // The part of the title before the object name

/**
 * Stops addNotify from adding the insets a second time if the peer is created again.
 */
boolean fComponentsAdjusted = false;
Panel topPanel;
Panel namePanel;
Label nameLabel;
JCLabel m_objectName;
Label m_objectNameType;
Panel pinnedPanel;
VTImageButton pinnedButton;
Panel mainPanel;
JCTabManager tabPanel1;
Panel relTabPanel;
Panel outTabPanel;
VTBorderPanel relPanel;
VTBorderPanel outPanel;
VTBorderPanel statTabPanel;
Panel statPanel;
AttrPanel detailTabPanel;
ScrollingPanel scrollPanel;
ButtonPanel buttonPanel;
Button statisticsSetupButton;
Button dismissButton;
Button helpButton;


    /**
     * Bounds set below are only starting values; GridBagLayout places the children again on
     * validate. The frame grid has three rows: topPanel in row 0, mainPanel in row 1 (weighty 90,
     * so it takes most extra height) and buttonPanel in row 2.
     */
    public AttributeWindow(BaseData data) {
        super();
setLayout(new GridBagLayout());
setVisible(false);
setSize(insets().left + insets().right + 421,insets().top + insets().bottom + 357);
topPanel = new Panel();
GridBagLayout topPanelLayout = new GridBagLayout();
topPanel.setLayout(topPanelLayout);
topPanel.setBounds(0 + insets().left + 10,0 + insets().top,411,42);
GridBagConstraints gridBagConstraints;
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.fill = GridBagConstraints.BOTH;
gridBagConstraints.insets = new Insets(0,10,0,0);
((GridBagLayout)getLayout()).setConstraints(topPanel, gridBagConstraints);
add(topPanel);
namePanel = new Panel();
GridBagLayout namePanelLayout = new GridBagLayout();
namePanel.setLayout(namePanelLayout);
namePanel.setBounds(5,8,380,34);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 0;
gridBagConstraints.weightx = 1.0;
gridBagConstraints.weighty = 1.0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.insets = new Insets(8,5,0,0);
((GridBagLayout)topPanel.getLayout()).setConstraints(namePanel, gridBagConstraints);
topPanel.add(namePanel);
nameLabel = new Label("Object:");
nameLabel.setBounds(5,8,50,23);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 0;
gridBagConstraints.fill = GridBagConstraints.NONE;
gridBagConstraints.insets = new Insets(5,5,0,0);
((GridBagLayout)namePanel.getLayout()).setConstraints(nameLabel, gridBagConstraints);
namePanel.add(nameLabel);
m_objectName = new jclass.bwt.JCLabel();
m_objectName.setAlignment(3);
// This long filler text sets the label's initial width. updateNameAndState replaces it during the
// first updateNow.
m_objectName.setLabel("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
m_objectName.setInsets(new Insets(2,5,2,5));
m_objectName.setBounds(60,5,203,24);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 1;
gridBagConstraints.gridy = 0;
gridBagConstraints.weightx = 50.0;
gridBagConstraints.weighty = 50.0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.insets = new Insets(5,5,5,0);
((GridBagLayout)namePanel.getLayout()).setConstraints(m_objectName, gridBagConstraints);
namePanel.add(m_objectName);
m_objectNameType = new Label("");
m_objectNameType.setBounds(268,5,107,23);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 2;
gridBagConstraints.gridy = 0;
gridBagConstraints.weightx = 50.0;
gridBagConstraints.weighty = 50.0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.insets = new Insets(5,5,5,5);
((GridBagLayout)namePanel.getLayout()).setConstraints(m_objectNameType, gridBagConstraints);
namePanel.add(m_objectNameType);
pinnedPanel = new Panel();
pinnedPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
pinnedPanel.setBounds(390,5,16,32);
gridBagConstraints = new GridBagConstraints();
// The pin button's panel sits to the right of the name panel, spans two grid rows and is anchored
// east.
gridBagConstraints.gridx = 1;
gridBagConstraints.gridy = 0;
gridBagConstraints.gridheight = 2;
gridBagConstraints.weighty = 1.0;
gridBagConstraints.anchor = GridBagConstraints.EAST;
gridBagConstraints.fill = GridBagConstraints.BOTH;
gridBagConstraints.insets = new Insets(5,5,5,5);
((GridBagLayout)topPanel.getLayout()).setConstraints(pinnedPanel, gridBagConstraints);
topPanel.add(pinnedPanel);
pinnedButton = new VTImageButton();
// If the property change is vetoed, the exception is dropped and the button is still added and
// wired.
try {
	pinnedButton.setNotifyWhilePressed(true);
} catch (java.beans.PropertyVetoException e) {
}
pinnedButton.setBounds(5,5,6,6);
pinnedPanel.add(pinnedButton);
mainPanel = new Panel();
mainPanel.setLayout(new BorderLayout(0,0));
mainPanel.setBounds(0 + insets().left,0 + insets().top + 42,421,282);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 1;
gridBagConstraints.weightx = 1.0;
gridBagConstraints.weighty = 90.0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.fill = GridBagConstraints.BOTH;
gridBagConstraints.insets = new Insets(0,0,0,0);
((GridBagLayout)getLayout()).setConstraints(mainPanel, gridBagConstraints);
add(mainPanel);
// Pages are added in the order relations, statistics, details, which matches the tab labels set
// later in the constructor.
tabPanel1 = new JCTabManager();
tabPanel1.setInsets(new Insets(0,0,0,0));
tabPanel1.setBounds(0,0,421,282);
mainPanel.add("Center", tabPanel1);
relTabPanel = new Panel();
GridBagLayout relTabPanelLayout = new GridBagLayout();
relTabPanel.setLayout(relTabPanelLayout);
relTabPanel.setVisible(false);
relTabPanel.setBounds(1,1,419,267);
tabPanel1.add(relTabPanel);
relPanel = new VTBorderPanel();
relPanel.setLayout(new BorderLayout(0,0));
relPanel.setBounds(0,0,419,267);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 1;
gridBagConstraints.gridwidth = 4;
gridBagConstraints.weightx = 100.0;
gridBagConstraints.weighty = 100.0;
gridBagConstraints.fill = GridBagConstraints.BOTH;
gridBagConstraints.insets = new Insets(0,0,0,0);
((GridBagLayout)relTabPanel.getLayout()).setConstraints(relPanel, gridBagConstraints);
relTabPanel.add(relPanel);
statTabPanel = new VTBorderPanel();
GridBagLayout statTabPanelLayout = new GridBagLayout();
statTabPanel.setLayout(statTabPanelLayout);
statTabPanel.setVisible(false);
statTabPanel.setBounds(1,1,419,267);
tabPanel1.add(statTabPanel);
statPanel = new Panel();
statPanel.setLayout(new BorderLayout(0,0));
statPanel.setBounds(0,0,400,243);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 1;
gridBagConstraints.gridwidth = 3;
gridBagConstraints.weightx = 100.0;
gridBagConstraints.weighty = 100.0;
gridBagConstraints.fill = GridBagConstraints.BOTH;
gridBagConstraints.insets = new Insets(0,0,0,0);
((GridBagLayout)statTabPanel.getLayout()).setConstraints(statPanel, gridBagConstraints);
statTabPanel.add(statPanel);
scrollPanel = new ScrollingPanel();
// The attribute rows go into a scrolling container, so a long list can be scrolled instead of
// being cut off.
detailTabPanel = new AttrPanel(0, 0, 0);
scrollPanel.add(detailTabPanel);
tabPanel1.add(scrollPanel);
statisticsSetupButton = new java.awt.Button("Setup...");
// Starts disabled. TabAction enables it only while the statistics page is showing.
statisticsSetupButton.setEnabled(false);
dismissButton = new Button("Dismiss");
helpButton = new Button("Help");
buttonPanel = new ButtonPanel(dismissButton, statisticsSetupButton, helpButton);
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 2;
((GridBagLayout)getLayout()).setConstraints(buttonPanel, gridBagConstraints);
add(buttonPanel);

SymWindow aSymWindow = new SymWindow(this);
this.addWindowListener(aSymWindow);
SymAction lSymAction = new SymAction();
pinnedButton.addActionListener(lSymAction);
statisticsSetupButton.addActionListener(lSymAction);
dismissButton.addActionListener(lSymAction);
helpButton.addActionListener(lSymAction);
SymMouse aSymMouse = new SymMouse(this);
m_objectName.addMouseListener(aSymMouse);
TabAction lTabAction = new TabAction();
tabPanel1.addTabManagerListener(lTabAction);
        // The object is assigned only after the widgets exist. From here on, code reads m_object
        // and needs it to be non-null.
        m_object = data;

        setBackground(ColorDatabase.getBackground());
        setForeground(ColorDatabase.getForeground());
        setFont(Util.getDefaultFont());
        nameLabel.setFont(Util.getBoldFont());
        Util.initImageButton(pinnedButton, 17, "Pin to keep the object in this window");

        // The title is the type name, a colon and the object name; for example, type name "X" and
        // name "y" give "X:y".
        m_titlePrefix = m_object.typeName(false) + ":";
        setTitle(m_titlePrefix + m_object.name());

        // Relations init
        tabPanel1.setTabLabels(JCUtilConverter.toStringList("Relations,Statistics,Details"));
        // Opens on the Relations tab.
        tabPanel1.setCurrentTab(0, true);

        // The table adds itself to relPanel and registers this window as its select listener, so
        // clicks come back to selectBegin.
        m_relTable = new RelationsTable(relPanel, this);

        // type() reads m_object, so this must follow the assignment above.
        m_statGraph = new StatisticsGraph(type(),m_object);
        statPanel.add("Center",m_statGraph);

        m_pinned = false;

        // Set before the first updateNow so that the call fills in the name, attributes and
        // relations instead of waiting.
        m_initialized = true;

        updateRelations();

        // Register with the view handler:
        ViewHandler.getInstance().register(this);

        // Registration is undone in shutdown.
        updateNow(0, null, 0);

                // Objects of these two types show only the Details page. Both other pages are
                // removed and removeTab(0) runs twice, because the indices shift after the first
                // removal; the details page then becomes tab 0.
                if((m_object.m_type == 39) ||
                   (m_object.m_type == 40)) {
            statisticsSetupButton.setVisible(false);
            statTabPanel.remove(statPanel);
            relTabPanel.remove(relPanel);


            tabPanel1.remove(relTabPanel);
            tabPanel1.remove(statTabPanel);
            tabPanel1.removeTab(0, true);
            tabPanel1.removeTab(0, true);
            tabPanel1.setCurrentPage(scrollPanel);
            tabPanel1.setCurrentTab(0, true);
        }

    }

    /*
     * Change to a new object without finding it (i.e., from tables).
     * Handle changes to related tables; clear old values.
     */
    public void newObject(BaseData newObject) {
        // Repainting is off during the rebuild so the tables are not drawn half-filled. It is
        // turned back on in reverse order at the end.
        m_relTable.setRepaint(false);
        if(m_outTable != null)
            m_outTable.setRepaint(false);
        m_object = newObject;
        setTitle(m_titlePrefix + m_object.name());
        updateRelations();
        // Old attribute rows are cleared here. updateNow below adds the new ones through
        // updateAttributes, but only while m_initialized is true.
        detailTabPanel.removeAll();
        // The graph is bound to the new object and redrawn before the rest of the window
        // refreshes.
        m_statGraph.newObject(newObject);
        m_statGraph.updateNow(0, null, 0);
        updateNow(0, null, 0);
        if(m_outTable != null)
            m_outTable.setRepaint(true);
        m_relTable.setRepaint(true);
        this.validate();
    }

    /*
     * Bring attributes up to date.
     * Called by updateNow.
     */
    private void updateAttributes()   {
        // Both lookup failures leave the array null, and null is passed on. AttrPanel therefore
        // decides how a vanished or out-of-scope object is shown.
        Attribute[] m_attrs = null;
        try {
            m_attrs = m_object.getAttributes();
        }
        catch (NoSuchObjectException e) {
            m_attrs = null;
        }
        catch (OutOfScopeException e) {
            m_attrs = null;
        }

        detailTabPanel.addAttributes(m_attrs);
        this.validate();
    }

    /**
     * Rebuilds the relations first, then runs a full update with an empty event (code 0, no data).
     */
    public void refresh() {
        updateRelations();
        updateNow(0, null, 0);
    }

    /*******************************************************************
     ***
     ***                        Init Functions
     ***
     *******************************************************************/

    public void addNotify() {
        // Record the size of the window prior to calling addNotify.
        Dimension d = getSize();
        // Insets are known only once the peer exists, which is why the size is read before
        // super.addNotify. The first call grows the window by the insets and moves each child by
        // the left and top insets. For example, with insets left 4 and top 23, a child at (10,0)
        // moves to (14,23).
        super.addNotify();
        if (fComponentsAdjusted)
                return;
        // Adjust the size of the window to take into account any insets
        setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
        // Adjust the components of the window to take into account any insets
        Component comp[] = getComponents();
        for (int i = 0; i < comp.length; i++) {
                Point p = comp[i].getLocation();
                p.translate(insets().left, insets().top);
                comp[i].setLocation(p);
        }
        // Used for addNotify check.
        fComponentsAdjusted = true;
    }

    // Click in one of the relation tables
    public void selectBegin(JCSelectEvent e) {
        // Only one phase of the selection is handled. Events whose state change is 2 return at
        // once.
        if (e.getStateChange() == 2) {
            return;
        }
        int row;
        int col;
        Object source = e.getSource();
        ResizeableJCTable clickTable = ((ResizeableJCTable) source);

        // Clicks that miss a cell's text do nothing.
        if (!Util.textClickedOn(e, clickTable)) {
            return;
        }
        Event ev = e.getEvent();
        JCCellPosition pos = clickTable.eventToCell(ev);
        if (pos == null) {
            return;
        }
        row = (pos.row);
        col = (pos.column);

        // Ignore clicks below the last row.
        if (pos.row >= clickTable.getNumRows()) {
            return;
        }

        // Which table is this?
        RelationsTable curTable = null;
        // Finds which RelationsTable owns the clicked table by comparing the event source with
        // each table. If neither matches, curTable stays null.
        if(source == m_relTable.getTable()) {
            curTable = m_relTable;
        }
        if( (m_outTable != null) && (source == m_outTable.getTable()) ) {
            curTable = m_outTable;
        }

        // Meta-Click (right button):
        if ((ev.modifiers & Event.META_MASK) != 0) {
            if (curTable != null && col == 0 && getObject(curTable.getTable(), row, col) != null) {
                EventData ed;
                ed = (EventData) curTable.getTable().getUserdata(row,1);
                if (ed != null) {
                    curTable.getRelationsPopup().setRelationEvent(ed.m_eventNum);
                }
                curTable.getRelationsPopup().show(curTable.getTable(), ev.x, ev.y, getObject(curTable.getTable(), row, col));
            } else {
                EventData ed = (EventData)curTable.getTable().getUserdata(row,col);
                if ((source == curTable.getTable()) && (ed != null)) {
                    curTable.getEventPopup().show(curTable.getTable(), ev.x, ev.y, ed, ed.m_eventName);
                }
            }
            return;
        }

        BaseData obj;
        // Object name column: open the object's attribute window
        if (col == 0 && clickTable == curTable.getTable()) {
            obj = (BaseData) curTable.getTable().getUserdata(row, 0);
            if (obj == null) {
                return;
            }
            if (obj.m_type == -8) {
                return;
            } else {
                FrameView w = obj.getAttributeWindow();
                if (w == null) {
                    w = obj.createAttributeWindow();
                }
                w.setVisible(true);
            }
        }
        // Column 2 (event name) jumps to the event's source and column 1 (time) shows its details.
        // Both need the event data that addRelation stores, which is missing when the event lookup
        // failed.
        if (col == 2 && clickTable == curTable.getTable()) {
            EventData ed = (EventData)curTable.getTable().getUserdata(row,col);
            if (ed != null) curTable.getEventPopup().gotoSourceActionPerformed(ed);
        }

        if (col == 1 && clickTable == curTable.getTable()) {
            EventData ed = (EventData)curTable.getTable().getUserdata(row,col);
            if (ed != null) curTable.getEventPopup().showDetailsActionPerformed(ed);
        }
    }

    public void selectEnd(JCSelectEvent e) {
    }

    /**
     * Returns whatever is stored in the cell, cast to BaseData. For column 0 this is the object
     * stored by addRelation, which is null when the lookup failed.
     */
    BaseData getObject(ResizeableJCTable jt, int row, int col) {
        return (BaseData)jt.getUserdata(row,col);
    }


    /**
     * Closing the window has the same effect as Dismiss.
     */
    void AttributeWindow_WindowClosing(WindowEvent event) {
        shutdown();
    }


    /**
     * This is the implementation of ViewInterface.
     */
    public void updateNow(int importantEventCode, EventData eventData, int eventState) {
        // A pinned window waiting after reset looks up an object with the old sequence number and
        // type, and carries the old colour over. It keeps waiting (returns) while the new object
        // has no creation event, unless the application state is 9. Once it accepts the object, it
        // rebuilds the relations and marks itself initialized.
        if(m_pinned && !m_initialized) {
            BaseData newObj;
            try {
                newObj = m_vtdb.getObject(m_object.m_seqNum, m_object.m_type);
                newObj.setColor(m_object.color());
                // Wait for an object with a creation event, unless the
                // application is in state 9.
                int appState = ControlPanel.getInstance().getAppState();
                if(newObj.m_creationEventNum == 0 && appState != 9) {
                    return;
                }
                m_relTable.setRepaint(false);
                if(m_outTable != null)
                    m_outTable.setRepaint(false);
                m_object = newObj;
                updateRelations();
                m_initialized = true;
            } catch (VTException e) {
                // The window stays uninitialized, so only the repaint re-enable below runs, and a
                // later updateNow tries again.
                Debug.out.println("No such object yet...");
            }
        }

        // Refresh order: name label, attribute rows, relation rows, layout validation, then the
        // graph with the incoming event.
        if(m_initialized) {
            m_relTable.setRepaint(false);
            if(m_outTable != null)
                m_outTable.setRepaint(false);
            updateNameAndState();

            updateAttributes();
            updateRelations();
            this.validate();
            m_statGraph.updateNow(importantEventCode, eventData, eventState);
        }
        // Repainting is turned on unconditionally. This ends any suspension started here, in the
        // pinned branch above, or by the caller newObject.
        m_relTable.setRepaint(true);
        if(m_outTable != null)
            m_outTable.setRepaint(true);
    }

    private void updateNameAndState() {
        // NameAndState
        m_objectName.setLabel(Util.ObjectToHyperlink(m_object));
        // The label text depends on which kind of name best identifies the object. Any other kind
        // leaves the previous text. The invalidate calls make the next validate lay the labels out
        // again.
        switch(m_object.getTypeOfBestName()) {
            case BaseData.NAME_BY_NAME:
                nameLabel.setText("Setname Value:");
                break;
            case BaseData.NAME_BY_OBJECT_ID:
                nameLabel.setText("Object:");
                break;
            case BaseData.NAME_BY_VAR_NAME:
                nameLabel.setText("Variable:");
                break;
            case BaseData.NAME_BY_SYSTEM_CALL:
                nameLabel.setText("System Call:");
                break;
        }
        m_objectName.invalidate();
        nameLabel.invalidate();
    }

    /**
     * Types 1 through 128, each a single bit, belong in the main relations table.
     */
    private boolean IsRelTabRelationshipType(int relType) {
        switch (relType) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
                return true;
        }
        return false;
    }

    /**
     * Types 256 through 2048 belong in the optional second table. Types outside both sets, such as
     * 4096, fall back to the main table in updateRelations.
     */
    private boolean IsOutTabRelationshipType(int relType) {
        switch(relType) {
            case 256:
            case 512:
            case 1024:
            case 2048:
                return true;
        }
        return false;
    }


    /**
     * Both tables are emptied first and then refilled. If the relation lookup fails, the array
     * stays null and the tables end up empty.
     */
    private void updateRelations() {
        Relationship[] m_rels = null;

        m_relTable.reset();
        if(m_outTable != null)
            m_outTable.reset();

        try {
            m_rels = m_object.getRelations();
        } catch (NoSuchObjectException e) {
        }

        if (m_rels != null && m_rels.length > 0) {
            int i;
            int last = 0;

            // last starts at 0, so the first relation gets a header. It then tracks the previous
            // relation across both tables. For types [2,2,8]: an "Owner" header, two rows, a
            // "Waiting On" header, one row. For [1,256,1]: the second 1 gets a fresh header,
            // because last was 256. A null entry logs a message and stops the loop, keeping the
            // rows written so far.
            for(i = 0; i < m_rels.length; i++) {

                if(m_rels[i] == null) {
                    Debug.out.println("AW:503 Assert Failed - i = " + i + " length = " + m_rels.length);
                    break;
                }

                // The previous relation type is passed on so that a header
                // row is inserted whenever the type changes.
                if(IsRelTabRelationshipType(m_rels[i].m_relationType)) {
                    m_relTable.addRelation(m_rels[i], last);
                } else if(IsOutTabRelationshipType(m_rels[i].m_relationType)) {
                    if(m_outTable != null) {
                        m_outTable.addRelation(m_rels[i], last);
                    }
                } else {
                    m_relTable.addRelation(m_rels[i], last);
                }
                last = m_rels[i].m_relationType;
            }
        }
        // Sets the table's visible row count to the number of rows written.
        m_relTable.doneAddingRels();

        if(m_outTable != null) {
            m_outTable.doneAddingRels();
        }
    }

    public BaseData getObject() {
        return m_object;
    }

    public int type() {
        return m_object.m_type;
    }

    /**
     * Unregisters from the view handler, tells the object its window is gone, then disposes the
     * frame.
     */
    public void shutdown()   {
        ViewHandler.getInstance().unregister(this);
        m_object.removeWindow();
        this.dispose();
    }

    /**
     * An unpinned window closes. A pinned one marks itself uninitialized, zeroes the old object's
     * creation event number, rebinds the graph, adds a "Not yet initialized" attribute row and
     * empties both tables. In application state 9, updateNow runs straight away, and in the pinned
     * branch it accepts the replacement even without a creation event.
     */
    public void reset() {
        Debug.out.println("Resetting AttributeWindow " + getObject().name() + ", " +
                    Long.toHexString(getObject().id()) + " Pinned:" + m_pinned);

        if(!m_pinned) {
            shutdown();
        } else {
            m_initialized = false;
            m_object.m_creationEventNum = 0;

            m_statGraph.newObject(m_object);

            detailTabPanel.addAttributeData(
                new Attribute("State", "Not yet initialized"));
            this.validate();

            m_relTable.reset();
            if(m_outTable != null)
                m_outTable.reset();

        }

        if(ControlPanel.getInstance().getAppState() == 9) {
            updateNow(0, null, 0);
        }
    }

    public boolean isPinned() {
        return m_pinned;
    }

    /**
     * Wraps a three-column table: object name, time and event name. Rows are written through a
     * cursor, m_numRows, and made visible by doneAddingRels.
     */
    private class RelationsTable {

        public RelationsTable(VTBorderPanel pr, AttributeWindow aw) {

            m_table = new ResizeableJCTable();
            m_table.setLayout(null);
            m_table.setBounds(0,0,300,200);
            pr.add("Center", m_table);

            m_table.setNumColumns(3);
            m_relationsPopup = new ObjectPopup(m_table, true, true, true);
            m_eventPopup = new EventPopup(m_table, null, false, true, true);

            clearBorderSides();

            // Column widths come from the initial 300-pixel width: 45% gives 135, 30% gives 90,
            // and the remaining 75 goes to column 2. Column 1 is fixed width.
            Dimension d = m_table.getSize();
            int col1Width = (int) (d.width * .45);
            int col2Width = (int) (d.width * .30);
            m_table.setPixelWidth(0, col1Width);
            m_table.setPixelWidth(1, col2Width);
            m_table.fixedWidthColumn(1);
            m_table.setPixelWidth(2, d.width - (col1Width + col2Width));

            // Select events go to the enclosing window's selectBegin.
            m_table.addSelectListener(aw);
        }

        protected ResizeableJCTable m_table;
        protected ObjectPopup m_relationsPopup;
        protected EventPopup m_eventPopup;

        /**
         * Index of the next row to write. Header rows and data rows both advance it; the table's
         * row count changes only in doneAddingRels and reset.
         */
        int m_numRows = 0;

        public ObjectPopup getRelationsPopup() { return m_relationsPopup; }
        public EventPopup getEventPopup() { return m_eventPopup; }
        public ResizeableJCTable getTable() { return m_table; }

        private void setRepaint(boolean repaint) {
            m_table.setRepaint(repaint);
        }

        private void addRelation(Relationship r, int lastRel) {
            BaseData obj = null;
            JCString name = null;
            EventData ed = null;

            // A header row is inserted whenever the relation type differs from the one passed in
            // for the previous relation.
            if(lastRel != r.m_relationType) {
                insertRelationshipHeader(r.m_relationType);
            }

            // A Last Activity relation with event number 0 becomes a "..." row with no stored
            // object or event, so clicks on it do nothing.
            if(r.m_relationType == 128 &&
               r.m_eventNum == 0) {
                m_table.setCell(m_numRows, 0, "...");
                m_table.setCell(m_numRows, 1, null);
                m_table.setCell(m_numRows, 2, null);
                m_numRows++;
                return;
            }

            // If the lookup fails, the name is "Object Unknown" and obj stays null. That null is
            // stored for column 0, so clicking the row opens nothing.
            try {
                obj = m_vtdb.getObject(r.m_seqNum, r.m_type);
                name = obj.bestName();

            } catch (NoSuchObjectException e) {
                name = new JCString("Object Unknown");
            }
            // For type -8 the name is the state string for this window's object, read from the
            // event database. The name stays "Kernel" if that state lookup fails.
            if(r.m_type == -8) {
                name = new JCString("Kernel");
                try {
                    name = new JCString(m_edb.ObjectGetState(m_object.getObjectDataPart()));
                } catch (NoSuchObjectException e) {
                }
            }

            // If the event lookup fails, ed stays null: column 2 is left empty and columns 1 and 2
            // get no event data.
            try {
                ed = m_edb.EventGetData(r.m_eventNum);
            } catch (VTException e)   {
            }

            m_table.setCell(m_numRows, 0, name);
            m_table.setUserdata(m_numRows,0, obj);

            String timeStr = Util.formatTime(r.m_time, 1);

            m_table.setCell(m_numRows, 1, timeStr);
            m_table.setForeground(m_numRows, 1, ColorDatabase.getDefObjectColor(0));

            if(ed != null) {
                JCString eventStr = new JCString(ed.m_eventName);

                m_table.setCell(m_numRows, 2, eventStr);
                m_table.setForeground(m_numRows, 2, ColorDatabase.getDefObjectColor(0));
                // The event data goes into both column 1 and column 2, so a click on either cell
                // finds it, and the relations popup reads it from column 1.
                m_table.setUserdata(m_numRows,1, ed);
                m_table.setUserdata(m_numRows,2, ed);
            }
            m_numRows++;
            return;
        }

        /**
         * The bold font is added before the text so the heading draws bold. Types not listed give
         * "Unknown".
         */
        JCString getHeaderString(int relType) {
            JCString l_str = new JCString("");
            l_str.add(m_boldFont);
            switch (relType) {
            case 1:
                l_str.add("Waiter");
                break;
            case 2:
                l_str.add("Owner");
                break;
            case 4:
                l_str.add("Owns");
                break;
            case 8:
                l_str.add("Waiting On");
                break;
            case 16:
                l_str.add("Reader");
                break;
            case 32:
                l_str.add("Associated Mutex");
                break;
            case 64:
                l_str.add("Initialized By");
                break;
            case 128:
                l_str.add("Last Activity");
                break;
            case 256:
                l_str.add("Waiting Message");
                break;
            case 512:
                l_str.add("Waiting Request");
                break;
            case 1024:
                l_str.add("Pending Sends");
                break;
            case 2048:
                l_str.add("Pending Recvs");
                break;
            case 4096:
                l_str.add("Collective Calls");
                break;

            default:
                l_str.add("Unknown");
                break;
            }

            return(l_str);
        }

        /**
         * Gives the time-column heading for a relation type: waiting, ownership or plain time.
         * Unlisted types give "Relationship".
         */
        JCString getTimeHeaderString(int relType) {
            JCString l_str = new JCString("");
            l_str.add(m_boldFont);
            switch (relType) {
                case 1:
                case 8:
                case 256:
                case 512:
                case 1024:
                case 2048:
                case 4096:
                    l_str.add("Time Waiting");
                    break;
                case 2:
                case 4:
                case 16:
                    l_str.add("Time Owned");
                    break;
                case 32:
                case 64:
                case 128:
                    l_str.add("Time");
                    break;
                default:
                    l_str.add("Relationship");
                    break;
            }

            return(l_str);
        }

        /**
         * Writes the type heading and time heading into the current row, leaves column 2 empty and
         * uses up one row.
         */
        public void insertRelationshipHeader(int relType) {
            m_table.setForeground(m_numRows, 0, m_tableForeground);
            m_table.setForeground(m_numRows, 1, m_tableForeground);

            m_table.setBorderSides(m_numRows, -998, 10);

            m_table.setCell(m_numRows, 0, getHeaderString(relType));
            m_table.setCell(m_numRows, 1, getTimeHeaderString(relType));
            m_table.setCell(m_numRows, 2, null);

            m_table.setUserdata(m_numRows, -998 , null);

            m_numRows++;
        }

        /**
         * Called from the constructor and from reset, so borders from earlier header rows are
         * reset before the rows are rewritten.
         */
        private void clearBorderSides() {

            // Reset the cell border sides
            m_table.setBorderSides(-998, -998, 8);

        }

        public void doneAddingRels() {
            m_table.setNumRows(m_numRows);
        }

        /**
         * Sets the cursor and the visible row count to zero before the next fill.
         */
        public void reset() {
            clearBorderSides();
            m_numRows = 0;
            m_table.setNumRows(0);
        }
    }

    /**
     * The statistic kind depends on the object type and defaults to 128. For example, type 21
     * selects 4096 and type -8 selects 2048.
     */
    void statisticsSetupButton_Action(java.awt.event.ActionEvent event) {
        int graphStatType = 128;
        if(type() == 18) {
            graphStatType = 256;
        } else if (type() == 21) {
            graphStatType = 4096;
        } else if(type() == 22) {
            graphStatType = 512;
        } else if(type() == 19) {
            graphStatType = 1024;
        } else if(type() == -8) {
            graphStatType = 2048;
        }
        StatDialog dialog = new StatDialog(this, true, graphStatType);
        dialog.show();
    }

    /**
     * Handles closing only, and only for events whose source is this window.
     */
    class SymWindow extends java.awt.event.WindowAdapter {
        private AttributeWindow adaptee;
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if(object == adaptee) {
                adaptee.AttributeWindow_WindowClosing(event);
            }
        }//end windowClosing()

        SymWindow(AttributeWindow adaptee) {
            this.adaptee = adaptee;
        }//end inner class constructor
    }//end inner class

    /**
     * Sends each button's action to its handler by comparing the event source with each button.
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if(object == pinnedButton) {
                pinnedButton_actionPerformed(event);
            }
            else if(object == statisticsSetupButton) {
                statisticsSetupButton_Action(event);
            }
            else if(object == dismissButton) {
                dismissButton_Action(event);
            }
            else if (object == helpButton) {
                helpButton_Action(event);

            }
        }//end actionPerformed()
    }//end inner class


    /**
     * Handles presses only, and only on the object-name label.
     */
    class SymMouse extends java.awt.event.MouseAdapter {
        private AttributeWindow adaptee;
        public void mousePressed(java.awt.event.MouseEvent event) {
            Object object = event.getSource();
            if(object == adaptee.m_objectName)
                adaptee.objectName_MousePressed(event);
        }//end mousePressed()

        SymMouse(AttributeWindow adaptee) {
            this.adaptee = adaptee;
        }//end inner class constructor
    }//end inner class

                /**
                 * The graph is refreshed with code -1 when switching to the statistics page begins
                 * and again when it ends. Setup is enabled only while that page is the one coming
                 * into view.
                 */
                class TabAction implements JCTabManagerListener {
                    public void tabManagerChangeBegin(JCTabManagerEvent e) {
                        if(e.getNextPage() == statTabPanel) {
                                m_statGraph.updateNow(-1, null, 0);
                        }
                    }
                    public void tabManagerChangeEnd(JCTabManagerEvent e) {
                        if(e.getNextPage() == statTabPanel) {
                                m_statGraph.updateNow(-1, null, 0);
                                statisticsSetupButton.setEnabled(true);
                        } else {
                                statisticsSetupButton.setEnabled(false);
                        }
                    }
                }

    void objectName_MousePressed(java.awt.event.MouseEvent event) {

                // Objects of these two types get no popup, matching the constructor, which leaves
                // them only the Details page.
                if((m_object.m_type == 39) ||
                   (m_object.m_type == 40)) {
            return;
                }

        // The popup is created on first use and reused afterwards, always shown for the current
        // m_object.
        if(m_objectPopup == null) {
            m_objectPopup = new ObjectPopup(m_objectName, true, true, false);
        }
            m_objectPopup.show(m_objectName, event.getX(), event.getY(), m_object);
    }

    void dismissButton_Action(java.awt.event.ActionEvent event) {
        shutdown();
    }

    void helpButton_Action(java.awt.event.ActionEvent event) {
        // Opens the help topic with a fixed id.
        VTHelp.getInstance().display(583L);
    }

    /**
     * Toggles pinning and swaps the icon and tooltip: image 16 while pinned, 17 while unpinned, as
     * set in the constructor.
     */
    void pinnedButton_actionPerformed(java.awt.event.ActionEvent event) {
        if(m_pinned) {
            m_pinned = false;
            Util.initImageButton(pinnedButton, 17, "Pin to keep the object in this window");
        } else {
            m_pinned = true;
            Util.initImageButton(pinnedButton, 16, "Unpin to allow window reuse");
        }
    }

}//end class
