package org.evtara.enumeration;

/**
 * States a DTO passes through between its load and its save.
 */
public enum DTOState {
    NEW, UPDATED, DELETED;
}
