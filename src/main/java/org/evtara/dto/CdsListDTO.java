/*
 * The list's items are CdsListItemDTO children, and relatedVersions limits which versions offer
 * the list.
 */
package org.evtara.dto;

import java.util.ArrayList;
import java.util.List;

import org.evtara.base.BaseDTO;

/**
 * A named list of items that a Dropdown variable offers. A list with no related versions serves
 * every version.
 */
public class CdsListDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * Starts as an empty list, so callers can iterate without a null check, though the setter can
     * still store null.
     */
    private List<CdsVersionDTO> relatedVersions = new ArrayList<>();

    public CdsListDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The list id is the BaseDTO uuid.
     */
    public String getListId() {
        return getUuid();
    }

    public List<CdsVersionDTO> getRelatedVersions() {
        return relatedVersions;
    }

    public void setRelatedVersions(List<CdsVersionDTO> relatedVersions) {
        this.relatedVersions = relatedVersions;
    }

    public List<CdsListItemDTO> getCdsListItemDTOs() {
        return getChildrenDTOs(CdsListItemDTO.class);
    }
}
