/*
 * Thrown by EventDB for unknown types, statistics, operators, arguments and summary kinds.
 */
package com.dec.vt.lib;

/** An argument the event database cannot use, or data it does not have. */
public class BadValueException extends VTException
{
    public BadValueException(String message) { super(message); }
}
