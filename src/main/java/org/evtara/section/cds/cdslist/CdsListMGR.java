package org.evtara.section.cds.cdslist;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseGeneralMGR;
import org.evtara.dto.CdsListDTO;
import org.evtara.lookup.CdsListDTOList;

/**
 * View-scoped manager for CDS lists and their items, created from the variable dialog; those who
 * register a callback get the saved list.
 */
@Named
@ViewScoped
public class CdsListMGR extends BaseGeneralMGR<CdsListDTO> {

    @Inject
    private CdsListDTOList cdsListDTOList;

    @Override
    protected void initialize() {
        setAssociatedList(cdsListDTOList);
        setBaseHeader("CDS List");
    }

    @Override
    protected Object[] getMessageArgs() {
        return new Object[]{getParentDTO().getName(), getBaseHeader().toLowerCase()};
    }
}
