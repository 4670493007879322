package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.util.NumberUtils;

/**
 * A rule variable name of a version. Assign and Refer variables take their name from one, so a
 * Refer finds the Assigns of the same name.
 */
public class DslResourceVarNameLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private Integer dslResourceVarNameId = NumberUtils.getRandomInteger();
    private String name;
    private CdsVersionDTO cdsVersionDTO;

    public DslResourceVarNameLkDTO() {
    }

    @Override
    public Object getPrimaryKey() {
        return dslResourceVarNameId;
    }

    public Integer getDslResourceVarNameId() {
        return dslResourceVarNameId;
    }

    public void setDslResourceVarNameId(Integer dslResourceVarNameId) {
        this.dslResourceVarNameId = dslResourceVarNameId;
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
