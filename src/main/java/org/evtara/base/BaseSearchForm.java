/*
 * Keeps a search's criteria in a DTO, along with the component that shows them. The DTO is built
 * by reflection on first read from the DTO type the subclass binds, and clear() drops it so that
 * the next read yields a new one.
 */
package org.evtara.base;

import java.io.Serializable;

import javax.faces.component.UIComponent;

import org.evtara.util.ClassUtils;

/**
 * The criteria of a manager's search, held in a DTO of the searched type, and the panel that
 * shows them.
 */
public abstract class BaseSearchForm<DTO extends BaseDTO> implements Serializable {

    private static final long serialVersionUID = 1L;

    private DTO searchCriteriaDTO;
    /**
     * Transient, so a deserialized form has no panel until setUiMainPanel is called again.
     */
    private transient UIComponent uiMainPanel;

    public BaseSearchForm() {
    }

    @SuppressWarnings("unchecked")
    public DTO getSearchCriteriaDTO() {
        if (searchCriteriaDTO == null) {
            try {
                // The DTO class needs a constructor without parameters; any reflective failure
                // becomes an IllegalStateException naming the form class.
                searchCriteriaDTO = (DTO) ClassUtils.getTypeArgument(getClass(), BaseSearchForm.class, 0).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No search criteria for " + getClass().getName(), e);
            }
        }
        return searchCriteriaDTO;
    }

    public void setSearchCriteriaDTO(DTO searchCriteriaDTO) {
        this.searchCriteriaDTO = searchCriteriaDTO;
    }

    /**
     * Empties the criteria.
     */
    public void clear() {
        searchCriteriaDTO = null;
    }

    public UIComponent getUiMainPanel() {
        return uiMainPanel;
    }

    public void setUiMainPanel(UIComponent uiMainPanel) {
        this.uiMainPanel = uiMainPanel;
    }
}
