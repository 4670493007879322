package org.evtara.section.rule.dsresourcevarname;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.evtara.base.BaseGeneralMGR;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.lookup.DslResourceVarNameLkDTOList;

/**
 * View-scoped manager for rule variable names, created from the variable dialog; those who
 * register a callback get the saved name.
 */
@Named
@ViewScoped
public class DslResourceVarNameMGR extends BaseGeneralMGR<DslResourceVarNameLkDTO> {

    @Inject
    private DslResourceVarNameLkDTOList dslResourceVarNameLkDTOList;

    @Override
    protected void initialize() {
        setAssociatedList(dslResourceVarNameLkDTOList);
        setBaseHeader("Variable Name");
    }

    @Override
    protected Object[] getMessageArgs() {
        return new Object[]{getParentDTO().getName(), getBaseHeader().toLowerCase()};
    }
}
