package org.evtara.dto.lookup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.util.NumberUtils;

/**
 * A DSL resource: a sentence with {variable} placeholders and the Drools text it maps to, a
 * condition or a consequence of a version, at the top level or as a sub resource. It holds its
 * variables, its sub resources and the rule flow groups it serves.
 */
public class DslResourceLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * The key of the variable language map that holds the text after the last variable.
     */
    private static final String TRAILING_TEXT = "TrailingText";

    private Integer dslResourceId = NumberUtils.getRandomInteger();
    private String dslResourceName;
    private DslScope dslScope;
    private DslLevel dslLevel;
    private CdsVersionDTO cdsVersionDTO;
    private String dslSentence;
    private String mapping;
    private boolean evaluatesConditions;

    public DslResourceLkDTO() {
    }

    @Override
    public Object getPrimaryKey() {
        return dslResourceId;
    }

    public Integer getDslResourceId() {
        return dslResourceId;
    }

    public void setDslResourceId(Integer dslResourceId) {
        this.dslResourceId = dslResourceId;
    }

    public String getDslResourceName() {
        return dslResourceName;
    }

    public void setDslResourceName(String dslResourceName) {
        this.dslResourceName = dslResourceName;
    }

    public DslScope getDslScope() {
        return dslScope;
    }

    public void setDslScope(DslScope dslScope) {
        this.dslScope = dslScope;
    }

    public DslLevel getDslLevel() {
        return dslLevel;
    }

    public void setDslLevel(DslLevel dslLevel) {
        this.dslLevel = dslLevel;
    }

    public CdsVersionDTO getCdsVersionDTO() {
        return cdsVersionDTO;
    }

    public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
        this.cdsVersionDTO = cdsVersionDTO;
    }

    public String getDslSentence() {
        return dslSentence;
    }

    public void setDslSentence(String dslSentence) {
        this.dslSentence = dslSentence;
    }

    public String getMapping() {
        return mapping;
    }

    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    public boolean isEvaluatesConditions() {
        return evaluatesConditions;
    }

    public void setEvaluatesConditions(boolean evaluatesConditions) {
        this.evaluatesConditions = evaluatesConditions;
    }

    public List<DslResourceVarLkDTO> getDslResourceVarLkDTOs() {
        return getChildrenDTOs(DslResourceVarLkDTO.class);
    }

    public List<DslResourceRelLkDTO> getDslResourceRelLkDTOs() {
        return getChildrenDTOs(DslResourceRelLkDTO.class);
    }

    public List<DslResourceFlowGroupLkDTO> getDslResourceFlowGroupLkDTOs() {
        return getChildrenDTOs(DslResourceFlowGroupLkDTO.class);
    }

    public void setDslResourceFlowGroupLkDTOs(List<DslResourceFlowGroupLkDTO> dslResourceFlowGroupLkDTOs) {
        setChildrenDTOs(DslResourceFlowGroupLkDTO.class, dslResourceFlowGroupLkDTOs);
    }

    /**
     * True when a flow group link that is not deleted points at this flow group.
     */
    public boolean ruleFlowGroupLkDTOExists(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        boolean result = false;
        for (DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO : getDslResourceFlowGroupLkDTOs()) {
            if (!dslResourceFlowGroupLkDTO.isDeleted()
                    && ruleFlowGroupLkDTO != null
                    && ruleFlowGroupLkDTO.equals(dslResourceFlowGroupLkDTO.getRuleFlowGroupLkDTO())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The sentence cut at its variables, in sentence order: each variable name maps to the text
     * between the previous variable (or the start) and its placeholder, and the last key,
     * "TrailingText", maps to the text after the last variable. "Patient is older than {age}
     * years" gives {age="Patient is older than ", TrailingText=" years"}; a sentence without
     * variables gives only TrailingText. A placeholder without its closing brace is plain text.
     */
    public Map<String, String> getVariableLanguageMap() {
        Map<String, String> variableLanguageMap = new LinkedHashMap<>();
        String text = dslSentence == null ? "" : dslSentence;
        int start = 0;
        while (true) {
            int open = text.indexOf('{', start);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                break;
            }
            variableLanguageMap.put(text.substring(open + 1, close), text.substring(start, open));
            start = close + 1;
        }
        variableLanguageMap.put(TRAILING_TEXT, text.substring(start));
        return variableLanguageMap;
    }
}
