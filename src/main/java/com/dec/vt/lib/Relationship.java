/*
 * A plain record of one object's relation to another. The constructor stores the relation code,
 * the related object's type and id, and the starting event and time unchanged.
 */
package com.dec.vt.lib;

/**
 * A relation of an object to another: 1 Waiter, 2 Owner, 4 Owns, 8 Waiting On, 16 Reader,
 * 32 Associated Mutex, 64 Initialized By, 128 Last Activity.
 */
public class Relationship
{
    /**
     * One of the codes listed in the class comment; each code is a distinct power of two.
     */
    public int m_relationType;
    /** Type code and id of the related object. */
    public byte m_type;
    public long m_seqNum;
    /** The event that began the relation, and its time. */
    public long m_eventNum;
    public long m_time;

    public Relationship(int relationType, byte type, long seqNum, long eventNum, long time)
    {
        m_relationType = relationType;
        m_type = type;
        m_seqNum = seqNum;
        m_eventNum = eventNum;
        m_time = time;
    }
}
