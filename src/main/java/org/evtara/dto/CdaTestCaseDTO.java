package org.evtara.dto;

import java.util.List;

import org.evtara.base.BaseDTO;

/**
 * A test case of a document group: the documents it sends (with consent flags) and the entry
 * classifications it expects back.
 */
public class CdaTestCaseDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Query-class marker: the test cases of a document group.
     */
    public static class ByGroupId {
    }

    private String name;

    public CdaTestCaseDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTestCaseId() {
        return getUuid();
    }

    public List<CdaTestCaseDocumentRelDTO> getCdaTestCaseDocumentRelDTOs() {
        return getChildrenDTOs(CdaTestCaseDocumentRelDTO.class);
    }

    public List<CdaEntryClassificationDTO> getCdaEntryClassificationDTOs() {
        return getChildrenDTOs(CdaEntryClassificationDTO.class);
    }
}
