/*
 * Lists three kinds of act relationship: entry, entry relationship and component.
 */
package org.evtara.enumeration;

public enum ActRelationshipType {
    Entry, EntryRelationship, Component;
}
