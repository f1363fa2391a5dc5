/*
 * It can be built either without a message or with one describing the missing object.
 */
package com.dec.vt.lib;

/** An object the event database does not know. */
public class NoSuchObjectException extends VTException
{
    public NoSuchObjectException() {}
    public NoSuchObjectException(String message) { super(message); }
}
