/*
 * Returns the rule flow groups of one version, keeping each entry of getAll() whose version equals
 * the argument. Those results feed the flow-group parameters taken by the other lookups here.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;

@Named
@ApplicationScoped
public class RuleFlowGroupLkDTOList extends BaseDTOList<RuleFlowGroupLkDTO> {

    public List<RuleFlowGroupLkDTO> selectItems(CdsVersionDTO cdsVersionDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<RuleFlowGroupLkDTO> ruleFlowGroupLkDTOs = new ArrayList<>();
        try {
            for (RuleFlowGroupLkDTO ruleFlowGroupLkDTO : getAll()) {
                if (ruleFlowGroupLkDTO.getCdsVersionDTO().equals(cdsVersionDTO)) {
                    ruleFlowGroupLkDTOs.add(ruleFlowGroupLkDTO);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        // An empty list, never null, comes back when nothing matches. The list is newly built, so
        // adding to it leaves the inherited collection unchanged.
        return ruleFlowGroupLkDTOs;
    }

}
