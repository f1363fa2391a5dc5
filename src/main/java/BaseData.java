/*
 * Wraps an event-database object record, keyed by its type code and sequence number, with the
 * naming, coloring and window bookkeeping the UI needs. When its creation event number is still
 * zero, the record's fields are first fetched from ProgramModel's event database. Display names
 * are then derived from those fields, and a colored JCString is cached until the name or color
 * changes. Attribute, statistics and relation queries, and the call-stack and source displays for
 * an event, go to the same database through a copy that holds only the type and sequence number.
 * The attribute window it shows in is tracked through ViewHandler's pinned and unpinned windows.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.Color;
import java.awt.Component;

import jclass.util.JCString;

public class BaseData extends ObjectData {

    /**
     * Codes returned by getTypeOfBestName, which only returns NAME_BY_NAME, NAME_BY_OBJECT_ID or
     * NAME_BY_VAR_NAME.
     */
    public final static int NAME_BY_NAME = 0;
    public final static int NAME_BY_OBJECT_ID = 1;
    public final static int NAME_BY_VAR_NAME = 2;
    public final static int NAME_BY_SYSTEM_CALL = 3;
    /**
     * Last window this object was shown in; getAttributeWindow reuses it only while the window
     * still reports this same object.
     */
    AttributeWindow m_attributeWindow;
    /**
     * Explicit color; null means color() falls back to the per-type default from ColorDatabase.
     */
    private Color m_color;
    private String m_name;
    /**
     * Lazily built by bestName and set back to null by updateNames when the derived name changes,
     * so the next bestName call rebuilds it.
     */
    private JCString m_bestName;

    /**
     * Leaves the creation event number unset, so a later makeValid call would try to fetch the
     * record.
     */
    public BaseData() {
        super.m_seqNum = 0;
        super.m_type = 0;
        m_attributeWindow = null;
        m_color = null;
        m_name = null;
        m_bestName = null;
    }

    public BaseData(long seq_num, byte type) {
        super.m_seqNum = seq_num;
        super.m_type = type;

        // The fetch runs before updateNames so fetched display names are used; if it fails,
        // updateNames still builds a fallback name from type and sequence number.
        makeValid();

        updateNames();
    }

    //Makes sure the object is valid.  Specifically, it checks the creation
    //event number.  If it's 0, the object needs to be updated.
    public boolean makeValid() {

        // A nonzero creation event number marks a record that was already fetched, so no database
        // call is made.
        if (super.m_creationEventNum != 0) {
            return true;
        }

        try {
            ProgramModel.getInstance();
            ObjectData obj = ProgramModel.getEventDB().ObjectGetData(this.getObjectDataPart());
            updateThis(obj);
        } catch (VTException e) {
            // Fields are left unchanged, so the creation event number stays zero and the next
            // makeValid call tries again.
            return false;
        }

        // updateThis may have replaced m_displayName, so the derived name and its cached JCString
        // are refreshed.
        updateNames();

        return true;
    }

    /**
     * Copies the identity and naming fields only; the color, cached names and attribute window are
     * kept, so callers run updateNames afterwards.
     */
    public void updateThis(ObjectData obj) {
        super.m_seqNum = obj.m_seqNum;
        super.m_type = obj.m_type;
        super.m_creationEventNum = obj.m_creationEventNum;
        super.m_displayName = obj.m_displayName;
        super.m_objectName = obj.m_objectName;
        super.m_variableAddress = obj.m_variableAddress;
        super.m_variableName = obj.m_variableName;
    }

    public String toString() {
        StringBuffer str = new StringBuffer();

        str.append("\nBaseData m_seqNum == "
                + super.m_seqNum
                + " m_type == "
                + super.m_type);
        str.append("\nm_name == " + m_name
                + " m_bestName == " + m_bestName);
        str.append("\nm_attributeWindow == " + m_attributeWindow);
        str.append("\nm_objectName == " + super.m_objectName + " m_variableName " + super.m_variableName);
        str.append("\nm_creationEventNum == " + super.m_creationEventNum
                + " m_variableAddress " + super.m_variableAddress);
        str.append("otherwise known as: " + super.toString() + "\n");

        return str.toString();
    }

    //-------------------------------------------------------------------
    public void setName(String name) {
        Debug.out.println("Setname on " + m_name + " to " + name);
        // name() is built from m_displayName, so the shown name follows the set one.
        super.m_objectName = super.m_displayName = name;
        updateNames();
    }

    public String name() {
        return (m_name);
    }

    //Returns the name in the object's color, building it on first use.
    public JCString bestName() {
        // The cached JCString is returned as is; setColor and updateNames are what keep it
        // current.
        if (m_bestName != null) {
            return m_bestName;
        }

        m_bestName = new JCString("");
        m_bestName.add(color());
        m_bestName.add(name());
        return m_bestName;
    }

    //Returns the name with a JCLabel color tag in front of it.
    public String stringName() {
        // Example: a red color (255, 0, 0) with name Mutex_3 gives the string
        // [color=255-0-0]Mutex_3.
        int r = color().getRed();
        int g = color().getGreen();
        int b = color().getBlue();

        // The name is escaped so characters in it are not read as JCLabel formatting.
        String cleanName = Util.escapeJCLabelFormating(m_name);
        String str = "[color=" + r + "-" + g + "-" + b + "]" + cleanName;

        return str;
    }

    /* 
     * Long object ID (the sequence number).
     */
    public long id() {
        return (super.m_seqNum);
    }

    /* 
     * Get the low 32 bits of the sequence number.
     */
    public int localId() {
        // The mask is VT.OBJ_MASK, while rank takes the bits above 32; for a sequence number of
        // (3L << 32) | 9, rank returns 3.
        return ((int) (super.m_seqNum & VT.OBJ_MASK));
    }

    /* 
     * Get the high 32 bits of the sequence number.
     */
    public int rank() {
        return ((int) (super.m_seqNum >> 32));
    }

    /** Return a string representation of the unique identifier.
     */
    public String displayId() {
        return (Long.toString(super.m_seqNum));
    }

    public String objectType() {
        try {
            ProgramModel.getInstance();
            // An empty string is returned when the lookup fails.
            return ProgramModel.getEventDB().ObjectGetTypeInfo(this.getObjectDataPart());
        } catch (VTException e) {
            return "";
        }
    }

    public String objectTypeLabel() {
        // Only codes 18 and 20 get a label; -8, 19, 21 and 22 give null and any other code gives
        // Unknown.
        switch (super.m_type) {
            case -8:
                return null;
            case 18:
                return "Type: ";
            case 19:
                return null;
            case 20:
                return "Routine: ";
            case 21:
                return null;
            case 22:
                return null;
            default:
                return "Unknown";
        }
    }

    public long creationEventNum() {
        return super.m_creationEventNum;
    }

    //Returns the variable name, or its address in hex if it has none.
    public String variableName() {
        // Example: with no variable name and an address of 4096, the result is 0x1000.
        if ((super.m_variableName != null) && (super.m_variableName.length() > 0)) {
            return super.m_variableName;
        }

        return ("0x" + Long.toHexString(super.m_variableAddress));
    }

    /**
     * Gives the same string as objectType.
     */
    public String startRoutine() {
        return objectType();
    }

    public String objectName() {
        return super.m_objectName;
    }

    public long lastUpdateEventNum() {
        try {
            ProgramModel.getInstance();
            return (ProgramModel.getEventDB().ObjectGetLastEvent(this.getObjectDataPart()));
        } catch (VTException e) {
            // Zero is returned on failure, and the display methods below treat zero as nothing to
            // show.
            return 0;
        }
    }

    //Return the type
    public int type() {
        return super.m_type;
    }

    public int getTypeOfBestName() {
        // Preference order is object name, then variable name, then the numeric ID.
        if ((super.m_objectName == null) || (super.m_objectName.length() == 0)) {
            if ((super.m_variableName == null) || (super.m_variableName.length() == 0)) {
                return NAME_BY_OBJECT_ID;
            } else {
                return NAME_BY_VAR_NAME;
            }
        }
        return NAME_BY_NAME;
    }

    public Color color() {

        if (m_color != null) {
            return m_color;
        }

        ColorDatabase cd = ColorDatabase.getInstance();
        // The default is looked up on each call and not stored, so isColored stays false.
        return cd.getDefObjectColor(super.m_type);
    }

    public boolean isColored() {
        if (m_color == null) {
            return false;
        }

        return true;
    }

    private void updateNames() {
        String prev_name = m_name;

        // With no display name, the name is the short type name plus the sequence number: type 20
        // with sequence 7 gives Thread_7, while type 40 with sequence 3 gives RAD3.
        if ((super.m_displayName == null) || (super.m_displayName.length() <= 0)) {
            m_name = typeName(true);
            // RAD (40) and CPU (39) names have no separator
            if (super.m_type != 40 &&
                    super.m_type != 39) {
                m_name = m_name + "_";
            }
            m_name = m_name + Long.toString(super.m_seqNum);
        } else {
            m_name = super.m_displayName;
        }

        // This is a reference comparison, so a newly concatenated name always counts as changed
        // and clears the cache; reusing the same m_displayName object keeps it.
        if (prev_name != m_name) {
            m_bestName = null;
        }

    }

    //-------------------------------------------------------------------
    public void setColor(java.awt.Color color) {
        // A cached JCString is rebuilt at once with the new color; if none was built yet, bestName
        // builds it later.
        m_color = color;
        updateNames();
        if (m_bestName != null) {
            m_bestName = new JCString("");
            m_bestName.add(color());
            m_bestName.add(name());
        }
    }

    //-------------------------------------------------------------------
    public Attribute[] getAttributes()
            throws NoSuchObjectException, OutOfScopeException {
        try {
            // RAD (40) and CPU (39) records are queried by sequence number alone, and all other
            // types by the type and sequence key.
            if (super.m_type == 40) {
                ProgramModel.getInstance();
                return ProgramModel.getEventDB().RADGetAttributes(super.m_seqNum);
            } else if (super.m_type == 39) {
                ProgramModel.getInstance();
                return ProgramModel.getEventDB().CPUGetAttributes(super.m_seqNum);
            } else {
                ProgramModel.getInstance();
                return ProgramModel.getEventDB().ObjectGetAttributes(this.getObjectDataPart());
            }
        } catch (BadValueException e) {
            throw (new NoSuchObjectException());
        } catch (NoSuchObjectException e) {
            // A deleted object still yields two rows, for example Thread ID with 42 and State with
            // Deleted, so an attribute view has content.
            Attribute rval[] = new Attribute[2];

            rval[0] = new Attribute(typeName(true) + " ID",
                    Long.toString(super.m_seqNum));

            rval[1] = new Attribute("State", "Deleted");
            return rval;
        }
    }

    public Attribute[] getStatistics()
            throws NoSuchObjectException, OutOfScopeException {

        ProgramModel.getInstance();
        return ProgramModel.getEventDB().ObjectGetStats(this.getObjectDataPart());
    }

    //-------------------------------------------------------------------
    /** Get an array of Objects related to this object.
     *	@return The array of related Objects.
     */
    public Relationship[] getRelations()
            throws NoSuchObjectException {

        ProgramModel.getInstance();
        return ProgramModel.getEventDB().ObjectGetRelations(this.getObjectDataPart(), -1);
    }

    /** Displays the source code based on the
     *	event that created the object.
     *	@param comp A component for reference.
     */
    public void displayCreationSource(Component comp) {
        EventAttributes.displayEventSource(super.m_creationEventNum, comp);
    }

    /** Displays the callstack based on the
     *	event that created the object.
     *	@param comp A component for reference.
     */
    public void displayCreationCallStack(Component comp) {
        // Zero means no creation event is known, so nothing is shown.
        if (super.m_creationEventNum == 0L) {
            return;
        }
        try {
            ProgramModel.getInstance();
            EventData edata = ProgramModel.getEventDB().EventGetData(super.m_creationEventNum);
            EventAttributesFactory eafactory = EventAttributesFactory.getInstance();
            EventAttributes callStack = eafactory.getEventAttributes(edata);
            callStack.setVisible(true);
        } catch (VTException e) {
            // Failures are reported through MessageHandler with comp as the reference component
            // instead of being thrown.
            MessageHandler mhandler = MessageHandler.getInstance();
            mhandler.handleMessage(comp, new Message(1,
                    "Unable to display the callstack.", false), e);
        }
    }

    public void displayLastEventCallStack(Component comp) {
        // The last event is fetched fresh from the database on each call; zero covers both no
        // event and a failed lookup.
        long eventNum = lastUpdateEventNum();

        if (eventNum == 0L) {
            return;
        }

        try {
            ProgramModel.getInstance();
            EventData edata = ProgramModel.getEventDB().EventGetData(eventNum);
            EventAttributesFactory eafactory = EventAttributesFactory.getInstance();
            EventAttributes callStack = eafactory.getEventAttributes(edata);
            callStack.setVisible(true);
        } catch (VTException e) {
            MessageHandler mhandler = MessageHandler.getInstance();
            mhandler.handleMessage(comp, new Message(1,
                    "Unable to display the callstack.", false), e);
        }
    }

    public void displayLastEventSource(Component comp) {
        long eventNum = lastUpdateEventNum();

        if (eventNum == 0L) {
            return;
        }

        EventAttributes.displayEventSource(eventNum, comp);
    }

    public void displayRelationCallStack(long eventNum, Component comp) {

        if (eventNum == 0L) {
            return;
        }

        try {
            ProgramModel.getInstance();
            EventData edata = ProgramModel.getEventDB().EventGetData(eventNum);
            EventAttributesFactory eafactory = EventAttributesFactory.getInstance();
            EventAttributes callStack = eafactory.getEventAttributes(edata);
            callStack.setVisible(true);
        } catch (VTException e) {
            MessageHandler mhandler = MessageHandler.getInstance();
            mhandler.handleMessage(comp, new Message(1,
                    "Unable to display the callstack.", false), e);
        }
    }

    public void displayRelationSource(long eventNum, Component comp) {

        if (eventNum == 0L) {
            return;
        }

        EventAttributes.displayEventSource(eventNum, comp);
    }

    //-------------------------------------------------------------------    
    /** Get pointer to the associated
     *  AttributeWindow of this object 
     *	The window will only be returned if it has not
     *	been closed.
     */
    AttributeWindow getAttributeWindow() {
        Debug.out.println("getAttributeWindow() " + this);

        // The cached window may since have been reused for another object, so it is returned only
        // if it still shows this instance.
        if ((m_attributeWindow != null) &&
                (m_attributeWindow.getObject() == this)) {

            return m_attributeWindow;
        }

        // A pinned window for this exact type and sequence number comes next; it is pointed at
        // this object and remembered.
        AttributeWindow window = ViewHandler.getInstance().getPinnedWindow(super.m_type,
                super.m_seqNum);

        if (window != null) {
            window.newObject(this);
            setAttributeWindow(window);
            Debug.out.println("Found existing match");
            return window;
        }

        // An unpinned window of the same type is taken over last; null is returned when none
        // exists.
        window = ViewHandler.getInstance().getUnpinnedWindow(super.m_type);

        if (window != null) {
            window.newObject(this);
            setAttributeWindow(window);
            Debug.out.println("Found un-pinned window to update");
        }

        return window;
    }

    /** Set the matching window.
     */
    public void setAttributeWindow(AttributeWindow window) {
        m_attributeWindow = window;
    }

    /** Remove a window from the BaseData Object
     */
    void removeWindow() {
        m_attributeWindow = null;
    }

    AttributeWindow createAttributeWindow() {
        AttributeWindow window = ViewHandler.getInstance().getPinnedWindow(super.m_type,
                super.m_seqNum);

        // An existing pinned window is returned without being recorded in m_attributeWindow.
        if (window != null) {
            return window;
        }

        window = new AttributeWindow(this);
        m_attributeWindow = window;
        return window;
    }

    public ObjectData getObjectDataPart() {
        // The key-only copy sent in every database query carries just the type and sequence
        // number.
        return (new ObjectData(super.m_type, super.m_seqNum));
    }

    /** Lookup a full name for the type.
     *
     *@return String  If this object is available, the actual string is returned,
     *                else returns "Unknown".
     */
    public String typeName(boolean short_name) {
        // Unlisted codes give Unknown; 55 and 64 both map to Request, and only 19 has a different
        // short form.
        switch (super.m_type) {
            case 21:
                return ("Key");
            case 20:
                return ("Thread");
            case 19:
                if (short_name) {
                    return ("Cond");
                }
                return ("Condition Variable");
            case 18:
                return ("Mutex");
            case 22:
                return ("Lock");
            case -8:
                return ("System");

            case -9:
                return ("System Call");
            case 66:
                return ("Status");

            case 40:
                return ("RAD");
            case 39:
                return ("CPU");

            case 50:
                return ("Communicator");
            case 52:
                return ("Group");
            case 51:
                return ("Datatype");
            case 56:
                return ("Window");
            case 55:
            case 64:
                return ("Request");
            case 53:
                return ("Info");
            case 54:
                return ("Operator");
            case 57:
                return ("Error Handler");
            default:
                return ("Unknown");
        }
    }
}
