/*
 * ProcessControl.attach catches it and still reads the events of the file it opened.
 */
package com.dec.vt.lib;

/** A trace file without its closing record: it is open, but it does not hold a whole run. */
public class LogFileException extends VTException
{
    public LogFileException(String message) { super(message); }
}
