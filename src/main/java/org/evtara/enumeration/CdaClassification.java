/*
 * Lists the classification categories that ClassType constants map to.
 */
package org.evtara.enumeration;

public enum CdaClassification {
    CLINICAL_STATEMENT, DOCUMENT, ENTRY, GENERAL, OTHER, SECTION;
}
