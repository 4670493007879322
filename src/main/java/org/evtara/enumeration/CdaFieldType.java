/*
 * Marks whether a CdaFieldName is an attribute or an element.
 */
package org.evtara.enumeration;

public enum CdaFieldType {
    Attribute, Element;
}
