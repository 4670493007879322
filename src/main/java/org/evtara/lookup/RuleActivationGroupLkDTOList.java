/*
 * Picks the activation groups offered for one rule flow group. A group qualifies when its version
 * equals the flow group's version and either one of its relation entries points to a flow group
 * with the same id or it has no relations at all. A null flow group yields an empty list.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.lookup.RuleActivationGroupLkDTO;
import org.evtara.dto.lookup.RuleActivationGroupRelLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;

@Named
@ApplicationScoped
public class RuleActivationGroupLkDTOList extends BaseDTOList<RuleActivationGroupLkDTO> {

    public List<RuleActivationGroupLkDTO> selectItems(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<RuleActivationGroupLkDTO> items = new ArrayList<>();
        try {
            if (ruleFlowGroupLkDTO != null) {
                List<RuleActivationGroupLkDTO> ruleActivationGroupLkDTOs = getAll();
                for (RuleActivationGroupLkDTO ruleActivationGroupLkDTO : ruleActivationGroupLkDTOs) {
                    if (ruleActivationGroupLkDTO.getCdsVersionDTO().equals(ruleFlowGroupLkDTO.getCdsVersionDTO())) {
                        List<RuleActivationGroupRelLkDTO> ruleActivationGroupRelLkDTOs = ruleActivationGroupLkDTO.getRuleActivationGroupRelLkDTOs();
                        for (RuleActivationGroupRelLkDTO ruleActivationGroupRelLkDTO : ruleActivationGroupRelLkDTOs) {
                            // Matching is by flow group id rather than by the flow group object.
                            // The group is added once per matching relation, so a group with two
                            // relations carrying the same id appears twice in the result.
                            if (ruleActivationGroupRelLkDTO.getRuleFlowGroupLkDTO().getFlowGroupId().equals(ruleFlowGroupLkDTO.getFlowGroupId())) {
                                items.add(ruleActivationGroupLkDTO);
                            }
                        }
                        // a group without flow group relations is offered for every flow group
                        if (ruleActivationGroupRelLkDTOs.size() == 0) {
                            items.add(ruleActivationGroupLkDTO);
                        }
                    }
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return items;
    }

}
