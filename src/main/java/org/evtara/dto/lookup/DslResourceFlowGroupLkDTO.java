package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;

/**
 * Links a DSL resource to a rule flow group it serves.
 */
public class DslResourceFlowGroupLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

    public DslResourceFlowGroupLkDTO() {
    }

    public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
        return ruleFlowGroupLkDTO;
    }

    public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
    }
}
