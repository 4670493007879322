/*
 * Narrows the inherited full list of DSL resource entries to those usable as conditions or as
 * consequences for one version and one rule flow group. Both public methods walk getAll() and pass
 * each entry to the shared private predicate with a fixed scope, so the scope is all that differs
 * between them. Results keep getAll() order in a new list built per call.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;

@Named
@ApplicationScoped
public class DslResourceLkDTOList extends BaseDTOList<DslResourceLkDTO> {

    public List<DslResourceLkDTO> getConditions(CdsVersionDTO cdsVersionDTO, RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        final String METHODNAME = "getConditions ";
        logger.logBegin(METHODNAME);
        List<DslResourceLkDTO> items = new ArrayList<>();
        try {
            for (DslResourceLkDTO item : getAll()) {
                if (addItem(item, DslScope.Condition, cdsVersionDTO, ruleFlowGroupLkDTO)) {
                    items.add(item);
                }
            }
        } finally {
            // Placed in finally so the end marker is logged even when an entry's getter throws
            // during the scan.
            logger.logEnd(METHODNAME);
        }
        return items;
    }

    public List<DslResourceLkDTO> getConsequences(CdsVersionDTO cdsVersionDTO, RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
        final String METHODNAME = "getConsequences ";
        logger.logBegin(METHODNAME);
        List<DslResourceLkDTO> items = new ArrayList<>();
        try {
            for (DslResourceLkDTO item : getAll()) {
                if (addItem(item, DslScope.Consequence, cdsVersionDTO, ruleFlowGroupLkDTO)) {
                    items.add(item);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return items;
    }

    private boolean addItem(DslResourceLkDTO dslResourceLkDTO, DslScope dslScope, CdsVersionDTO cdsVersionDTO, RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {

        // All four tests must hold: top-level entry, the requested scope, a version equal to the
        // given one, and the entry accepting the flow group. The && chain stops at the first
        // failing test, so an entry of the wrong level or scope never has its version or flow
        // group checked.
        return dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel
                && dslResourceLkDTO.getDslScope() == dslScope
                && dslResourceLkDTO.getCdsVersionDTO().equals(cdsVersionDTO)
                && dslResourceLkDTO.ruleFlowGroupLkDTOExists(ruleFlowGroupLkDTO);
    }

}
