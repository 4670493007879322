/*
 * Picks the agenda groups offered for one rule flow group. A group is kept when its version equals
 * that of the flow group and either a relation entry refers to a flow group with the same id or
 * the group has no relations. A null argument returns an empty list.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.lookup.RuleAgendaGroupLkDTO;
import org.evtara.dto.lookup.RuleAgendaGroupRelLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;

@Named
@ApplicationScoped
public class RuleAgendaGroupLkDTOList extends BaseDTOList<RuleAgendaGroupLkDTO> {

    public List<RuleAgendaGroupLkDTO> selectItems(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<RuleAgendaGroupLkDTO> items = new ArrayList<>();
        try {
            // The null check guards the later getCdsVersionDTO() and getFlowGroupId() calls on the
            // argument; without it every call would fail instead of returning empty.
            if (ruleFlowGroupLkDTO != null) {
                List<RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOs = getAll();
                for (RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO : ruleAgendaGroupLkDTOs) {
                    if (ruleAgendaGroupLkDTO.getCdsVersionDTO().equals(ruleFlowGroupLkDTO.getCdsVersionDTO())) {
                        List<RuleAgendaGroupRelLkDTO> ruleAgendaGroupRelLkDTOs = ruleAgendaGroupLkDTO.getRuleAgendaGroupRelLkDTOs();
                        for (RuleAgendaGroupRelLkDTO ruleAgendaGroupRelLkDTO : ruleAgendaGroupRelLkDTOs) {
                            // Ids are compared, not flow group instances. Each matching relation
                            // adds the group again, so duplicates appear when several relations
                            // share the id.
                            if (ruleAgendaGroupRelLkDTO.getRuleFlowGroupLkDTO().getFlowGroupId().equals(ruleFlowGroupLkDTO.getFlowGroupId())) {
                                items.add(ruleAgendaGroupLkDTO);
                            }
                        }
                        // a group without flow group relations is offered for every flow group
                        if (ruleAgendaGroupRelLkDTOs.size() == 0) {
                            items.add(ruleAgendaGroupLkDTO);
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
