/*
 * Record of one traced object with public fields. The no-argument constructor leaves every field
 * at its default, while the (type, seqNum) constructor sets only the identifying pair used as a
 * query key, so the name fields stay null rather than "".
 */
package com.dec.vt.lib;

/**
 * An object of the analysed run (thread, mutex, ...), identified by its type code and id.
 */
public class ObjectData
{
    public long m_seqNum;
    public byte m_type;
    /** Number of the event that created the object; 0 while unknown. */
    public long m_creationEventNum;
    /** The best name: the name the program set, else the variable name, else "". */
    public String m_displayName;
    /** Name the program set for the object ("" for none). */
    public String m_objectName;
    public long m_variableAddress;
    public String m_variableName;

    public ObjectData() {}

    /** A key for the object queries. */
    public ObjectData(byte type, long seqNum)
    {
        m_type = type;
        m_seqNum = seqNum;
    }
}
