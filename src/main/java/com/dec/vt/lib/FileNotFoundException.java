/*
 * Extends the package's own IOException, so handlers for that type also catch a missing file.
 */
package com.dec.vt.lib;

/** A file that does not exist. */
public class FileNotFoundException extends IOException
{
    public FileNotFoundException(String message) { super(message); }
}
