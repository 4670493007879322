package org.evtara.enumeration;

/**
 * Kinds of CDA timestamp: a single effective time, or the low, high or center of an interval.
 */
public enum TimeStampType {
    effectiveTime, effectiveTimeLow, effectiveTimeHigh, effectiveTimeCenter;
}
