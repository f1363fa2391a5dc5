/*
 * Pairs a display name with a Value: text goes to m_string with type 15, while numbers and object
 * references go to m_long with the type cut to a byte, so a code outside -128..127 changes value.
 */
package com.dec.vt.lib;

/**
 * A named value: a row of an object's details or statistics.
 */
public class Attribute extends Value
{
    public String m_name;

    /** A text attribute (type 15). */
    public Attribute(String name, String value)
    {
        m_name = name;
        m_type = 15;
        m_string = value;
    }

    /** A number (types -6, -5, 4, 5) or an object reference (object type code and id). */
    public Attribute(String name, int type, long value)
    {
        m_name = name;
        m_type = (byte) type;
        m_long = value;
    }
}
