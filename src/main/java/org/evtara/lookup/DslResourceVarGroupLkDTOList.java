/*
 * Returns the DSL variable group entries of one version by keeping each entry of the inherited
 * getAll() list whose version equals the argument. Matches are collected into a new list in
 * getAll() order.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceVarGroupLkDTO;

@Named
@ApplicationScoped
public class DslResourceVarGroupLkDTOList extends BaseDTOList<DslResourceVarGroupLkDTO> {

    public List<DslResourceVarGroupLkDTO> selectItems(CdsVersionDTO cdsVersionDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOs = new ArrayList<>();
        try {
            for (DslResourceVarGroupLkDTO dslResourceVarGroupLkDTO : getAll()) {
                if (dslResourceVarGroupLkDTO.getCdsVersionDTO().equals(cdsVersionDTO)) {
                    dslResourceVarGroupLkDTOs.add(dslResourceVarGroupLkDTO);
                }
            }
        } finally {
            // Placed in finally so the end marker is written even if the loop throws part way
            // through.
            logger.logEnd(METHODNAME);
        }
        return dslResourceVarGroupLkDTOs;
    }

}
