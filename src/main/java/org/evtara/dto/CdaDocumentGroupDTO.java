package org.evtara.dto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.evtara.base.BaseDTO;

/**
 * A named group of CDA documents and the test cases that run against them. The documents are
 * held through the group's CdaGroupCdaRelDTO children. The entry classifications are kept under
 * their documents; every copy of a group (the store takes in and hands out copies) gives them
 * their document's CDA id and gives each test case the classifications that name it, marking
 * them deleted when the test case is, so that they leave the store with it.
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

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        List<CdaEntryClassificationDTO> cdaEntryClassificationDTOs = new ArrayList<>();
        for (CdaDocumentDTO cdaDocumentDTO : getCdaDocumentDTOs()) {
            for (CdaEntryClassificationDTO cdaEntryClassificationDTO : cdaDocumentDTO.getCdaEntryClassificationDTOs()) {
                cdaEntryClassificationDTO.setCdaId(cdaDocumentDTO.getCdaId());
                if (!cdaEntryClassificationDTO.isDeleted()) {
                    cdaEntryClassificationDTOs.add(cdaEntryClassificationDTO);
                }
            }
        }
        for (CdaTestCaseDTO cdaTestCaseDTO : getCdaTestCaseDTOs()) {
            List<CdaEntryClassificationDTO> testCaseClassificationDTOs = new ArrayList<>();
            for (CdaEntryClassificationDTO cdaEntryClassificationDTO : cdaEntryClassificationDTOs) {
                if (cdaTestCaseDTO.getTestCaseId().equals(cdaEntryClassificationDTO.getTestCaseId())) {
                    cdaEntryClassificationDTO.delete(cdaTestCaseDTO.isDeleted());
                    testCaseClassificationDTOs.add(cdaEntryClassificationDTO);
                }
            }
            cdaTestCaseDTO.setChildrenDTOs(CdaEntryClassificationDTO.class, testCaseClassificationDTOs);
        }
    }
}
