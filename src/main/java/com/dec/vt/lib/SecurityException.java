/*
 * A VTException subclass for files or directories that may not be read; it carries only a message.
 */
package com.dec.vt.lib;

/** A file or directory that may not be read. */
public class SecurityException extends VTException
{
    public SecurityException(String message) { super(message); }
}
