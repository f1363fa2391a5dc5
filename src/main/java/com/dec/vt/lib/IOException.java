/*
 * Package-level IOException extending VTException; it is distinct from java.io.IOException, which
 * callers wrap into it.
 */
package com.dec.vt.lib;

/** A failure reading the events: a trace line that is not in the trace format. */
public class IOException extends VTException
{
    public IOException(String message) { super(message); }
}
