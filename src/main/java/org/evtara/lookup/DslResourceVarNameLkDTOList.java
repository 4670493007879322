/*
 * Selects the DSL variable name entries belonging to one version, scanning getAll() and keeping
 * entries whose version equals the argument. The result is a fresh list in getAll() order.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;

@Named
@ApplicationScoped
public class DslResourceVarNameLkDTOList extends BaseDTOList<DslResourceVarNameLkDTO> {

    public List<DslResourceVarNameLkDTO> selectItems(CdsVersionDTO cdsVersionDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<DslResourceVarNameLkDTO> dslResourceVarNameLkDTOs = new ArrayList<>();
        try {
            for (DslResourceVarNameLkDTO dslResourceVarNameLkDTO : getAll()) {
                if (dslResourceVarNameLkDTO.getCdsVersionDTO().equals(cdsVersionDTO)) {
                    dslResourceVarNameLkDTOs.add(dslResourceVarNameLkDTO);
                }
            }
        } finally {
            // Placed in finally so begin and end log calls stay paired when the scan fails.
            logger.logEnd(METHODNAME);
        }
        return dslResourceVarNameLkDTOs;
    }

}
