package org.evtara.dto;

import org.evtara.base.BaseDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.enumeration.DslVarType;
import org.evtara.util.StringUtils;

/**
 * The value of one variable of a rule DSL resource. By variable type: String, Number, Date (as
 * MM/dd/yyyy) and Conditions keep their text in value; an Assign keeps the rule variable it binds
 * ("$patient1") in value and has a numeric id; a Dropdown keeps the chosen CDS list item; a Refer
 * either points at the Assign value it uses (its parent) or keeps literal text in value.
 */
public class RuleDslResourceValueDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private DslResourceVarLkDTO dslResourceVarLkDTO;
    private String value;
    private RuleDslResourceValueDTO parentRuleDslResourceValueDTO;
    private CdsListItemDTO cdsListItemDTO;
    private Integer ruleDslResourceValueId;

    public RuleDslResourceValueDTO() {
    }

    public DslResourceVarLkDTO getDslResourceVarLkDTO() {
        return dslResourceVarLkDTO;
    }

    public void setDslResourceVarLkDTO(DslResourceVarLkDTO dslResourceVarLkDTO) {
        this.dslResourceVarLkDTO = dslResourceVarLkDTO;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The Assign value this Refer uses, or null.
     */
    public RuleDslResourceValueDTO getParentRuleDslResourceValueDTO() {
        return parentRuleDslResourceValueDTO;
    }

    public void setParentRuleDslResourceValueDTO(RuleDslResourceValueDTO parentRuleDslResourceValueDTO) {
        this.parentRuleDslResourceValueDTO = parentRuleDslResourceValueDTO;
    }

    public CdsListItemDTO getCdsListItemDTO() {
        return cdsListItemDTO;
    }

    public void setCdsListItemDTO(CdsListItemDTO cdsListItemDTO) {
        this.cdsListItemDTO = cdsListItemDTO;
    }

    /**
     * The id that a Refer can name an Assign value by; only Assign values get one.
     */
    public Integer getRuleDslResourceValueId() {
        return ruleDslResourceValueId;
    }

    public void setRuleDslResourceValueId(Integer ruleDslResourceValueId) {
        this.ruleDslResourceValueId = ruleDslResourceValueId;
    }

    /**
     * What an input holds for the value and submits back, never null: an Assign's id as text, a
     * Dropdown's item id, a Refer's parent's variable value (so the Refer drop-down selects the
     * parent) or its literal text, otherwise value; empty text when there is nothing.
     */
    public String getVariableValue() {
        String result = value;
        DslVarType dslVarType = dslResourceVarLkDTO.getDslVarType();
        if (dslVarType == DslVarType.Assign && ruleDslResourceValueId != null) {
            result = ruleDslResourceValueId.toString();
        } else if (dslVarType == DslVarType.Dropdown) {
            result = cdsListItemDTO == null ? null : cdsListItemDTO.getItemId();
        } else if (dslVarType == DslVarType.Refer && parentRuleDslResourceValueDTO != null) {
            result = parentRuleDslResourceValueDTO.getVariableValue();
        }
        return result == null ? "" : result;
    }

    /**
     * What a sentence shows for the value, never null: a Dropdown's item name, a Refer's parent's
     * label (the Assign's variable, "$patient1") or its literal text, otherwise value (an Assign's
     * variable); empty text when there is nothing.
     */
    public String getVariableLabel() {
        String result = value;
        DslVarType dslVarType = dslResourceVarLkDTO.getDslVarType();
        if (dslVarType == DslVarType.Dropdown) {
            result = cdsListItemDTO == null ? null : cdsListItemDTO.getName();
        } else if (dslVarType == DslVarType.Refer && parentRuleDslResourceValueDTO != null) {
            result = parentRuleDslResourceValueDTO.getVariableLabel();
        }
        return result == null ? "" : result;
    }

    /**
     * The message a required input shows when it is left empty. It names the variable's
     * placeholder, the sentence text before it (the language expression) and the resource's
     * position: A value is required for {age} after "Patient is older than" (Condition 1).
     */
    public String getRequiredValidationMessage(RuleDslResourceDTO ruleDslResourceDTO, String languageExpression) {
        String message = "A value is required for " + dslResourceVarLkDTO.getVarReference();
        if (!StringUtils.isEmpty(languageExpression)) {
            message += " after \"" + languageExpression.trim() + "\"";
        }
        if (ruleDslResourceDTO != null && !StringUtils.isEmpty(ruleDslResourceDTO.getDisplaySequence())) {
            message += " (" + ruleDslResourceDTO.getDisplaySequence(true) + ")";
        }
        return message + ".";
    }
}
