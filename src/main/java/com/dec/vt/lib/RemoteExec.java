package com.dec.vt.lib;

/**
 * How an event database on a remote host would be started. Only local databases exist.
 */
public class RemoteExec
{
}
