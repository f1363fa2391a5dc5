/*
 * Root of the library's checked exceptions; both constructors only pass on to Exception, with or
 * without a message.
 */
package com.dec.vt.lib;

/**
 * The base of every exception the event database throws. The message handler finds a text for
 * each subclass by its class name.
 */
public class VTException extends Exception
{
    public VTException() {}
    public VTException(String message) { super(message); }
}
