package org.evtara.dto;

import java.util.ArrayList;
import java.util.List;

import org.evtara.base.BaseDTO;
import org.evtara.enumeration.CdaFieldDataType;
import org.evtara.enumeration.CdaFieldName;

/**
 * A field of a template and the code sources its codes may be picked from.
 */
public class TemplateIdentifierFieldDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Query-class marker: the fields of a template.
     */
    public static class ByTemplateId {
    }

    private CdaFieldName cdaFieldName;
    private CdaFieldDataType cdaFieldDataType;

    public TemplateIdentifierFieldDTO() {
    }

    public CdaFieldName getCdaFieldName() {
        return cdaFieldName;
    }

    public void setCdaFieldName(CdaFieldName cdaFieldName) {
        this.cdaFieldName = cdaFieldName;
    }

    public CdaFieldDataType getCdaFieldDataType() {
        return cdaFieldDataType;
    }

    public void setCdaFieldDataType(CdaFieldDataType cdaFieldDataType) {
        this.cdaFieldDataType = cdaFieldDataType;
    }

    public List<CdaFieldSourceDTO> getCdaFieldSourceDTOs() {
        return getChildrenDTOs(CdaFieldSourceDTO.class);
    }

    /**
     * The source ids of the sources that are not deleted, as a new list.
     */
    public List<String> getCdaFieldSourceIds() {
        List<String> result = new ArrayList<>();
        for (CdaFieldSourceDTO cdaFieldSourceDTO : getCdaFieldSourceDTOs()) {
            if (!cdaFieldSourceDTO.isDeleted()) {
                result.add(cdaFieldSourceDTO.getSourceId());
            }
        }
        return result;
    }
}
