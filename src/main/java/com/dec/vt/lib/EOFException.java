/*
 * EventGetNext throws it on each call after taking the end status.
 */
package com.dec.vt.lib;

/** The run has ended: no events follow. */
public class EOFException extends IOException
{
    public EOFException(String message) { super(message); }
}
