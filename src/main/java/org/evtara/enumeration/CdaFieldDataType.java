/*
 * Lists the data kinds that CdaFieldName constants assign to fields.
 */
package org.evtara.enumeration;

public enum CdaFieldDataType {
    ADDRESS, ANY, BOOELAN, CLINICAL_STATEMENT, CODE, IDENTIFIER, INTERVAL, NAME, QUANTITY, TELEPHONE, TEXT;
}
