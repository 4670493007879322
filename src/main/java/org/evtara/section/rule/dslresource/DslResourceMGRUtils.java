/*
 * Static helpers that build and update the rule-flow-group pick list of a DSL resource.
 * getRuleFlowGroupPickList puts the groups linked to the resource in the target and every other
 * group offered for its CDS version in the source, first clearing a new resource's links when
 * refresh is set. onPickListTransfer mirrors a pick-list move onto the resource: added groups
 * become new link DTOs, and removed groups either drop an unsaved link or mark a saved one for
 * deletion.
 */
package org.evtara.section.rule.dslresource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.evtara.dto.lookup.DslResourceFlowGroupLkDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.exceptions.MtsException;
import org.evtara.lookup.RuleFlowGroupLkDTOList;
import org.evtara.util.LogUtils;
import org.primefaces.event.TransferEvent;
import org.primefaces.model.DualListModel;

public class DslResourceMGRUtils {

    private static LogUtils logger = LogUtils.getLogger(DslResourceMGRUtils.class);

    protected static DualListModel<RuleFlowGroupLkDTO> getRuleFlowGroupPickList(DslResourceLkDTO dslResourceLkDTO, RuleFlowGroupLkDTOList ruleFlowGroupLkDTOList, boolean refresh) {
        final String METHODNAME = "getRuleFlowGroupPickList ";
        logger.logBegin(METHODNAME);
        DualListModel<RuleFlowGroupLkDTO> ruleFlowGroups;
        try {
            // Example: the version offers groups A, B and C and the resource links B, giving
            // target [B] and source [A, C]; a linked group not offered for the version still shows
            // in the target.
            if (dslResourceLkDTO.isNew()
                    && refresh) {
                dslResourceLkDTO.setDslResourceFlowGroupLkDTOs(new ArrayList<DslResourceFlowGroupLkDTO>()); // reset to clear all existing mappings
            }
            List<RuleFlowGroupLkDTO> ruleFlowGroupLkDTOTarget = new ArrayList<RuleFlowGroupLkDTO>();
            List<DslResourceFlowGroupLkDTO> dslResourceFlowGroupLkDTOs = dslResourceLkDTO.getDslResourceFlowGroupLkDTOs();
            for (DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO : dslResourceFlowGroupLkDTOs) {
                ruleFlowGroupLkDTOTarget.add(dslResourceFlowGroupLkDTO.getRuleFlowGroupLkDTO());
            }
            List<RuleFlowGroupLkDTO> ruleFlowGroupLkDTOSource = new ArrayList<RuleFlowGroupLkDTO>();
            List<RuleFlowGroupLkDTO> ruleFlowGroupLkDTOs = ruleFlowGroupLkDTOList.selectItems(dslResourceLkDTO.getCdsVersionDTO());
            for (RuleFlowGroupLkDTO ruleFlowGroupLkDTO : ruleFlowGroupLkDTOs) {
                boolean ruleFlowGroupLkDTOInTarget = false;
                for (DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO : dslResourceFlowGroupLkDTOs) {
                    // Membership is decided by RuleFlowGroupLkDTO.equals, checking each offered
                    // group against every link.
                    if (ruleFlowGroupLkDTO.equals(dslResourceFlowGroupLkDTO.getRuleFlowGroupLkDTO())) {
                        ruleFlowGroupLkDTOInTarget = true;
                        break;
                    }
                }
                if (! ruleFlowGroupLkDTOInTarget) {
                    ruleFlowGroupLkDTOSource.add(ruleFlowGroupLkDTO);
                }
            }
            ruleFlowGroups = new DualListModel<RuleFlowGroupLkDTO>(ruleFlowGroupLkDTOSource, ruleFlowGroupLkDTOTarget);
        } finally {
            logger.logEnd(METHODNAME);
        }
        return ruleFlowGroups;
    }

    protected static void onPickListTransfer(DslResourceLkDTO dslResourceLkDTO, TransferEvent event) throws MtsException {
        final String METHODNAME = "onPickListTransfer ";
        // Each transferred item is cast to RuleFlowGroupLkDTO; one event is either an add or a
        // remove for all its items.
        for (Iterator it = event.getItems().iterator(); it.hasNext();) {
            RuleFlowGroupLkDTO ruleFlowGroupLkDTO = (RuleFlowGroupLkDTO) it.next();
            if (event.isAdd()) {
                DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO = new DslResourceFlowGroupLkDTO();
                dslResourceFlowGroupLkDTO.setRuleFlowGroupLkDTO(ruleFlowGroupLkDTO);
                dslResourceLkDTO.addOrUpdateChildDTO(dslResourceFlowGroupLkDTO);
            } else if (event.isRemove()) {
                Iterator<DslResourceFlowGroupLkDTO> iterator = dslResourceLkDTO.getDslResourceFlowGroupLkDTOs().iterator();
                while (iterator.hasNext()) {
                    DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO = iterator.next();
                    // Only the first link matching the group is handled, because of the break
                    // below.
                    if (dslResourceFlowGroupLkDTO != null
                            && dslResourceFlowGroupLkDTO.getRuleFlowGroupLkDTO().equals(ruleFlowGroupLkDTO)) {
                        // An unsaved link is dropped from the list outright, while a saved link
                        // stays in the list and is flagged by delete(true).
                        if (dslResourceFlowGroupLkDTO.isNew()) {
                            iterator.remove();
                        } else {
                            dslResourceFlowGroupLkDTO.delete(true);
                        }
                        break;
                    }
                }
            }
        }
    }
}
