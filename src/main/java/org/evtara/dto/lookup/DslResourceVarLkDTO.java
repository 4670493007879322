package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsListDTO;
import org.evtara.enumeration.DslVarType;

/**
 * A variable of a DSL resource, written {name} in its sentence and mapping. Assign and Refer
 * variables are named by a variable name DTO, Dropdown variables offer the items of a CDS list,
 * the others carry a name of their own.
 */
public class DslResourceVarLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Query-class marker: the variables of a DSL resource.
     */
    public static class ByDslResourceId {
    }

    private String name;
    private DslVarType dslVarType;
    private DslResourceVarNameLkDTO dslResourceVarNameLkDTO;
    private CdsListDTO cdsListDTO;

    public DslResourceVarLkDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DslVarType getDslVarType() {
        return dslVarType;
    }

    public void setDslVarType(DslVarType dslVarType) {
        this.dslVarType = dslVarType;
    }

    public DslResourceVarNameLkDTO getDslResourceVarNameLkDTO() {
        return dslResourceVarNameLkDTO;
    }

    public void setDslResourceVarNameLkDTO(DslResourceVarNameLkDTO dslResourceVarNameLkDTO) {
        this.dslResourceVarNameLkDTO = dslResourceVarNameLkDTO;
    }

    public CdsListDTO getCdsListDTO() {
        return cdsListDTO;
    }

    public void setCdsListDTO(CdsListDTO cdsListDTO) {
        this.cdsListDTO = cdsListDTO;
    }

    /**
     * The name inside the braces of the sentence: the variable name DTO's name for Assign and
     * Refer, the own name otherwise.
     */
    public String getVariableName() {
        String result = name;
        if ((dslVarType == DslVarType.Assign || dslVarType == DslVarType.Refer) && dslResourceVarNameLkDTO != null) {
            result = dslResourceVarNameLkDTO.getName();
        }
        return result;
    }

    /**
     * True when the text is this variable's name, as the keys of the resource's variable language
     * map are.
     */
    public boolean isVariableMatch(String text) {
        String variableName = getVariableName();
        return variableName != null && variableName.equals(text);
    }

    /**
     * The placeholder that stands for the variable in the sentence and the mapping: {name}.
     */
    public String getVarReference() {
        return "{" + getVariableName() + "}";
    }

    /**
     * The variable's name as rule text binds it: "$" and the variable name, keeping only letters,
     * digits and underscores ("patient" gives "$patient"). Assign values are named after it.
     */
    public String getInternalName() {
        String variableName = getVariableName() == null ? "" : getVariableName();
        return "$" + variableName.replaceAll("[^A-Za-z0-9_]", "");
    }
}
