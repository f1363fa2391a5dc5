/*
 * ProcessControl.attach throws it when the process is not alive and has no trace file.
 */
package com.dec.vt.lib;

/** A process id that does not exist. */
public class NoSuchPidException extends VTException
{
    public NoSuchPidException(String message) { super(message); }
}
