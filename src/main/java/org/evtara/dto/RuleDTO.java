package org.evtara.dto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.evtara.base.BaseDTO;
import org.evtara.dto.lookup.RuleActivationGroupLkDTO;
import org.evtara.dto.lookup.RuleAgendaGroupLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.enumeration.DslScope;

/**
 * A rule of a version: its flow, agenda and activation groups, the file it is written to, and its
 * top-level DSL resources (conditions and consequences), which hold their sub resources.
 */
public class RuleDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private CdsVersionDTO cdsVersionDTO;
    private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;
    private RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO;
    private RuleActivationGroupLkDTO ruleActivationGroupLkDTO;
    private RuleFileDTO ruleFileDTO;

    public RuleDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CdsVersionDTO getCdsVersionDTO() {
        return cdsVersionDTO;
    }

    public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
        this.cdsVersionDTO = cdsVersionDTO;
    }

    public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
        return ruleFlowGroupLkDTO;
    }

    public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
    }

    public RuleAgendaGroupLkDTO getRuleAgendaGroupLkDTO() {
        return ruleAgendaGroupLkDTO;
    }

    public void setRuleAgendaGroupLkDTO(RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO) {
        this.ruleAgendaGroupLkDTO = ruleAgendaGroupLkDTO;
    }

    public RuleActivationGroupLkDTO getRuleActivationGroupLkDTO() {
        return ruleActivationGroupLkDTO;
    }

    public void setRuleActivationGroupLkDTO(RuleActivationGroupLkDTO ruleActivationGroupLkDTO) {
        this.ruleActivationGroupLkDTO = ruleActivationGroupLkDTO;
    }

    public RuleFileDTO getRuleFileDTO() {
        return ruleFileDTO;
    }

    public void setRuleFileDTO(RuleFileDTO ruleFileDTO) {
        this.ruleFileDTO = ruleFileDTO;
    }

    /**
     * The top-level resources, conditions and consequences, deleted ones included (live list).
     */
    public List<RuleDslResourceDTO> getRuleDslResourceDTOs() {
        return getChildrenDTOs(RuleDslResourceDTO.class);
    }

    /**
     * A new list of the top-level resources of one scope that are not deleted, in sort sequence
     * order (a resource without a sort sequence comes last).
     */
    public List<RuleDslResourceDTO> getRuleDslResourceDTOs(DslScope dslScope) {
        List<RuleDslResourceDTO> result = new ArrayList<>();
        for (RuleDslResourceDTO ruleDslResourceDTO : getRuleDslResourceDTOs()) {
            if (!ruleDslResourceDTO.isDeleted() && ruleDslResourceDTO.getDslResourceLkDTO().getDslScope() == dslScope) {
                result.add(ruleDslResourceDTO);
            }
        }
        result.sort(Comparator.comparing(RuleDslResourceDTO::getSortSequence, Comparator.nullsLast(Comparator.naturalOrder())));
        return result;
    }
}
