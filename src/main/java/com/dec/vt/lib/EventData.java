/*
 * Holds one trace event as public fields with no behaviour; m_thread and m_object are ids,
 * m_objectType is the type code that goes with m_object, and m_violatedRule and m_action hold
 * codes rather than flags.
 */
package com.dec.vt.lib;

/**
 * One event of the analysed run, as read from its trace line.
 */
public class EventData
{
    /** Sequential event number, from 1. */
    public long m_eventNum;
    /** Microseconds since the run started. */
    public long m_time;
    /** Event name, such as "mutex.lock" or "cond.wait.start". */
    public String m_eventName;
    /** Id of the thread (type 20) the event happened in. */
    public long m_thread;
    /** Id and type code of the object acted on. */
    public long m_object;
    public int m_objectType;
    /** Index of the rule the event breaks in the rule list; 0 for none. */
    public int m_violatedRule;
    /** 1 when the event created its object, 2 when it ended (destroyed or terminated) it, else 0. */
    public int m_action;
}
