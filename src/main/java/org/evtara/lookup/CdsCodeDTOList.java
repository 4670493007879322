package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsCodeDTO;

/**
 * Named, application-scoped bean for the codes, which offers the codes of one type (e.g. the
 * classification codes) to a drop-down.
 */
@Named
@ApplicationScoped
public class CdsCodeDTOList extends BaseDTOList<CdsCodeDTO> {

    public List<CdsCodeDTO> getCdsCodeDTOsByType(String type) {
        List<CdsCodeDTO> result = new ArrayList<>();
        for (CdsCodeDTO cdsCodeDTO : getAll()) {
            if (type != null && type.equals(cdsCodeDTO.getType())) {
                result.add(cdsCodeDTO);
            }
        }
        return result;
    }
}
