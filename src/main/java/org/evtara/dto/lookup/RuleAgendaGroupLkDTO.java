package org.evtara.dto.lookup;

import java.util.List;

import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;

/**
 * A rule agenda group of a version, offered for the flow groups it is related to (for every flow
 * group when it has no relations).
 */
public class RuleAgendaGroupLkDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private CdsVersionDTO cdsVersionDTO;

    public RuleAgendaGroupLkDTO() {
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

    public List<RuleAgendaGroupRelLkDTO> getRuleAgendaGroupRelLkDTOs() {
        return getChildrenDTOs(RuleAgendaGroupRelLkDTO.class);
    }
}
