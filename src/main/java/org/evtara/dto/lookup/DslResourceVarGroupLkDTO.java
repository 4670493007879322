/*
 * Pairs a group name with the version it belongs to; unlike DslResourceLkDTO it keeps no integer
 * id of its own and leaves the base DTO's primary key as it is.
 */
package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;

/**
 * A named group of DSL variables of a version.
 */
public class DslResourceVarGroupLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private CdsVersionDTO cdsVersionDTO;

    public DslResourceVarGroupLkDTO() {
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
