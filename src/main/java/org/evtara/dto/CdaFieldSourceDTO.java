package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A code source (by its source id) that a template field takes its codes from.
 */
public class CdaFieldSourceDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String sourceId;
    private String name;

    public CdaFieldSourceDTO() {
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
