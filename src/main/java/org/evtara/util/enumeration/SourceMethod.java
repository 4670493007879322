package org.evtara.util.enumeration;

/**
 * The manager action during which an exception was raised.
 */
public enum SourceMethod {
    addMain, closeMain, deleteCancel, deleteMain, onChangeMain, onRowSelectMain, saveMain, searchMain;
}
