package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * Places a sub resource under a rule DSL resource; the sub resource is embedded in the relation.
 */
public class RuleDslResourceRelDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private RuleDslResourceDTO ruleDslResourceDTO;

    public RuleDslResourceRelDTO() {
    }

    public RuleDslResourceDTO getRuleDslResourceDTO() {
        return ruleDslResourceDTO;
    }

    public void setRuleDslResourceDTO(RuleDslResourceDTO ruleDslResourceDTO) {
        this.ruleDslResourceDTO = ruleDslResourceDTO;
    }
}
