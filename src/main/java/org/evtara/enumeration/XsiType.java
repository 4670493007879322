/*
 * Enumerates two xsi type values, CD and PQ, as plain constants.
 */
package org.evtara.enumeration;

public enum XsiType {
    CD, PQ;
}
