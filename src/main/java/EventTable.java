import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.VTException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.util.Vector;

import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.util.JCString;

/* Display a Table of Events.  Events involving certain objects can be
*  clicked upon.
*/
public class EventTable extends ResizeableJCTable implements JCSelectListener {
    private int                m_threadColumn;
    private final int          m_eventColumn = 1;
    private final int          m_objectColumn = 2;
    private final int          m_functionColumn = 3;
    private final int          m_callstackColumn = 4;
    private static final String  m_callstackFlyoverMessage = "Show callstack where event occurred";

    private EventDB            m_eventDB;
    private ObjectPopup        m_objPopup;
    private EventPopup	       m_eventPopup;
    private CallStackPopup     m_callStackPopup;
    private Color              m_color;
    private Component	       m_parentRef;
    private int		       m_lastRow;

    
    // Given the name of an event type, this table will convert it
    // to a string in english.  If it is not one of these strings
    // the name is returned by typeInEnglish instead.
    private static final String[][]  m_typeTranslatorArray = {
	{"mutex.lock",                   "locked"},
	{"mutex.lock.trylock",           "locked"},
	{"mutex.lock.pending",           "attempted to lock"},
	{"mutex.block.start",            "blocked on"},
	{"lock.block.reader.start",      "blocked on"},
	{"lock.lock.reader",             "locked"},
	{"lock.lock.reader.trylock",     "locked"},
	{"lock.lock.reader.pending",     "attempted to lock"},
	{"lock.block.writer.start",      "blocked on"},
	{"lock.lock.writer",             "locked"},
	{"lock.lock.writer.trylock",     "locked"},
	{"lock.lock.writer.pending",     "attempted to lock"}};

    /**
     * With no events, m_lastRow stays -1, so getNumberOfEvents returns 0 and selectBegin ignores
     * clicks on every row until rows are filled.
     */
    public EventTable(int rows) {
	this(null, rows);
    }

    /**
     * A row count of -1 makes the constructor size the table from the events found, showing at
     * most five rows.
     */
    public EventTable(EventData ev) {
	this(ev, -1);
    }



    public EventTable(EventData ev, int rows) {
        m_eventDB = ProgramModel.getInstance().getEventDB();
	m_color = ColorDatabase.getInstance().getDefObjectColor(0);
	m_parentRef = this;
	// -1 marks an empty table; getNumberOfEvents, selectBegin and getTextVersion all rely on it.
	m_lastRow = -1;

	Debug.out.println("EventTable " + Integer.toString(rows));
	setSelectedBackground(ColorDatabase.getInstance().getTableBackground());

        setNumColumns(5);

        setPixelWidth( 0,  40);
        setPixelWidth( m_eventColumn,  40);
        setPixelWidth( m_objectColumn,  40);
        setPixelWidth( m_functionColumn,  80);
        setPixelWidth( m_callstackColumn,  35);
        fixedWidthColumn(m_callstackColumn);
        setBackground(-998, m_callstackColumn,  
		   ColorDatabase.getInstance().getBackground());
        setAlignment(-998, m_callstackColumn,  4);
        setBorderType(-998, m_callstackColumn,  4);

	setVertSBDisplay(2);
	
        // Have this table listener to button click events.
        addSelectListener(this);

	// Initialize popups
	m_objPopup = new ObjectPopup(this, /*load*/true, /*reload*/ true, 
				   /*show*/false);
	m_eventPopup = new EventPopup(this, null, /*show callstack*/false, 
				   /*reveal code*/ true);
	
	// Events must be built before sizing, because the default row count comes from m_lastRow. With
	// 8 events, m_lastRow is 7: all 8 rows are kept and min(5, 8) = 5 are shown; with 2, 2; with none, 0.
	if (ev != null)
	    constructEvents(ev);
	int numRowsToShow;
	if (rows != -1)
	    numRowsToShow = rows;
	else
	    numRowsToShow = Math.min(5, m_lastRow+1);

	Debug.out.println("numRowsToShow = " + Integer.toString(numRowsToShow));
        setNumRows(Math.max(numRowsToShow, m_lastRow+1));
	// Ten pixels per shown row, so 5 rows request a height of 50.
	setSize(100, numRowsToShow*10);

	this.initiateFlyovers();
	// The rows built above had no flyovers yet: they are attached now.
	for (int i = 0; i <= m_lastRow; i++)
	    addFlyoverCell(i, m_callstackColumn, m_callstackFlyoverMessage);
    }

    public void constructLabels() {
	String[] columnNames = {"Thread", "Event type", "Object", "Function"};
        
        setColumnLabels(columnNames);
	setBackground(-1, m_callstackColumn,
		      ColorDatabase.getInstance().getTableBackground());
	setBorderSides(-1, m_callstackColumn,
		      0);
	
    }

    public int getNumberOfEvents() {
	return m_lastRow+1;
    }

    /**
     * On BadValueException no rows are made; if the related events are out of scope, only the
     * given event is shown, in row 0.
     */
    private void constructEvents(EventData theEventData) {
	Vector foundSoFar = new Vector();
	long[] list;

	try {
	    list = m_eventDB.EventGetRelatedEvents(theEventData);
	} catch (BadValueException e) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
			  new Message(0, e), e);
	    return;

	} catch (OutOfScopeException e) {
	    constructOneEvent(theEventData, 0);
	    return;
	}

	// An empty list means no other events involve the
	// object of interest.
	if (list.length == 0) {
	    constructOneEvent(theEventData, 0);

	} else {
	    // Create rows for the related events.
	    for (int i=0; i<list.length; i++) {
		EventData temp = null;
		try {
		    temp = m_eventDB.EventGetData(list[i]);
		    // Rows are taken from m_lastRow rather than i, so a skipped event leaves no gap and
		    // rows stay contiguous from 0.
		    int row = m_lastRow+1;
		    constructOneEvent(temp, row);
		} catch (OutOfScopeException e) {
		// Events that cannot be constructed are skipped.
		} catch (IOException e) {
		    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
							       new Message(0, e), e);	
		}
	    }
	}
    }

	    
    /**
     * m_lastRow is set to the row given, so callers must fill rows in increasing order; a lower
     * row shrinks getNumberOfEvents and the clickable range.
     */
    public void constructOneEvent(EventData theEventData, int row) {
	m_lastRow = row;

	// This runs first because it stores the Boolean in the function column that selectBegin casts.
	// Its result decides whether the event type is drawn in the link color.
	boolean validEvent = setFunctionName(theEventData, row);

        try {
	    JCString js = new JCString();
	    
	    if (validEvent)
		js.add(m_color);
	    setCell(row, m_callstackColumn, Util.getImage(32));
	    addFlyoverCell(row, m_callstackColumn, m_callstackFlyoverMessage);
	    js.add(typeInEnglish(theEventData.m_eventName));
	    setCell(row, m_eventColumn, js);
	    // The icon and the event userdata are set before any object lookup, so they exist even
	    // when the lookup below throws.
	    setUserdata(row, m_eventColumn, theEventData);

	    // thread
	    BaseData object;

	    // If the thread lookup throws, neither the thread cell nor the object cell and userdata
	    // are set from the database; the handler below fills only the object cell.
	    object = VTDatabase.getInstance().getObject(theEventData.m_thread,
		    20);

	    setCell(row, 0, object.bestName());
	    setUserdata(row, 0, object);

	    // object
	    object = VTDatabase.getInstance().getObject(theEventData.m_object,
		    theEventData.m_objectType);

	    setCell(row, m_objectColumn, object.bestName());
	    setUserdata(row, m_objectColumn, object);
	    
        } catch(NoSuchObjectException e) {
            // Without a DB entry, take the object
            // name from the arglist.
            try {
		// "MPI_Wait" must be tested before the general "MPI_" prefix, which it also matches.
		if (theEventData.m_eventName.startsWith("MPI_Wait")) {
		    setCell(row, m_objectColumn, 
			    m_eventDB.EventGetStringArgByType(theEventData, 
			    		     64));
			
		} else if (theEventData.m_eventName.startsWith("MPI_")) {
		    setCell(row, m_objectColumn, 
			    m_eventDB.EventGetStringArgByType(theEventData, 
					  50)); 
		} else {
		    setCell(row, m_objectColumn, 
			    m_eventDB.EventGetStringArg(theEventData, 1));

		}
            } catch(VTException ve) {
		setCell(row, m_objectColumn, "");
            }
	}
    }

    
    // Figure out the function name and display it.
    private boolean setFunctionName(EventData theEventData, 
			         int row) {
	return setFunctionName(theEventData, row, null);
    }


    /**
     * Returns true only when a frame with a non-empty name and source is found. Whatever text goes
     * into the cell is also appended to buf when buf is not null.
     */
    private boolean setFunctionName(EventData theEventData, 
			         int row, StringBuffer buf) {

	Location[] list = null;
	String bestGuess;
	// Cleared first so every constructed row holds a Boolean here, even when no location is found.
	setUserdata(row,  m_functionColumn, Boolean.FALSE);
	JCString js;

	try {
	    list = m_eventDB.EventGetLocation(theEventData);
	    bestGuess = "";
	} catch (NoSuchObjectException e) {
	    // On these failures the cell and buf are left untouched; getTextVersion detects that
	    // through the unchanged length.
	    return false;
	} catch (OutOfScopeException e) {
	    return false;
	}

	// bestGuess ends up as the first non-empty frame name. With an empty list, the cell is set to
	// "" and nothing is appended to buf.
	for (int i=0; i<list.length; i++) {
	    // Build up the best-guess as we look for the frame that
	    // has source available
	    if (bestGuess.length() == 0)
		bestGuess = list[i].m_name;

	    if (!list[i].m_name.equals("") && list[i].hasSource()) {
		setUserdata(row, m_functionColumn, Boolean.TRUE);
		// A positive line number puts the link color on the function name; otherwise the name and
		// file are shown, with only the file colored.
		if (list[i].m_lineno > 0) {
		    js = new JCString();
		    js.add(m_color);
		    js.add(list[i].m_name);
		    setCell(row, m_functionColumn, js);
                   	    if (buf != null)
			buf.append(list[i].m_name);
		} else {
		    js = new JCString();
		    js.add(list[i].m_name);
		    js.add(" in ");
		    js.add(m_color);
		    js.add(list[i].m_filename);
		    setCell(row, m_functionColumn, js);
		    if (buf != null)
		    	buf.append(list[i].m_name + " in " + list[i].m_filename);
		}
		return true;
	    }
	}

	// All we could find is the best guess
	setCell(row, m_functionColumn, bestGuess);
	if (buf != null)
		buf.append(bestGuess);

	return false;
    }



    /**
     * "analysis.x.y" becomes "y". An analysis name without a '.' gives lastIndexOf -1, so
     * substring(0) returns the whole name.
     */
    private String typeInEnglish(String name) {
	for (int i=0; i<m_typeTranslatorArray.length; i++)
	    if (name.equals(m_typeTranslatorArray[i][0]))
		return m_typeTranslatorArray[i][1];

	// If none of the above, analysis events show the last
	// component of their name; anything else shows the name itself.
	if (name.startsWith("analysis"))
	    return name.substring(name.lastIndexOf('.')+1);

	return name;
    }


    public void selectBegin(JCSelectEvent event) {
        Event e = event.getEvent();
	// 1 for a primary (left) click, 0 for a middle click
	int   primaryClick = 1;

	// State change 2 == deselecting.
	if (event.getStateChange() == 2)
	    return;

        int   row = event.getRow();
        int   col = event.getColumn();

	if (row == -1) {
	    // the JCTable sets this when a click occurs
	    // on the border
	    event.setAllowSelection(false);
	    return;
	} else if (row > m_lastRow) {
	    // User clicked on table, but not on a row.  Do nothing.
	    return;
	}

	// Text columns react only to a click on their text; the callstack column reacts anywhere in
	// the cell.
	if (!(col == m_callstackColumn || Util.textClickedOn(event, this)))
	    return;

	// Meta held on a selecting change is handled as the middle button.
	if (( (e.modifiers & Event.META_MASK) != 0)  
	    && (event.getStateChange() == 1))
	    // Its the middleButton.
	    primaryClick = 0;

	if ((col == 0) || (col == m_objectColumn)) {
	    BaseData object = (BaseData) getUserdata(row, col);
	    if (object == null)
		return;

	    if (primaryClick != 0) {
                FrameView attr;
		attr = object.getAttributeWindow();
		if (attr == null) {
		    attr = object.createAttributeWindow();
		}
		if (attr != null)
		    attr.setVisible(true);
		
	    } else {
	        m_objPopup.show(this, e.x, e.y, object);
	    }

	} else if (col == m_functionColumn) {
	    EventData theEventData = (EventData) getUserdata(row, m_eventColumn);
	    if (primaryClick != 0) {
		// Only rows where a frame with source was found open the source view.
		if (!((Boolean) getUserdata(row, m_functionColumn))
		    .booleanValue())
		    return;
		EventAttributes.displayEventSource(theEventData.m_eventNum,
							 this);
	    } else {
		// A new popup is built for each click, for the clicked event.
		m_callStackPopup = new CallStackPopup(this, theEventData);
		if (m_callStackPopup.validStack())
		    m_callStackPopup.show(this, e.x, e.y);
	    }
	} else if (col == m_eventColumn) {
	    EventData theEventData = (EventData) getUserdata(row, m_eventColumn);
	    if (primaryClick != 0) {
		if (!((Boolean) getUserdata(row, m_functionColumn))
		    .booleanValue())
		    return;
		EventAttributes.displayEventSource(theEventData.m_eventNum,
							 this);
	    } else {
		m_eventPopup.show(this, e.x, e.y, theEventData, null);
	    }
	} else if (col == m_callstackColumn) {
	    // A middle click on the callstack column is ignored.
	    event.setAllowSelection(false);
	    EventData theEventData = (EventData) getUserdata(row, m_eventColumn);
	    if (primaryClick != 0) 
	        m_eventPopup.showDetailsActionPerformed(theEventData);
	} else {
	    return;
	}	
	return;
    }

    public void selectEnd(JCSelectEvent event) {}


    /**
     * Only cell text is set; no userdata is stored and m_lastRow does not change, so these rows
     * cannot be clicked.
     */
    public void fillOneLine(int row, String thread, String eventName, 
				 String objectName, String function) {
	setCell(row, m_eventColumn, eventName);
	setCell(row, 0, thread);
	setCell(row, m_objectColumn, objectName);
	setCell(row, m_functionColumn, function);
    }

	

    private void writeCallStack(EventData evd, StringBuffer text) {
	Location[] list;

	try {
	    list = ProgramModel.getInstance().getEventDB().EventGetLocation(evd);
	} catch (VTException e) {
	    text.append("Unable to determine the callstack.");
	    return;
	}

	text.append("  Call Stack:");
	if (list.length == 0)
	    text.append(" Not avaliable.\n");
	else
	    text.append("\n");

	for (int i=0; i < list.length; i++) {
	    // Unnamed frames show only the address. ":line" is added only when lineno > 0 and a file
	    // name exists, for example "  [0] 0x1f in foo bar.c:12".
	    if (list[i].m_name.equals(""))
		text.append("    [" + i + "] 0x" + Long.toHexString(list[i].m_address));
	    else if (list[i].m_lineno > 0 && !list[i].m_filename.equals(""))
		text.append("  [" + i + "] 0x" + Long.toHexString(list[i].m_address) + " in " + list[i].m_name + " " + list[i].m_filename + ":" + list[i].m_lineno);
	    else
		text.append("  [" + i + "] 0x" + Long.toHexString(list[i].m_address) + " in " + list[i].m_name + " " + list[i].m_filename);
	    text.append("\n");
	}
    }
	

    
    // Returns a multi-line string, ready for printing or
    // displaying in a text window.
    public StringBuffer getTextVersion(boolean showCallStack) {
	StringBuffer text = new StringBuffer();
	if (m_lastRow == -1) {
	    text.append("No Events. "); 
	    return text;
	}

	int rows = m_lastRow+1;
	for (int i=0; i < rows; i++) {
	    // a) thread name
	    BaseData object = (BaseData) getUserdata(i, 0); // thread
	    text.append(object.name() + " ");
	    
	    // b) event name, to be translated to english
	    EventData event = (EventData) getUserdata(i, m_eventColumn); 
	    text.append(typeInEnglish(event.m_eventName) + " ");

	    // c) object name
	    object = (BaseData) getUserdata(i, m_objectColumn);

	    // Null when the object lookup failed in constructOneEvent; the cell then holds the
	    // argument text.
	    if (object == null) {
		// We don't have this object in the VTDatabase, but grab
		// it from the table cell itself.
		text.append((String) getCell(i, m_objectColumn) + " ");
	    } else {
		text.append(object.name() + " ");
	    }

	    // d) function name
	    text.append("in ");
	    // If setFunctionName appends nothing, the length is unchanged and a placeholder is
	    // written.
	    int length = text.length();
	    // This also rewrites the function cell and its userdata for row i.
	    setFunctionName(event, i, text);
	    if (text.length() == length)
		text.append("<unknown function>");
	
	    // e) time
	    text.append(", time = " + Util.formatTime(event.m_time, 1) + "\n");

	    if (showCallStack) {
		// f) call stack
		writeCallStack(event, text);
		text.append("\n");
	      }
	}
	return text;
    }

}
