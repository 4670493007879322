package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * A rule file of a version; a rule names the file it is written to.
 */
public class RuleFileDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private CdsVersionDTO cdsVersionDTO;

    public RuleFileDTO() {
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
}
