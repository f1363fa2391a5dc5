/*
 * Shows, in an AWT window, every object of a chosen type whose chosen statistic compares against a
 * typed value, with one table row per object giving its name, the statistic, a state or wait cell
 * and a time. The choices at the top write only into the *Temp fields; updateNow,
 * startButton_Action and itemStateChanged copy those into the live fields before updateTable asks
 * the event database for matches with ObjectGetAllByStatistic. updateTable only sizes and clears
 * the table; cellValue then calls updateTableRow for each row the table asks for, which resolves
 * objects and their relationships through VTDatabase. Cell clicks open attribute windows or
 * popups, and a header click sorts after loading every row. The window registers with ViewHandler
 * when built and unregisters in shutdown.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectStatistics;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

/**
 * The Monitor class displays a table of all objects matching a given criteria,
 * either a statistic limit or an object type.
 */
public class Monitor extends FrameView implements ViewInterface,
        JCSelectListener, ItemListener, JCCellValueListener {
    /**
     * Event database used for object types, statistic names, queries and event data.
     */
    protected EventDB m_edb;
    /**
     * Object store that turns sequence numbers and types into BaseData for rows and relations.
     */
    protected VTDatabase m_vtdb;
    /**
     * Type codes from UIGetObjectTypes(2); itemStateChanged indexes this with the object combo's
     * index, so entry i must match combo item i.
     */
    protected long[] m_objectTypes;
    /**
     * Result of the last query, one entry per table row; updateTableRow and getObject index it by
     * row.
     */
    protected ObjectStatistics[] m_values;
    /**
     * Live/pending pairs: the combos change only the *Temp value, and the live value is what the
     * query and the row code read, until the next commit copies Temp into live.
     */
    protected int m_type;
    protected int m_typeTemp;
    String[] m_statNames;
    String[] m_statNamesTemp;
    private int m_numStats;
    private int m_numStatsTemp;
    protected int m_statIndex = 0;
    protected int m_statIndexTemp = 0;
    /**
     * Operator code 4 is what itemStateChanged maps combo index 1 (">=") to, which matches the
     * operator combo's default selection.
     */
    protected byte m_operator = 4;
    protected byte m_operatorTemp = 4;

    /**
     * Window adapter that closes this monitor only when the closing event comes from the monitor
     * it was built for.
     */
    static class SymWindow extends WindowAdapter {
        private Monitor monitor;

        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == monitor) monitor.FrameView1_WindowClosing(event);
        }

        SymWindow(Monitor adaptee) {
            monitor = adaptee;
        }
    }

    /** help */
    private VTHelp m_vtHelp = VTHelp.getInstance();
    /**
     * Top row controls: object type, statistic name, comparison operator and the value text that
     * updateTable reads.
     */
    Choice m_objectCombo;
    Choice m_statCombo;
    Choice m_operCombo;
    TextField m_text;
    int m_width;
    int m_height;
    /**
     * Current table; createCenterTable replaces it and rebuilds both popups bound to it.
     */
    ResizeableJCTable m_table;
    VTBorderPanel m_centerPanel;
    ObjectPopup m_popup;
    ObjectPopup m_popupWithRelations;
    /**
     * Sort direction flag, flipped on each header click; it starts false, so the first click sorts
     * with mode 1.
     */
    boolean m_sortAscending;
    /**
     * Gate for updateTableRow; itemStateChanged clears it while the criteria change and
     * updateTable sets it again after resizing the table.
     */
    boolean m_updateTable = true;

    /**
     * Constructor
     */
    public Monitor(int type) {
        // The colour database is fetched before any of the ColorDatabase static getters below are
        // used.
        ColorDatabase.getInstance();

        ProgramModel m = ProgramModel.getInstance();
        m_edb = m.getEventDB();
        m_vtdb = VTDatabase.getInstance();

        m_table = null;

        // The first returned type is the initial criterion, so the first object combo item and the
        // first statistic list agree.
        m_objectTypes = m_edb.UIGetObjectTypes(2);
        m_type = (int) m_objectTypes[0];
        m_typeTemp = m_type;

        setLayout(new BorderLayout(0, 0));
        setVisible(false);
        m_width = 775;
        // Windows for type -8 start 50 pixels wider than the 775 used for other types.
        if (m_type == -8) m_width = 825;
        m_height = 325;
        setSize(m_width, m_height);

        VTBorderPanel.NestedBorderPanel p1;
        Container nestedPanel;
        p1 = VTBorderPanel.createNestedBorderPanel(null, 10, 5, 1,
                VTBorderPanel.INSET);
        nestedPanel = p1.getNestedPanel();
        GridBagLayout gbs = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        nestedPanel.setLayout(gbs);

        add(p1, BorderLayout.NORTH);

        Component temp = null; // temporary component for GridBag layout
        // createStatPanel's call to populateStatPanel overwrites this with the real count for the
        // initial type.
        m_numStatsTemp = 0; // set up necessary defaults
        {
            // Add the initial object combo box, etc.
            temp = createObjectPanel();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbs.setConstraints(temp, gbc);
            nestedPanel.add(temp);

            // Fills m_statNamesTemp, m_numStatsTemp and possibly m_statIndexTemp for the initial
            // type.
            temp = createStatPanel(m_type);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbs.setConstraints(temp, gbc);
            nestedPanel.add(temp);

            temp = createOperPanel();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbs.setConstraints(temp, gbc);
            nestedPanel.add(temp);

            temp = createValuePanel();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbs.setConstraints(temp, gbc);
            nestedPanel.add(temp);
        }

        // update defaults to reflect default set up
        m_statIndex = m_statIndexTemp;
        // These must be live before createCenterTable, because createTable reads m_numStats to
        // decide whether a Statistic label is added.
        m_statNames = m_statNamesTemp;
        m_numStats = m_numStatsTemp;
        // now create and add the border panel for the table into this window
        m_centerPanel = new VTBorderPanel(5, 1);
        m_centerPanel.setLayout(new BorderLayout(0, 0));
        add("Center", m_centerPanel);

        {
            // create South panel
            bottomPanel = new Panel();
            bottomPanel.setLayout(new GridBagLayout());
            objectCountLabelLabel = new Label("");
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(0, 10, 0, 0);
            ((GridBagLayout) bottomPanel.getLayout()).setConstraints(
                    objectCountLabelLabel, constraints);
            bottomPanel.add(objectCountLabelLabel);

            objectCountNumberLabel = new Label("");
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;
            ((GridBagLayout) bottomPanel.getLayout()).setConstraints(
                    objectCountNumberLabel, constraints);
            bottomPanel.add(objectCountNumberLabel);

            totalLabelLabel = new Label("");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(0, 10, 0, 0);
            ((GridBagLayout) bottomPanel.getLayout()).setConstraints(
                    totalLabelLabel, constraints);
            bottomPanel.add(totalLabelLabel);

            totalNumberLabel = new Label("");
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.anchor = GridBagConstraints.WEST;
            ((GridBagLayout) bottomPanel.getLayout()).setConstraints(
                    totalNumberLabel, constraints);
            bottomPanel.add(totalNumberLabel);

            // add the border panel for the South
            add("South", bottomPanel);

            dismissButton = new Button("Dismiss");
            updateButton = new Button("Update");
            newButton = new Button("New View");
            helpButton = new Button("Help");
            buttonPanel = new ButtonPanel(dismissButton, updateButton,
                    newButton, helpButton);
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.gridheight = 2;
            constraints.weightx = 2.0;
            ((GridBagLayout) bottomPanel.getLayout()).setConstraints(
                    buttonPanel, constraints);
            bottomPanel.add(buttonPanel);
        }
        setBackground(ColorDatabase.getBackground());
        setForeground(ColorDatabase.getForeground());
        setFont(Util.getDefaultFont());
        setTitle("Monitor");

        // Runs after all controls exist, since updateNow and updateTable read m_text and the
        // combos' results.
        createCenterTable(); // create the table
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        newButton.addActionListener(lSymAction);
        updateButton.addActionListener(lSymAction);
        dismissButton.addActionListener(lSymAction);
        // Pressing Enter in the value field acts the same as the Update button.
        m_text.addActionListener(lSymAction);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                VTHelp.getInstance().display(540);
            }
        });

        // register with ViewHandler so we can be updated
        ViewHandler handler = ViewHandler.getInstance();
        handler.register(this);

        // First query; the table exists by now, so updateNow goes on to updateTable.
        updateNow(0, null, 0); // update and start tracking
    }

    /**
     * Routes the four action sources; the Update button and Enter in m_text both rebuild the table
     * and rerun the query.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == newButton)
                newButton_Action(event);
            else if (object == m_text)
                startButton_Action(event);
            else if (object == dismissButton)
                cancelButton_Action(event);
            else if (object == updateButton) startButton_Action(event);
        }
    }

    // called when a particular event occurs
    // the table must be updated to reflect the change
    public void updateNow(int inEventType, EventData inCauseEvent,
            int inEventNumber) {
        // Commits every pending choice to the live fields, so an update triggered from outside
        // also applies criteria chosen but not yet run.
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;

        Debug.out.println("Monitor: updateNow called");

        // if m_table is not yet defined, return
        if (m_table == null) return;

        // Rereads the database with the just-committed criteria and refreshes the totals.
        updateTable();
    }

    public void reset() {
        // Drops the cached results so that the row data comes only from the next query.
        m_values = null;
        updateTable();
    }

    // called externally when the table must be refreshed
    public void refresh() {
        updateTable();
    }

    void createCenterTable() {
        // Removes the old table first so that only one table sits in the centre panel.
        if (m_table != null) m_centerPanel.remove(m_table);

        m_table = createTable();
        m_centerPanel.add("Center", m_table);
        m_centerPanel.invalidate();
        m_table.invalidate();

        // create the two popup menus
        m_popup = new ObjectPopup(m_table, true, false, false);
        // The second popup is the one shown, with its relation event set, when the clicked cell
        // holds a relationship with a non-zero event number.
        m_popupWithRelations = new ObjectPopup(m_table, true, false, true);
    }

    /**
     * Builds a four-column table whose third label depends on the live type: State for 20 and -8,
     * Waiters for 19, Held by otherwise.
     */
    ResizeableJCTable createTable() {
        ResizeableJCTable table = new ResizeableJCTable();
        Vector labels = new Vector();
        labels.addElement("Name");
        // With no statistics the Statistic label is left out, so only three labels are given for
        // the four columns.
        if (m_numStats != 0) labels.addElement("Statistic");
        if (m_type == 20 || m_type == -8)
            labels.addElement("State");
        else if (m_type == 19)
            labels.addElement("Waiters");
        else
            labels.addElement("Held by");
        labels.addElement("Time");

        table.setNumColumns(4);
        table.setColumnLabels(labels);
        table.setBorderSides(-998, -998, 8);
        table.setDoubleBuffer(true);

        // setup resize info
        table.setPixelWidth(0, 100);
        table.setPixelWidth(1, 80);
        table.fixedWidthColumn(1);
        table.setPixelWidth(2, 100);
        table.setPixelWidth(3, 100);
        table.fixedWidthColumn(3);

        // This monitor handles both clicks (selectBegin) and the table's requests for cell values
        // (cellValue).
        table.addSelectListener(this);
        table.addCellValueListener(this);
        return table;
    }

    /**
     * Queries the database and resizes the table to the result; cell contents are left empty and
     * are filled later one row at a time by cellValue.
     */
    void updateTable() {
        // if necessary values are not ready, return, with repainting back on
        if (m_numStats == 0 || m_statIndex > m_numStats) {
            m_table.setRepaint(true);
            return;
        }

        // Flag bits sent with the query: 1 for ShowSystemEvents, 2 for ShowDeletedObjects, so both
        // settings on give 3.
        int flags = 0;
        if (GlobalState.getInstance().getboolean("ShowSystemEvents"))
            flags = 1;
        if (GlobalState.getInstance().getboolean("ShowDeletedObjects"))
            flags |= 2;

        try {
            // The comparison value is the trimmed text of the field, passed through as a string
            // with the statistic name and operator code.
            m_values = m_edb.ObjectGetAllByStatistic(m_type,
                    m_statNames[m_statIndex], m_operator,
                    m_text.getText().trim(), flags);
        } catch (BadValueException e) {
            // A value the database rejects gives an empty result instead of failing the update.
            m_values = new ObjectStatistics[0];
            m_table.setNumRows(0);
        }

        // Repainting is off while the row count changes; clearCells empties every cell so
        // cellValue fills rows again from the new m_values.
        m_table.setRepaint(false);
        m_table.setNumRows(m_values.length);
        m_table.clearCells();

        // Row filling is allowed again here, after itemStateChanged had turned it off.
        m_updateTable = true;
        updateTotals();
        m_table.setRepaint(true);
    }

    /**
     * Writes the object count and a summary of the statistic over all rows into the labels at the
     * bottom.
     */
    private void updateTotals() {
        String typeName = StaticMethodsForRuleText.getObjectTypeNamePlural(m_type);
        objectCountLabelLabel.setText(typeName + ":");
        objectCountLabelLabel.invalidate();

        Integer countNumberInt = new Integer(m_values.length);
        objectCountNumberLabel.setText(countNumberInt.toString());
        objectCountNumberLabel.invalidate();

        boolean accumulateMax;
        String statName = m_statNames[m_statIndex];
        // Statistic names ending in ", max" show the largest row value; others show the sum.
        if (statName.endsWith(", max")) {
            accumulateMax = true;
            totalLabelLabel.setText("Statistic max:");
        } else {
            accumulateMax = false;
            totalLabelLabel.setText("Statistic total:");
        }
        totalLabelLabel.invalidate();

        // The summary starts at 0 and the decimals start at 5; rows of value type -5 set 2 and
        // types 4 or 5 set 0, and the last matching row decides. For two type -6 rows with m_long
        // 250000 and 100000 the values are 2.5 and 1.0, giving a total of 3.5 or a max of 2.5.
        double summaryNumber = 0;
        int decimals = 5;
        for (int i = 0; i < m_values.length; i++) {
            Value attr = m_values[i].m_attr;
            // Rows without a statistic value add nothing, and value types other than -6, -5, 4 and
            // 5 are skipped too.
            if (attr == null) continue;

            switch (attr.m_type) {
                case -6:
                    summaryNumber = getSummary(accumulateMax, summaryNumber,
                            attr.m_long / 100000.0);
                    break;
                case -5:
                    summaryNumber = getSummary(accumulateMax, summaryNumber,
                            attr.m_long / 100.0);
                    decimals = 2;
                    break;
                case 4:
                case 5:
                    summaryNumber = getSummary(accumulateMax, summaryNumber,
                            attr.m_long);
                    decimals = 0;
                    break;
                default:
                    break;
            }
        }

        totalNumberLabel.setText(Util.formatDouble(summaryNumber, decimals));
        totalNumberLabel.invalidate();
        validate();
    }

    /**
     * Applies one row's value to the running summary, taking the larger value in max mode and
     * adding otherwise.
     */
    private double getSummary(boolean accumulateMax, double summary,
            double value) {
        if (accumulateMax)
            return Math.max(summary, value);
        else
            return summary + value;
    }

    /**
     * Resolves the object behind a result row by sequence number and the live type; rows past the
     * end and objects the store lacks both give null.
     */
    BaseData getObject(int row) {
        if (row >= m_values.length) return null;
        ObjectStatistics os = m_values[row];
        BaseData o = null;
        try {
            o = m_vtdb.getObject(os.m_seqNum, m_type);
        } catch (NoSuchObjectException e) {
        }
        return o;
    }

    /**
     * Column 0 user data is a BaseData and column 2 user data is a Relationship, both set by
     * updateTableRow; other cells give null.
     */
    BaseData getObject(ResizeableJCTable table, int row, int col) {
        Object obj = table.getUserdata(row, col);
        if (obj == null) return null;

        if (obj instanceof BaseData) return (BaseData) obj;

        Relationship rs = (Relationship) obj;

        // Relationships to type -8 are not resolved into an object.
        if (rs.m_type == -8) return null;
        try {
            return m_vtdb.getObject(rs.m_seqNum, rs.m_type);
        } catch (NoSuchObjectException notFound) {
            // If the store lacks the related object, a bare BaseData built from the sequence
            // number and type still lets its window or popup open.
            return new BaseData(rs.m_seqNum, rs.m_type);
        }
    }

    //========================================================
    // implementation of JCCellValueListener, called when a value is asked for
    //========================================================
    public void cellValue(JCValueEvent e) {
        // Fills the requested row from m_values at the moment the table asks for it.
        updateTableRow(e.getRow());
    }

    /**
     * Returns the event number of the relationship in the cell, or 0 when the cell holds an object
     * or nothing.
     */
    long getRelationEvent(ResizeableJCTable table, int row, int col) {
        Object obj = table.getUserdata(row, col);
        if (obj == null) return 0;

        if (obj instanceof BaseData) return 0;

        return ((Relationship) obj).m_eventNum;
    }

    /**
     * Gives event data only for the column 2 relationship of relation type 128 with a non-zero
     * event number; a failed fetch gives null.
     */
    EventData getRelationshipEVData(int row, int col, long eventNum) {
        EventData evdata = null;
        if ((col == 2) && (eventNum != 0)) {
            Relationship rel = (Relationship) m_table.getUserdata(row, col);
            if (rel != null && rel.m_relationType == 128) {
                try {
                    evdata = m_edb.EventGetData(rel.m_eventNum);
                } catch (VTException e) {
                    evdata = null;
                }
            }
        }
        return evdata;
    }

    /**
     * Fills columns 0 to 3 of one row: object name, scaled statistic, and either the first wait
     * relationship with its time or the row's plain state.
     */
    void updateTableRow(int row) {
        /* only update the table if allowed */
        if (!m_updateTable) return;

        // Column 2 is the state or relation cell, and column col + 1 holds its time.
        int col = 2;

        BaseData obj = getObject(row);
        // Rows beyond the current result, such as rows left over from a longer earlier result, are
        // cleared instead of filled.
        if (row >= m_values.length) {
            m_table.clearRow(row);
            return;
        }
        // Keeping the object as user data lets a column 0 click open its attribute window.
        m_table.setUserdata(row, 0, obj);
        m_table.setCell(row, 0, obj.bestName());
        Value attr = m_values[row].m_attr;
        if (attr != null) {
            switch (attr.m_type) {
                case -6:

                    // Column 1's data type is set only while row 0 is filled, taken from that
                    // row's value type. Values are scaled as in updateTotals: type -6 with m_long
                    // 123456 shows 1.23456, and type -5 with m_long 1234 shows 12.34.
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 2);
                    m_table.setCell(row, 1, new Double(attr.m_long / 100000.0));
                    break;

                case -5:
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 2);
                    m_table.setCell(row, 1, new Double(attr.m_long / 100.0));
                    break;

                case 4:
                case 5:
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 4);
                    m_table.setCell(row, 1, new Long(attr.m_long));
                    break;

                default:
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 5);
                    m_table.setCell(row, 1, attr.m_string);
                    break;
            }
        }

        // Only the first relationship that isWaitRelationship accepts is shown; the loop breaks
        // after handling it.
        Relationship[] rel = m_values[row].m_relations;
        boolean foundWaitRel = false;

        if (rel != null && rel.length > 0) {
            String name, time;
            Color color;
            BaseData relObject = null;

            // find only wait relationships
            // display the first one found, or "Multiple..."
            // (only for LOCKs)
            for (int nrel = 0; nrel < rel.length; nrel++) {
                try {
                    relObject = m_vtdb.getObject(rel[nrel].m_seqNum, rel[nrel].m_type);
                    name = relObject.name();
                    color = relObject.color();
                } catch (NoSuchObjectException notFound) {
                    name = "Unknown Object";
                    color = null;
                }
                // For type 20 rows, a relation to a type -8 object shows the row's state text in
                // place of the object name.
                if (m_type == 20) {
                    if (rel[nrel].m_type == -8)
                        name = m_values[row].m_state;
                }

                time = Util.formatTime(rel[nrel].m_time, 1);

                if (isWaitRelationship(rel[nrel].m_relationType)) {
                    foundWaitRel = true;
                    JCString tempStr = new JCString();
                    if (m_type == 20) {
                        // A state beginning with "Suspended, " keeps that prefix before "Blocked
                        // on " in the cell.
                        if (m_values[row].m_state != null
                                && m_values[row].m_state.startsWith("Suspended, "))
                            tempStr.add("Suspended, ");
                        tempStr.add("Blocked on ");
                    }
                    // For relation type 128 the cell shows the event's name; if that event cannot
                    // be read, both the name and the colour are dropped.
                    if (rel[nrel].m_relationType == 128) {
                        try {
                            EventData evdata = m_edb.EventGetData(rel[nrel].m_eventNum);
                            name = new String(evdata.m_eventName);
                        } catch (VTException notFound) {
                            color = null;
                            name = null;
                        }
                    }

                    // A type 19 object that has more than one relationship of any kind shows
                    // "Multiple ..." with no time, and no relationship is stored for clicks.
                    if (obj.type() == 19 && rel.length != 1) {
                        // MULTIPLE
                        tempStr.add("Multiple ...");
                        m_table.setCell(row, col, tempStr);
                        m_table.setCell(row, col + 1, "");
                    } else {
                        if (color != null) tempStr.add(color);
                        tempStr.add(name);
                        // Storing the relationship lets later clicks and popups in column 2 reach
                        // the related object or event.
                        m_table.setUserdata(row, col, rel[nrel]);
                        m_table.setCell(row, col, tempStr);
                        m_table.setCell(row, col + 1, time);
                    }
                    break;
                }
            }
        }

        // Without a wait relationship the cell shows the row's state, and clearing the user data
        // keeps column 2 clicks from acting on a stale relationship.
        if (foundWaitRel == false) {
            m_table.setCell(row, col, m_values[row].m_state);
            m_table.setCell(row, col + 1, "");
            m_table.setUserdata(row, col, null);
        }
    }

    /**
     Determines if a relation type is a wait relation.
     @param	rsType relation type
     @return	<CODE>true</CODE>	if a wait relationship.
     */
    boolean isWaitRelationship(int rsType) {
        // The test depends on the monitor's live type: type 20 accepts relation 8, type 19 accepts
        // 1, and every other type accepts 2 or 4.
        if (m_type == 20) {
            if (rsType == 8)
                return true;
            else
                return false;
        } else if (m_type == 19) {
            if (rsType == 1)
                return true;
            else
                return false;
        } else {
            if (rsType == 2 || rsType == 4)
                return true;
            else
                return false;
        }
    }

    //================================================
    //  Create the panels at the top in the north
    //================================================
    private Panel createObjectPanel() {
        // add FlowLayout object combo box
        String[] objectNameList = m_edb.UIGetObjectNames(2);
        // The combo items come from UIGetObjectNames(2), in the same order that the constructor's
        // m_objectTypes indexing expects.
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
        panel.add(new Label("Criteria: ", Label.RIGHT));
        m_objectCombo = new Choice();
        for (int i = 0; i < objectNameList.length; ++i)
            m_objectCombo.addItem(objectNameList[i]);
        m_objectCombo.addItemListener(this);
        // select(0) throws IllegalArgumentException when the list is empty; that case is ignored
        // and the combo stays empty.
        try {
            m_objectCombo.select(0);
        } catch (IllegalArgumentException e) {
        }
        panel.add(m_objectCombo);
        return panel;
    }

    /**
     * Handles all three combos: each change updates a pending field, commits every pending field,
     * relabels the columns and reruns the query at once.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.DESELECTED) return;

        // Turns off row filling and repaint until updateNow's call to updateTable sets up the rows
        // for the new criteria.
        m_updateTable = false;
        m_table.setRepaint(false);

        Choice choice = (Choice) event.getSource();
        int index = choice.getSelectedIndex();

        if (choice == m_objectCombo) {
            // Switching type resets the pending statistic to 0 and reloads the statistic names for
            // the new type.
            m_typeTemp = (int) m_objectTypes[index];
            m_statIndexTemp = 0;
            populateStatPanel(m_typeTemp);
        } else if (choice == m_statCombo) {

            // Stops monitoring the old statistic (mask 0), then starts the chosen one with the
            // mask for the live type.
            ControlPanel.getInstance().statMonitor(m_statNames[m_statIndex], 0);
            m_statIndexTemp = index;
            ControlPanel.getInstance().statMonitor(m_statNames[index],
                    ControlPanel.getInstance().statGetMaskFromType(m_type));
        } else if (choice == m_operCombo) {
            // Maps combo positions to operator codes: ">" 3, ">=" 4, "<" 2, "<=" 5, "==" 1.
            switch (index) {
                case 0:
                    m_operatorTemp = 3;
                    break;
                case 1:
                    m_operatorTemp = 4;
                    break;
                case 2:
                    m_operatorTemp = 2;
                    break;
                case 3:
                    m_operatorTemp = 5;
                    break;
                case 4:
                    m_operatorTemp = 1;
                    break;
            }
        }

        // Same commit as updateNow; it is done here so the column labels below use the new type
        // and statistic count.
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;
        Vector labels = new Vector();
        labels.addElement("Name");
        if (m_numStats != 0) labels.addElement("Statistic");
        if (m_type == 20 || m_type == -8)
            labels.addElement("State");
        else if (m_type == 19)
            labels.addElement("Waiters");
        else
            labels.addElement("Held by");
        labels.addElement("Time");

        m_table.setColumnLabels(labels);

        updateNow(0, null, 0);
    }

    /**
     * Reloads the statistic names for a type into m_statCombo and sets the pending name list,
     * count and, for known types, default index.
     */
    private void populateStatPanel(int objectType) {
        String[] statNames = null;
        // (m_statCombo should already definitely be initialized)
        int previousCount = m_statCombo.getItemCount();
        try {
            // A rejected type gives an empty list, which ends the method with only the pending
            // count set to 0.
            statNames = m_edb.ObjectGetStatisticNames(objectType, 18);
        } catch (BadValueException e) {
            statNames = new String[0];
        }

        m_numStatsTemp = statNames.length;

        // With no names, the old combo items and m_statNamesTemp stay, but the zero count makes
        // updateTable skip the query.
        if (m_numStatsTemp == 0) return;

        // New names are appended first, then the first previousCount entries, which are the old
        // items, are removed, leaving only the new list.
        for (int i = 0; i < statNames.length; ++i)
            m_statCombo.addItem(statNames[i]);
        // remove the previously listed items
        for (int i = 0; i < previousCount; ++i)
            m_statCombo.remove(0);

        // select the default statistic for the object type
        if (objectType == 20) {
            m_statCombo.select("CPU Time");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        } else if (objectType == 18) {
            m_statCombo.select("Number of locks");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        } else if (objectType == 19) {
            m_statCombo.select("Number of waits");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        } else if (objectType == 22) {
            m_statCombo.select("Number of locks");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        } else if (objectType == -8) {
            m_statCombo.select("Cumulative communication overhead time");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        }

        m_statNamesTemp = statNames;
        // Once the combo is in a container it takes that container's font.
        if (m_statCombo.getParent() != null)
            m_statCombo.setFont(m_statCombo.getParent().getFont());
        m_statCombo.invalidate();
        validate();
    }

    /**
     * Builds the statistic combo and fills it for the given type.
     */
    private Component createStatPanel(int objectType) {
        // add a choice box on top for stat names
        Container c = new Panel();
        m_statCombo = new Choice();
        m_statCombo.addItemListener(this);
        populateStatPanel(objectType);
        // A long item is added for a moment so the combo is sized for it; the size is read, the
        // item removed and that size restored.
        m_statCombo.add("Overall percent blocked communication time");
        c.add(m_statCombo);
        Dimension d = m_statCombo.getSize();
        m_statCombo.remove("Overall percent blocked communication time");
        m_statCombo.setSize(d);
        return m_statCombo;
    }

    private Panel createOperPanel() {
        // create a choice comparison operator combo box
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        m_operCombo = new Choice();
        m_operCombo.addItem(">");
        m_operCombo.addItem(">=");
        m_operCombo.addItem("<");
        m_operCombo.addItem("<=");
        m_operCombo.addItem("==");
        m_operCombo.addItemListener(this);
        panel.add(m_operCombo);
        try {
            // ">=" is the default, matching the initial operator code 4.
            m_operCombo.select(1);
        } catch (IllegalArgumentException e) {
        }
        return panel;
    }

    private Panel createValuePanel() {
        // create a text box where one enters the value
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // The value starts as "0" in a field six columns wide; updateTable reads and trims this
        // text for each query.
        m_text = new TextField("0", 6);
        ColorDatabase.getInstance();
        m_text.setBackground(ColorDatabase.getTextBackground());
        ColorDatabase.getInstance();
        m_text.setForeground(ColorDatabase.getTextForeground());
        panel.add(m_text);
        return panel;
    }

    public void show() {
        super.show();
    }

    //=======================================================================
    // implementation of JCSelectListener
    //=======================================================================
    public void selectBegin(JCSelectEvent event) {

        // do not handle deselect
        if (event.getStateChange() == 2) return;

        // see if need to sort the table (user clicked on a column)
        if (event.getRow() == -1 && event.getEvent().clickCount < 2) {
            // Row -1 with a single click is a header click: every row that has not been filled yet
            // (null in column 0) is filled first so the sort sees real values, then the sort
            // direction alternates.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // make sure all elements have been loaded
            for (int rn = m_table.getNumRows() - 1; rn >= 0; rn--) {
                if (m_table.getCell(rn, 0) == null) updateTableRow(rn);
            }

            if (m_sortAscending) {
                m_table.sortByColumn(event.getColumn(), null, 0);
                m_sortAscending = false;
            } else {
                m_table.sortByColumn(event.getColumn(), null, 1);
                m_sortAscending = true;
            }

            setCursor(Cursor.getDefaultCursor());
        }

        // ignore any selections not on the text
        if (!Util.textClickedOn(event, m_table))
            return;

        // Clicks on rows past the current result are ignored.
        ResizeableJCTable table = (ResizeableJCTable) event.getSource();
        Event ev = event.getEvent();

        int row = event.getRow();
        int col = event.getColumn();
        if (row >= m_values.length) return;

        // A meta click opens a popup: an event popup for a column 2 event relationship, otherwise
        // the object popup, which uses the relations version when the cell has a relation event.
        if ((ev.modifiers & Event.META_MASK) != 0) {
            //meta click - handle popup menu

            BaseData obj = getObject(m_table, row, col);
            long relationEvent = getRelationEvent(m_table, row, col);

            // set the popup menu (inc. or exc. relations)
            EventData evdata = getRelationshipEVData(row, col, relationEvent);
            if (evdata != null) {
                EventPopup epopup = new EventPopup(m_table, null, false, true);
                epopup.show(m_table, ev.x, ev.y, evdata, null);
                return;
            }

            ObjectPopup popup = m_popup;
            if (relationEvent != 0) {
                popup = m_popupWithRelations;
                popup.setRelationEvent(relationEvent);
            }

            if (obj != null) popup.show(m_table, ev.x, ev.y, obj);
            return;
        }

        // A column 0 click opens the row object's attribute window, reusing it when one already
        // exists.
        if (col == 0 && event.getStateChange() != 2) {
            BaseData obj = (BaseData) m_table.getUserdata(row, 0);
            if (obj != null) {
                FrameView w = obj.getAttributeWindow();
                if (w == null) w = obj.createAttributeWindow();
                w.setVisible(true);
            }
        }

        // A column 2 click shows the event source for an event relationship, otherwise the related
        // object's attribute window.
        if (col == 2 && event.getStateChange() != 2) {
            long relationEvent = getRelationEvent(m_table, row, col);
            EventData evdata = getRelationshipEVData(row, col, relationEvent);
            if (evdata != null)
                EventAttributes.displayEventSource(relationEvent, this);
            else {
                BaseData obj = getObject(m_table, row, 2);
                if (obj != null) {
                    FrameView w = obj.getAttributeWindow();
                    if (w == null) w = obj.createAttributeWindow();
                    w.setVisible(true);
                }
            }
        }
    }

    public void selectEnd(JCSelectEvent event) {
    }

    /**
     * Set after the first addNotify so that insets are added to the size and positions only once.
     */
    boolean fComponentsAdjusted = false;

    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        // The insets are known only after the parent's addNotify; the size read before it is then
        // grown by them, so 775x325 with insets 4, 4, 23, 4 becomes 783x352.
        super.addNotify();

        if (fComponentsAdjusted)
            return;

        // Adjust components according to the insets
        setSize(getInsets().left + getInsets().right + d.width,
                getInsets().top + getInsets().bottom + d.height);
        // Each child is moved by the left and top insets so it is not hidden under the frame
        // border.
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    /**
     * Bottom panel controls, all created in the constructor; the labels are filled by
     * updateTotals.
     */
    ButtonPanel buttonPanel;
    Button helpButton;
    Button newButton;
    Button updateButton;
    Button dismissButton;
    Panel bottomPanel;
    Label objectCountLabelLabel;
    Label totalLabelLabel;
    Label objectCountNumberLabel;
    Label totalNumberLabel;

    /**
     * Closing the window runs the same shutdown as the Dismiss button.
     */
    void FrameView1_WindowClosing(WindowEvent event) {
        shutdown();
    }

    /**
     * Commits the pending criteria, rebuilds the table so its labels follow the new type, then
     * requeries.
     */
    void startButton_Action(ActionEvent event) {
        // update values, then create table
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;

        createCenterTable();
        updateNow(0, null, 0);

    }

    void cancelButton_Action(ActionEvent event) {
        shutdown();
    }

    void newButton_Action(ActionEvent event) {
        // Create a new view window and display it
        FrameView t = new Monitor(0);
        t.setVisible(true);
    }

    //=======================================================================
    // implementation of ViewInterface
    //=======================================================================
    public void shutdown() {
        // Stops monitoring the current statistic (mask 0), stops receiving updates, then releases
        // the window.
        ControlPanel.getInstance().statMonitor(m_statNames[m_statIndex], 0);
        ViewHandler m = ViewHandler.getInstance();
        m.unregister(this);
        dispose();
    }

    /**
     * This view is never pinned.
     */
    public boolean isPinned() {
        return false;
    }
}
