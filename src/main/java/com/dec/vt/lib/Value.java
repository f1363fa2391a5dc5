/*
 * A tagged value: m_type decides whether m_long or m_string holds the data, and how m_long is
 * scaled, as the class comment lists.
 */
package com.dec.vt.lib;

/**
 * A typed value. Types: -6 seconds times 100000 in m_long, -5 hundredths in m_long (percent or
 * rate), 4 a count and 5 a maximum count in m_long, 15 text in m_string; any other type is the
 * type code of an object whose id is in m_long.
 */
public class Value
{
    public byte m_type;
    public long m_long;
    public String m_string;
}
