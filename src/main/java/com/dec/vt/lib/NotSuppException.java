/*
 * Checked VTException carrying only a message; it adds no state of its own.
 */
package com.dec.vt.lib;

/** An operation this event database does not support. */
public class NotSuppException extends VTException
{
    public NotSuppException(String message) { super(message); }
}
