package org.evtara.base;

import java.util.ArrayList;
import java.util.List;

import org.evtara.datatable.DataTableMGR;

/**
 * Manager of child DTOs whose rows live in the parent manager's DTO. A save puts the child into
 * the parent DTO and, with setSaveOnBaseParentMGR, saves the parent at once; a delete marks it
 * deleted and, with setSaveDeleteOnBaseParentMgr, saves the parent at once. With
 * setRefreshSelection the child being edited is found again in the parent after its reload.
 */
public abstract class BaseChildMGR<DTO extends BaseDTO> extends BaseModule<DTO> {

    private static final long serialVersionUID = 1L;

    private BaseModule parentMGR;
    private boolean saveOnBaseParentMGR;
    private boolean saveDeleteOnBaseParentMgr;
    private boolean refreshSelection;
    private final DataTableMGR<DTO> dataTableMGR = new DataTableMGR<>();

    private BaseDTO getParentMGRDTO() {
        return parentMGR != null ? parentMGR.getParentDTO() : null;
    }

    /**
     * The children of this manager's class in the parent DTO, without the deleted ones.
     */
    protected List<DTO> getChildDTOs() {
        List<DTO> result = new ArrayList<>();
        BaseDTO parentMGRDTO = getParentMGRDTO();
        if (parentMGRDTO != null) {
            for (DTO child : parentMGRDTO.getChildrenDTOs(getDtoClass())) {
                if (!child.isDeleted()) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    @Override
    protected DTO mgrFindByPrimaryKey(DTO baseDTO, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        List<DTO> children = getChildDTOs();
        int index = children.indexOf(baseDTO);
        return index >= 0 ? children.get(index) : null;
    }

    @Override
    protected List<DTO> mgrFindByQueryList(DTO baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        return getChildDTOs();
    }

    @Override
    protected DTO mgrSave(DTO baseDTO) throws Exception {
        getParentMGRDTO().addOrUpdateChildDTO(baseDTO);
        if (saveOnBaseParentMGR) {
            parentMGR.saveParentDTO();
        }
        return getParentDTO();
    }

    @Override
    protected void mgrDelete(DTO baseDTO) throws Exception {
        getParentMGRDTO().deleteChildDTO(baseDTO);
        if (saveDeleteOnBaseParentMgr) {
            parentMGR.saveParentDTO();
        }
    }

    /**
     * The parent manager's DTO changed: keep the edited child if the new parent holds it.
     */
    protected void onParentChange() {
        DTO parentDTO = getParentDTO();
        if (parentDTO != null) {
            List<DTO> children = getChildDTOs();
            int index = children.indexOf(parentDTO);
            if (refreshSelection && index >= 0) {
                setParentDTO(children.get(index));
            } else if (index < 0 && !parentDTO.isNew()) {
                setParentDTO(null);
            }
        }
    }

    public DataTableMGR<DTO> getDataTableMGR() {
        dataTableMGR.setDtoList(getChildDTOs());
        return dataTableMGR;
    }

    @Override
    public BaseModule getParentMGR() {
        return parentMGR;
    }

    public void setParentMGR(BaseModule parentMGR) {
        this.parentMGR = parentMGR;
    }

    @Override
    public String getParentEditFormId() {
        return parentMGR != null ? parentMGR.getEditFormId() : null;
    }

    public void setSaveOnBaseParentMGR(boolean saveOnBaseParentMGR) {
        this.saveOnBaseParentMGR = saveOnBaseParentMGR;
    }

    public void setSaveDeleteOnBaseParentMgr(boolean saveDeleteOnBaseParentMgr) {
        this.saveDeleteOnBaseParentMgr = saveDeleteOnBaseParentMgr;
    }

    public void setRefreshSelection(boolean refreshSelection) {
        this.refreshSelection = refreshSelection;
    }
}
