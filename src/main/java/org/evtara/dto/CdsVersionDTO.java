package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A version of the CDS content; DSL resources, variable names, groups and rule files belong to one.
 */
public class CdsVersionDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;

    public CdsVersionDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionId() {
        return getUuid();
    }
}
