package com.dec.vt.lib;

/**
 * A rule whose violations the event database reports (EventData.m_violatedRule indexes them).
 */
public class Rule
{
}
