package org.evtara.dto.lookup;

import org.evtara.base.BaseDTO;

/**
 * Relates a DSL resource to one of its sub resources, which is embedded in the relation.
 */
public class DslResourceRelLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Query-class marker: the sub resource relations of a DSL resource.
     */
    public static class ByParentDslResourceId {
    }

    private DslResourceLkDTO dslResourceLkDTO;

    public DslResourceRelLkDTO() {
    }

    public DslResourceLkDTO getDslResourceLkDTO() {
        return dslResourceLkDTO;
    }

    public void setDslResourceLkDTO(DslResourceLkDTO dslResourceLkDTO) {
        this.dslResourceLkDTO = dslResourceLkDTO;
    }
}
