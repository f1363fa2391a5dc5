/*
 * Carries only a message about the lost connection; adds nothing to VTException.
 */
package com.dec.vt.lib;

/** The connection to another process was lost. */
public class BrokenConnectException extends VTException
{
    public BrokenConnectException(String message) { super(message); }
}
