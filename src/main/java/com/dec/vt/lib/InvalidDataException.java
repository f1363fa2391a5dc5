package com.dec.vt.lib;

/** A program image whose data cannot be used. */
public class InvalidDataException extends VTException
{
}
