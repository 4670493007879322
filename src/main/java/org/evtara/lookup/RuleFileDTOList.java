/*
 * Returns the rule files whose version equals the given one, as a new list in getAll() order. The
 * end log call sits in finally, so it runs even when the scan throws.
 */
package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.RuleFileDTO;

@Named
@ApplicationScoped
public class RuleFileDTOList extends BaseDTOList<RuleFileDTO> {

    public List<RuleFileDTO> selectItems(CdsVersionDTO cdsVersionDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<RuleFileDTO> ruleFileDTOs = new ArrayList<>();
        try {
            for (RuleFileDTO ruleFileDTO : getAll()) {
                if (ruleFileDTO.getCdsVersionDTO().equals(cdsVersionDTO)) {
                    ruleFileDTOs.add(ruleFileDTO);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return ruleFileDTOs;
    }

}
