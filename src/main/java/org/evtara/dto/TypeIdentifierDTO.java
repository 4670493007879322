/*
 * Holds a root and an extension as two independent strings with no checks, so either may be null
 * or empty.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A CDA type identifier (root and extension).
 */
public class TypeIdentifierDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String root;
    private String extension;

    public TypeIdentifierDTO() {
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
