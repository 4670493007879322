package org.evtara.dto;

import org.evtara.base.BaseDTO;

/**
 * Places one CDA document in a document group; the document is embedded in the relation.
 */
public class CdaGroupCdaRelDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Query-class marker: the relations of a document group.
     */
    public static class ByGroupId {
    }

    private CdaDocumentDTO cdaDocumentDTO;

    public CdaGroupCdaRelDTO() {
    }

    public CdaDocumentDTO getCdaDocumentDTO() {
        return cdaDocumentDTO;
    }

    public void setCdaDocumentDTO(CdaDocumentDTO cdaDocumentDTO) {
        this.cdaDocumentDTO = cdaDocumentDTO;
    }
}
