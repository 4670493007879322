package org.evtara.dto;

import java.util.ArrayList;
import java.util.List;

import org.evtara.base.BaseDTO;

/**
 * A named group of CDA documents and the test cases that run against them. The documents are
 * held through the group's CdaGroupCdaRelDTO children.
 */
public class CdaDocumentGroupDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    public CdaDocumentGroupDTO() {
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

    public List<CdaGroupCdaRelDTO> getCdaGroupCdaRelDTOs() {
        return getChildrenDTOs(CdaGroupCdaRelDTO.class);
    }

    public List<CdaTestCaseDTO> getCdaTestCaseDTOs() {
        return getChildrenDTOs(CdaTestCaseDTO.class);
    }

    /**
     * The documents of the relations that are not deleted, in relation order, as a new list.
     */
    public List<CdaDocumentDTO> getCdaDocumentDTOs() {
        List<CdaDocumentDTO> result = new ArrayList<>();
        for (CdaGroupCdaRelDTO cdaGroupCdaRelDTO : getCdaGroupCdaRelDTOs()) {
            if (!cdaGroupCdaRelDTO.isDeleted() && cdaGroupCdaRelDTO.getCdaDocumentDTO() != null) {
                result.add(cdaGroupCdaRelDTO.getCdaDocumentDTO());
            }
        }
        return result;
    }
}
