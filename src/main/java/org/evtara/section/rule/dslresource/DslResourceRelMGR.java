package org.evtara.section.rule.dslresource;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseChildMGR;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.ejb.MtsStore;
import org.evtara.enumeration.DslLevel;
import org.evtara.lookup.DslResourceLkDTOList;

/**
 * Child manager for the sub resources of the DSL resource that DslResourceMGR edits. A sub
 * resource is a stored sub level resource of the same version; the relation holds a copy of it.
 */
@Named
@ViewScoped
public class DslResourceRelMGR extends BaseChildMGR<DslResourceRelLkDTO> {

    @Inject
    private DslResourceLkDTOList dslResourceLkDTOList;

    @Override
    protected void initialize() {
        setBaseHeader("Sub Resource");
    }

    /**
     * The relation gets its own copy, so that changes made through it (a version change of the
     * parent) stay out of the lookup list.
     */
    @Override
    protected void preSave(ActionEvent actionEvent) throws Exception {
        DslResourceRelLkDTO dslResourceRelLkDTO = getParentDTO();
        dslResourceRelLkDTO.setDslResourceLkDTO((DslResourceLkDTO) MtsStore.copy(dslResourceRelLkDTO.getDslResourceLkDTO()));
    }

    @Override
    protected Object[] getMessageArgs() {
        DslResourceRelLkDTO parentDTO = getParentDTO();
        Object[] result = new Object[0];
        if (parentDTO != null && parentDTO.getDslResourceLkDTO() != null) {
            result = new Object[]{parentDTO.getDslResourceLkDTO().getDslResourceName(), getBaseHeader().toLowerCase()};
        }
        return result;
    }

    @Override
    protected String getDeleteMessage() {
        return getParentDTO().getDslResourceLkDTO().getDslResourceName();
    }

    /**
     * The sub level resources of the edited resource's version, other than the resource itself.
     */
    public List<DslResourceLkDTO> getSubDslResourceLkDTOs() {
        List<DslResourceLkDTO> result = new ArrayList<>();
        DslResourceLkDTO parentDslResourceLkDTO = (DslResourceLkDTO) getParentMGR().getParentDTO();
        CdsVersionDTO cdsVersionDTO = parentDslResourceLkDTO != null ? parentDslResourceLkDTO.getCdsVersionDTO() : null;
        if (cdsVersionDTO != null) {
            for (DslResourceLkDTO dslResourceLkDTO : dslResourceLkDTOList.getAll()) {
                if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel
                        && cdsVersionDTO.equals(dslResourceLkDTO.getCdsVersionDTO())
                        && !dslResourceLkDTO.equals(parentDslResourceLkDTO)) {
                    result.add(dslResourceLkDTO);
                }
            }
        }
        return result;
    }
}
