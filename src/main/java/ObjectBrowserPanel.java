/*
 * Shows the objects of one type as a table, with one row per object id returned by the event
 * database, and turns clicks on its cells into actions. refresh fetches the id list and sets only
 * the row count. Each row's cells are filled lazily through cellValue and populateRow, which
 * resolve the id to a BaseData through VTDatabase and keep it as the row's column-0 user data.
 * selectBegin reads that user data to open attribute windows, popups, source views or the memory
 * layout. It also sorts on header clicks, after filling every row first.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Event;

import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

public class ObjectBrowserPanel extends VTBorderPanel implements JCSelectListener, JCCellValueListener
{
    protected EventDB m_edb;
    protected VTDatabase m_vtdb;
    protected GlobalState m_global;
    protected long[] m_objects;
    protected ObjectPopup m_popup;
    ResizeableJCTable m_table;

    private boolean m_sortAscending;
    private int m_objectType;

    public ObjectBrowserPanel(int objType) {

         String [] startrtn = new String[] {"Name", "ID", "Variable",
                                            "Start Routine"};

         String [] vartype = new String[] {"Name", "ID", "Variable",
                                            "Type"};

         String [] hostid = new String[] {"Name", "ID", "Host",};

         String [] memsize = new String[] {"Name", "ID", "Size",};

         String [] defaultcolumns = new String[] {"Name", "ID", "Variable",};

         String [] types = new String[] {"Name", "ID", "Type",};

         String columns[] = defaultcolumns;

         m_objectType = objType;

         // Type 20 gets a fourth "Start Routine" column and type 18 a "Type" column. Types -8, 51
         // and 64 each get a three-column set, and any other type keeps the default Name, ID,
         // Variable columns; for example, type 51 shows Name, ID, Size.
         if(m_objectType == 20) columns = startrtn;
         if(m_objectType == 18) columns = vartype;
         if(m_objectType == -8) columns = hostid;
         if(m_objectType == 51) columns = memsize;
         if(m_objectType == 64) columns = types;

        setLayout(new BorderLayout(0,0));
        setBounds(1,1,441,315);
        m_table = new ResizeableJCTable();
        add("Center", m_table);

         ProgramModel.getInstance();
        m_edb = ProgramModel.getEventDB();
        m_vtdb = VTDatabase.getInstance();
        m_global = GlobalState.getInstance();
        m_popup = setupTable(columns);
    }

    private ObjectPopup setupTable(String[] columnLabels)
    {
        m_table.setNumColumns(columnLabels.length);
        m_table.setColumnLabels(columnLabels);

        // Table options
        m_table.setDoubleBuffer(true);

        m_table.setBorderSides(-998, -998, 8);
        m_table.setVertSBOffset(1);

        // Name cells
        m_table.setPixelWidth(0, 100);
        m_table.setDatatype(-998,0,5);

        // ID Cells
        m_table.setPixelWidth(1, VT.ObjectBrowserIdWidth);
        m_table.fixedWidthColumn(1);
        m_table.setDatatype(-998,1,4);

        m_table.setPixelWidth(2, 80);
        m_table.setDatatype(-998,2,5);


        // Object Type cell
        m_table.setPixelWidth(3, 120);
        m_table.setDatatype(-998,3,5);


        m_table.addSelectListener(this);
        m_table.addCellValueListener(this);

        return new ObjectPopup(m_table, true, true, false);
    }

    //changes the color of the memory column to indicate an active memory layout link
    public void enableMemoryLayoutLink  () {

        // When a memory layout is available, column 2 takes the object color and row -1, which
        // selectBegin treats as the header, is set back to the table foreground. Otherwise column
        // 2 reverts to the table foreground, so it no longer looks like a link.
        if(ControlPanel.isMemoryLayoutAvailable()) {
             m_table.setForeground(-998, 2, ColorDatabase.getDefObjectColor());
             m_table.setForeground(-1, 2, ColorDatabase.getInstance().getTableForeground());

         } else {
             //set the foreground
             m_table.setForeground(-998, 2, ColorDatabase.getInstance().getTableForeground());

         }
    }
    
    public void refresh()
    {
        int flags = 0;

        m_table.setRepaint(false);

          enableMemoryLayoutLink();

        // Builds the filter bits passed to ObjectGetAll: 1 when system events are shown and 2 when
        // deleted objects are shown, so with both options on, flags is 3.
        if (m_global.getboolean("ShowSystemEvents"))
            flags = flags | 1;
        if (m_global.getboolean("ShowDeletedObjects"))
            flags = flags | 2;

        try {
            // Clearing the cells first means every row is refilled on demand after the new row
            // count is set, rather than showing values left over from the previous id list.
            m_table.setCells(null);

                 m_objects = m_edb.ObjectGetAll(m_objectType , flags);

            m_table.setNumRows(m_objects.length);
        } catch (BadValueException e) {
            m_table.setNumRows(0);
        }
        m_table.setRepaint(true);
    }

    void openAttributeWindow  (int row, boolean smallWindow) {

         // Works only on rows already populated, since the object comes from the user data that
         // populateRow stores; an unfilled or cleared row returns without opening anything. An
         // existing attribute window is reused rather than created again.
         BaseData base = getObject(row, 0);

         if (base == null) return;

         FrameView frame = base.getAttributeWindow();

        if (frame == null) frame = base.createAttributeWindow();

        frame.setVisible(true);
    }

    BaseData getObject (int i)
    {
        long id;
        BaseData obj;

        // Returns null for rows beyond the current id list and for ids the database no longer
        // knows; populateRow turns either case into a cleared row.
        if (i >= m_objects.length) return null;
        id = m_objects[i];

        obj = null;

        try {
            obj = m_vtdb.getObject(id, m_objectType);
        } catch (NoSuchObjectException e) {
            obj = null;
        }
        return obj;
    }

    BaseData getObject (int row, int col)
    {
        return (BaseData) m_table.getUserdata(row, col);
    }

    public void selectBegin(JCSelectEvent e)
    {
        int n;

        if (e.getStateChange() == 2) return;
        if (m_objects == null || m_objects.length == 0) return;
        n = e.getRow();
        if (n >= m_objects.length) return;

        if (e.getRow() == -1)
        {
            if (e.getEvent().clickCount >= 2) return;
            // Assume header clicked on, so do sort
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Sorting works on cell contents, so every row not yet filled, shown by a null name
            // cell, is populated first.
            for (int i = m_table.getNumRows() - 1; i >= 0; i--)
                if (m_table.getCell(i, 0) == null)
                    populateRow(i);
            // The direction alternates with each header click. m_sortAscending starts false, so
            // the first click sorts with mode 1 and sets the flag true, and the next click uses
            // mode 0. The one flag is shared by all columns.
            if (m_sortAscending)
            {
                m_table.sortByColumn(e.getColumn(), null, 0);
                m_sortAscending = false;
            }
            else
            {
                m_table.sortByColumn(e.getColumn(), null, 1);
                m_sortAscending = true;
            }
            setCursor(Cursor.getDefaultCursor());
            return;
        }

        if( ! Util.textClickedOn(e, m_table)) return;

        Event event = e.getEvent();

        // In the start-routine column of a type-20 table, a plain click without Alt or Meta
        // resolves the routine address to a source location. A location without source shows the
        // AddressHasNoSource message, and any exception from the lookup is reported through
        // MessageHandler.
        if ((m_objectType == 20) && (e.getColumn() == 3)) {

            //show the source of the start routine
            if ((event.modifiers & (Event.ALT_MASK | Event.META_MASK)) == 0) {
              long addr = 0;

                    try {

                    addr = ProgramModel.getEventDB().ObjectGetStartRoutineAddress(getObject(n,0));
                    Location loc =  ProgramModel.getEventDB().AddressGetLocation(addr);

                        if(loc.hasSource() == false) {

                         MessageHandler.getInstance().handleMessage(this, new Message(1,
                                                                                          "AddressHasNoSource",true));
                            return;
                        }
                        SourceView.getInstance().showSource(loc);

                    } catch(Exception exp) {
                           MessageHandler.getInstance().handleMessage(this, new Message(1, exp));

                    }
             }

        } else {

                 if(e.getColumn() == 0) {

                  // A plain click on a name opens its attribute window; a Meta-click shows the
                  // object popup at the click point instead.
                  if ((event.modifiers & Event.META_MASK) == 0) {
                        openAttributeWindow(n, false);

                    } else {

                            m_popup.show(m_table, event.x, event.y, getObject(n, 0));
                    }
                } else if (e.getColumn() == 2) { //the memory layout link column

                   //this must always be a memory object
                   long address;
                   // The memory layout opens only when the control panel reports application state
                   // 5. The object's variable address is taken from the row's user data.
                   if(ControlPanel.getInstance().getAppState() == 5)     {
                         address = getObject(n, 0).m_variableAddress;         
                         ControlPanel.getInstance().showMemoryLayoutObject(address);
                    }                

                }
        }

    }

    public void selectEnd(JCSelectEvent evt)
    {
    }

    public void cellValue(JCValueEvent e)
    {
        populateRow(e.getRow());
    }

    private void populateRow(int row)
    {
        BaseData obj;

        if (m_objects == null) return;
        obj = getObject(row);
        if (obj == null)
        {
            m_table.clearRow(row);
            return;
        }
        m_table.setUserdata(row,0,obj);
        m_table.setCell(row,0,obj.bestName());
        m_table.setCell(row,1,obj.displayId());

        // Column 2 shows the object type for types -8, 51 and 64, and the variable name for every
        // other type. Column 3 gets the start routine in the object's color for type 20, and the
        // plain object type otherwise.
        if ((m_objectType == -8) || (m_objectType == 51) || (m_objectType == 64)) {

            m_table.setCell(row,2,obj.objectType());
        } else {

           m_table.setCell(row,2,obj.variableName());
        }

        if (m_objectType == 20) {
            //display the start routine with its color
            JCString jcs = new JCString("");

            jcs.add(obj.color());
            jcs.add(obj.objectType());
            m_table.setCell(row,3,jcs);

        } else

            m_table.setCell(row,3,obj.objectType());
    }
}
