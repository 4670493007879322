/*
 * A CDA document record that a group reaches through a CdaGroupCdaRelDTO; when a group is
 * deserialized, its classification children get this document's CDA id and are handed on to the
 * test cases they name.
 */
package org.evtara.dto;

import java.util.List;

import org.evtara.base.BaseDTO;
import org.evtara.enumeration.CdaType;

/**
 * A CDA document: its file name, title and kind, the XML as base64 text bytes, and the entry
 * classifications made on it.
 */
public class CdaDocumentDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String sourceFileName;
    private String title;
    private CdaType cdaType;
    private byte[] payload;
    private int fileSize;

    public CdaDocumentDTO() {
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CdaType getCdaType() {
        return cdaType;
    }

    public void setCdaType(CdaType cdaType) {
        this.cdaType = cdaType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * The CDA id is the BaseDTO uuid, and test case document relations and classifications refer
     * to the document by it, so changing the uuid breaks those links.
     */
    public String getCdaId() {
        return getUuid();
    }

    /**
     * May include deleted classifications; CdaDocumentGroupDTO.readObject checks isDeleted before
     * passing them to test cases.
     */
    public List<CdaEntryClassificationDTO> getCdaEntryClassificationDTOs() {
        return getChildrenDTOs(CdaEntryClassificationDTO.class);
    }
}
