/*
 * One checkable rule, with its on switch and optional object-type and number parameters.
 * RuleCheck.set reads m_name, m_enabled, m_objectType and m_number to choose which checks run and
 * with which limits.
 */
package com.dec.vt.lib;

/**
 * A rule whose violations the event database reports (EventData.m_violatedRule indexes them). A
 * violation is the event "analysis." + m_name.
 */
public class Rule
{
    /** The rules the event database checks. */
    public static final String DEADLOCK = "deadlock", UNGUARDED = "unguarded-data",
        OBJECTS = "too-many-objects", HELD = "lock-held-too-long";

    public String m_name;
    public boolean m_enabled;
    /** The object type parameter (0 any); -1 when the rule has none. */
    public int m_objectType;
    /** The number parameter (objects, milliseconds); -1 when not given. */
    public long m_number = -1;
    /**
     * Whether the rule takes a number; m_number stays -1 until one is set.
     */
    public boolean m_hasNumber;

    public Rule(String name, int objectType, boolean hasNumber)
    {
        m_name = name;
        m_objectType = objectType;
        m_hasNumber = hasNumber;
    }
}
