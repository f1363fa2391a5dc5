/*
 * Holds a statistic's profile total as one public, mutable double.
 */
package com.dec.vt.lib;

/**
 * The total of a statistic's profile.
 */
public class ProfileTotal
{
    public double m_value;

    public ProfileTotal(double value)
    {
        m_value = value;
    }
}
