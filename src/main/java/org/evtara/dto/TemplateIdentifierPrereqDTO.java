package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * Names a template (by its template id) that must be present before this one.
 */
public class TemplateIdentifierPrereqDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String prereqId;

    public TemplateIdentifierPrereqDTO() {
    }

    public String getPrereqId() {
        return prereqId;
    }

    public void setPrereqId(String prereqId) {
        this.prereqId = prereqId;
    }
}
