package org.evtara.lookup;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

import org.evtara.base.BaseDTOList;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;

/**
 * Application-scoped lookup of CDS lists. A list serves the versions it relates to, or every
 * version when it relates to none.
 */
@Named
@ApplicationScoped
public class CdsListDTOList extends BaseDTOList<CdsListDTO> {

    /**
     * The lists that serve the version, in getAll() order.
     */
    public List<CdsListDTO> selectItems(CdsVersionDTO cdsVersionDTO) {
        final String METHODNAME = "selectItems ";
        logger.logBegin(METHODNAME);
        List<CdsListDTO> cdsListDTOs = new ArrayList<>();
        try {
            for (CdsListDTO cdsListDTO : getAll()) {
                if (isServing(cdsListDTO, cdsVersionDTO)) {
                    cdsListDTOs.add(cdsListDTO);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return cdsListDTOs;
    }

    /**
     * The items of the stored list (of the given one if it is not stored) when it serves the
     * version; none otherwise, and none for a null list.
     */
    public List<CdsListItemDTO> getListItems(CdsListDTO cdsListDTO, CdsVersionDTO cdsVersionDTO) {
        final String METHODNAME = "getListItems ";
        logger.logBegin(METHODNAME);
        List<CdsListItemDTO> cdsListItemDTOs = new ArrayList<>();
        try {
            if (cdsListDTO != null) {
                CdsListDTO storedCdsListDTO = get(cdsListDTO.getPrimaryKey());
                if (storedCdsListDTO == null) {
                    storedCdsListDTO = cdsListDTO;
                }
                if (isServing(storedCdsListDTO, cdsVersionDTO)) {
                    cdsListItemDTOs.addAll(storedCdsListDTO.getCdsListItemDTOs());
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return cdsListItemDTOs;
    }

    private boolean isServing(CdsListDTO cdsListDTO, CdsVersionDTO cdsVersionDTO) {
        return cdsListDTO.getRelatedVersions().isEmpty() || cdsListDTO.getRelatedVersions().contains(cdsVersionDTO);
    }
}
