/*
 * Carries only a message and adds no state to VTException.
 */
package com.dec.vt.lib;

/** Data that is not, or no longer, available: an event not yet read. */
public class OutOfScopeException extends VTException
{
    public OutOfScopeException(String message) { super(message); }
}
