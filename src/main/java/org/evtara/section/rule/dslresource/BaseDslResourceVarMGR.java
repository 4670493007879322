/*
 * Child manager for one DSL resource variable that keeps the variable's name link and list link in
 * line with its chosen type and with the CDS version of the owning DSL resource. initialize
 * registers save listeners on the variable-name manager and the CDS list manager, so a name or
 * list saved there is attached to the current variable when its version fits, a client-side
 * onChange is fired and a grid is marked for re-rendering. onChange reacts to edits of the type
 * field by clearing the links the new type does not use. getDslResourceLkDTO finds the owning
 * resource through the parent manager's parent DTO, which may be the resource itself or a relation
 * that wraps it.
 */
package org.evtara.section.rule.dslresource;

import java.util.List;

import javax.inject.Inject;

import org.evtara.base.BaseChildMGR;
import org.evtara.base.BaseDTO;
import org.evtara.callback.OnSavedCallback;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.enumeration.DslVarType;
import org.evtara.section.cds.cdslist.CdsListMGR;
import org.evtara.section.rule.dsresourcevarname.DslResourceVarNameMGR;
import org.primefaces.context.RequestContext;
import org.primefaces.util.ComponentUtils;

public class BaseDslResourceVarMGR extends BaseChildMGR<DslResourceVarLkDTO> {

    @Inject
    private DslResourceVarNameMGR dslResourceVarNameMGR;
    @Inject
    private CdsListMGR cdsListMGR;

    /**
     * The listeners run later, when the other managers save, and call getParentDTO and
     * getDslResourceLkDTO at that moment, so they act on whatever variable and resource are
     * selected at save time rather than at registration.
     */
    protected void initialize() {
        final String METHODNAME = "initialize ";
        logger.logBegin(METHODNAME);
        try {
            dslResourceVarNameMGR.registerOnSavedCallback(new OnSavedCallback<DslResourceVarNameLkDTO>() {
                @Override
                public void onSaved(DslResourceVarNameLkDTO dto) {
                    final String METHODNAME = "onSaved ";
                    logger.logBegin(METHODNAME);
                    try {
                        logger.debug(METHODNAME + "dto.getName()=" + dto.getName());
                        // The grid is listed for update at the end whether or not the saved name
                        // was attached, so a name saved for another version still appears among
                        // the choices.
                        String gridToUpdate = ComponentUtils.findComponentClientId("varNameGrid");
                        DslResourceLkDTO dslResourceLkDTO = getDslResourceLkDTO();
                        DslResourceVarLkDTO dslResourceVarLkDTO = getParentDTO();
                        // The name is attached only when the resource has a version and both
                        // version ids are equal; with resource version id 7, a name saved for
                        // version 7 is selected and one saved for version 8 is not.
                        if (dslResourceLkDTO.getCdsVersionDTO() != null
                                && dto.getCdsVersionDTO().getVersionId().equals(dslResourceLkDTO.getCdsVersionDTO().getVersionId())) {
                            dslResourceVarLkDTO.setDslResourceVarNameLkDTO(dto);
                            // Runs the page's JavaScript onChange with the edit form id so the
                            // client reacts as if the user had changed the field.
                            RequestContext.getCurrentInstance().execute("onChange('" + getEditFormId() + "')");
                        }
                        setUpdateIds("onSaved ", new String[]{gridToUpdate});
                    } finally {
                        logger.logEnd("onSaved ");
                    }
                }
            });
            cdsListMGR.registerOnSavedCallback(new OnSavedCallback<CdsListDTO>() {
                @Override
                public void onSaved(CdsListDTO dto) {
                    final String METHODNAME = "onSaved ";
                    logger.logBegin(METHODNAME);
                    try {
                        logger.debug(METHODNAME + "dto.getName()=" + dto.getName());
                        String gridToUpdate = ComponentUtils.findComponentClientId("varListNameGrid");
                        DslResourceLkDTO dslResourceLkDTO = getDslResourceLkDTO();
                        DslResourceVarLkDTO dslResourceVarLkDTO = getParentDTO();
                        // Without a resource version nothing is attached, but the list grid is
                        // still re-rendered below.
                        if (dslResourceLkDTO.getCdsVersionDTO() != null) {
                            // A list with related versions is attached only if one of them has the
                            // resource's version id; a list with no related versions counts as
                            // fitting any version and is attached directly.
                            List<CdsVersionDTO> cdsVersionDTOs = dto.getRelatedVersions();
                            boolean updateGrid = false;
                            if (!cdsVersionDTOs.isEmpty()) {
                                for (CdsVersionDTO cdsVersionDTO : cdsVersionDTOs) {
                                    if (cdsVersionDTO.getVersionId().equals(dslResourceLkDTO.getCdsVersionDTO().getVersionId())) {
                                        dslResourceVarLkDTO.setCdsListDTO(dto);
                                        updateGrid = true;
                                        // The first matching version is enough, so the loop stops
                                        // there.
                                        break;
                                    }
                                }
                            } else {
                                dslResourceVarLkDTO.setCdsListDTO(dto);
                                updateGrid = true;
                            }
                            // The client-side onChange fires only when the list was actually
                            // attached.
                            if (updateGrid) {
                                RequestContext.getCurrentInstance().execute("onChange('" + getEditFormId() + "')");
                            }
                        }
                        setUpdateIds("onSaved ", new String[]{gridToUpdate});
                    } finally {
                        logger.logEnd("onSaved ");
                    }
                }
            });
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    @Override
    protected void onChange(String fieldName) throws Exception {
        final String METHODNAME = "onChange ";

        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "fieldName=" + fieldName);
        }

        DslResourceVarLkDTO dslResourceVarLkDTO = getParentDTO();
        DslResourceLkDTO dslResourceLkDTO = getDslResourceLkDTO();
        logger.info(METHODNAME + "dslResourceLkDTO.getDslResourceName()=" + dslResourceLkDTO.getDslResourceName());
        logger.info(METHODNAME + "fieldName=" + fieldName);
        if (fieldName.equalsIgnoreCase("varType")) {
            DslVarType dslVarType = dslResourceVarLkDTO.getDslVarType();
            logger.info(METHODNAME + "dslVarType=" + dslVarType);
            // Assign and Refer use a variable-name link: an empty one is created if absent, and
            // the plain name and the list link are cleared.
            if (dslVarType == DslVarType.Assign
                    || dslVarType == DslVarType.Refer) {
                DslResourceVarNameLkDTO dslResourceVarNameLkDTO = getParentDTO().getDslResourceVarNameLkDTO();
                if (dslResourceVarNameLkDTO == null) {
                    dslResourceVarNameLkDTO = new DslResourceVarNameLkDTO();
                    dslResourceVarLkDTO.setDslResourceVarNameLkDTO(dslResourceVarNameLkDTO);
                }
                dslResourceVarLkDTO.setName(null); // reset the name
                dslResourceVarLkDTO.setCdsListDTO(null);
            } else if (dslVarType == DslVarType.Dropdown) {
                CdsListDTO cdsListDTO = getParentDTO().getCdsListDTO();
                if (cdsListDTO == null) {
                    cdsListDTO = new CdsListDTO();
                    dslResourceVarLkDTO.setCdsListDTO(cdsListDTO);
                }
                dslResourceVarLkDTO.setDslResourceVarNameLkDTO(null);
                dslResourceVarLkDTO.setName(null);
            } else {
                dslResourceVarLkDTO.setDslResourceVarNameLkDTO(null);
                dslResourceVarLkDTO.setCdsListDTO(null);
            }
        } else if (fieldName.equalsIgnoreCase("dslResourceVarNameLkDTO")) {
            DslResourceVarNameLkDTO dslResourceVarNameLkDTO = dslResourceVarLkDTO.getDslResourceVarNameLkDTO();
            if (dslResourceVarNameLkDTO != null) {
                logger.info(METHODNAME + "dslResourceVarNameLkDTO.getDslResourceVarNameId()=" + dslResourceVarNameLkDTO.getDslResourceVarNameId());
                logger.info(METHODNAME + "dslResourceVarNameLkDTO.getName()=" + dslResourceVarNameLkDTO.getName());
            } else {
                logger.info(METHODNAME + "dslResourceVarNameLkDTO is null");
            }
        } else if (fieldName.equalsIgnoreCase("cdsListDTO")) {
            CdsListDTO cdsListDTO = dslResourceVarLkDTO.getCdsListDTO();
            if (cdsListDTO != null) {
                logger.info(METHODNAME + "cdsListDTO.getListId()=" + cdsListDTO.getListId());
                logger.info(METHODNAME + "cdsListDTO.getName()=" + cdsListDTO.getName());
            } else {
                logger.info(METHODNAME + "cdsListDTO is null");
            }
        }
    }

    @Override
    protected Object[] getMessageArgs() {
        DslResourceVarLkDTO parentDTO = getParentDTO();
        Object[] result = new Object[]{};
        if (parentDTO != null) {
            String variableName = parentDTO.getVariableName();
            result = new Object[]{variableName};
        }
        return result;
    }

    /**
     * The parent manager's parent DTO is either a top-level resource or a relation pointing to a
     * sub-level resource; anything else, or no selection, yields null.
     */
    private DslResourceLkDTO getDslResourceLkDTO() {
        DslResourceLkDTO dslResourceLkDTO = null;
        BaseDTO parentMGRparentDTO = getParentMGR().getParentDTO();
        if (parentMGRparentDTO != null) {
            if (parentMGRparentDTO instanceof DslResourceLkDTO) {
                dslResourceLkDTO = (DslResourceLkDTO) parentMGRparentDTO;
            } else if (parentMGRparentDTO instanceof DslResourceRelLkDTO) {
                DslResourceRelLkDTO dslResourceRelLkDTO = (DslResourceRelLkDTO) parentMGRparentDTO;
                dslResourceLkDTO = dslResourceRelLkDTO.getDslResourceLkDTO();
            }
        }
        return dslResourceLkDTO;
    }
}
