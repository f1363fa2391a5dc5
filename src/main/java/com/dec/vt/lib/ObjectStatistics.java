/*
 * Plain result record: m_attr holds the statistic's value as a Value, and m_relations the object's
 * Relationship entries.
 */
package com.dec.vt.lib;

/**
 * One object found by a statistic query: its id, the statistic's value, its relations and state.
 */
public class ObjectStatistics
{
    public long m_seqNum;
    public Value m_attr;
    public Relationship[] m_relations;
    public String m_state;
}
