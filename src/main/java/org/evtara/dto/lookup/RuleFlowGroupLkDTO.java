package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;

/**
 * A rule flow group of a version. DSL resources are linked to the flow groups they serve, and a
 * rule belongs to one.
 */
public class RuleFlowGroupLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private CdsVersionDTO cdsVersionDTO;

    public RuleFlowGroupLkDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CdsVersionDTO getCdsVersionDTO() {
        return cdsVersionDTO;
    }

    public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
        this.cdsVersionDTO = cdsVersionDTO;
    }

    public String getFlowGroupId() {
        return getUuid();
    }
}
