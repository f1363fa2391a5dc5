/*
 * ProcessControl.attach throws it after loading an ended process's record as a snapshot.
 */
package com.dec.vt.lib;

/** An operation not done in full, such as an attach that leaves only a snapshot. */
public class NYIException extends VTException
{
    public NYIException(String message) { super(message); }
}
