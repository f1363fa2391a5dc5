/*
 * A plain record of one statistic's share at one code location and object. The constructor stores
 * the location array it is given without copying it, so later changes by the caller show through.
 */
package com.dec.vt.lib;

/**
 * A statistic's share at one code location and object.
 */
public class ProfileBucket
{
    public double m_value;
    /** The code address of the location (first element), or null for no location. */
    public long[] m_location;
    public String m_statName;
    /** Id and type code of the object, -1 and 0 for none. */
    public long m_objectSeq;
    public long m_objectType;

    public ProfileBucket(double value, long[] location, String statName, long objectSeq, long objectType)
    {
        m_value = value;
        m_location = location;
        m_statName = statName;
        m_objectSeq = objectSeq;
        m_objectType = objectType;
    }
}
