/*
 * Holds one stack frame's name, file, line and address. hasSource needs both a file name and a
 * positive line, while useFilename needs only the file name, so a frame with a file but line -1
 * shows its file without a source line.
 */
package com.dec.vt.lib;

/**
 * A code location: one call-stack frame. Unknown parts are "" and a line of -1.
 */
public class Location
{
    public String m_name;
    public String m_filename;
    public int m_lineno;
    public long m_address;

    public Location(String name, String filename, int lineno, long address)
    {
        m_name = name;
        m_filename = filename;
        m_lineno = lineno;
        m_address = address;
    }

    /** True when the frame names a source file and line. */
    public boolean hasSource()
    {
        return m_filename.length() > 0 && m_lineno > 0;
    }

    /** True when the file name is known and worth showing. */
    public boolean useFilename()
    {
        return m_filename.length() > 0;
    }
}
