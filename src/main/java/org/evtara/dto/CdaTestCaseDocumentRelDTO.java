package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * Names a document (by its CDA id) that a test case sends, and whether it is a consent.
 */
public class CdaTestCaseDocumentRelDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String cdaId;
    private boolean consent;

    public CdaTestCaseDocumentRelDTO() {
    }

    public String getCdaId() {
        return cdaId;
    }

    public void setCdaId(String cdaId) {
        this.cdaId = cdaId;
    }

    public boolean isConsent() {
        return consent;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }
}
