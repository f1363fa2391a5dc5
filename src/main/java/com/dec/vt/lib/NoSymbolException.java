/*
 * ProcessControl.checkImage also throws it for a directory or a non-executable file.
 */
package com.dec.vt.lib;

/** A program image without symbols. */
public class NoSymbolException extends VTException
{
    public NoSymbolException(String message) { super(message); }
}
