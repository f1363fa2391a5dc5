/*
 * Caches BaseData objects by type and sequence number, with one ObjectCache per type slot.
 * Sequence numbers 1 to 19 sit in a direct array, and all others sit in a Vector searched by
 * binary search. getObject creates missing entries, while lookupObject returns null instead. When
 * the Vector fills up, uncoloured objects are evicted. The constructor publishes the static
 * instance that IsObject and getInstance depend on.
 */
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;

import java.util.Vector;

public class VTDatabase
{
    private static VTDatabase m_instance;
    private ObjectCache[]     m_db;
    private final static int  PRIMARY_SIZE  = 20;
    private final static int  OVERFLOW_SIZE = 20;
    private long[]            m_objectTypes;

    /**
     * Positive types map to themselves, and zero and negative types map above 128. For example, 0
     * gives 128 and -5 gives 133.
     */
    private int getIndex(int i)
    {
	if (i > 0) 
	    return i;
	else
	    return 128 - i;
    }

    public VTDatabase()
    {
	// The instance is published before anything else, because the static IsObject relies on
	// m_instance.
	m_instance = this;
	reset();
	ProgramModel.getInstance();
	m_objectTypes = ProgramModel.getEventDB().UIGetObjectTypes(4);
    }

    public static boolean IsObject(int i)
    {
	int count = m_instance.m_objectTypes.length;
	for (int index=0; index<count; index++)
	    {
		if (i == m_instance.m_objectTypes[index])
		    return true;		
	    }
	return false;
    }

    public static VTDatabase getInstance()
    {
	return m_instance;
    }
	
    private BaseData get(BaseData[] primary, Vector overflow, long key)
    {
	BaseData val;

	// Keys 1 to 19 index the array directly. Key 0 and keys from 20 up are searched in the
	// overflow list, which is assumed to be in ascending m_seqNum order.
	if ((key > 0) && (key < PRIMARY_SIZE))
	{
	    return primary[(int)key];
	}
	int start = 0;
	int finish = overflow.size() - 1;
	while (start <= finish)
	{
	    int mid = (start + finish)/2;
	    val = (BaseData) overflow.elementAt(mid);

	    if (key < val.m_seqNum)
		finish = mid - 1;
	    else if (key > val.m_seqNum)
		start = mid + 1;
	    else
		return val;
	}
	return null;
    }

    private void add(BaseData[] primary, Vector overflow, BaseData val)
    {
	if ((val.m_seqNum > 0) && (val.m_seqNum < PRIMARY_SIZE))
	{
	    primary[(int) val.m_seqNum] = val;
	    return;
	}

	boolean found = false;

	// Inserts before the first element with a larger id(), which keeps the overflow list ascending
	// by id().
	for (int i = 0; i < overflow.size(); i++)
	{
	    if(((BaseData)overflow.elementAt(i)).id() > val.id())
	    {
		overflow.insertElementAt(val, i);
		found = true;
		break;
	    }
	}
	if (!found)
	{
	    overflow.addElement(val);
	}
	flushCache(overflow);
    }

    BaseData getObject(ObjectData eventObject) throws NoSuchObjectException
    {
        return getObject( eventObject.m_seqNum, eventObject.m_type );
    }


    BaseData getObject(long seqNum, int type) throws NoSuchObjectException
    {


	if ( !IsObject(type) ) throw new NoSuchObjectException();

	BaseData obj = getObject(type, seqNum, false);
	if(obj == null) 
	    throw new NoSuchObjectException();
	// An object with no recorded creation event is marked valid before it is returned.
	if (obj.m_creationEventNum == 0) obj.makeValid();
	return obj;
    }

    BaseData lookupObject(long seqNum, int type)
    {

	return getObject(type, seqNum, true);
    }

    BaseData getObject(int type, long seqNum, boolean lookup)
    { 
	ObjectCache pair = m_db[getIndex(type)];
	if(pair == null)
	{
	    pair = new ObjectCache();
	    m_db[getIndex(type)] = pair;
	}

	BaseData val = get(pair.m_primary, pair.m_overflow, seqNum);
        
	if(val != null)
	{
	    return val;
	}
        
	if(lookup)
	{
	    return null;
	}

	val = new BaseData(seqNum, (byte)type);
	    

	add(pair.m_primary, pair.m_overflow, val);
	return val;
    }
    
    private void flushCache(Vector overflow)
    {
	int freeSlots;

	// Runs only when size has reached capacity. Example: with capacity 20 and 20 entries,
	// freeSlots is 15. Up to 15 uncoloured objects are removed from the front. If fewer than 15
	// were removed, capacity doubles to 40.
	if(overflow.size() < overflow.capacity())
	{
	    return;
	}

	Debug.out.println("Flushing object type " + overflow.elementAt(0).getClass() + 
			   "  inuse=" + overflow.size() + 
			   "  max=" + overflow.capacity());

	freeSlots = overflow.size() * 3/4;
	for(int i = 0; i < overflow.size() && freeSlots > 0; ++i)
	{
	    BaseData obj = (BaseData)overflow.elementAt(i);
	    if(!obj.isColored())
	    {
		Debug.out.println("Flushing object from cache: " + obj.id());
		overflow.removeElementAt(i);
		--freeSlots;
		// Steps the index back because the removal shifted the next element into slot i.
		--i;
	    }
	}
	if(freeSlots > 0)
	{

	    overflow.ensureCapacity(2 * overflow.capacity());
	}
    }

    public void reset()
    {
	// Drops every cached object by replacing the 256-slot table. Caches are then rebuilt lazily by
	// getObject.
	m_db = new ObjectCache[256];
    }

    class ObjectCache
    {
	public BaseData	m_primary[] = new BaseData[PRIMARY_SIZE];
	public Vector		m_overflow = new Vector(OVERFLOW_SIZE);
    }
}
