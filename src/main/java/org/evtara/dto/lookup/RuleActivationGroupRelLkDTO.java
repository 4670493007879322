package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;

/**
 * Relates an activation group to a flow group it is offered for.
 */
public class RuleActivationGroupRelLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

    public RuleActivationGroupRelLkDTO() {
    }

    public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
        return ruleFlowGroupLkDTO;
    }

    public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
    }
}
