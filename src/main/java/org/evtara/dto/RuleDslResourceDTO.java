package org.evtara.dto;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.evtara.base.BaseDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslVarType;

/**
 * A DSL resource placed in a rule: the lookup resource it comes from, its level, its place (sort
 * sequence, and the display sequence that the grid shows), the prefix and suffix that group and
 * join it ("(", ") and"), the values of its variables and its sub resources.
 */
public class RuleDslResourceDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private DslResourceLkDTO dslResourceLkDTO;
    private DslLevel dslLevel;
    private Integer sortSequence;
    private String prefix;
    private String suffix;
    private String displaySequence;

    public RuleDslResourceDTO() {
    }

    public DslResourceLkDTO getDslResourceLkDTO() {
        return dslResourceLkDTO;
    }

    public void setDslResourceLkDTO(DslResourceLkDTO dslResourceLkDTO) {
        this.dslResourceLkDTO = dslResourceLkDTO;
    }

    public DslLevel getDslLevel() {
        return dslLevel;
    }

    public void setDslLevel(DslLevel dslLevel) {
        this.dslLevel = dslLevel;
    }

    public Integer getSortSequence() {
        return sortSequence;
    }

    public void setSortSequence(Integer sortSequence) {
        this.sortSequence = sortSequence;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * The position label the grid shows in front of the resource's sentence, as the rule manager
     * numbers the resources of a scope: "1", "2" at the top level, "1.1", "1.2" for the sub
     * resources of the first one.
     */
    public String getDisplaySequence() {
        return displaySequence;
    }

    public void setDisplaySequence(String displaySequence) {
        this.displaySequence = displaySequence;
    }

    /**
     * The position label for messages: with the scope code in front when asked ("Condition 1.2"),
     * since conditions and consequences are numbered apart; the bare label otherwise.
     */
    public String getDisplaySequence(boolean withScope) {
        String result = displaySequence;
        if (withScope && dslResourceLkDTO != null && dslResourceLkDTO.getDslScope() != null) {
            result = dslResourceLkDTO.getDslScope().getCode() + " " + displaySequence;
        }
        return result;
    }

    /**
     * The values of the resource's variables (live list).
     */
    public List<RuleDslResourceValueDTO> getRuleDslResourceValueDTOs() {
        return getChildrenDTOs(RuleDslResourceValueDTO.class);
    }

    /**
     * The relations to the sub resources (live list).
     */
    public List<RuleDslResourceRelDTO> getRuleDslResourceRelDTOs() {
        return getChildrenDTOs(RuleDslResourceRelDTO.class);
    }

    /**
     * The Assign and Refer values of this resource and of its sub resources at every depth, as
     * getRuleDslResourceValueMap(DslVarType) gives them; both keys are always there.
     */
    public Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> getRuleDslResourceValueMap() {
        Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> result = new EnumMap<>(DslVarType.class);
        result.put(DslVarType.Assign, new LinkedHashMap<>());
        result.put(DslVarType.Refer, new LinkedHashMap<>());
        addRuleDslResourceValues(result, this);
        return result;
    }

    /**
     * The values of one variable type, of this resource and of its sub resources at every depth,
     * each with the resource that holds it, in order (the resource's own values first, then each
     * sub resource's). Deleted values, relations and resources add nothing. The result holds the
     * key asked for, with an empty map when there is no such value.
     */
    public Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> getRuleDslResourceValueMap(DslVarType dslVarType) {
        Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> result = new EnumMap<>(DslVarType.class);
        result.put(dslVarType, new LinkedHashMap<>());
        addRuleDslResourceValues(result, this);
        return result;
    }

    /**
     * Adds the values of the resource and, recursively, of its sub resources to the entry of
     * their variable type, for the types the map already holds.
     */
    private static void addRuleDslResourceValues(Map<DslVarType, Map<RuleDslResourceValueDTO, RuleDslResource>> result, RuleDslResourceDTO ruleDslResourceDTO) {
        if (!ruleDslResourceDTO.isDeleted()) {
            for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceDTO.getRuleDslResourceValueDTOs()) {
                Map<RuleDslResourceValueDTO, RuleDslResource> values = result.get(ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDslVarType());
                if (values != null && !ruleDslResourceValueDTO.isDeleted()) {
                    values.put(ruleDslResourceValueDTO, new RuleDslResource(ruleDslResourceDTO, ruleDslResourceValueDTO));
                }
            }
            for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceDTO.getRuleDslResourceRelDTOs()) {
                if (!ruleDslResourceRelDTO.isDeleted()) {
                    addRuleDslResourceValues(result, ruleDslResourceRelDTO.getRuleDslResourceDTO());
                }
            }
        }
    }
}
