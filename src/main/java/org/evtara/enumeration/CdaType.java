/*
 * Enumerates three CDA document types: CCDA, C32 and CONSENT.
 */
package org.evtara.enumeration;

public enum CdaType {
    CCDA, C32, CONSENT;
}
