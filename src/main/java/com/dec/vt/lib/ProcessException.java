/*
 * Checked exception for process control failures; like the other VTException subclasses, it
 * carries only a message.
 */
package com.dec.vt.lib;

/** A failure starting, joining or controlling the analysed program. */
public class ProcessException extends VTException
{
    public ProcessException(String message) { super(message); }
}
