package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;

/**
 * Relates an agenda group to a flow group it is offered for.
 */
public class RuleAgendaGroupRelLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

    public RuleAgendaGroupRelLkDTO() {
    }

    public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
        return ruleFlowGroupLkDTO;
    }

    public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
    }
}
