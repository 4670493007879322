package org.evtara.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;

import org.evtara.client.support.BaseMGRClient;
import org.evtara.datatable.DataTableMGR;
import org.evtara.util.enumeration.SourceMethod;
import org.primefaces.event.CloseEvent;

/**
 * Manager of a top-level DTO kept in the middle tier: the search form, the list that the data
 * table shows, row selection that reloads the DTO with its children, the registered child
 * managers and the lookup list kept current after a save or delete.
 */
public abstract class BaseGeneralMGR<DTO extends BaseDTO> extends BaseModule<DTO> {

    private static final long serialVersionUID = 1L;

    private BaseSearchForm<DTO> searchForm;
    private String initialQueryClass;
    private BaseDTOList<DTO> associatedList;
    private final Map<Class<?>, BaseChildMGR<?>> childMGRs = new LinkedHashMap<>();
    private final DataTableMGR<DTO> dataTableMGR = new DataTableMGR<>();

    /**
     * Runs the initial query once the subclass has set the manager up.
     */
    @Override
    @PostConstruct
    public void postConstruct() {
        super.postConstruct();
        if (initialQueryClass != null) {
            try {
                dataTableMGR.setDtoList(mgrFindByQueryList(null, initialQueryClass, new ArrayList<>()));
            } catch (Exception e) {
                onExceptionMain(SourceMethod.searchMain, e);
            }
        }
    }

    /**
     * The client that this manager's calls go through.
     */
    protected BaseMGRClient<DTO> getBaseMGRClient() {
        return getMts().getDtoManager(getDtoClass());
    }

    @Override
    protected DTO mgrFindByPrimaryKey(DTO baseDTO, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        return getBaseMGRClient().findByPrimaryKey(baseDTO, childClassDTOs, getSessionDTO());
    }

    @Override
    protected List<DTO> mgrFindByQueryList(DTO baseDTO, String queryClass, List<Class<? extends BaseDTO>> childClassDTOs) throws Exception {
        return getBaseMGRClient().findByQueryList(baseDTO, queryClass, childClassDTOs, getSessionDTO());
    }

    @Override
    protected DTO mgrSave(DTO baseDTO) throws Exception {
        return getBaseMGRClient().addOrUpdate(baseDTO, getSessionDTO());
    }

    @Override
    protected void mgrDelete(DTO baseDTO) throws Exception {
        getBaseMGRClient().delete(baseDTO, getSessionDTO());
    }

    @Override
    protected void saveParentDTO() throws Exception {
        DTO saved = mgrSave(getParentDTO());
        replaceInList(saved);
        setParentDTO(saved);
        if (associatedList != null) {
            associatedList.refresh();
        }
    }

    @Override
    protected void deleteParentDTO() throws Exception {
        DTO deleted = getParentDTO();
        super.deleteParentDTO();
        dataTableMGR.getDtoList().remove(deleted);
        if (associatedList != null) {
            associatedList.refresh();
        }
    }

    private void replaceInList(DTO baseDTO) {
        List<DTO> dtoList = dataTableMGR.getDtoList();
        int index = dtoList.indexOf(baseDTO);
        if (index >= 0) {
            dtoList.set(index, baseDTO);
        } else {
            dtoList.add(baseDTO);
        }
    }

    /**
     * Reloads the DTO from the middle tier, with the child classes that row selection asks for,
     * and puts the fresh copy in the list (and in the edit, if it is the one edited).
     */
    public DTO refresh(DTO baseDTO) {
        final String METHODNAME = "refresh ";
        DTO result = baseDTO;
        try {
            result = mgrFindByPrimaryKey(baseDTO, getOnRowSelectChildClassDTOs());
            replaceInList(result);
            if (result.equals(getParentDTO())) {
                setParentDTO(result);
            }
        } catch (Exception e) {
            onExceptionMain(METHODNAME, e);
        }
        return result;
    }

    /**
     * Edits a fresh copy of the selected row, with its children.
     */
    @Override
    protected DTO loadSelectedDTO(DTO selected) throws Exception {
        DTO reloaded = selected.isNew() ? selected : mgrFindByPrimaryKey(selected, getOnRowSelectChildClassDTOs());
        replaceInList(reloaded);
        return reloaded;
    }

    /**
     * Drops unsaved edits: a stored DTO is read again, a new one is let go.
     */
    @Override
    public void closeMain(CloseEvent event) {
        DTO parentDTO = getParentDTO();
        if (parentDTO != null && !parentDTO.isNew()) {
            refresh(parentDTO);
        } else {
            setParentDTO(null);
        }
        super.closeMain(event);
    }

    /**
     * Also hands the change on to the child managers, which keep the child they edit when the
     * new parent holds it and their selection is to be refreshed.
     */
    @Override
    public void setParentDTO(DTO parentDTO) {
        super.setParentDTO(parentDTO);
        for (BaseChildMGR<?> childMGR : childMGRs.values()) {
            childMGR.onParentChange();
        }
    }

    public void searchMain(ActionEvent actionEvent) {
        final String METHODNAME = "searchMain ";
        logger.logBegin(METHODNAME);
        try {
            DTO criteria = searchForm != null ? searchForm.getSearchCriteriaDTO() : null;
            dataTableMGR.setDtoList(mgrFindByQueryList(criteria, "ByGeneralProperties", new ArrayList<>()));
            postSearch(actionEvent);
            getMessageMGR().displayInfo("searched", new Object[]{dataTableMGR.getDtoList().size()});
        } catch (Exception e) {
            onExceptionMain(SourceMethod.searchMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    public void clearSearchMain(ActionEvent actionEvent) {
        final String METHODNAME = "clearSearchMain ";
        logger.logBegin(METHODNAME);
        try {
            if (searchForm != null) {
                searchForm.clear();
            }
            dataTableMGR.setDtoList(mgrFindByQueryList(null, initialQueryClass != null ? initialQueryClass : "FindAll", new ArrayList<>()));
        } catch (Exception e) {
            onExceptionMain(SourceMethod.searchMain, e);
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    protected void postSearch(ActionEvent actionEvent) {
    }

    /**
     * Ties a child manager to this one; the query class marker is nested in the child DTO class.
     */
    public void registerChild(Class<?> queryClass, BaseChildMGR<?> childMGR) {
        childMGRs.put(queryClass, childMGR);
        childMGR.setParentMGR(this);
    }

    @Override
    public BaseModule getParentMGR() {
        return null;
    }

    @Override
    public String getParentEditFormId() {
        return null;
    }

    public DataTableMGR<DTO> getDataTableMGR() {
        return dataTableMGR;
    }

    public BaseSearchForm<DTO> getSearchForm() {
        return searchForm;
    }

    public void setSearchForm(BaseSearchForm<DTO> searchForm) {
        this.searchForm = searchForm;
    }

    public void setInitialQueryClass(String initialQueryClass) {
        this.initialQueryClass = initialQueryClass;
    }

    public void setAssociatedList(BaseDTOList<DTO> associatedList) {
        this.associatedList = associatedList;
    }
}
