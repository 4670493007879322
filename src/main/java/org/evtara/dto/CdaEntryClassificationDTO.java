package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * An expected classification of one CDA entry: the entry's id (rootId) in a document (cdaId),
 * the test case that expects it and the expected code.
 */
public class CdaEntryClassificationDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Query-class marker: the classifications of a document.
     */
    public static class ByCdaId {
    }

    private String rootId;
    private String rootType;
    private String cdaId;
    private String testCaseId;
    private CdsCodeDTO cdsCodeDTO;

    public CdaEntryClassificationDTO() {
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getRootType() {
        return rootType;
    }

    public void setRootType(String rootType) {
        this.rootType = rootType;
    }

    public String getCdaId() {
        return cdaId;
    }

    public void setCdaId(String cdaId) {
        this.cdaId = cdaId;
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(String testCaseId) {
        this.testCaseId = testCaseId;
    }

    public CdsCodeDTO getCdsCodeDTO() {
        return cdsCodeDTO;
    }

    public void setCdsCodeDTO(CdsCodeDTO cdsCodeDTO) {
        this.cdsCodeDTO = cdsCodeDTO;
    }

    public String getEntryId() {
        return getUuid();
    }
}
